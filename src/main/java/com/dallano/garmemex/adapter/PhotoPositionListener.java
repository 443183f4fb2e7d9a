/*
 * Handles a tap on a row's face photo in CommentListAdapter, choosing by type alone. Without
 * network it shows the net_val toast; type "1" opens MyPhotoManager with the row's face id as
 * "position", and any other type calls openPhotoDetail.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.garmemex.R;
import com.dallano.garmemex.model.CommentItem;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.util.RegionHelper;

    class PhotoPositionListener implements OnClickListener{
        private final String type;
        private final int position;
        private final CommentItem item;
        final CommentListAdapter adapter;
        PhotoPositionListener(CommentListAdapter adapter,String type,int position,CommentItem item){
        	this.adapter=adapter;
        	this.type=type;
        	this.position=position;
        	this.item=item;
        }
        @Override
        public void onClick(View v) {
        	if(!RegionHelper.isNetworkConnected(adapter.context)){
            	Toast.makeText( adapter.context, adapter.context.getText(R.string.net_val), Toast.LENGTH_SHORT).show();
        	}else{
        		if("1".equals(type)){
        			Intent intent=new Intent(adapter.context,MyPhotoManager.class);
        			intent.putExtra("position",""+adapter.items.get(position).getFaceId());
        			adapter.context.startActivity(intent);
				}else{
					// sid comes from item but the face id from adapter.items at position, so both
					// must describe the same row.
					adapter.openPhotoDetail(item.getSid(),adapter.items.get(position).getFaceId(),0);
				}
        	}      		
        }   
		
    }
