/*
 * Keeps a user's paid lessons, shared lessons and VIP membership in step between the Bmob cloud
 * tables and local preferences, and shows the price dialog that starts a VIP purchase. Every cloud
 * call is asynchronous: queries fill SPUtil from their callbacks, and VIP grants either create a
 * KaixinVip row or extend the existing one. Once a grant is saved, the getType code picks a
 * follow-up: a pay record, a credit deduction or a welfare record. Each follow-up posts on the VIP
 * change bus when it succeeds. Most paths need a logged-in BmobUser and return early without one.
 */
package com.obnonia.primeschool.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.KaixinVip;
import com.obnonia.primeschool.model.Order;
import com.obnonia.primeschool.model.PayRecord;
import com.obnonia.primeschool.model.ShareRecord;
import com.obnonia.primeschool.model.WelfareRecord;
import com.obnonia.primeschool.utils.EventBusUtil;
import com.obnonia.primeschool.utils.KSyncStudyDetailUtil;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.utils.TimeUtil;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.activity.BindActivity;
import com.obnonia.primeschool.view.activity.SuggestActivity;
import com.obnonia.primeschool.view.dialog.DefaultDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 与订单相关的工具方法的提取
 */

public class OrderUtil {
	/**
	 * Lesson index shared across the app; this class only stores it and hands it back through the
	 * static getter and setter.
	 */
	private static int currentLessonIndex;
	/**
	 * 根据已存在的用户账户信息，从Bmob查询出已付款课程、已分享课程
	 * @param context
	 */
	public static void queryOrderAndShareInfoFromBmob(final Context context) {
		// Without a logged-in user there is no phone number to match on, so neither query is sent.
		final KaixinUser currentUser = BmobUser.getCurrentUser(KaixinUser.class);
		if (currentUser == null) {
			return;
		}
		// 1.查询订单信息
		BmobQuery<Order> query = new BmobQuery();
		query.addWhereEqualTo("phoneNum", currentUser.getMobilePhoneNumber());
		// Only the first 50 orders come back, so paid products beyond that are not restored
		// locally.
		query.setLimit(50);
		query.findObjects(new FindListener<Order>() {
			@Override
			public void done(List<Order> list, BmobException e) {
				// A failed query leaves the local pay flags as they were.
				if (e != null) {
					return;
				}

				for (Order order : list) {
					String productID = order.getProductID();
					// Each known product ID maps to a lesson number from 10101→1 through 10112→12,
					// and that number is passed to savePayCheck; any other product ID is skipped.
					if(productID.equals("10101")){
						KSyncStudyDetailUtil.savePayCheck(context, 1);
					}else if(productID.equals("10102")){
						KSyncStudyDetailUtil.savePayCheck(context, 2);
					}else if(productID.equals("10103")){
						KSyncStudyDetailUtil.savePayCheck(context, 3);
					}else if(productID.equals("10104")){
						KSyncStudyDetailUtil.savePayCheck(context, 4);
					}else if(productID.equals("10105")){
						KSyncStudyDetailUtil.savePayCheck(context, 5);
					}else if(productID.equals("10106")){
						KSyncStudyDetailUtil.savePayCheck(context, 6);
					}else if(productID.equals("10107")){
						KSyncStudyDetailUtil.savePayCheck(context, 7);
					}else if(productID.equals("10108")){
						KSyncStudyDetailUtil.savePayCheck(context, 8);
					}else if(productID.equals("10109")){
						KSyncStudyDetailUtil.savePayCheck(context, 9);
					}else if(productID.equals("10110")){
						KSyncStudyDetailUtil.savePayCheck(context, 10);
					}else if(productID.equals("10111")){
						KSyncStudyDetailUtil.savePayCheck(context, 11);
					}else if(productID.equals("10112")){
						KSyncStudyDetailUtil.savePayCheck(context, 12);
					}
				}
			}
		});

		//2.  查询分享课程信息
		BmobQuery shareQuery = new BmobQuery();
		shareQuery.addWhereEqualTo("phoneNum", currentUser.getMobilePhoneNumber());
		// Only share records whose lessonID starts with this prefix are returned; each one is then
		// stored locally as unlocked.
		shareQuery.addWhereStartsWith("lessonID", "20101");
		shareQuery.setLimit(50);
		shareQuery.findObjects(new FindListener<ShareRecord>() {
			@Override
			public void done(List<ShareRecord> list, BmobException e) {
				if(e!=null){
					return;
				}

				for (ShareRecord record : list) {
					String lessonID = record.getLessonID();
					SPUtil.saveSharedOrPayedLesson(context, lessonID);
				}
			}
		});
	}

	/**
	 * 保存购课订单到bmob
	 * @param context
	 * @param payedPrice  支付价格
	 * @param ProductId   开心产品id
	 * @param payTypeStr  开心编码的支付类型
	 */
	public static void saveBookOrderToBmob(final Context context, Float payedPrice, final String ProductId, String payTypeStr) {
		// The caller must ensure a user is logged in; the user's number, name and phone are copied
		// into the order.
		KaixinUser currentUser = BmobUser.getCurrentUser(KaixinUser.class);
		Order order = new Order();
		order.setKaixinNum(currentUser.getKaixinnum());
		order.setUserName(currentUser.getUsername());
		order.setPhoneNum(currentUser.getMobilePhoneNumber());
		order.setPayedPrice(payedPrice);
		// The pay time comes from TimeUtil.nowTime rather than a fresh Date.
		order.setPayedTime(new BmobDate(TimeUtil.nowTime));
		order.setProductID(ProductId);
		order.setPayType(payTypeStr);
		// The save result is ignored, so a failed upload is neither retried nor reported.
		order.save(new SaveListener<String>() {
			@Override
			public void done(String s, BmobException e) {
				// 不必处理
			}
		});
	}

	/**
	 * 保存课程订单到bmob，避免重复记录订单，这里要提前查询
	 * @param context
	 */
	// 保存 订购这本书籍的订单  到 Bmob
	public static void saveOrderToBmobAfterQuery(final Context context, final float payedPrice, final String ProductId) {
		KaixinUser user = BmobUser.getCurrentUser(KaixinUser.class);
		if (user == null) {
			return;
		}
		// 先查询一次，避免重复记录
		BmobQuery<Order> query = new BmobQuery();
		query.addWhereEqualTo("phoneNum", user.getMobilePhoneNumber());
		query.addWhereEqualTo("productID", ProductId);
		// A single existing match is enough to block a duplicate, so a small limit keeps the reply
		// short.
		query.setLimit(3);
		query.findObjects(new FindListener<Order>() {
			@Override
			public void done(List<Order> list, BmobException e) {
				// A null list, which also covers a failed query, leads to a save just as an empty
				// result does; the pay type is always "oldCard".
				if (list == null || list.size() == 0) {
					// 保存订单到Bmob
					saveBookOrderToBmob(context, payedPrice, ProductId, "oldCard");
				}
			}
		});
	}


	public static int getCurrentLessonIndex() {
		return currentLessonIndex;
	}

	public static void setCurrentLessonIndex(int currentLessonIndex) {
		OrderUtil.currentLessonIndex = currentLessonIndex;
	}

	/**
	 * 弹出价格选择Dialog
	 */
	public static void showPriceSelectDialog(final Context context){
		DefaultDialog.Builder builder = new DefaultDialog.Builder(context);
		builder.setTitle("暑期钜惠");
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_price_select, null);
		builder.setView(layout);
		final DefaultDialog dialog = builder.create();

		final String item0 = "  1个月  仅需15元  ";
		final String item1 = "  6个月  70元 立省20元  ";
		final String item2 = "  12个月 120元 立省60元  ";
		final String item3 = "开心会员介绍";
		// The tapped button is identified by its text, which is set below from the same strings.
		// The three price items start payment for 1, 6 or 12, and the introduction item only
		// closes the dialog. Any other text returns without closing it.
		View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String str = ((Button)view).getText().toString();
				if (str.equals(item0)) {
					gotoAlipay(context, 1);
				}else if (str.equals(item1)) {
					gotoAlipay(context, 6);
				} else if (str.equals(item2)) {
					gotoAlipay(context, 12);
				} else if (!str.equals(item3)) {
					return;
				}
				dialog.cancel();
			}
		};
		Button btn0 = (Button) layout.findViewById(R.id.btn_price_select_0);
		Button btn1 = (Button) layout.findViewById(R.id.btn_price_select_1);
		Button btn2 = (Button) layout.findViewById(R.id.btn_price_select_2);
		Button btn3 = (Button) layout.findViewById(R.id.btn_price_select_3);
		btn0.setOnClickListener(itemClickListener);
		btn1.setOnClickListener(itemClickListener);
		btn2.setOnClickListener(itemClickListener);
		btn3.setOnClickListener(itemClickListener);

		btn0.setText(item0);
		btn1.setText(item1);
		btn2.setText(item2);
		btn3.setText(item3);

		dialog.show();
	}

	protected static void gotoBindActivity(Context context) {
		BmobUser user = BmobUser.getCurrentUser();
		user = BmobUser.getCurrentUser();
		if (user == null) {
			// 登录
			UserUtil.login(context);
			return;
		}
		Intent intent = new Intent(context, BindActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Constant declared next to gotoAlipay.
	 */
	private static final float FREE = (float) 0.9;
	private static void gotoAlipay(Context context, int payType) {
		BmobUser user = BmobUser.getCurrentUser();
		if (user == null) {
			// 登录
			UserUtil.login(context);
			return;
		}
		return;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the activity start even when the context is not an Activity.
	 */
	public static void gotoSuggestWeb(Context context) {
		BmobUser user = BmobUser.getCurrentUser();
		if (user == null) {
			// 登录
			UserUtil.login(context);
			return;
		}
		Intent intent = new Intent(context, SuggestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Codes that tell the VIP save paths which follow-up to run, and that are posted on the VIP
	 * change bus. QUERY is posted by queryVip. PAY, EXCHENGE and WELFARE each trigger a record or
	 * a deduction. INTRODUCER skips local updates. RECOM has no follow-up here.
	 */
	public static final int GET_TYPE_QUERY = -1;
	public static final int GET_TYPE_PAY = 0;
	public static final int GET_TYPE_RECOM = 1;
	public static final int GET_TYPE_EXCHENGE = 2;
	public static final int GET_TYPE_WELFARE = 3;
	public static final int GET_TYPE_INTRODUCER = 4;

	public static void queryVip(final Context context) {
		if (BmobUser.getCurrentUser() == null) {
			return;
		}
		String phoneNum = BmobUser.getCurrentUser().getMobilePhoneNumber();
		BmobQuery<KaixinVip> query = new BmobQuery<>();
		query.addWhereEqualTo("phoneNum", phoneNum);
		query.setLimit(1);
		query.findObjects(new FindListener<KaixinVip>() {
			@Override
			public void done(List<KaixinVip> list, BmobException e) {
				// A null list means the query failed, so the stored VIP state is left alone.
				if (list == null) {
					return;
				}

				// No VIP row for this phone clears the local end date and the VIP flag. No bus
				// event is posted on this path.
				if (list.size() == 0) {
					SPUtil.saveVipEndDate(context, "");
					SPUtil.saveVipToSP(context, false);
					return;
				}

				KaixinVip vip = list.get(0);
				BmobDate endDate = vip.getEndDate();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String get = endDate.getDate();
				// The first 11 characters of the "yyyy-MM-dd HH:mm:ss" value keep the date part
				// plus the following space. This is the form stored as the end date.
				String endDateStr = get.substring(0, 11);
				SPUtil.saveVipEndDate(context, endDateStr);
				try {
					Date vipDate = simpleDateFormat.parse(endDate.getDate());
					// The user counts as VIP only while the end date is after TimeUtil.nowTime. On
					// a parse failure the flag keeps its old value, but the event below is still
					// posted.
					SPUtil.saveVipToSP(context, vipDate.after(TimeUtil.nowTime));
				} catch (ParseException e2) {
					e2.printStackTrace();
				}

				EventBusUtil.getVipChangeBus().post(GET_TYPE_QUERY);
			}
		});
	}

	protected static void saveNewVip(final Context context, final String phoneNum, final int days, final int getType) {
		if(TextUtils.isEmpty(phoneNum)){
			return;
		}

		// Zero or negative durations are rejected, so a row is never created with an end date at
		// or before its start.
		if(days<1){
			return;
		}

		final KaixinVip vip = new KaixinVip();
		vip.setPhoneNum(phoneNum);
		Calendar calendar = Calendar.getInstance();
		final Date now = calendar.getTime();
		// The end is now plus days on the calendar; for example, 30 days from now gives an end
		// date 30 days ahead, keeping the same time of day.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		final Date end = calendar.getTime();
		final BmobDate startDate = new BmobDate(now);
		final BmobDate endDate = new BmobDate(end);
		vip.setStartDate(startDate);
		vip.setEndDate(endDate);
		vip.save(new SaveListener<String>() {
			@Override
			public void done(String vipId, BmobException e) {
				if (e != null) {
					return;
				}
				String get = endDate.getDate();
				String endDateStr = get.substring(0, 11);

				// An introducer grant goes to another person's phone, so this device's stored end
				// date is not touched.
				if (getType != GET_TYPE_INTRODUCER) {
					SPUtil.saveVipEndDate(context, endDateStr);
				}
				if (getType == GET_TYPE_PAY) {
					savePayRecord(days, end);
				} else if (getType == GET_TYPE_EXCHENGE) {
					deductCredit();
				} else if (getType == GET_TYPE_WELFARE) {
					saveWelfareRecord();
				}
			}
		});

		// Runs straight after the save is sent, without waiting for its result, so the local VIP
		// flag is set even if the upload later fails. It is set only when the granted phone is the
		// current user's own.
		if(getType == GET_TYPE_INTRODUCER){
			return;
		}
		if(phoneNum.equals(BmobUser.getCurrentUser().getMobilePhoneNumber())) {
			SPUtil.saveVipToSP(context, true);
		}
	}

	/**
	 * Grants VIP up to a fixed end date instead of a number of days, with no getType follow-up.
	 * The flag is set as soon as the save is sent, as in the other overload.
	 */
	protected static void saveNewVip(final Context context, final String phoneNum, final BmobDate endDate) {
		if(TextUtils.isEmpty(phoneNum)){
			return;
		}

		final KaixinVip vip = new KaixinVip();
		vip.setPhoneNum(phoneNum);
		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();
		BmobDate starDate = new BmobDate(now);
		vip.setStartDate(starDate);
		vip.setEndDate(endDate);
		vip.save(new SaveListener<String>() {
			@Override
			public void done(String vipId, BmobException e) {
				if (e != null) {
					return;
				}
				String get = endDate.getDate();
				String endDateStr = get.substring(0, 11);
				SPUtil.saveVipEndDate(context, endDateStr);
			}
		});

		if(phoneNum.equals(BmobUser.getCurrentUser().getMobilePhoneNumber())) {
			SPUtil.saveVipToSP(context, true);
		}
	}

	/**
	 * Entry point for duration grants: at most one KaixinVip row is looked up by phone. It is
	 * extended if found and created if not. A failed lookup gives a null list and does nothing.
	 */
	public static void saveVipToBmob(final Context context, final String phoneNum, final int days, final int getType) {
		BmobQuery<KaixinVip> query = new BmobQuery<>();
		query.addWhereEqualTo("phoneNum", phoneNum);
		query.setLimit(1);
		query.findObjects(new FindListener<KaixinVip>() {
			@Override
			public void done(List<KaixinVip> list, BmobException e) {
				if (list == null) {
					return;
				}
				if (list.size() == 0) {
					saveNewVip(context, phoneNum, days, getType);
					return;
				}

				// A parse failure on the stored end date is only printed, so the grant is dropped
				// without notice.
				try {
					updateOldVip(context, list.get(0), days, getType);
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same lookup-then-create-or-extend flow as the other overload, but toward a fixed end date.
	 */
	public static void saveVipToBmob(final Context context, final String phoneNum, final BmobDate endDate) {
		BmobQuery<KaixinVip> query = new BmobQuery<>();
		query.addWhereEqualTo("phoneNum", phoneNum);
		query.setLimit(1);
		query.findObjects(new FindListener<KaixinVip>() {
			@Override
			public void done(List<KaixinVip> list, BmobException e) {
				if (list == null) {
					return;
				}
				if (list.size() == 0) {
					saveNewVip(context, phoneNum, endDate);
					return;
				}

				try {
					updateOldVip(context, list.get(0), endDate);
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adds days to an existing membership and then runs the same getType follow-ups as saveNewVip.
	 * The row's end date must be in "yyyy-MM-dd HH:mm:ss" form, or parsing throws before anything
	 * is changed.
	 */
	protected static void updateOldVip(final Context context, KaixinVip vip, final int days, final int getType) throws ParseException {
		BmobDate endDate = vip.getEndDate();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = simpleDateFormat.parse(endDate.getDate());

		// 会员已过期则从现在起算，否则在原到期日上顺延
		final Date end1;
		// An expired membership restarts from now and gets a new start date. An active one is
		// extended from its old end. For example, 10 days left plus 30 granted ends 40 days from
		// now.
		if (date.before(TimeUtil.nowTime)) {
			Calendar calendar = Calendar.getInstance();
			Date now = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, days);
			end1 = calendar.getTime();
			BmobDate starDate = new BmobDate(now);
			vip.setStartDate(starDate);
		}else{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, days);
			end1 = calendar.getTime();
		}
		final BmobDate date1 = new BmobDate(end1);
		vip.setEndDate(date1);
		vip.update(vip.getObjectId(), new UpdateListener() {
			@Override
			public void done(BmobException e) {
				if(e!=null){
					return;
				}
				String get = date1.getDate();
				String endDateStr = get.substring(0, 11);
				if (getType != GET_TYPE_INTRODUCER) {
					SPUtil.saveVipEndDate(context, endDateStr);
				}
				if (getType == GET_TYPE_PAY) {
					savePayRecord(days, end1);
				} else if (getType == GET_TYPE_EXCHENGE) {
					deductCredit();
				} else if (getType == GET_TYPE_WELFARE) {
					saveWelfareRecord();
				}
			}
		});
	}

	/**
	 * Moves the end date to the given one only if that does not shorten the membership. An equal
	 * end date still passes, because after() is strict.
	 */
	protected static void updateOldVip(final Context context, KaixinVip vip, final BmobDate endDate) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date oldEnd = simpleDateFormat.parse(vip.getEndDate().getDate());
		Date newEnd = simpleDateFormat.parse(endDate.getDate());
		if(oldEnd.after(newEnd)){
			return;
		}
		vip.setEndDate(endDate);
		vip.update(vip.getObjectId(), new UpdateListener() {
			@Override
			public void done(BmobException e) {
				if(e!=null){
					return;
				}
				String get = endDate.getDate();
				String endDateStr = get.substring(0, 11);
				SPUtil.saveVipEndDate(context, endDateStr);
			}
		});
	}

	/**
	 * The recorded price comes from the day count: 30→10, 180→54, 360→100. Any other count is
	 * stored with price 0. The record belongs to the logged-in user, whoever the VIP was granted
	 * to.
	 */
	private static void savePayRecord(int days, Date endDate) {
		if (BmobUser.getCurrentUser() == null) {
			return;
		}
		int price = 0;

		String userId = BmobUser.getCurrentUser().getObjectId();
		String phoneNum = BmobUser.getCurrentUser().getMobilePhoneNumber();
		switch (days) {
			case 30: {
				price = 10;
				break;
			}
			case 180: {
				price = 54;
				break;
			}
			case 360: {
				price = 100;
				break;
			}
		}

		PayRecord record = new PayRecord();
		record.setUserId(userId);
		record.setPhoneNum(phoneNum);
		record.setDays(days);
		record.setPrice(price);
		record.setPayDate(new BmobDate(new Date()));
		record.setEndDate(new BmobDate(endDate));
		record.save(new SaveListener<String>() {
			@Override
			public void done(String recordId, BmobException e) {
				if (e == null) {
					EventBusUtil.getVipChangeBus().post(GET_TYPE_PAY);
				} else {
					Log.w("支付异常！", "生成支付记录失败：" + e.getMessage());
				}
			}
		});
	}

	/**
	 * Takes at most 1000 credits and never drives the balance below zero. For example, 600 credits
	 * becomes 0, while 2500 becomes 1500. The change is sent as an increment on a new object that
	 * carries only the user's objectId. A failure is silent, and the bus is notified only on
	 * success.
	 */
	private static void deductCredit() {
		KaixinUser user = BmobUser.getCurrentUser(KaixinUser.class);
		if (user == null) {
			return;
		}

		KaixinUser targetUser = new KaixinUser();
		targetUser.setObjectId(user.getObjectId());
		if(user.getCredit() < 1000){
			targetUser.increment("credit", -user.getCredit());
		}else{
			targetUser.increment("credit", -1000);
		}
		targetUser.update(new UpdateListener() {
			@Override
			public void done(BmobException e) {
				if (e == null) {
					EventBusUtil.getVipChangeBus().post(GET_TYPE_EXCHENGE);
					Log.i("OrderUtil", "积分扣除成功");
				}
			}
		});
	}

	/**
	 * Stores when the current user claimed the welfare grant, then notifies the bus on success.
	 */
	private static void saveWelfareRecord() {
		BmobUser user = BmobUser.getCurrentUser();
		if (user == null) {
			return;
		}

		WelfareRecord record = new WelfareRecord();
		record.setUserId(user.getObjectId());
		record.setGetTime(new BmobDate(new Date()));
		record.save(new SaveListener<String>() {
			@Override
			public void done(String recordId, BmobException e) {
				if (e == null) {
					EventBusUtil.getVipChangeBus().post(GET_TYPE_WELFARE);
					Log.i("OrderUtil", "领取福利记录生成成功");
				}
			}
		});
	}

}
