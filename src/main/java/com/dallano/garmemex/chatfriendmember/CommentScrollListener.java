/*
 * Forwards scroll callbacks to the comment list view and drives paging: on each scroll-state
 * change, if the footer row is the last visible position, it asks the comment view for more
 * comments.
 */
package com.dallano.garmemex.chatfriendmember;

import android.widget.AbsListView;

import com.dallano.garmemex.logs.Logger;

class CommentScrollListener implements AbsListView.OnScrollListener {
    final ListCommentView commentView;

    CommentScrollListener(ListCommentView p_commentList) {
        this.commentView = p_commentList;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        commentView.listView.onScroll(view, firstVisibleItem,
                visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        commentView.listView.onScrollStateChanged(view, scrollState);
        commentView.firstVisiblePosition = commentView.listView.getFirstVisiblePosition();
        if (commentView.canLoad) {
            boolean moreData = false;
            try {
                // Any exception while locating the footer is swallowed and just leaves moreData
                // false.
                int position = view.getPositionForView(commentView.footerView);
                int lastVisible = view.getLastVisiblePosition();
                if (position == lastVisible) {
                    Logger.debug("TAG", position + "  " + lastVisible + "");
                    moreData = true;
                }
            } catch (Exception localException) {
            }
            // Loads more only when canLoad is set, the footer is the last visible row and
            // listState is 1; any other listState skips the request.
            if ((moreData) && (commentView.listState == 1)) {
                commentView.loadMore();
            }
        }
    }
}
