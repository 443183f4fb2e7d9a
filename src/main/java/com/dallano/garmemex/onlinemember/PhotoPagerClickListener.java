/*
 * Opens a tapped OtherPersonPhoto pager image in ImagePreviewManager's full-screen popup. It
 * passes the photo's getCity() url and allowSave false. PhotoPagerLoadingListener attaches this
 * listener only after the image loads.
 */
package com.dallano.garmemex.onlinemember;

import android.view.LayoutInflater;
import android.view.View;

import com.garmemex.R;

class PhotoPagerClickListener implements View.OnClickListener {
    final PhotoPagerLoadingListener listener;
    private final int position;

    PhotoPagerClickListener(PhotoPagerLoadingListener photoPagerLoadingListener, int position) {
        listener = photoPagerLoadingListener;
        this.position = position;
    }

    public void onClick(View paramView) {
        try{
            // Re-checks the position against the current list, which may have shrunk after the
            // listener was set; an empty list returns at once.
            if (listener.adapter.activity.photoList.size() == 0
                    || position >= listener.adapter.activity.photoList.size())
                return;
            View localView = LayoutInflater.from(listener.adapter.activity).inflate(R.layout.image_show_main, null);
            // A preview already on screen makes the tap do nothing.
            if(!ImagePreviewManager.getInstance().isShowing())
                ImagePreviewManager.getInstance()
                        .show(listener.adapter.activity.app, localView,
                                 listener.adapter.activity.photoList.get(
                                        position)
                                        .getCity(), false);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
