package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.garmemex.R;
import com.dallano.garmemex.model.CommentItem;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.util.RegionHelper;

        /**
         * Checks the network, then opens either the photo manager or the photo detail view for a
         * row.
         */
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
            		// The manager opens for type "0" with income "0", or for drinking "1" with
            		// income "1". Every other combination opens the detail view.
            		if(("0".equals(type)&&"0".equals(item.getIncome()))||("1".equals(item.getDrinking())&&"1".equals(item.getIncome()))){
                		Intent intent=new Intent(adapter.context,MyPhotoManager.class);
                		intent.putExtra("position",""+adapter.items.get(position).getAvatarUrl());
                		adapter.context.startActivity(intent);
                	}else{
                		// Both arguments are read from the adapter list at this position, not from
                		// the captured item.
                		adapter.openPhotoDetail(adapter.items.get(position).getEducation(),adapter.items.get(position).getAvatarUrl(),0);
                	} 
            	}        	
            }   
    		
        }
