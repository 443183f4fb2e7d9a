/*
 * Long-press handler for a comment row that may open the adapter's blacklist dialog, passing the
 * item with "2" and 0.
 */
package com.dallano.garmemex.adapter;

import android.view.View;
import android.view.View.OnLongClickListener;

import com.dallano.garmemex.model.CommentItem;

    class PhotoLongClickListener implements OnLongClickListener{
        private final String type;
        private final CommentItem item;
        final CommentListAdapter adapter;
        
        PhotoLongClickListener(CommentListAdapter adapter,String type,CommentItem item){
        	this.adapter=adapter;
        	this.type=type;
        	this.item=item;
        }
        @Override
        public boolean onLongClick(View v) {
            //将图片文件下的评论拉黑状态为正常的
        	// Only rows of type "1" whose black flag is 0 open the dialog.
        	if("1".equals(type)){
				if(item.getBlack()==0){
					adapter.showBlacklistDialog(item,"2",0);
				}
			}
			// Returning false leaves the long press unconsumed, so the view may still fire its
			// click listener on release.
			return false;
        }
		
    }
