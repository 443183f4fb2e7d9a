/*
 * Handles a tap on a row's face photo in CommentListAdapter. Without network it shows the net_val
 * toast. With network it either opens MyPhotoManager with the row's face id as the string extra
 * "position", or calls openPhotoDetail with the row's sid, face id and 0.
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

        class PhotoManageListener implements OnClickListener{
            private final String type;
            private final CommentItem item;
            private final int position;
            final CommentListAdapter adapter;
            
            PhotoManageListener(CommentListAdapter adapter,String type,CommentItem item,int position){
            	this.adapter=adapter;
            	this.type = type;
            	this.item=item;
            	this.position=position;
            }
            @Override
            public void onClick(View v) {
            	if(!RegionHelper.isNetworkConnected(adapter.context)){
                	Toast.makeText( adapter.context, adapter.context.getText(R.string.net_val), Toast.LENGTH_SHORT).show();
            	}else{
            		// The manager opens for type "0" with item type "0", or for isMy "1" with
            		// item type "1". Every other combination opens the detail view.
            		if(("0".equals(type)&&"0".equals(item.getType()))||("1".equals(item.getIsMy())&&"1".equals(item.getType()))){
                		Intent intent=new Intent(adapter.context,MyPhotoManager.class);
                		intent.putExtra("position",""+adapter.items.get(position).getFaceId());
                		adapter.context.startActivity(intent);
                	}else{
                		adapter.openPhotoDetail(adapter.items.get(position).getSid(),adapter.items.get(position).getFaceId(),0);
                	} 
            	}        	
            }   
    		
        }
