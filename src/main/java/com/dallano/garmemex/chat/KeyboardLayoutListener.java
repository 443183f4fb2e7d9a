/*
 * Watches global layout changes and compares the anchor view's screen y with a baseline taken on
 * the first layout and stored in retryCount.
 */
package com.dallano.garmemex.chat;

import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatActivity activity;
    private final View anchorView;

    KeyboardLayoutListener(ChatActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    @Override
    public void onGlobalLayout() {
        // The first call only records the baseline and clears isFirstLoad.
        if (activity.isFirstLoad) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            activity.retryCount = location[1];
            activity.isFirstLoad = false;
        } else {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // At or below the baseline the button row shows; above it, e.g. baseline 1700 and now
            // 1000, the row hides and the list scrolls to the bottom with argument 5.
            if (location[1] >= activity.retryCount) {
                activity.chatButtonLayout.setVisibility(View.VISIBLE);
            } else {
                activity.chatButtonLayout.setVisibility(View.GONE);
                ChatActivity.accessScrollToBottom(activity, 5);
            }
        }
    }
}
