package com.dallano.garmemex.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.dallano.garmemex.util.NetworkUtils;

    /**
     * The comment's author gets replyToSelf and anyone else gets replyToUser. Without network the
     * tap does nothing.
     */
    class ReplyTapListener implements OnClickListener{
        final MemberListAdapter adapter;
        private final String uid;
        private final String commentId;
        ReplyTapListener(MemberListAdapter adapter,String uid,String commentId){
        	this.adapter=adapter;
            this.uid=uid;
            this.commentId=commentId;
        }
        @Override
        public void onClick(View v) {
        	if(NetworkUtils.isNetworkAvailable(adapter.context)){
            	// uid must not be null, or this comparison throws.
            	if(uid.equals(adapter.app.getUid())){
            		adapter.replyToSelf(commentId);
            	}else{
            		adapter.replyToUser(commentId,uid);
            	}
            }
        }   		
    }
