/*
 * Holds process-wide settings as public static fields: a few numeric and flag values, server
 * endpoint URLs, action name strings and local image cache paths. Every URL is built by appending
 * a path to baseUrl, which is read once, when the class is initialized, from the garmemex.server
 * system property with a fallback default. Because the fields are not final, any code can reassign
 * them at run time, and every reader in the process sees the change. Reassigning baseUrl later
 * does not rebuild the URLs already concatenated from it.
 */
package com.dallano.garmemex.network;

/**
 * Has no methods and no declared constructor, so it is used only through its static fields. The
 * compiler supplies a public no-argument constructor, so instances can be made, but they hold
 * nothing of their own.
 */
public class ServerConfig {
	
	
	
	/**
	 * Numeric and flag settings start at these values; nothing in this class reads them, so their
	 * effect depends on the code that does.
	 */
	public static boolean defaultEnabled = false;
	public static boolean cacheEnabled = true;
	public static int bufferSize = 500;
	public static int threadCount = 4;
	/**
	 * retryCount and maxRetries are independent fields that both start at 5; changing one does not
	 * change the other.
	 */
	public static int retryCount = 5;
	public static int maxRetries = 5;

	/**
	 * Like the other fields, these are mutable ints, not compile-time constants, so they cannot
	 * serve as case labels in a switch.
	 */
	public static int magicHeader = 0x123456;
	public static int magicTrailer = 0x1234567;
	/**
	 * These identifiers are kept as Strings, so comparing them needs equals rather than ==.
	 */
	public static String platformId = "16";
	/**
	 * Read once during class initialization, so setting the property after ServerConfig is first
	 * used affects neither this field nor any URL below. For example, a property value of X makes
	 * indexUrl equal to X followed by /v160/index/index/.
	 */
	public static String baseUrl = System.getProperty("garmemex.server", "http://service.example");
	public static String clientType = "1";
	public static String guestFlag = "0";






	/**
	 * baseUrl must stay declared above every URL field: static fields are initialized in textual
	 * order, and a simple-name forward reference in an initializer does not compile.
	 */
	public static String indexUrl = baseUrl + "/v160/index/index/";
	public static String allMemberIndexAction = "action_allmemberindex";




	/**
	 * Path versions differ by endpoint (v140, v150, v160, v320), and some URLs, such as
	 * otherCardUrl, have no version segment at all.
	 */
	public static String messageUrl = baseUrl + "/v150/message/wzzn";
	public static String allCertifiedMemberAction = "action_allrenzhengmember";
	public static String updateUrl = baseUrl + "/v150/index/update/";
	public static String uploadAction = "UPLOAD_ACTION";
	public static String sessionIdUrl = baseUrl + "/v160/index/sessionid/";
	public static String sessionIdAction = "SESSIONID_ACTION";
	public static String otherCardUrl = baseUrl + "/user/othercard/";
	public static String getNextUrl = baseUrl + "/user/getNext/";
	public static String mobileLoginUrl = baseUrl + "/v160/index/mlogin/";
	public static String loginAction = "action_login";
	public static String validMobileUrl = baseUrl + "/v140/index/validMobile/";
	public static String validMobileAction = "ISVALIDMOBILE_ACTION";
	public static String registerUrl = baseUrl + "/v150/index/register/";
	public static String registerAction = "REGIST_ACTION";
	public static String uploadUrl = baseUrl + "/v150/index/upload/";
	public static String registerUploadUrl = baseUrl + "/v150/index/regupload/";
	public static String checkMobileUrl = baseUrl + "/v140/index/checkmobile/";
	public static String checkMobileAction = "action_checkmobile";
	public static String zoneIndexUrl = baseUrl + "/v320/zone/index/";
	public static String lookPhotoAction = "action_lookphoto";
	public static String lookTwoPhotoAction = "action_two_lookphoto";
	public static String zoneCommentUrl = baseUrl + "/v150/zone/comment/";
	public static String photoCommentAction = "action_photocomment";
	public static String messageIndexUrl = baseUrl + "/v160/message/index/";
	public static String friendListAction = "action_friendlist";
	public static String deleteChatterUrl = baseUrl + "/v150/message/delChater/";
	public static String deleteFriendListAction = "action_deletefriendlist";
	public static String sendCommentUrl = baseUrl + "/v140/zone/sendComment/";
	public static String sendCommentAction = "actioni_sendcomment";
	public static String deletePhotoUrl = baseUrl + "/v150/photo/del/";
	public static String deletePhotoAction = "action_delphoto";
	public static String setFaceUrl = baseUrl + "/v140/photo/setface/";
	public static String setFaceAction = "action_setface";
	/**
	 * Unlike most entries, this URL has no trailing slash, so text appended to it joins the last
	 * segment directly. The same holds for messageUrl, vipInfoUrl, sayHelloUrl, cancelAccountUrl,
	 * beansUrl, registerDeviceUrl, updateLoginUrl, sincereUrl and sendSmsUrl.
	 */
	public static String updateDescriptionUrl = baseUrl + "/v140/zone/updateDescrip";
	public static String updatePhotoDescriptionAction = "action_updatephotodes";
	public static String chatIndexUrl = baseUrl + "/v150/chat/index/";
	public static String chatWindowAction = "CHATWINDOW_ACTION";
	public static String chatButtonAction = "CHAT_ACTION_BUTTON";
	public static String chatHistoryUrl = baseUrl + "/v150/chat/historylist/";
	public static String chatSendAction = "CHATSENDE_ACTION";
	public static String newsUrl = baseUrl + "/v320/zone/news/";
	public static String newsAction = "action_news";
	public static String cardExchangeUrl = baseUrl + "/card/exchange/";
	public static String myCardUrl = baseUrl + "/v150/user/mycard/";
	public static String getInformationAction = "action_getinformation";
	public static String updateUserUrl = baseUrl + "/v150/user/update/";
	public static String alterInformationAction = "action_alertinformation";
	public static String changeCardUrl = baseUrl + "/v140/card/changecard/";
	public static String deleteZoneUrl = baseUrl + "/v140/zone/delzone/";
	public static String deleteNotificationAction = "action_delnotification";
	public static String deleteChangeUrl = baseUrl + "/v140/card/deletechange/";
	public static String certIndexUrl = baseUrl + "/cert/index/";
	public static String certPhotoUrl = baseUrl + "/cert/certphoto/";
	public static String modelListUrl = baseUrl + "/card/modellist/";
	public static String photoIndexUrl = baseUrl + "/photo/index/";
	public static String deleteChatterV140Url = baseUrl + "/v140/chat/delchatter/";
	public static String certCardUrl = baseUrl + "/cert/certcard/";
	public static String lookAuthorAction = "action_lookauthor";
	public static String certInfoUrl = baseUrl + "/v150/cert/certinfo/";
	public static String unlookAuthorAction = "action_unlookauthor";
	public static String certPayUrl = baseUrl + "/cert/pay/";
	public static String payBeansAction = "action_paydou";
	public static String billPointUrl = baseUrl + "/bill/point/";
	public static String exchangeBeansUrl = baseUrl + "/bill/exchangeBeans/";
	/**
	 * Holds the same text as exchangeBeansUrl, but the two are separate fields, so reassigning one
	 * leaves the other unchanged.
	 */
	public static String exchangeBeansUrlAlt = baseUrl + "/bill/exchangeBeans/";
	public static String exchangeBeansAction = "action_dianhuandou";
	public static String beansListUrl = baseUrl + "/bill/getBeanslist/";
	public static String beansConsumeUrl = baseUrl + "/bill/getBeansConsume/";
	public static String updateModelUrl = baseUrl + "/card/updateModel/";
	public static String procChangeUrl = baseUrl + "/v140/card/procchange/";
	public static String deleteCommentUrl = baseUrl + "/v140/zone/delComment/";
	public static String deletePhotoCommentsAction = "action_delphotocomments";
	public static String logoutUrl = baseUrl + "/v150/index/logout/";
	/**
	 * exitAppAction and exitAppCommand hold different strings, so a value compared against one
	 * will not match the other.
	 */
	public static String exitAppAction = "EXITAPP_ACTION";
	public static String exitAppCommand = "action_exitapp";
	public static String autoLoginUrl = baseUrl + "/v140/index/autologin/";
	public static String newTipsUrl = baseUrl + "/v160/user/newtips/";
	public static String newValueAction = "action_newvalue";
	public static String openVipUrl = baseUrl + "/chat/openvip/";
	public static String errorReportUrl = baseUrl + "/user/err/";
	public static String vipInfoUrl = baseUrl + "/chat/vipinfo";
	public static String userFindUrl = baseUrl + "/v160/user/find/";
	public static String sendMediaUrl = baseUrl + "/v160/chat/sendmedia/";
	public static String readAudioUrl = baseUrl + "/v140/chat/readAudio/";
	public static String isUnreadAction = "action_isunreader";
	public static String readImageUrl = baseUrl + "/chat/readImage/";
	public static String setAsteriskUrl = baseUrl + "/v150/message/setAsterisk/";
	public static String setHeartAction = "action_setxinbiao";
	public static String updateCoordinateUrl = baseUrl + "/user/updatecoor/";
	public static String latLngAction = "LAGLGT_ACTION";
	public static String blackListUrl = baseUrl + "/v160/user/black/";
	public static String isBlackAction = "action_isblack";
	public static String updateContactUrl = baseUrl + "/v140/user/updatecontact/";
	public static String updatePasswordUrl = baseUrl + "/v140/user/updatepwd/";
	public static String alterPasswordAction = "action_alertpassword";
	public static String signInUrl = baseUrl + "/v150/user/signin/";
	public static String getMoneyAction = "action_getmoney";
	public static String promptUrl = baseUrl + "/v140/user/prompt/";
	public static String bubbleAction = "action_maopao";
	public static String upCertPhotoUrl = baseUrl + "/v140/cert/upCertPhoto/";
	public static String addCertInfoUrl = baseUrl + "/v140/cert/addCertInfo/";
	public static String autoStepTwoAction = "action_autorsteptwo";
	public static String certStepUrl = baseUrl + "/v140/cert/certstep/";
	public static String authorNextPhotoAction = "action_authornextphoto";
	public static String requestCertUrl = baseUrl + "/v160/card/requestCert/";
	public static String sayHelloUrl = baseUrl + "/v160/card/sayhello";
	public static String sayHelloAction = "sayhello_action";
	public static String shareUrl = baseUrl + "/v160/user/share/";
	public static String shareAction = "action_share";
	public static String sendComplaintUrl = baseUrl + "/v150/user/sendTousu/";
	public static String complaintAction = "action_compolint";
	public static String certQqUrl = baseUrl + "/v140/cert/certqq/";
	public static String certQqAction = "CERT_QQ_ACTION";
	public static String procCertUrl = baseUrl + "/v160/card/procCert/";
	public static String procCertAction = "action_procCert";
	public static String cancelAccountUrl = baseUrl + "/v140/user/cancel";
	public static String cancelAccountAction = "action_zhuxiao";
	public static String questionUrl = baseUrl + "/v140/zone/question/";
	public static String freeAction = "FREE_ACTION";
	public static String answerUrl = baseUrl + "/v150/zone/answer/";
	public static String requestFreeAction = "REQUESTFREE_ACTION";
	public static String commentListUrl = baseUrl + "/v140/zone/commentlist/";
	public static String newCommentsAction = "action_newcomments";
	public static String setPowerUrl = baseUrl + "/v140/user/setpower/";
	public static String setPowerAction = "action_setpower";
	/**
	 * Relative paths rather than URLs, untouched by baseUrl. Each ends in a slash so a file name
	 * can be appended directly, and the three differ only in their list, photo or chat segment.
	 */
	public static String listImageCachePath = "GarmeMexCache/image/list/path/";//图片缓存路径名称
	public static String photoImageCachePath = "GarmeMexCache/image/photo/path/";//图片缓存路径名称
	public static String chatImageCachePath = "GarmeMexCache/image/chat/path/";//图片缓存路径名称

	/**
	 * Built from baseUrl like the endpoints above, so it too is fixed once the class has been
	 * initialized.
	 */
	public static String keepLoginUrl = baseUrl + "/v150/index/keeplogin/";//保持登录状态
	public static String exitLoginAction = "action_exitlogin";//退出登录的指令动作

	public static String beansCountAction = "action_beanscount";
	public static String beansUrl = baseUrl+"/v140/bill/beans";
	/**
	 * beansCountAction and beansCountTag are separate strings with different values, one lowercase
	 * and one uppercase.
	 */
	public static String beansCountTag = "BEANSCOUNT_ACTION";
	public static String testUrl = baseUrl + "/user/test/";
	public static String registerDeviceUrl= baseUrl+"/v160/index/regDevice";
	public static String sessionIdNewAction = "SESSIONID_NEW_ACTION";
	public static String updateLoginUrl= baseUrl+"/v160/index/updateLogin";
	public static String loginNewAction = "LOGIN_NEW_ACTION";
	public static String sincereUrl = baseUrl+"/v160/index/sincere";
	public static String allMemberSincereAction = "all_member_sincere_action";

	public static String nodeUrl= baseUrl+"/v160/index/nodeurl/";
	public static String nodeUrlAction = "NODE_URL_ACTION";
	public static String sendSmsUrl= baseUrl+"/v160/index/sendsms";
	/**
	 * A plain tag string, not built from baseUrl, even though it sits among the URL fields.
	 */
	public static String nodeUrlError = "NODE_URL_ERROR";
	public static String regMsgUrl= baseUrl+"/v160/chat/regmsg/";
	public static String regMsgAction = "regmsg_action";
	public static String updateFindUrl= baseUrl+"/v160/user/updateFind/";
	public static String findViewAction= "find_view_action";
	/**
	 * certAgreementUrl and agreementUrl differ only in their cert versus index segment; both end
	 * in a slash.
	 */
	public static String certAgreementUrl= baseUrl+"/v140/cert/xieyi/";
	public static String agreementUrl= baseUrl+"/v140/index/xieyi/";


}
