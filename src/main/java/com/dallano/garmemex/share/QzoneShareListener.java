/*
 * Receives the QQ SDK's callbacks for a Qzone share started by ShareRunnable and keeps that task;
 * the callback bodies take no action.
 */
package com.dallano.garmemex.share;

class QzoneShareListener implements com.tencent.tauth.IUiListener {
    final ShareRunnable task;
    
    QzoneShareListener(ShareRunnable task){
    	this.task = task;
    }
    
	public void onError(com.tencent.tauth.UiError e) {
	}
	public void onComplete(Object response) {
	}
	public void onCancel() {
	}
}
