package com.dallano.garmemex.share;

class QzoneShareListener implements com.tencent.tauth.b {
    final ShareRunnable task;
    
    QzoneShareListener(ShareRunnable task){
    	this.task = task;
    }
    
	public void onError(com.tencent.tauth.d e) {
	}
	public void onComplete(Object response) {
	}
	public void onCancel() {
	}
}
