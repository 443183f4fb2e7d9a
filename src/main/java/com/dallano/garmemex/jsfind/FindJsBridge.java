/*
 * Receives calls from the Find page's JavaScript. findClientParams turns a type code from "1" to
 * "4" and a non-empty package or link string into a Message with a what code for that type, sent
 * to the activity's handler. Calls arrive on a WebView thread, so the work is first posted to the
 * handler. Other types and empty strings are dropped.
 */
package com.dallano.garmemex.jsfind;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

public class FindJsBridge {
	private Handler handler;
	private Context context;
	public FindJsBridge(Handler handler,Context context) {
		this.handler=handler;
		this.context=context;
	}
	@JavascriptInterface
	public void findClientParams(final String type,final String packAge){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if("1".equals(type)&&!TextUtils.isEmpty(packAge)){//查询这些包名是否已安装
					Message message=new Message();
					message.what=666666;
					message.obj=packAge;
					// Removing pending messages with the same code first keeps only the latest
					// request of each kind.
					handler.removeMessages(message.what);
					handler.sendMessage(message);
				}
				else if("2".equals(type)&&!TextUtils.isEmpty(packAge)){//调起应用
					Message message=new Message();
					message.what=555555;
					message.obj=packAge;
					handler.removeMessages(message.what);
					handler.sendMessage(message);
				}
				else if("3".equals(type)&&!TextUtils.isEmpty(packAge)){//下载
					Message message=new Message();
					message.what=0;
					message.obj=packAge;
					handler.removeMessages(message.what);
					handler.sendMessage(message);
				}
				else if("4".equals(type)&&!TextUtils.isEmpty(packAge)){//弹出网页
					Message message=new Message();
					message.what=999999;
					message.obj=packAge;
					handler.removeMessages(message.what);
					handler.sendMessage(message);
				}

			}
		});
	}

	@Override
	@JavascriptInterface
	public String toString() {
		// Also callable from JavaScript, and it returns the same name given to
		// addJavascriptInterface.
		return "download";
	}
}
