/*
 * Runs off the UI thread and uploads the temporary photo file as a signed multipart post. It
 * reports exactly one result code to uploadActivity.uploadHandler: 222222 for a null or "error"
 * reply, a malformed reply or any exception. It sends 999999 for "timeout", 888888 when isfalse is
 * "0", and 555555 for any other isfalse. Before each send, pending messages with the same code are
 * removed, so at most one of each is queued.
 */
package com.dallano.garmemex.myzone;

import android.net.Uri;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.crypto.ParamSigner;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.FileHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PhotoUploadTask implements Runnable{

	final MyPhotoUpload uploadActivity;
	
	PhotoUploadTask(MyPhotoUpload act){
		uploadActivity = act;
	}
	
	@Override
	public void run() {
		try {
			 String ret;
			 Map<String, String> controlKey = new HashMap<String, String>();
			 controlKey.put("isface", "0");
			 controlKey.put("atime", String.valueOf(System.currentTimeMillis()));
			 controlKey.put("uid", uploadActivity.app.getUid());
			 String key = GetEncryptionKey.getCustomKey(1);
			 // The signature is computed over the three params already in the map, sorted, so
			 // "sign" itself is not part of what is signed. Adding a param after this line would
			 // leave it unsigned.
			 controlKey.put("sign",ParamSigner.sign(key, ParamSigner.sortParams(controlKey)));
			 Map<String, Uri> valuesMap =new HashMap<String, Uri>();
			 Logger.info("TAG", ""+Uri.fromFile(FileHelper.getTempPhotoFile()).toString()+"  "+FileHelper.getTempPhotoFile().length());
			 // The same temporary file is posted under the part name "path".
			 valuesMap.put("path", Uri.fromFile(FileHelper.getTempPhotoFile()));
			 ret = uploadActivity.postMultipart(ApiConstants.uploadUrl, controlKey, valuesMap);
			Logger.info("TAG", MyPhotoUpload.class.getName() + "  :  "+"sendImages() :  ret = " + ret);
			if(ret == null){
				uploadActivity.uploadHandler.removeMessages(222222);
				uploadActivity.uploadHandler.sendEmptyMessage(222222);
				return;
			}else if("timeout".equals(ret)){
				uploadActivity.uploadHandler.removeMessages(999999);
				uploadActivity.uploadHandler.sendEmptyMessage(999999);
				return;
			}else if("error".equals(ret)){
				uploadActivity.uploadHandler.removeMessages(222222);
				uploadActivity.uploadHandler.sendEmptyMessage(222222);
				return;
			}
			JSONObject json = new JSONObject(ret);
			// All three keys are read before isfalse is checked. A reply missing path640 or
			// photoid therefore throws, and the catch sends 222222, even when isfalse is "0".
			String[] sa = new String[]{json.getString("isfalse"),json.getString("path640")};
			// The server's photoid, not a URL, is stored in uploadUrl.
			uploadActivity.uploadUrl = json.getString("photoid");
			// Stored before either message is sent, so MyPhotoUploadHandler can pick its 555555
			// text from it. For example, isfalse "-2" gives the format message.
			uploadActivity.uploadSource = sa[0];
			if("0".equals(sa[0])){
				String fileName = FileNameUtils.getFileName(sa[1]);
				File tempPhoto = FileHelper.getTempPhotoFile();
				// The temp file is renamed into publicDir under the file name taken from path640.
				// A missing temp file skips the rename but still reports success.
				if(tempPhoto.exists()){
					Logger.info("TAG",MyPhotoUpload.class.getName() + "  :  "+"缓存到本地的照片"+"  "+tempPhoto.exists()+tempPhoto.length()+" type "+uploadActivity.uploadType);
					tempPhoto.renameTo(new File(FileHelper.publicDir+File.separator+fileName));
				}
				uploadActivity.uploadHandler.removeMessages(888888);
				uploadActivity.uploadHandler.sendEmptyMessage(888888);
			}else{
				uploadActivity.uploadHandler.removeMessages(555555);
				uploadActivity.uploadHandler.sendEmptyMessage(555555);
			}
		} catch (final Exception e) {
			
			uploadActivity.uploadHandler.removeMessages(222222);
			uploadActivity.uploadHandler.sendEmptyMessage(222222);
		}
		
	}

}
