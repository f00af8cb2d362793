/*
 * Holds the server base addresses and the relative page names of the request API as static
 * strings. IP and PIC_TOP come from the system properties "yueyi.server" and "yueyi.pictures" and
 * fall back to fixed defaults when those are unset. HOSTNAME and uploadimage are built from IP
 * during class initialization. The remaining constants are bare page names with no host part.
 */
package org.pribenor.yueyi.request;

public class ActionName {
	public static String IP = System.getProperty("yueyi.server", "http://www.app-server.example");
	public static String PIC_TOP = System.getProperty("yueyi.pictures", "http://www.picture-host.example");
	/**
	 * Computed once when the class initializes, so assigning a new value to IP afterwards changes
	 * neither HOSTNAME nor uploadimage; with the default IP this is that host followed by
	 * "/PribenorYueyi/".
	 */
	public static String HOSTNAME = IP + "/PribenorYueyi/";
	/**
	 * Unlike the names below, this is already a full address, because IP and the "/PribenorYueyi/"
	 * path are prepended here.
	 */
	public static String uploadimage = IP + "/PribenorYueyi/uploadimage.html";
	public static String queryprojectgeneralize = "queryprojectgeneralize.html";// 根据项目ID查询项目详情信息接口
	public static String querygeneralizedetail = "querygeneralizedetail.html";// 根据项目ID查询项目详情及技师信息接口
	public static String queryorgangeneralize = "queryorgangeneralize.html";// 根据商户ID查询商户详情信息接口
	public static String queryorgandetail = "queryorgandetail.html";// 根据商户ID查询商户详情及技师信息接口

	/**
	 * Fields without final, such as this one, can be reassigned at runtime by any code, while the
	 * final ones are compile-time constants.
	 */
	public static String getValidationCode = "getValidationCode.html";
	public static String login = "login.html";
	public static String register = "register.html";
	public static String resetCode = "resetCode.html";
	public static String addReservationRecords = "addReservationRecords.html";
	public static String queryorgan = "queryorgan.html";// 参数status = 1时查询可预订商户，为2时查询可购买商户
	public static String addorderprojectmobile = "addorderprojectmobile.html";// 无会员加项订单
	public static final String queryorderprojectmobile = "queryorderprojectmobile.html";
	public static final String updateorderprojectmobile = "updateorderprojectmobile.html";// 转账单接口
	public static String queryConsumeRecords = "queryConsumeRecords.html";// 消费记录
	public static String queryInformation = "queryInformation.html";// 查询最新的数据
	public static String queryInfoDetail = "queryInfoDetail.html";// 查询最新的数据详情
	public static String addinfomessage = "addinfomessage.html";// 添加动态留言
	public static String queryinfomessage = "queryinfomessage.html";// 查询最所有留言
	public static String querycustomer = "querycustomer.html";// 查询最权限及客户信息
	public static String updatecustomer = "updatecustomer.html";// 修改账号信息
	public static String queryorganall = "queryorganall.html";
	// 查询预定商户不分地点
	public static String querycityinfo = "querycityinfo.html";// 查询城市信息
	public static final String queryTipMessage = "queryTipMessage.html";
	public static final String queryProjectList = "queryProjectList.html";
	public static final String queryProjectMaterials = "queryProjectMaterials.html";
	/**
	 * The field name and the page name differ here, so searching the code for "querystaff" will
	 * not find this constant by its name.
	 */
	public static final String queryStaffInfo = "querystaff.html";
	/**
	 * Maps to "queryorgan2.html", which is distinct from queryorgan's "queryorgan.html" although
	 * the two names look alike.
	 */
	public static final String queryChildOrgan = "queryorgan2.html";
	public static String queryEnterpriseServiceMessage = "queryEnterpriseServiceMessage.html";
	public static final String QUERY_GROUP_DATA = "queryGroupData.html";//团购页面数据
	public static final String checkUpdate = "checkUpdate.html";//升级接口
	public static final String queryGroupAllDetailList = "queryGroupAllDetailList.html";
	public static String queryEnterpriseBookingMessage = "queryEnterpriseBookingMessage.html";
	
	public static final String queryHoldProjects = "queryHoldProjects.html";
	public static final String queryOrganDetail = "queryOrganDetail.html";
	public static final String queryRoomsStatus = "queryRoomsStatus.html";
	public static final String queryBeauticianBookingStatus = "queryBeauticianBookingStatus.html";
	
	/**
	 * 查询评论
	 */
	public static final String QUERYCONSUMECOMMENT= "queryconsumecomment.html";
	/**
	 * 添加评论
	 */
	public static final String ADDCONSUMECOMMENT ="addconsumecomment.html";
}
