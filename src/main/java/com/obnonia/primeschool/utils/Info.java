/*
 * Holds process-wide static state that screens read and write directly, such as the account,
 * subject, per-game index, match id, characters under test and running score, next to fixed game
 * limits.
 */
package com.obnonia.primeschool.utils;

import java.util.ArrayList;
import java.util.List;

public class Info {
	
	//帐号
	public static String userid;
	//科目 
	public static int group;
	//各种游戏中的不同对应index
	public static int index;
	//根据游戏指标，判断是否是多线程加入
	public static boolean isJoin;
	public static String NAME;
	//考试练习的匹配Id
	public static String MATCH_ID="";
	//评测的汉字
	public static List<Object> timu=new ArrayList<Object>();
	//烧汉字常量
	//游戏最大时间 ms 60000
	public static final int XIAOYIN_TIME=60000;
	//游戏最大汉字数量 15
	public static final int XIAOYIN_GAME=15;
	//看字认音最大时间 ms 10000
	public static final int FIREEYE_TIME=10000;
	//书写最大时间 ms 20000
	public static final int WRITE_TIME=20000;
	/**
	 * Count limit paired with WRITE_TIME.
	 */
	public static final int WRITE_GAME=10;
	//现有网告信息
	public static boolean hasWanggaoInfo;
	//各种方式一个汉字的得分
	public static final int SCORE_SINGLE=10;
	//总分数 0
	public static int totalScore=0;

}
