/*
 * Groups two pieces of shared mutable state with several sets of fixed codes. typeList and cityMap
 * are static collections that start empty and are visible to every user of Constant. The inner
 * classes only hold compile-time constants, so values such as Constant.IntentCode.ADD_NEW_CLIENT
 * can be read without any instance. Each inner class keeps its codes in its own numeric or string
 * range.
 */
package org.pribenor.yueyi.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constant {
	/**
	 * Raw List, so it accepts elements of any type, and callers must cast what they read; it is
	 * empty until some code fills it.
	 */
	public static List typeList = new ArrayList();
	/**
	 * Maps String keys to raw Lists; a key that was never put returns null from get.
	 */
	public static Map<String, List> cityMap = new HashMap<String, List>();

/**
 * Every action string shares the "org.pribenor." prefix and differs in its suffix, so no two
 * actions compare equal.
 */
public class BAction{
	/**登录*/
	public static final String LOGIN = "org.pribenor.login";
	/**退出*/
	public static final String EXIT = "org.pribenor.exit";
	/**换客户页面刷新*/
	public static final String CHANGENTERPRISE = "org.pribenor.changeenterprise";
	/**项目详情点击上送，详情可进行预约刷新页面*/
	public static final String Project = "org.pribenor.Project";
	/**添加评论通知消息列表刷新*/
	public static final String ADDPINLUNSUCCESS = "org.pribenor.addpinlunsuccess";
	/**
	 * Carries no doc comment, and its value is separate from ADDPINLUNSUCCESS, so the two cannot
	 * be mixed up by value.
	 */
	public static final String ADDCONSUMECOMMENTSUCCESS = "org.pribenor.addconsumecommentsuccess";
}
	/**
	 * Request codes run 2000 to 2006 and then 2011; QUERY_HOLD_PROJECT here is 2006, while the
	 * field of the same name in IntentCode is 0X002f (47), so the enclosing class must always be
	 * named.
	 */
	public class ForRequestCode {
		public static final int MAP_REQUEST = 2000;
		public static final int LOCAL_IMAGE = 2001;
		public static final int CONTENT_IMAGES_REQUEST = 2002;

		public static final int REQUESTSHARECREATE = 2003;

		public static final int REQUESTLABEL = 2004;

		public static final int REQUESTBROADDCASE = 2005;
		public static final int QUERY_HOLD_PROJECT = 2006;
		public static final int LOCAL_PHOTO = 2011;
		
	}

	/**
	 * Result codes stay in the 1000 range, apart from the 2000-range request codes; 1002 is not
	 * used.
	 */
	public class ForResultCode {

		public static final int MAP_RESULT = 1000;
		public static final int CONTENT_IMAGES_RESULT = 1001;

		public static final int RETURNSHARECREATE = 1003;

		public static final int RETURNLABEL = 1004;

		public static final int RETURNBROADDCASE = 1005;

	}

	/**
	 * Values count up in hexadecimal from 0x0000; for example 0x000a is 10 and 0X0032 is 50.
	 */
	public class IntentCode {
		public static final int RETURN_SUCCESS = 0x0000;

		public static final int FOLLOW_UP_QUERY_ORDER = 0x0001;
		public static final int FOLLOW_UP_QUERY_RESULT = 0x0002;
		public static final int ORDER_BASE_QUERY_CLIENT = 0x0003;
		public static final int ORDER_BASE_QUERY_EQUPIMENT = 0x0004;
		public static final int ORDER_BASE_QUERY_ROOM = 0x0005;
		public static final int ORDER_BASE_QUERY_HOLD_PROGRAM = 0x0006;
		public static final int ORDER_BASE_QUERY_PLAN_PROGRAM = 0x0007;
		public static final int ORDER_BASE_QUERY_NORMAL_PROGRAM = 0x0008;
		public static final int ORDER_BASE_QUERY_BED = 0x0009;
		public static final int ORDER_BASE_QUERY_OPERATOR = 0x000a;
		public static final int ORDER_BASE_QUERY_OPERATATION_DETAIL = 0x000b;
		public static final int COURSE_CHOSE_NORMAL_PROGRAM = 0x000c;
		public static final int ORDER_GIFT_QUERY_NORMAL_PROGRAM = 0x000d;
		public static final int VIP_ORDER_QUERY_VIP_TYPE = 0x000e;

		public static final int ORDER_PRODUCT_BASE_QUERY_NORMAL_PROGRAM = 0x000f;
		public static final int ORDER_PRODUCT_VIP_HOLD_CARD_QUERY = 0x0010;
		public static final int ORDER_SET_TYPE_QUERY = 0x0011;
		public static final int QUERY_HOLD_PROGRAM_BAND_BACK = 0x0012;
		public static final int ORDER_MNG_TO_PAYMENT_ORDER = 0x0013;
		public static final int ORDER_TO_PAYMENT_ORDER = 0x0014;
		public static final int HISTORY_PAYMENT_ORDER = 0x0015;
		public static final int ORDER_BASE_QUERY_CLIENT_LIST = 0x0016;
		public static final int SHOW_FULL_PICTURE = 0x0017;
		public static final int ADD_NEW_CLIENT = 0x0018;
		public static final int ADD_NEW_CLIENT_FROM_ORDER = 0x0019;
		public static final int NORMAL_INTENT = 0x001a;
		public static final int SHARE_DETAIL_INTENT = 0x001b;
		public static final int STAFFMNG_CHECK_STAFF_DETAIL = 0x001c;
		public static final int STAFFMNG_INTENT_RESOURCE = 0x001d;
		public static final int CHAT_RECORDS_QUERY_STAFF = 0x001e;
		public static final int BUILD_FOLLOW_UP_QUERY_STAFF = 0x001f;
		public static final int PUBLISH_NOT_QUERY_STAFF = 0x0020;
		public static final int FROM_RECOMMAND_PROJECT = 0x0021;
		public static final int STAFF_UPDATE_SETTING = 0x0022;
		public static final int QUERY_ORDER_ID = 0x0023;
		public static final int DISPATCH_TO_PAYMENT = 0x0024;
		public static final int CHOOSE_HOLD_PROJECTS = 0x0025;
		public static final int RECHARGE_FIRST_TIME = 0x0026;
		public static final int RECHARGE_FOR_NORMAL = 0x0027;
		public static final int ADD_CLIENT_PICTURE = 0X0028;
		public static final int REGISTER_NORMAL_USER = 0X0029;
		public static final int QUERY_NORMAL_PRODUCT = 0X002a;
		public static final int QUERY_NORMAL_PROJECT = 0X002b;
		public static final int QUERY_GROUP_PROJECT = 0X002c;
		public static final int QUERY_NORMAL_PROJECT_GIFT = 0X002d;
		public static final int QUERY_GROUP_PROJECT_GIFT = 0X002e;
		public static final int QUERY_HOLD_PROJECT = 0X002f;
		public static final int REQUEST_FROM_CLIENT_FUNCTIONS = 0X0030;
		public static final int REQUEST_FROM_CLIENT_MAIN = 0X0031;
		public static final int  QUERY_VIP_PROJECT= 0X0032;
		/**
		 * This has the same value, 0X0030 (48), as REQUEST_FROM_CLIENT_FUNCTIONS, so a comparison
		 * against either one also matches the other, and the two cannot both be case labels in one
		 * switch.
		 */
		public static final int  RETURN_TO_CLIENT_FUNCTIONS= 0X0030;
		
	}

	/**
	 * These codes are Strings rather than ints, so they must be compared with equals and not with
	 * ==.
	 */
	public class MessageType{
		public static final String DONGTAI="2";
		public static final String YIDU="0";
	}
}
