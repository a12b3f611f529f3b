/*
 * Awards daily points to the current Bmob user for study actions and keeps that user's ranking row
 * in step. Each award method first reads an SPUtil record of what was already rewarded. It then
 * either saves a new JiFenDetail for today's date text or finds today's detail of that type and
 * raises its jifenNum. Only after the server write succeeds does it show a toast, update the local
 * record and call addToPaihang. addToPaihang adds to the ranking total and recomputes the
 * seven-day sum. When no user is logged in, every entry point returns without doing anything.
 */
package com.obnonia.primeschool.utils;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.model.JiFenDetail;
import com.obnonia.primeschool.model.JiFenPaiHang;
import com.obnonia.primeschool.model.KaixinUser;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JiFenUtil {

    /**
     * Type codes are stored in each detail's jifenType and are queried by value, so changing a
     * number separates new records from old ones. getStringType maps these codes to labels.
     */
    private static final int TYPE_LOGIN = 1;
    private static final int TYPE_SHENG_ZI_XUE_XI = 2;
    private static final int TYPE_TING_XIE_HAN_ZI = 3;
    private static final int TYPE_TING_YIN_REN_ZI = 4;
    private static final int TYPE_KAN_ZI_REN_YIN = 5;
    private static final int TYPE_SHU_XIE_PING_PAN=6;
    private static final int TYPE_FEN_XIANG=7;

    /**
     * Points for the first login; every other action gives one point per award.
     */
    private static final int NUM_LOGIN=3;

    /**
     * Gives NUM_LOGIN points when the SPUtil flag is not yet set. The flag is set only inside the
     * successful save callback, so a failed save leaves it clear and a later call tries again.
     */
    public static void addLogInJifen(final Context context){
        final KaixinUser kaixinUser= BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null){
            return;
        }
        boolean hasLogIn=SPUtil.getHasAddLogInJifen(context);
        if (hasLogIn){
            return;
        }

        final JiFenDetail jiFenDetail=new JiFenDetail();
        jiFenDetail.setJifenType(TYPE_LOGIN);
        jiFenDetail.setKaixinUser(kaixinUser);
        jiFenDetail.setJifenNum(NUM_LOGIN);
        // The day is stored as the text from getDateStr, and the update queries below match it
        // exactly.
        jiFenDetail.setJifenDay(getDateStr());
        jiFenDetail.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null){
                    // Inside the callback the order is study log, toast, local flag, then ranking.
                    // None of these steps runs if the save failed.
                    StudyLogUtil.saveLogIn();
                    Toasty.success(context,"今天首次登录获得"+ NUM_LOGIN +"积分").show();
                    SPUtil.setHasAddLogInJifen(context);
                    addToPaihang(NUM_LOGIN);
                }
            }
        });
    }

    /**
     * Formats the current time in the device's default time zone as year, month and day with
     * Chinese markers. This text is the jifenDay key, so changing the pattern stops existing
     * records for today from matching. A new formatter is made on each call because
     * SimpleDateFormat holds mutable state.
     */
    private static String getDateStr(){
        Date date=new Date();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
        return simpleDateFormat.format(date);
    }

    /**
     * Awards one point for each new word studied. The local string holds the already rewarded
     * words concatenated together. Null means nothing is recorded yet, so a new detail with
     * jifenNum 1 is saved.
     */
    public static void addShengZiXueXiJifen(final Context context, final String word){
        //无用户，则不执行
        final KaixinUser kaixinUser= BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null){
            return;
        }
        //当天前是否已经生字学习
        final String shengziStr=SPUtil.getShengZiXuexiStr(context);
        if (shengziStr == null){
            //首次学习
            final JiFenDetail jiFenDetail=new JiFenDetail();
            jiFenDetail.setJifenType(TYPE_SHENG_ZI_XUE_XI);
            jiFenDetail.setKaixinUser(kaixinUser);
            jiFenDetail.setJifenNum(1);
            jiFenDetail.setJifenDay(getDateStr());
            jiFenDetail.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null){
                        Toasty.success(context,"今天首次学习“"+word+"”获得1积分").show();
                        SPUtil.setShengZiXuexiStr(context,word);
                        addToPaihang(1);
                    }
                }
            });
        }else {
            // This is a substring test on the concatenated text, not a lookup in a list of
            // separate words.
            if (shengziStr.contains(word)){
                //存在，无加分
                return;
            }else {
                // Caps the day at ten characters. With one-character words the stored text grows
                // to length 1, 2, and so on up to 10. At length 10 this returns, so jifenNum never
                // goes past 10.
                if (shengziStr.length()>9){
                    //超过9个，无加分
                    return;
                }

                //获取详情并更新积分、汉字列表
                BmobQuery<JiFenDetail> query=new BmobQuery<>();
                // Looks up today's detail of this type for the user; setLimit(1) keeps only one
                // record if several match.
                query.addWhereEqualTo("kaixinUser",kaixinUser);
                query.addWhereEqualTo("jifenType",TYPE_SHENG_ZI_XUE_XI);
                query.addWhereEqualTo("jifenDay",getDateStr());
                query.setLimit(1);
                query.findObjects(new FindListener<JiFenDetail>() {
                    @Override
                    public void done(final List<JiFenDetail> list, BmobException e) {
                        // If the local string is set but the query fails or finds no detail for
                        // today, no point is given and the local string stays unchanged.
                        if (e == null && list != null && list.size() > 0){
                            JiFenDetail jiFenDetail=list.get(0);
                            // The new value comes from the local length, not from a server-side
                            // increment. For example, stored "AB" (length 2) plus a one-character
                            // word gives 3, which matches the new text.
                            jiFenDetail.setJifenNum(shengziStr.length()+1);
                            jiFenDetail.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null){
                                        Toasty.success(context,"今天首次学习“"+word+"”获得1积分").show();
                                        // Extends the shengziStr captured before the query. The
                                        // local text grows only after the server update succeeds.
                                        SPUtil.setShengZiXuexiStr(context,shengziStr.concat(word));
                                        addToPaihang(1);
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    /**
     * Follows the same flow as addShengZiXueXiJifen for a correctly written character, using its
     * own local string and TYPE_SHU_XIE_PING_PAN.
     */
    public static void addShuXiePingPanJifen(final Context context, final String rightWord){
        //无用户，则不执行
        final KaixinUser kaixinUser= BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null){
            return;
        }
        //当天是否已经书写正确过
        final String shengziStr=SPUtil.getShuXiePingPanStr(context);
        if (shengziStr == null){
            //首次书写
            final JiFenDetail jiFenDetail=new JiFenDetail();
            jiFenDetail.setJifenType(TYPE_SHU_XIE_PING_PAN);
            jiFenDetail.setKaixinUser(kaixinUser);
            jiFenDetail.setJifenNum(1);
            jiFenDetail.setJifenDay(getDateStr());
            jiFenDetail.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null){
                        Toasty.success(context,"今天首次书写“"+rightWord+"”正确获得1积分").show();
                        SPUtil.setShuXiePingPanStr(context,rightWord);
                        addToPaihang(1);
                    }
                }
            });
        }else {
            if (shengziStr.contains(rightWord)){
                //存在，无加分
                return;
            }else {
                // Same ten-character cap: a stored length of 10 returns before any query.
                if (shengziStr.length()>9){
                    //超过9个，无加分
                    return;
                }

                //获取详情并更新积分、汉字列表
                BmobQuery<JiFenDetail> query=new BmobQuery<>();
                query.addWhereEqualTo("kaixinUser",kaixinUser);
                query.addWhereEqualTo("jifenType",TYPE_SHU_XIE_PING_PAN);
                query.addWhereEqualTo("jifenDay",getDateStr());
                query.setLimit(1);
                query.findObjects(new FindListener<JiFenDetail>() {
                    @Override
                    public void done(final List<JiFenDetail> list, BmobException e) {
                        if (e == null && list != null && list.size() > 0){
                            JiFenDetail jiFenDetail=list.get(0);
                            // As above, jifenNum becomes the old local length plus one, matching
                            // the count of rewarded characters after this one.
                            jiFenDetail.setJifenNum(shengziStr.length()+1);
                            jiFenDetail.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null){
                                        Toasty.success(context,"今天首次书写“"+rightWord+"”正确获得1积分").show();
                                        SPUtil.setShuXiePingPanStr(context,shengziStr.concat(rightWord));
                                        addToPaihang(1);
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    /**
     * Follows the same flow for reading a character's sound correctly, using TYPE_KAN_ZI_REN_YIN
     * and its own local string.
     */
    public static void addKanZiRenYinJifen(final Context context, final String word){
        //无用户，则不执行
        final KaixinUser kaixinUser= BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null){
            return;
        }
        //当天是否已经看字认音正确过
        final String shengziStr=SPUtil.getKanZiRenYinStr(context);
        if (shengziStr == null){
            //首次看字认音
            final JiFenDetail jiFenDetail=new JiFenDetail();
            jiFenDetail.setJifenType(TYPE_KAN_ZI_REN_YIN);
            jiFenDetail.setKaixinUser(kaixinUser);
            jiFenDetail.setJifenNum(1);
            jiFenDetail.setJifenDay(getDateStr());
            jiFenDetail.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null){
                        Toasty.success(context,"今天首次看字认音“"+word+"”正确获得1积分").show();
                        SPUtil.setKanZiRenYinStr(context,word);
                        addToPaihang(1);
                    }
                }
            });
        }else {
            if (shengziStr.contains(word)){
                //存在，无加分
                return;
            }else {
                // When the stored text reaches length 10, no further reading points are given.
                if (shengziStr.length()>9){
                    //超过9个，无加分
                    return;
                }

                //获取详情并更新积分、汉字列表
                BmobQuery<JiFenDetail> query=new BmobQuery<>();
                query.addWhereEqualTo("kaixinUser",kaixinUser);
                query.addWhereEqualTo("jifenType",TYPE_KAN_ZI_REN_YIN);
                query.addWhereEqualTo("jifenDay",getDateStr());
                query.setLimit(1);
                query.findObjects(new FindListener<JiFenDetail>() {
                    @Override
                    public void done(final List<JiFenDetail> list, BmobException e) {
                        if (e == null && list != null && list.size() > 0){
                            JiFenDetail jiFenDetail=list.get(0);
                            jiFenDetail.setJifenNum(shengziStr.length()+1);
                            jiFenDetail.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null){
                                        Toasty.success(context,"今天首次看字认音“"+word+"”正确获得1积分").show();
                                        SPUtil.setKanZiRenYinStr(context,shengziStr.concat(word));
                                        addToPaihang(1);
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    /**
     * Follows the same flow for picking the character that matches a sound, using
     * TYPE_TING_YIN_REN_ZI and its own local string.
     */
    public static void addTingYinRenZiJifen(final Context context, final String word){
        //无用户，则不执行
        final KaixinUser kaixinUser= BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null){
            return;
        }
        //当天是否已经听音认字正确过
        final String shengziStr=SPUtil.getTingYinRenziStr(context);
        if (shengziStr == null){
            //首次听音认字
            final JiFenDetail jiFenDetail=new JiFenDetail();
            jiFenDetail.setJifenType(TYPE_TING_YIN_REN_ZI);
            jiFenDetail.setKaixinUser(kaixinUser);
            jiFenDetail.setJifenNum(1);
            jiFenDetail.setJifenDay(getDateStr());
            jiFenDetail.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null){
                        Toasty.success(context,"今天首次听音认字“"+word+"”正确获得1积分").show();
                        SPUtil.setTingYinRenZiStr(context,word);
                        addToPaihang(1);
                    }
                }
            });
        }else {
            if (shengziStr.contains(word)){
                //存在，无加分
                return;
            }else {
                // When the stored text reaches length 10, no further points are given for this
                // type.
                if (shengziStr.length()>9){
                    //超过9个，无加分
                    return;
                }

                //获取详情并更新积分、汉字列表
                BmobQuery<JiFenDetail> query=new BmobQuery<>();
                query.addWhereEqualTo("kaixinUser",kaixinUser);
                query.addWhereEqualTo("jifenType",TYPE_TING_YIN_REN_ZI);
                query.addWhereEqualTo("jifenDay",getDateStr());
                query.setLimit(1);
                query.findObjects(new FindListener<JiFenDetail>() {
                    @Override
                    public void done(final List<JiFenDetail> list, BmobException e) {
                        if (e == null && list != null && list.size() > 0){
                            JiFenDetail jiFenDetail=list.get(0);
                            jiFenDetail.setJifenNum(shengziStr.length()+1);
                            jiFenDetail.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null){
                                        Toasty.success(context,"今天首次听音认字“"+word+"”正确获得1积分").show();
                                        SPUtil.setTingYinRenZiStr(context,shengziStr.concat(word));
                                        addToPaihang(1);
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    /**
     * Follows the same flow for dictation, using TYPE_TING_XIE_HAN_ZI and its own local string.
     */
    public static void addTingXieHanZiJifen(final Context context, final String word){
        //无用户，则不执行
        final KaixinUser kaixinUser= BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null){
            return;
        }
        //当天是否已经听写正确过
        final String shengziStr=SPUtil.getTingXieHanziStr(context);
        if (shengziStr == null){
            //首次听写
            final JiFenDetail jiFenDetail=new JiFenDetail();
            jiFenDetail.setJifenType(TYPE_TING_XIE_HAN_ZI);
            jiFenDetail.setKaixinUser(kaixinUser);
            jiFenDetail.setJifenNum(1);
            jiFenDetail.setJifenDay(getDateStr());
            jiFenDetail.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null){
                        Toasty.success(context,"今天首次听写“"+word+"”正确获得1积分").show();
                        SPUtil.setTingXieHanziStr(context,word);
                        addToPaihang(1);
                    }
                }
            });
        }else {
            if (shengziStr.contains(word)){
                //存在，无加分
                return;
            }else {
                // When the stored text reaches length 10, no further dictation points are given.
                if (shengziStr.length()>9){
                    //超过9个，无加分
                    return;
                }

                //获取详情并更新积分、汉字列表
                BmobQuery<JiFenDetail> query=new BmobQuery<>();
                query.addWhereEqualTo("kaixinUser",kaixinUser);
                query.addWhereEqualTo("jifenType",TYPE_TING_XIE_HAN_ZI);
                query.addWhereEqualTo("jifenDay",getDateStr());
                query.setLimit(1);
                query.findObjects(new FindListener<JiFenDetail>() {
                    @Override
                    public void done(final List<JiFenDetail> list, BmobException e) {
                        if (e == null && list != null && list.size() > 0){
                            JiFenDetail jiFenDetail=list.get(0);
                            jiFenDetail.setJifenNum(shengziStr.length()+1);
                            jiFenDetail.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null){
                                        Toasty.success(context,"今天首次听写“"+word+"”正确获得1积分").show();
                                        SPUtil.setTingXieHanziStr(context,shengziStr.concat(word));
                                        addToPaihang(1);
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    /**
     * Awards one point per share, up to five. The first share saves a detail and stores count 1.
     * Counts 1 to 4 each set jifenNum and the count to count+1. Once the count reaches 5, the
     * check above 4 returns. For example, shares give counts 1, 2, 3, 4, 5 and then stop.
     */
    public static void addFenXingHaoYouJifen(final Context context){
        //无用户，则不执行
        final KaixinUser kaixinUser= BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null){
            return;
        }

        // The code treats -1 as "no share recorded". Any other value up to 4, including 0, goes to
        // the update path.
        final int fenXiangCount=SPUtil.getFenXiangCount(context);
        //超过4次分享均不加积分
        if (fenXiangCount > 4){
            return;
        }else if (fenXiangCount == -1){
            //首次分享
            final JiFenDetail jiFenDetail=new JiFenDetail();
            jiFenDetail.setJifenType(TYPE_FEN_XIANG);
            jiFenDetail.setKaixinUser(kaixinUser);
            jiFenDetail.setJifenNum(1);
            jiFenDetail.setJifenDay(getDateStr());
            jiFenDetail.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null){
                        Toasty.success(context,"分享成功获得1积分").show();
                        SPUtil.setFenXiangCount(context,1);
                        addToPaihang(1);
                    }
                }
            });
            // This return keeps the first-share path from also running the update query below.
            return;
        }

        //获取详情并更新积分
        BmobQuery<JiFenDetail> query=new BmobQuery<>();
        query.addWhereEqualTo("kaixinUser",kaixinUser);
        query.addWhereEqualTo("jifenType",TYPE_FEN_XIANG);
        query.addWhereEqualTo("jifenDay",getDateStr());

        // Unlike the word methods, this query sets no limit, and only the first result is used.
        query.findObjects(new FindListener<JiFenDetail>() {
            @Override
            public void done(final List<JiFenDetail> list, BmobException e) {
                if (e == null){
                    // If no detail exists for today, no point is given and the count is left
                    // unchanged.
                    if (list == null || list.size() <= 0){
                        return;
                    }
                    JiFenDetail jiFenDetail=list.get(0);
                    // The server value comes from the local count: count 3 becomes jifenNum 4, and
                    // the local count becomes 4 after success.
                    jiFenDetail.setJifenNum(fenXiangCount+1);
                    jiFenDetail.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null){
                                Toasty.success(context,"分享成功获得1积分").show();
                                SPUtil.setFenXiangCount(context,fenXiangCount+1);
                                addToPaihang(1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds num to the user's ranking row. A new row is created when the query returns no row and
     * also when the query fails. Every caller invokes this only after its detail write succeeded,
     * so the seven-day sum computed next already includes the new points.
     */
    private static void addToPaihang(final int num){
        final KaixinUser kaixinUser=BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null){
            return;
        }

        BmobQuery<JiFenPaiHang> query=new BmobQuery<>();
        query.setLimit(1);
        query.addWhereEqualTo("kaixinUser",kaixinUser);
        query.findObjects(new FindListener<JiFenPaiHang>() {
            @Override
            public void done(List<JiFenPaiHang> list, BmobException e) {
                if (e == null){
                    //存在排行，更新
                    if (list != null && list.size() > 0){
                        updateOldJifenPaiHang(list.get(0),num);
                    }else{
                        //不存在排行，需要添加
                        addNewJifenPaiHang(num,kaixinUser);
                    }
                }else {
                    //不存在排行，需要添加
                    addNewJifenPaiHang(num,kaixinUser);
                }
            }
        });
    }

    /**
     * Raises total in memory first, then recomputes seven from the server. Both values reach the
     * server together in the single update at the end.
     */
    private static void updateOldJifenPaiHang(final JiFenPaiHang jiFenPaiHang, final int num){

        jiFenPaiHang.setTotal(jiFenPaiHang.getTotal()+num);
        //每次加积分要重算7日内总积分
        Date date=new Date();
        // Date rolls a day below 1 back into the previous month. For example, day 3 of a month
        // after a 28-day month becomes day 24 of that month, at the same time of day.
        date.setDate(date.getDate()-7);
        BmobDate bmobDate=new BmobDate(date);
        BmobQuery<JiFenDetail> query=new BmobQuery<>();
        query.addWhereEqualTo("kaixinUser",jiFenPaiHang.getKaixinUser());
        // The window filters on the details' updatedAt. A detail raised today therefore counts
        // with its whole jifenNum, even if it was first saved on an earlier day.
        query.addWhereGreaterThanOrEqualTo("updatedAt", bmobDate);
        // Asks the server for the sum of jifenNum. The result comes back as a one-row array
        // holding the field _sumJifenNum.
        query.sum(new String[]{"jifenNum"});
        query.findStatistics(JiFenDetail.class, new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray jsonArray, BmobException e) {
                if (e==null){
                    try {
                        // If the array is empty or the field is missing, the JSONException is
                        // caught and seven keeps its previous value.
                        int sum=jsonArray.getJSONObject(0).getInt("_sumJifenNum");
                        jiFenPaiHang.setSeven(sum);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
                //7日积分未能重算时，总积分仍要保存
                jiFenPaiHang.update(new UpdateListener() {
                    // Errors from this update are ignored, so a failed write leaves the server's
                    // total and seven at their earlier values.
                    @Override
                    public void done(BmobException e) {
                    }
                });
            }
        });
    }

    /**
     * A first ranking row starts with total and seven both equal to num, because no earlier points
     * are counted. Save errors are ignored.
     */
    private static void addNewJifenPaiHang(final int num, final KaixinUser kaixinUser){
        final JiFenPaiHang jiFenPaiHang=new JiFenPaiHang();
        jiFenPaiHang.setTotal(num);
        jiFenPaiHang.setSeven(num);
        jiFenPaiHang.setKaixinUser(kaixinUser);
        jiFenPaiHang.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
            }
        });
    }


    /**
     * Maps a stored jifenType back to its label; any code outside the seven constants gives an
     * empty label.
     */
    public static String getStringType(int type){
        switch (type){
            case TYPE_LOGIN:return "每日登录";
            case TYPE_KAN_ZI_REN_YIN:return "看字认音";
            case TYPE_SHENG_ZI_XUE_XI:return "生字学习";
            case TYPE_TING_YIN_REN_ZI:return "听音认字";
            case TYPE_TING_XIE_HAN_ZI:return "听写汉字";
            case TYPE_SHU_XIE_PING_PAN:return "书写评判";
            case TYPE_FEN_XIANG:return "分享好友";
            default:return "";
        }
    }

}
