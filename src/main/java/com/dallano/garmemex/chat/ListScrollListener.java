/*
 * Loads older chat history when the list comes to rest at its top. onScroll records in sortOrder
 * whether the first row is visible. onScrollStateChanged, on reaching idle with sortOrder 0,
 * requests the next page through ChatActivity.accessLoadChatPage after checking the network, a
 * one-second debounce and the loading flags.
 */
package com.dallano.garmemex.chat;

import android.widget.AbsListView;
import android.widget.Toast;

import com.garmemex.R;

class ListScrollListener implements AbsListView.OnScrollListener {
    final ChatActivity activity;

    ListScrollListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // sortOrder 0 means row 0 is the first visible item.
        if (firstVisibleItem == 0) {
            activity.sortOrder = 0;
        } else {
            activity.sortOrder = 1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case 0:
                break;
            case 1:
                // State 1 is SCROLL_STATE_TOUCH_SCROLL; a finger drag sets the adapter's
                // loadedImageCount to 6.
                activity.chatAdapter.loadedImageCount = 6;
                break;
        }

        // State 0 is SCROLL_STATE_IDLE.
        if (scrollState == 0 && activity.sortOrder == 0) {
            if (!com.dallano.garmemex.util.RegionHelper.isNetworkConnected(activity.getApplicationContext())) {
                Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.net_val), Toast.LENGTH_SHORT).show();
            } else {
                long currentTime = System.currentTimeMillis();
                // Example: an action at t=5000 ms blocks idle events until t=6000 ms; while
                // hasPendingSend is set, nothing loads at all.
                if (currentTime - activity.lastActionTime >= 1000L && !activity.hasPendingSend) {
                    activity.lastActionTime = currentTime;

                    if (activity.pendingMessages != null) {
                        activity.pendingMessages.clear();
                    }

                    // hasPendingSend is set before the load is decided, even when isLoading or
                    // noMoreHistory then skips the load.
                    activity.hasPendingSend = true;

                    if (activity.messageList.size() == 0) {
                        if (!activity.isLoading && !activity.noMoreHistory) {
                            // With an empty list paging restarts, so the pre-increment passes page
                            // 1 and "0" as the starting message id.
                            activity.pageType = 0;
                            ChatActivity.accessLoadChatPage(activity, false, ChatActivity.currentUid, ++activity.pageType, true, "0");
                        }
                    } else if (!activity.isLoading && !activity.noMoreHistory) {
                        // insertHeaderMessage runs before the request is issued.
                        activity.insertHeaderMessage();

                        // After recordStopped, paging restarts at page 1 from lastMsgId; otherwise
                        // pageType advances by one from its current value.
                        if (activity.recordStopped) {
                            activity.recordStopped = false;
                            activity.pageType = 0;
                            ChatActivity.accessLoadChatPage(activity, false, ChatActivity.currentUid, ++activity.pageType, true, activity.lastMsgId);
                        } else {
                            ChatActivity.accessLoadChatPage(activity, false, ChatActivity.currentUid, ++activity.pageType, true, activity.lastMsgId);
                        }
                    }
                }
            }
        }
    }
}
