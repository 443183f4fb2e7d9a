/*
 * Holds the app's mutable static settings, endpoint addresses and action strings. Each endpoint
 * value is one shared host prefix followed by a path, and most sit beside an action string. When
 * the class is first initialized, the static block at the end may swap that host for the value of
 * the garmemex.server system property. Every field is public, static and non-final, so any code
 * can reassign it at runtime and the reflection in the static block can overwrite it.
 */
package com.dallano.garmemex.util;

public class ApiConstants {

    /**
     * Plain mutable flags; nothing in this class reads them.
     */
    public static boolean debugMode = false;
    public static boolean secureMode = true;

    /**
     * The numeric settings below carry no units here; the static block leaves them alone because
     * it only rewrites String values.
     */
    public static int pageSize = 500;
    public static int retryCount = 4;
    public static int connectTimeout = 5;
    public static int readTimeout = 5;
    public static int magicSeed = 1193046;
    public static int magicNumber = 19088743;
    /**
     * This is a String, so the static block tests it, but it never rewrites it because "0" does
     * not start with the host prefix.
     */
    public static String nullMarker = "0";

    /**
     * After the host, each endpoint's path starts sometimes with a version label and sometimes
     * with a section name. Only the part after the host prefix survives the override.
     */
    public static String indexUrl = "http://api.app.example/v160/index/index/";
    /**
     * Action strings carry no host, so the override loop passes over them.
     */
    public static String unloginInitAction = "action_unlogininit";
    public static String emptyString = "";
    public static String allCertifiedMembersAction = "action_allrenzhengmember";
    /**
     * Version labels differ between fields, v150 here and v160 in indexUrl, and the override keeps
     * each field's own label.
     */
    public static String updateUrl = "http://api.app.example/v150/index/update/";
    public static String uploadAction = "UPLOAD_ACTION";
    public static String sessionIdUrl = "http://api.app.example/v160/index/sessionid/";
    public static String sessionIdAction = "SESSIONID_ACTION";
    public static String otherCardUrl = "http://api.app.example/user/othercard/";
    public static String nextMemberUrl = "http://api.app.example/user/getNext/";
    public static String mobileLoginUrl = "http://api.app.example/v160/index/mlogin/";
    public static String loginAction = "action_login";
    public static String validMobileUrl = "http://api.app.example/v140/index/validMobile/";
    public static String validMobileAction = "ISVALIDMOBILE_ACTION";
    public static String registerUrl = "http://api.app.example/v150/index/register/";
    public static String registerAction = "REGIST_ACTION";
    /**
     * uploadUrl and registerUploadUrl differ only in their last path segment.
     */
    public static String uploadUrl = "http://api.app.example/v150/index/upload/";
    public static String registerUploadUrl = "http://api.app.example/v150/index/regupload/";
    public static String checkMobileUrl = "http://api.app.example/v140/index/checkmobile/";
    public static String checkMobileAction = "action_checkmobile";
    public static String zoneIndexUrl = "http://api.app.example/v150/zone/index/";
    public static String lookPhotoAction = "action_lookphoto";
    public static String twoLookPhotoAction = "action_two_lookphoto";
    public static String photoCommentUrl = "http://api.app.example/v150/zone/comment/";
    public static String photoCommentAction = "action_photocomment";
    public static String messageIndexUrl = "http://api.app.example/v160/message/index/";
    public static String friendListAction = "action_friendlist";
    /**
     * This and removeChatterUrl hold different paths under different sections, so they are not
     * interchangeable.
     */
    public static String deleteChatterUrl = "http://api.app.example/v150/message/delChater/";
    public static String deleteFriendListAction = "action_deletefriendlist";
    public static String sendCommentUrl = "http://api.app.example/v140/zone/sendComment/";
    public static String sendCommentAction = "actioni_sendcomment";
    public static String deletePhotoUrl = "http://api.app.example/v140/photo/del/";
    public static String deletePhotoAction = "action_delphoto";
    public static String setFaceUrl = "http://api.app.example/v140/photo/setface/";
    public static String setFaceAction = "action_setface";
    /**
     * Unlike most endpoints, this value has no trailing slash, as is also true of vipInfoUrl,
     * sayHelloUrl, cancelUrl, beansUrl and several near the end. Anything appended to them needs
     * its own separator.
     */
    public static String updateDescriptionUrl = "http://api.app.example/v140/zone/updateDescrip";
    public static String updatePhotoDescriptionAction = "action_updatephotodes";
    public static String chatIndexUrl = "http://api.app.example/v150/chat/index/";
    public static String chatWindowAction = "CHATWINDOW_ACTION";
    public static String chatButtonAction = "CHAT_ACTION_BUTTON";
    public static String chatHistoryUrl = "http://api.app.example/v150/chat/historylist/";
    public static String chatSendAction = "CHATSENDE_ACTION";
    public static String newZoneUrl = "http://api.app.example/v140/zone/new/";
    public static String newsAction = "action_news";
    /**
     * Some endpoints, like this one, have no version segment and start directly with the section
     * name.
     */
    public static String cardExchangeUrl = "http://api.app.example/card/exchange/";
    public static String myCardUrl = "http://api.app.example/v150/user/mycard/";
    public static String getInformationAction = "action_getinformation";
    public static String updateUserUrl = "http://api.app.example/v150/user/update/";
    public static String alterInformationAction = "action_alertinformation";
    public static String changeCardUrl = "http://api.app.example/v140/card/changecard/";
    public static String deleteZoneUrl = "http://api.app.example/v140/zone/delzone/";
    public static String deleteNotificationAction = "action_delnotification";
    public static String deleteChangeUrl = "http://api.app.example/v140/card/deletechange/";
    public static String certIndexUrl = "http://api.app.example/cert/index/";
    public static String certPhotoUrl = "http://api.app.example/cert/certphoto/";
    public static String modelListUrl = "http://api.app.example/card/modellist/";
    public static String photoIndexUrl = "http://api.app.example/photo/index/";
    public static String removeChatterUrl = "http://api.app.example/v140/chat/delchatter/";
    public static String certCardUrl = "http://api.app.example/cert/certcard/";
    public static String lookAuthorAction = "action_lookauthor";
    public static String certInfoUrl = "http://api.app.example/v150/cert/certinfo/";
    public static String unlookAuthorAction = "action_unlookauthor";
    public static String certPayUrl = "http://api.app.example/cert/pay/";
    public static String payBeansAction = "action_paydou";
    public static String pointUrl = "http://api.app.example/bill/point/";
    public static String exchangeBeansUrl = "http://api.app.example/bill/exchangeBeans/";
    /**
     * Holds the same text as exchangeBeansUrl; since both start with the host prefix, both are
     * rewritten identically.
     */
    public static String exchangeBeansCopyUrl = "http://api.app.example/bill/exchangeBeans/";
    public static String exchangeBeansAction = "action_dianhuandou";
    public static String beansListUrl = "http://api.app.example/bill/getBeanslist/";
    public static String beansConsumeUrl = "http://api.app.example/bill/getBeansConsume/";
    public static String updateModelUrl = "http://api.app.example/card/updateModel/";
    public static String procChangeUrl = "http://api.app.example/v140/card/procchange/";
    public static String deleteCommentUrl = "http://api.app.example/v140/zone/delComment/";
    public static String deletePhotoCommentsAction = "action_delphotocomments";
    public static String logoutUrl = "http://api.app.example/v150/index/logout/";
    public static String exitAppAction = "EXITAPP_ACTION";
    public static String exitAppCommand = "action_exitapp";
    public static String autoLoginUrl = "http://api.app.example/v140/index/autologin/";
    public static String newTipsUrl = "http://api.app.example/v160/user/newtips/";
    public static String newValueAction = "action_newvalue";
    public static String openVipUrl = "http://api.app.example/chat/openvip/";
    public static String errorReportUrl = "http://api.app.example/user/err/";
    public static String vipInfoUrl = "http://api.app.example/chat/vipinfo";
    public static String findUserUrl = "http://api.app.example/v160/user/find/";
    public static String sendMediaUrl = "http://api.app.example/v160/chat/sendmedia/";
    public static String readAudioUrl = "http://api.app.example/v140/chat/readAudio/";
    public static String isUnreadAction = "action_isunreader";
    public static String readImageUrl = "http://api.app.example/chat/readImage/";
    public static String setAsteriskUrl = "http://api.app.example/v150/message/setAsterisk/";
    public static String setFlagAction = "action_setxinbiao";
    public static String updateCoordinateUrl = "http://api.app.example/user/updatecoor/";
    public static String blankValue = "";
    public static String blackListUrl = "http://api.app.example/v160/user/black/";
    public static String isBlackAction = "action_isblack";
    public static String updateContactUrl = "http://api.app.example/v140/user/updatecontact/";
    public static String updatePasswordUrl = "http://api.app.example/v140/user/updatepwd/";
    public static String alterPasswordAction = "action_alertpassword";
    public static String signInUrl = "http://api.app.example/v150/user/signin/";
    public static String getMoneyAction = "action_getmoney";
    public static String promptUrl = "http://api.app.example/v140/user/prompt/";
    public static String bubbleAction = "action_maopao";
    public static String upCertPhotoUrl = "http://api.app.example/v140/cert/upCertPhoto/";
    public static String addCertInfoUrl = "http://api.app.example/v140/cert/addCertInfo/";
    public static String autoStepTwoAction = "action_autorsteptwo";
    public static String certStepUrl = "http://api.app.example/v140/cert/certstep/";
    public static String authorNextPhotoAction = "action_authornextphoto";
    public static String requestCertUrl = "http://api.app.example/v160/card/requestCert/";
    public static String sayHelloUrl = "http://api.app.example/v160/card/sayhello";
    public static String sayHelloAction = "sayhello_action";
    public static String shareUrl = "http://api.app.example/v160/user/share/";
    public static String shareAction = "action_share";
    public static String sendComplaintUrl = "http://api.app.example/v150/user/sendTousu/";
    public static String complaintAction = "action_compolint";
    public static String certQqUrl = "http://api.app.example/v140/cert/certqq/";
    public static String certQqAction = "CERT_QQ_ACTION";
    public static String procCertUrl = "http://api.app.example/v160/card/procCert/";
    public static String procCertAction = "action_procCert";
    public static String cancelUrl = "http://api.app.example/v140/user/cancel";
    public static String blankPlaceholder = "";
    public static String questionUrl = "http://api.app.example/v140/zone/question/";
    public static String freeAction = "FREE_ACTION";
    public static String answerUrl = "http://api.app.example/v150/zone/answer/";
    public static String requestFreeAction = "REQUESTFREE_ACTION";
    public static String commentListUrl = "http://api.app.example/v140/zone/commentlist/";
    public static String newCommentsAction = "action_newcomments";
    public static String setPowerUrl = "http://api.app.example/v140/user/setpower/";
    public static String setPowerAction = "action_setpower";
    /**
     * The three cache paths are relative and carry no host, so the override leaves them unchanged.
     */
    public static String imageListPath = "GarmeMexCache/image/list/path/";
    public static String imagePhotoPath = "GarmeMexCache/image/photo/path/";
    public static String imageChatPath = "GarmeMexCache/image/chat/path/";
    public static String keepLoginUrl = "http://api.app.example/v150/index/keeplogin/";
    public static String exitLoginAction = "action_exitlogin";
    public static String beansCountAction = "action_beanscount";
    public static String beansUrl = "http://api.app.example/v140/bill/beans";
    /**
     * Distinct from beansCountAction despite the similar name: the two values differ in case and
     * form.
     */
    public static String beansCountActionKey = "BEANSCOUNT_ACTION";
    public static String testUrl = "http://api.app.example/user/test/";
    public static String registerDeviceUrl = "http://api.app.example/v160/index/regDevice";
    public static String sessionIdNewAction = "SESSIONID_NEW_ACTION";
    public static String updateLoginUrl = "http://api.app.example/v160/index/updateLogin";
    public static String loginNewAction = "LOGIN_NEW_ACTION";
    public static String sincereUrl = "http://api.app.example/v160/index/sincere";
    public static String allMemberAction = "ALL_MEMBER_ACTION";
    /**
     * nodeUrl is rewritten like the other endpoints, while the NODE_URL_ACTION and NODE_URL_ERROR
     * strings beside it are not.
     */
    public static String nodeUrl = "http://api.app.example/v160/index/nodeurl/";
    public static String nodeUrlAction = "NODE_URL_ACTION";
    public static String sendSmsUrl = "http://api.app.example/v160/index/sendsms";
    public static String nodeUrlError = "NODE_URL_ERROR";
    public static String regMsgUrl = "http://api.app.example/v160/chat/regmsg/";
    public static String regMsgAction = "regmsg_action";
    public static String updateFindUrl = "http://api.app.example/v160/user/updateFind/";
    /**
     * The static block below must stay after every field initializer, because static initializers
     * run in textual order. An earlier block would see these fields as null and skip them, and the
     * initializers would then restore the default host.
     */
    public static String findViewAction = "find_view_action";

    // With -Dgarmemex.server=http://host:port every http://api.app.example URL above points at that server.
    static {
        // The property is read once, at class initialization; setting it later has no effect on
        // these fields.
        String server = System.getProperty("garmemex.server");
        // Without the property, every field keeps its declared value.
        if (server != null) {
            try {
                // getFields returns only public fields, which covers every field here; the
                // instanceof test filters out the int and boolean ones.
                for (java.lang.reflect.Field f : ApiConstants.class.getFields()) {
                    // The prefix is matched without a trailing slash, so the remaining path keeps
                    // its leading slash.
                    if (f.get(null) instanceof String && ((String) f.get(null)).startsWith("http://api.app.example")) {
                        // The new value is the property text plus the rest of the old value. A
                        // property of S turns the testUrl value into S followed by /user/test/,
                        // and a property ending in a slash gives a double slash.
                        f.set(null, server + ((String) f.get(null)).substring("http://api.app.example".length()));
                    }
                }
            } catch (IllegalAccessException e) {
                // Making a rewritten field final would make set throw IllegalAccessException. It
                // is rethrown here, so the first use of ApiConstants fails with
                // ExceptionInInitializerError.
                throw new RuntimeException(e);
            }
        }
    }
}
