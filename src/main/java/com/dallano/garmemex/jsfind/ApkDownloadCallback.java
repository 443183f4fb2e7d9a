package com.dallano.garmemex.jsfind;

import android.content.Intent;
import android.net.Uri;

import com.d.a.c.h;

import java.io.File;

class ApkDownloadCallback extends com.d.a.c.a.d{
	final FindActivity activity;

	private final String dir;
	private final String fileName;
	ApkDownloadCallback(FindActivity activity,String dir, String fileName){
		this.activity=activity;

		this.dir = dir;
		this.fileName=fileName;
	}

	@Override
	public void a(long arg0, long arg1, boolean arg2) {

	}

	@Override
	public void a(h result) {
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(dir+fileName)),  
				"application/vnd.android.package-archive");  
		FindActivity.appContext.startActivity(intent);  
	}

	@Override
	public void b() {

	}

	@Override
	public void a(com.d.a.b.b arg0, String arg1) {

	}
}
