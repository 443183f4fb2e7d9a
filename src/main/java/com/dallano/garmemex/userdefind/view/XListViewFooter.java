/*
 * List footer that inflates listview_footer into itself and switches between a loading spinner and
 * hint text according to an integer state. Callers change the state with setState and read it back
 * with getStats. The stored value is whatever was last passed, even when it matches none of the
 * branches.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallano.garmemex.R;

public class XListViewFooter extends LinearLayout {
    private Context context;
    private int state;
    private View progressBar;
    private TextView moreText;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LinearLayout moreView = (LinearLayout) LayoutInflater
                .from(this.context).inflate(R.layout.listview_footer, null);
        // The inflated layout has no parent at inflation time, so it is given MATCH_PARENT width
        // and WRAP_CONTENT height after being added.
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        progressBar = moreView.findViewById(R.id.listview_foot_progress);
        moreText = (TextView) moreView.findViewById(R.id.listview_foot_more);
    }

    public int getStats() {
        return state;
    }

    // 0 hides the footer; 1 shows progress, 2-4 show a hint text only
    public void setState(int state) {
        this.state = state;
        // The footer becomes visible for every state before the branches run, and state 0 hides it
        // again. An unlisted state, for example 5, leaves it visible with the previous spinner and
        // text.
        this.setVisibility(View.VISIBLE);

        if (state == 1) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.moreText.setText(getResources().getString(
                    R.string.xlistview_footer_hint_loading));
        } else if (state == 2) {
            this.progressBar.setVisibility(View.GONE);
            this.moreText.setText(getResources().getString(
                    R.string.loading_more));
        } else if (state == 3) {
            this.progressBar.setVisibility(View.GONE);
            this.moreText.setText(R.string.loading_finish);
        } else if (state == 4) {
            this.progressBar.setVisibility(View.GONE);
            this.moreText.setText(getResources().getString(
                    R.string.loading_more));
        } else if (state == 0) {
            this.setVisibility(View.GONE);
        }

        invalidate();
    }

}
