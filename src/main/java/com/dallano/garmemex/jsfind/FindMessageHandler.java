/*
 * Runs requests for the Find screen on the handler's thread, chosen by msg.what, with msg.obj
 * holding a String in every case: 0 passes it to downloadAndInstall, 999999 opens it as a URL in a
 * full-screen popup WebView, 555555 launches an installed app by that class name, and 666666
 * checks a comma-separated package list and sends the results back to the page's JavaScript. Any
 * other code is ignored, and only case 0 lets an exception escape.
 */
package com.dallano.garmemex.jsfind;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.garmemex.R;

class FindMessageHandler extends Handler{
	final FindActivity  activity;
	FindMessageHandler(FindActivity  activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			final String result =(String) msg.obj;
			activity.downloadAndInstall(result);
			break;
		case 999999:
			try {
				final String url =(String) msg.obj;
				final View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.custom_webview, null, true);
				final WebView webView = (WebView) view.findViewById(R.id.pop_webview);
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本 
				webSettings.setSupportZoom(true);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url);
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				// Both -1 sizes are MATCH_PARENT, and true makes the popup focusable.
				final PopupWindow popupWindow = new PopupWindow(view, -1, -1,true);
				popupWindow.setOutsideTouchable(true);
				// Outside touches close the popup only once a background drawable is set.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				// 显示widget当下的位置
				popupWindow.showAtLocation(activity.backButton, Gravity.TOP,0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 555555:
			try{
				final String className =(String) msg.obj;
				activity.launchInstalledApp(className);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 666666:
			try{
				final String packages =(String) msg.obj;
				// For "a.b,c.d" with only c.d installed, the loop builds "0,1," and the substring
				// drops the final comma, so the page gets findParams(1,'0,1').
				final String packageArray[]=packages.split(",");// 待检测的包名
				final StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < packageArray.length; i++) {
					if(activity.isPackageInstalled(packageArray[i])){
						buffer.append("1");
						buffer.append(",");
					}else{
						buffer.append("0");
						buffer.append(",");
					}
				}
				final String url="javascript:findParams(1,'"+buffer.toString().substring(0,buffer.toString().length()-1)+"')";
				activity.webView.loadUrl(url); 
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
	}
	
	
}
