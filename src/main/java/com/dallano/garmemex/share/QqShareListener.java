package com.dallano.garmemex.share;

class QqShareListener implements com.tencent.tauth.b {
    final ShareRunnable task;
    
    QqShareListener(ShareRunnable task){
    	this.task = task;
    }
    
	public void onError(com.tencent.tauth.d e) {
	}
	public void onComplete(Object response) {
	}
	public void onCancel() {
	}
}
