/*
 * Builds the parameter Bundle for a QQ friend share or a Qzone share off the UI thread and passes
 * it to the QQ SDK with a matching listener. All settings are read from the SharePage that started
 * it. Exceptions are printed and end the share silently.
 */
package com.dallano.garmemex.share;

import android.os.Bundle;

import java.util.ArrayList;

class ShareRunnable implements Runnable {
		private final boolean qzone;
		final SharePage page;
		
		ShareRunnable(SharePage sharePage,boolean qzone){
			page = sharePage;
			this.qzone = qzone;
		}
		
		public void run() {
			try{
				final Bundle params = new Bundle();
				// Friend share: with reqType 5 only image and app fields are set; any other type
				// also gets title, link and summary.
				if(!qzone){
				    // request type 5 is a local image share without link text
				    if(page.reqType!= 5){
				    	params.putString("title", "单身在线");
				    	params.putString("targetUrl", "http://app.example/share/index");
				    	params.putString("summary",  page.shareText);
				    }
					params.putString("imageUrl", "http://varnish.example/image/mobile/logo1.jpg");
					// With reqType 5 the same URL is also stored under imageLocalUrl; otherwise
					// this writes imageUrl again with the same value.
					params.putString(page.reqType==5?"imageLocalUrl":"imageUrl", "http://varnish.example/image/mobile/logo1.jpg");
					params.putString("appName", "单身在线");
				    params.putInt("req_type", page.reqType);
				    params.putInt("cflag", page.qqShareFlag);
				    page.qqShare.shareToQQ(page, params, new QqShareListener(ShareRunnable.this));
				}else{
					// The Tencent instance is created here and stored on the page, so each Qzone
					// share replaces the previous one.
					page.tencentInstance = com.tencent.tauth.Tencent.createInstance("", page.getApplicationContext());
					
					params.putInt("req_type", page.wxScene);
					params.putString("title", "单身在线");
					params.putString("summary",  page.shareText);
					params.putString("targetUrl", "http://app.example/share/index");
					// Qzone takes its images as a string list under imageUrl, here holding one
					// URL.
					ArrayList<String> picList=new ArrayList<String>();
					picList.add("http://varnish.example/image/mobile/logo1.jpg");
					params.putStringArrayList("imageUrl", picList);
					page.tencentInstance.shareToQzone(page, params, new QzoneShareListener(ShareRunnable.this));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
