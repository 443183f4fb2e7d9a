/*
 * Ties a frame animation to a view animation: when the view animation starts, the
 * AnimationDrawable is set to loop and started, and when it ends, flowerImage is hidden.
 */
package com.dallano.garmemex.chat;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;

class VoiceAnimationListener implements Animation.AnimationListener {
    final ChatActivity activity;
    private final AnimationDrawable drawable;

    VoiceAnimationListener(ChatActivity activity, AnimationDrawable drawable) {
        this.activity = activity;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animation animator) {
        activity.flowerImage.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animator) {
    }

    @Override
    public void onAnimationStart(Animation animator) {
        // setOneShot(false) makes the frames repeat for as long as the drawable runs instead of
        // stopping at the last frame.
        drawable.setOneShot(false);
        drawable.start();
    }
}
