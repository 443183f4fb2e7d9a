/*
 * Handles a tap on a comment's photo in CommentListAdapter. With network, type "1" opens
 * MyPhotoManager with the row's photo id under "position" and flaggotophotodel set to 1; any other
 * type calls openPhotoDetail with the item's pid and photo id. Without network the tap does
 * nothing.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dallano.garmemex.model.CommentItem;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.util.RegionHelper;

        class PhotoClickListener implements OnClickListener {
            private final CommentItem item;
            private final int position;
            private final String type;
            final CommentListAdapter adapter;
            
            PhotoClickListener(CommentListAdapter adapter,String type,int position,CommentItem item){
            	this.adapter=adapter;
            	this.type=type;
            	this.position=position;
            	this.item=item;
            }
            @Override
            public void onClick(View v) {
            	if(RegionHelper.isNetworkConnected(adapter.context)){
            		if("1".equals(type)){
            			Intent intent=new Intent(adapter.context,MyPhotoManager.class);
            			// Prefixing "" turns the id into a String extra whatever its type, e.g. 42
            			// becomes "42".
            			intent.putExtra("position",""+adapter.items.get(position).getPhotoId());
            			intent.putExtra("flaggotophotodel", 1);
            			adapter.context.startActivity(intent);
					}else{
						adapter.openPhotoDetail(item.getPid(),item.getPhotoId(),1);
					}
            	}
            }   
    		
        }
