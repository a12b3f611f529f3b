/*
 * Fetches a user's monthly and all-time credit, their rankings, and top-20 lists from the Bmob
 * backend, each asynchronously through a listener. The monthly methods run statistic queries that
 * sum creditType over CreditRecord rows created from the first day of the current month up to a
 * bound just past its last day. The all-time methods query the credit field of KaixinUser
 * directly. Each method ends in exactly one callback, either a success value or the SDK error
 * message.
 */
package com.obnonia.primeschool.utils;

import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import com.obnonia.primeschool.model.KaixinUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 得到当前用户的月积分，也可以得到当月和总的排名，以及月和总的前20名排行榜
 */
public class CreditRankUtil {

    /**
     * 查月总积分
     *
     * @param userId                查月积分的用户id
     * @param queryCreditListener   查月积分回调
     */
    public static void queryMonthCredit(String userId, QueryCreditListener queryCreditListener) {

        Date    firstDay1, lastDay1;
        String  firstDay;

        //获取当前月第一天：
        Calendar c1 = Calendar.getInstance();
        // Adding zero months leaves the calendar unchanged. The day moves to the 1st, at midnight.
        c1.add(Calendar.MONTH, 0);
        c1.set(Calendar.DAY_OF_MONTH, 1);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        firstDay1 = new Date(c1.getTimeInMillis());
        firstDay = (new BmobDate(firstDay1)).getDate();

        //获取当前月最后一天的后一天
        Calendar c2 = Calendar.getInstance();
        // The last day of the month keeps the current time of day, and adding 24 hours moves it
        // into the next month: at 15:00 in a 30-day month the bound becomes the 1st of the next
        // month at 15:00.
        c2.set(Calendar.DAY_OF_MONTH, c2.getActualMaximum(Calendar.DAY_OF_MONTH));
        lastDay1 = new Date(c2.getTimeInMillis() + 24 * 60 * 60 * 1000);
        String lastDay = (new BmobDate(lastDay1)).getDate();


        // The user id is bound through the ? placeholder, while both date strings from BmobDate
        // are pasted into the statement text.
        String sql =
                "select sum(creditType) as credit from CreditRecord where userID = ?" +
                        " and createdAt >= date('" + firstDay + "') and createdAt < date('" + lastDay + "')";
        new BmobQuery<>().doStatisticQuery(sql, new Object[]{userId}, new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray jsonArray, BmobException e) {
                if (e == null) {
                    Log.i("cwz", "查当月积分：" + jsonArray.toString());
                    try {
                        JSONObject jsonObject  = jsonArray.getJSONObject(0);
                        // If the row or the _sumCreditType key is missing, the user has no credit
                        // this month and 0 is reported.
                        int        monthCredit = jsonObject.getInt("_sumCreditType");
                        queryCreditListener.onQueryCreditSuccess(monthCredit);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // A parse failure still goes to the success callback, so callers see 0
                        // rather than an error.
                        queryCreditListener.onQueryCreditSuccess(0);
                    }
                } else {
                    Log.i("cwz", "查当月积分失败：" + e.getMessage());
                    // Only the SDK message is passed on, not the exception itself.
                    queryCreditListener.onQueryException(e.getMessage());
                }
            }
        });
    }

    /**
     * 查当月积分比自己多的用户数加一，也就是月排名
     *
     * @param userCredit  月积分
     */
    public static void queryMonthCreditRanking(int userCredit, QueryRankingListener queryRankingListener) {

        Date    firstDay1, lastDay1;
        String  firstDay;

        //获取当前月第一天：
        Calendar c1 = Calendar.getInstance();
        c1.add(Calendar.MONTH, 0);
        c1.set(Calendar.DAY_OF_MONTH, 1);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        firstDay1 = new Date(c1.getTimeInMillis());
        firstDay = (new BmobDate(firstDay1)).getDate();

        //获取当前月最后一天的后一天
        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.DAY_OF_MONTH, c2.getActualMaximum(Calendar.DAY_OF_MONTH));
        lastDay1 = new Date(c2.getTimeInMillis() + 24 * 60 * 60 * 1000);
        String lastDay = (new BmobDate(lastDay1)).getDate();


        // The having clause keeps only users whose monthly sum exceeds userCredit, so each
        // returned row is one user strictly ahead; userCredit is concatenated into the text as an
        // int.
        String sql =
                "select sum(creditType) from CreditRecord where createdAt >= date('" + firstDay +
                        "') and createdAt < date('" + lastDay + "') group by userID " +
                        " having _sumCreditType > " + userCredit + " order by _sumCreditType desc limit 0,1000";
        new BmobQuery<>().doStatisticQuery(sql, new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray jsonArray, BmobException e) {
                if (e == null) {
                    Log.i("cwz", "查月排名：" + jsonArray.toString());
                    // The rank is that count plus one, so ties share a rank: with three users
                    // ahead the result is 4, and because of limit 1000 it never exceeds 1001.
                    queryRankingListener.onQueryRankingSuccess(jsonArray.length() + 1);
                } else {
                    Log.i("cwz", "查月排名失败：" + e.getMessage());
                    queryRankingListener.onQueryException(e.getMessage());
                }
            }
        });
    }

    /**
     * 查当前积分比自己多的用户数，也就是排名
     */
    public static void queryCreditRanking(int credit, QueryRankingListener rankingListener) {
        BmobQuery<KaixinUser> creditBQ = new BmobQuery<>();
        // The comparison is strict, so users with equal credit are not counted.
        creditBQ.addWhereGreaterThan("credit", credit);
        creditBQ.count(KaixinUser.class, new CountListener() {
            @Override
            public void done(Integer rankingInt, BmobException e) {
                if (e == null) {
                    // The count is passed on without adding one, so a user with nobody ahead gets
                    // 0 here, while queryMonthCreditRanking starts at 1.
                    rankingListener.onQueryRankingSuccess(rankingInt);
                } else {
                    rankingListener.onQueryException(e.getMessage());
                }
            }
        });
    }

    /**
     * 查询当月前 20 名排行榜，返回的是 KaixinUser，其 monthCredit 是月积分，objectId 是用户id
     */
    public static void queryMonthCreditRank(QueryRankListener queryRankListener) {

        Date    firstDay1, lastDay1;
        String  firstDay;

        //获取当前月第一天：
        Calendar c1 = Calendar.getInstance();
        c1.add(Calendar.MONTH, 0);
        c1.set(Calendar.DAY_OF_MONTH, 1);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        firstDay1 = new Date(c1.getTimeInMillis());
        firstDay = (new BmobDate(firstDay1)).getDate();

        //获取当前月最后一天的后一天
        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.DAY_OF_MONTH, c2.getActualMaximum(Calendar.DAY_OF_MONTH));
        lastDay1 = new Date(c2.getTimeInMillis() + 24 * 60 * 60 * 1000);
        String lastDay = (new BmobDate(lastDay1)).getDate();

        // Grouping by userID gives one summed row per user, ordered highest first and cut to the
        // first 20.
        String sql = "select sum(creditType) from CreditRecord where createdAt >= date('" + firstDay +
                "') and createdAt < date('" + lastDay + "') " +
                "group by userID order by _sumCreditType desc limit 0,20";// must group by userID
        new BmobQuery<>().doStatisticQuery(sql, new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray jsonArray, BmobException e) {
                if (e == null) {
                    Log.i("cwz", "查月排行榜：" + jsonArray.toString());
                    List<KaixinUser> userList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject  = jsonArray.getJSONObject(i);
                            KaixinUser kaixinUser = new KaixinUser();
                            // Only the id and the monthly sum are filled in; every other
                            // KaixinUser field keeps its default.
                            kaixinUser.setObjectId(jsonObject.getString("userID"));
                            kaixinUser.setMonthCredit(jsonObject.getInt("_sumCreditType"));
                            userList.add(kaixinUser);
                        } catch (JSONException e1) {
                            // A row that fails to parse is skipped, so the list can be shorter
                            // than the returned rows.
                            e1.printStackTrace();
                        }
                    }
                    // A month with no records still reports success, with an empty list.
                    queryRankListener.onQueryRankSuccess(userList);
                } else {
                    Log.i("cwz", "查月排行榜失败：" + e.getMessage());
                    queryRankListener.onQueryException(e.getMessage());
                }
            }
        });
    }

    /**
     * 查询总积分排行榜前 20 名，返回的是按 credit 降序的 KaixinUser 列表
     */
    public static void queryCreditRank(final QueryRankListener queryRankListener) {
        BmobQuery<KaixinUser> creditBQ = new BmobQuery<>();
        // The leading minus sorts by credit descending, and the limit keeps at most 20 users.
        creditBQ.order("-credit").setLimit(20);
        creditBQ.findObjects(new FindListener<KaixinUser>() {
            @Override
            public void done(List<KaixinUser> kaixinUsers, BmobException e) {
                if (e == null) {
                    queryRankListener.onQueryRankSuccess(kaixinUsers);
                } else {
                    queryRankListener.onQueryException(e.getMessage());
                }
            }
        });
    }

    // 查排名
    public interface QueryRankingListener {
        /**
         * Monthly rankings arrive starting at 1, all-time rankings starting at 0.
         */
        public void onQueryRankingSuccess(int ranking);

        public void onQueryException(String exception);
    }

    // 查积分
    public interface QueryCreditListener {
        /**
         * Receives the summed monthly credit, or 0 when the result row cannot be read.
         */
        public void onQueryCreditSuccess(int credit);

        public void onQueryException(String exception);
    }

    // 查 KaixinUser 列表
    public interface QueryRankListener {
        /**
         * Receives at most 20 users, highest first, possibly empty.
         */
        public void onQueryRankSuccess(List<KaixinUser> rankList);

        public void onQueryException(String exception);
    }
}
