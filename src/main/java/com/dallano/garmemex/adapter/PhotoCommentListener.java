/*
 * Opens the comment screen for a comment's photo with whichview 0. Type "1" opens
 * MyPhotoCommentActivity with the app user's uid as both sid and uid and the item's photo id. Any
 * other type opens PhotoCommentActivity with the item's pid as sid, the photo id taken from
 * adapter.items at the bound position, and from set to "ListCommentView". PhotoCommentViewListener
 * does the same with whichview 1.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.garmemex.R;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.model.CommentItem;
import com.dallano.garmemex.myphoto.comment.MyPhotoCommentActivity;

        class PhotoCommentListener implements OnClickListener{
            private final CommentItem item;
            private final String type;
            private final int position;
            final CommentListAdapter adapter;
            PhotoCommentListener(CommentListAdapter adapter,CommentItem item,String type,int position){
            	this.adapter=adapter;
            	this.item=item;
            	this.type=type;
            	this.position=position;
            }
            @Override
            public void onClick(View v) {
            	// A photo id of "0" is treated as a deleted photo, so only the photo_delete toast is
            	// shown.
            	if(!"0".equals(item.getPhotoId())){
                	if("1".equals(type)){
    					Intent intent=new Intent(adapter.context,MyPhotoCommentActivity.class);
    					intent.putExtra("sid", adapter.app.getUid());
    					intent.putExtra("photoid", item.getPhotoId());	
    					intent.putExtra("uid", adapter.app.getUid());
    					intent.putExtra("whichview", 0);
    					adapter.context.startActivity(intent);
    				}else{
    					Intent intent=new Intent(adapter.context,PhotoCommentActivity.class);
    					intent.putExtra("sid", item.getPid());
    					// The photo id is read from adapter.items at position, while the "0" check
    					// used item, so position must still index the same row when the tap
    					// happens.
    					intent.putExtra("photoid", adapter.items.get(position).getPhotoId());	
    					intent.putExtra("whichview", 0);
    					intent.putExtra("from", "ListCommentView");
    					adapter.context.startActivity(intent);
    				}
            	}else{
            		Toast.makeText(adapter.context, adapter.context.getString(R.string.photo_delete), Toast.LENGTH_SHORT).show();
            	}
            }   
    		
        }
