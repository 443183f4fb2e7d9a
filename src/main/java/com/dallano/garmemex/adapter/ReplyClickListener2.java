/*
 * Tap handler bound to a member's uid and a comment id. On each tap it checks the network through
 * the adapter's activity, then compares the uid with the app's uid to pick one of
 * MemberListAdapter's two photo routes.
 */
package com.dallano.garmemex.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.dallano.garmemex.util.RegionHelper;

    /**
     * The current user gets openPhotoManager and anyone else gets openOtherPhoto. Without network the
     * tap does nothing.
     */
    class ReplyClickListener2 implements OnClickListener{
        final MemberListAdapter adapter;
        private final String uid;
        private final  String commentId;
        ReplyClickListener2(MemberListAdapter adapter,String uid,String commentId){
        	this.adapter=adapter;
            this.uid=uid;
            this.commentId=commentId;
        }
        @Override
        public void onClick(View v) {
        	if(RegionHelper.isNetworkConnected(adapter.activity)){
            	// uid must be non-null, since equals is called on it.
            	if(uid.equals(adapter.app.getUid())){
            		adapter.openPhotoManager(commentId);
            	}else{
            		adapter.openOtherPhoto(commentId,uid);
            	}
            }
        }   
		
    }
