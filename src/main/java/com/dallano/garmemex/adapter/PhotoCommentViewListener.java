/*
 * Same routing as PhotoCommentListener but with whichview 1: type "1" opens MyPhotoCommentActivity
 * for the app user, any other type opens PhotoCommentActivity for the item's pid, tagged from
 * "ListCommentView".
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

    class PhotoCommentViewListener implements OnClickListener{
        final CommentListAdapter adapter;
        private final CommentItem item;
        private final String type;
        private final int position;
        PhotoCommentViewListener(CommentListAdapter adapter,CommentItem item,String type,int position){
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
					// sid and uid both carry the app user's uid here, while photoid comes from
					// item.
					intent.putExtra("sid", adapter.app.getUid());
					intent.putExtra("photoid", item.getPhotoId());	
					intent.putExtra("uid", adapter.app.getUid());
					intent.putExtra("whichview", 1);
					adapter.context.startActivity(intent);
				}else{
					Intent intent=new Intent(adapter.context,PhotoCommentActivity.class);
					intent.putExtra("sid", item.getPid());
					// The photo id comes from adapter.items at the bound position while the "0"
					// check read item, so both must describe the same row.
					intent.putExtra("photoid", adapter.items.get(position).getPhotoId());	
					intent.putExtra("whichview", 1);
					intent.putExtra("from", "ListCommentView");
					adapter.context.startActivity(intent);
				}
        	}else{
        		Toast.makeText(adapter.context, adapter.context.getString(R.string.photo_delete), Toast.LENGTH_SHORT).show();
        	}
        }   
		
    }
