/*
 * Opens CommentSendActivity for a comment row, passing the comment's ids and the app user's uid in
 * a string list under the key "data". It starts the activity for result with request code 201, so
 * the host activity gets the outcome back. Any exception is printed and the tap does nothing more.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dallano.garmemex.onlinemember.CommentSendActivity;
import com.dallano.garmemex.model.CommentItem;

import java.util.ArrayList;

/**
 * Opens the comment send screen for a list item.
 */
		class CommentSendListener implements OnClickListener{
	        private final int position;
	        private final CommentItem item;
	        final CommentListAdapter adapter;
	        
	        CommentSendListener(CommentListAdapter adapter,CommentItem item,int position){
	        	this.adapter=adapter;
	            this.item = item;
	            this.position = position;
	        }
	        @Override
	        public void onClick(View v) {
	            try {
	                // Replying requires getSincerity() to be "1". Otherwise the activity shows hint
	                // dialog 4.
	                if("1".equals(adapter.app.getSincerity())){
	                Intent intent = new Intent(adapter.context,
	                        CommentSendActivity.class);
	                Bundle bundle = new Bundle();
	                // Built by index, so order matters: slots 0 and 2 both carry getSid(), 1 the
	                // photo id, 3 the tag "ChatFriendList", 4 the comment id, 5 the app uid and 6
	                // the row position as text, e.g. 3 becomes "3".
	                ArrayList<String> data = new ArrayList<String>();
	                data.add(0, item.getSid());
	                data.add(1, item.getPhotoId());
	                data.add(2, item.getSid());
	                data.add(3, "ChatFriendList");
	                data.add(4, item.getCid());
	                data.add(5, adapter.app.getUid());
	                data.add(6, position+"");
	                bundle.putStringArrayList("data", data);
	                intent.putExtras(bundle);
	                adapter.context.startActivityForResult(intent, 201);
	                }else{
	                    adapter.context.showCommentDialog(4);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }		 
	    }
