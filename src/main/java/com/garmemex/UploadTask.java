/*
 * Uploads the registration photo with signed form fields and applies the server's reply. run
 * builds the uid, isface and atime fields, signs them, and posts them with the temp photo through
 * RegistFour.postMultipart. It reports the outcome to registFour.uploadHandler as a message code,
 * which UploadResultHandler turns into a toast. On success it saves the returned profile into
 * "userinformation", copies it into the application object and moves the temp photo to the public
 * directory. A reply of 1 hands off to autoLoginAndRetry instead of posting a code.
 */
package com.garmemex;

import android.net.Uri;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.crypto.ParamSigner;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.UserPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UploadTask implements Runnable {

    /**
     * Holds the isfalse value of the last parsed reply; only run reads it.
     */
    private int responseCode;

    final RegistFour registFour;

    UploadTask(RegistFour registFour) {
        this.registFour = registFour;
    }

    @Override
    public void run() {
        try {
            Map<String, String> textParamsMap = new HashMap<String, String>();

            textParamsMap.put("isface", "1");

            textParamsMap.put("atime", String.valueOf(System
                    .currentTimeMillis()));
            textParamsMap.put("uid", registFour.application.getUid());


            // The signature is computed over the sorted fields before sign is added, so sign
            // itself is not part of the signed text.
            textParamsMap.put("sign", ParamSigner.sign(
                    GetEncryptionKey.getCustomKey(1),
                    ParamSigner.sortParams(textParamsMap)));


            Map<String, Uri> fileParamsMap = new HashMap<String, Uri>();
            Logger.info("TAG", Uri.fromFile(FileHelper.getTempPhotoFile()).toString()
                    + "   " + FileHelper.getTempPhotoFile().length());
            // The temp photo is sent under the part name "path".
            fileParamsMap.put("path", Uri.fromFile(FileHelper.getTempPhotoFile()));

            String result = registFour.postMultipart(
                    ApiConstants.registerUploadUrl, textParamsMap,
                    fileParamsMap);

            Logger.info("TAG", getClass().getName() + "  :  " + result);
            // A null result and the string "error" both post 222222, while "timeout" posts 999999;
            // each of these returns before JSON parsing.
            if (result == null) {
                // removeMessages before each send drops any queued message with the same code, so
                // repeated failures do not stack toasts.
                registFour.uploadHandler
                        .removeMessages(222222);
                registFour.uploadHandler.sendEmptyMessage(222222);
                return;
            }

            if ("timeout".equals(result)) {

                registFour.uploadHandler
                        .removeMessages(999999);
                registFour.uploadHandler.sendEmptyMessage(999999);
                System.out.println("上传超时");
                return;

            } else if ("error".equals(result)) {

                registFour.uploadHandler
                        .removeMessages(222222);
                registFour.uploadHandler.sendEmptyMessage(222222);
                System.out.println("上传失败");
                return;
            }

            JSONObject jsonObj = new JSONObject(result);

            System.out.println("====result==" + jsonObj);

            // getInt throws if isfalse is missing or not a number, and the catch turns that into
            // 222222.
            responseCode = jsonObj.getInt("isfalse");

            //注册成功
            if (0 == responseCode) {

                //取举报信息
                String report = jsonObj.getString("report");
                NamedPrefs userInfo = NamedPrefs.getInstance("userinformation");
                userInfo.putString("report",report);


                // Each listed field must be present. A missing one throws JSONException and posts
                // 222222, though the report value has already been saved by then.
                String fields[] = {"uid","sex","beans","points","nickname","face50","face160","age","issincere"}; //需保存的字段
                Map<String, String> data = new HashMap<String, String>();

                for(String field : fields){
                    data.put(field, jsonObj.getString(field));
                }

                // These values do not come from the reply: login_timer is the current time, and
                // isfee, isrefer and face_flag are fixed.
                data.put("login_timer", String.valueOf(System.currentTimeMillis()));
                data.put("isfee", "0");
                data.put("isrefer", "false");
                data.put("face_flag", "1");


                Map<String, Boolean> prefsToSave = new HashMap<String, Boolean>();


                prefsToSave.put("exit", false);
                prefsToSave.put("login", true);
                UserPreferences.getInstance().saveValues(data, "userinformation",
                        registFour.getApplicationContext(),prefsToSave);

                //设置其他参数
                registFour.application.setPendingCity("0");

                registFour.application.setUid(jsonObj.getString("uid"));
                registFour.application
                        .setSex(jsonObj.getString("sex"));
                registFour.application.setBeansText(jsonObj.getString("beans"));
                registFour.application.setPoints(jsonObj
                        .getString("points"));
                registFour.application.setNickname(jsonObj
                        .getString("nickname"));

                registFour.application.setAvatarUrl(jsonObj.getString("face160"));
                registFour.application.setOccupation(jsonObj
                        .getString("age"));
                registFour.application.setSincerity(jsonObj
                        .getString("issincere"));

                registFour.application.setFaceFlag("1");

                registFour.application.setVip(true);
                registFour.application.setLive(true);

                // The photo's new name comes from the reply's path640 through FileNameUtils, and
                // the rename is tried only if the temp file still exists.
                String newName = FileNameUtils.getFileName(jsonObj.getString("path640"));
                File oldFile = FileHelper.getTempPhotoFile();
                if (oldFile.exists()) {
                    oldFile.renameTo(new File(FileHelper.publicDir, newName));
                }


                // 888888 is posted only after the preferences, the application fields and the
                // photo rename are done.
                registFour.uploadHandler
                        .removeMessages(888888);
                registFour.uploadHandler.sendEmptyMessage(888888);

            } else if (-5 == responseCode) {
                // A reply of -5 posts 666666, which UploadResultHandler shows as the shield_num
                // toast; any code other than 0, -5 and 1 posts 555555.
                registFour.uploadHandler
                        .removeMessages(666666);
                registFour.uploadHandler.sendEmptyMessage(666666);
            } else if (1 == responseCode) {
                registFour.autoLoginAndRetry();
            } else {
                registFour.uploadHandler
                        .removeMessages(555555);
                registFour.uploadHandler.sendEmptyMessage(555555);
            }

        } catch (Exception e) {
            // Any exception, from the network call or from parsing, posts 222222.
            e.printStackTrace();
            registFour.uploadHandler
                    .removeMessages(222222);
            registFour.uploadHandler.sendEmptyMessage(222222);
        }
    }
}
