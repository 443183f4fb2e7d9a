/*
 * Shows a list of notice records but renders only those whose address marks a system notice; every
 * other record's row is blanked. A rendered row shows a red dot, the notice text with its prefix
 * in red, and each occurrence of a given token as a blue link. Tapping a link builds a UserBase
 * from the notice. It passes that UserBase to the hosting MyNotificationActivity, together with
 * whether a package named by the token is installed.
 */
package com.dallano.garmemex.adapter;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.dallano.garmemex.model.UserDetail;
import com.dallano.garmemex.model.UserBase;
import com.dallano.garmemex.myzone.MyNotificationActivity;
import com.dallano.garmemex.share.SharePage;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list reference, so the initial empty list is discarded.
     */
    private List<UserDetail> notices = new ArrayList<UserDetail>();// 消息

    private MyNotificationActivity activity;

    private LayoutInflater inflater;

    private Integer[] resourceIds;

    /**
     * Per-row view cache stored as the row's tag.
     */
    static class NotificationViewHolder {
        TextView commentView;

        ImageView redDot;

        TextView timeView;
    }

    public NotificationAdapter(MyNotificationActivity activity, List<UserDetail> notices,
            Integer[] resourceIds) {
        super();
        this.activity = activity;
        this.notices = notices;
        inflater = LayoutInflater.from(activity);
        this.resourceIds = resourceIds;

    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {

        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NotificationViewHolder holder;
        if (convertView == null) {

            holder = new NotificationViewHolder();
            convertView = inflater.inflate(R.layout.notification_adapter, null);
            holder.commentView = (TextView) convertView.findViewById(R.id.comment);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.redDot = (ImageView) convertView.findViewById(R.id.reddian);
            convertView.setTag(holder);
        } else {
            holder = (NotificationViewHolder) convertView.getTag();
        }

        final UserDetail notice = notices.get(position);
        // Only records whose address equals 系统通知 are drawn; any other record clears the row so
        // recycled content does not linger.
        if ("系统通知".equals(notice.getAddress())) {
            // Hobby "0" shows the red dot; any other value hides it.
            if ("0".equals(notices.get(position).getHobby()))
                holder.redDot.setVisibility(View.VISIBLE);
            else
                holder.redDot.setVisibility(View.GONE);
            final String textString = "系统通知："+notice.getWorkplace();
            // The body is parsed as HTML, so markup becomes styling and only its visible text
            // counts toward the span positions below.
            Spanned span = Html.fromHtml(textString);
             SpannableString  sp = new SpannableString(span);
             final String sequence = notice.getWorkType();
             final String name = notice.getPosition();
            // Characters 0 to 5 cover the five-character 系统通知： prefix, which is colored red.
            sp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.red)), 0, 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            final String shownString = sp.toString();
            // Every occurrence of workType in the displayed text becomes a link. The non-empty
            // test is required: indexOf with an empty string always matches, so start would never
            // advance. For example, "xxab yab" with "ab" gets spans [2,4) and [6,8).
            if (!TextUtils.isEmpty(sequence) && shownString.contains(sequence)) {
                int start = 0;
                while (shownString.indexOf(sequence, start) >= 0) {
                    int index = shownString.indexOf(sequence, start);
                    // Moving start past each match keeps spans from overlapping and makes the loop
                    // progress.
                    start = index + sequence.length();
                    sp.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            UserBase userBase = new UserBase();
                            userBase.setSchool(notice.getWorkEarning());
                            userBase.setName(name);
                            userBase.setAge(1);
                            userBase.setJob(sequence);
                            userBase.setHeight(notice.getWorkPost());
                            // The token doubles as the package name for the installed-app check.
                            boolean  isInstall = SharePage.isPackageInstalled(activity, userBase.getJob());
                            activity.openLink(userBase,isInstall);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // The superclass method, which would add an underline, is not called,
                            // so links are drawn blue only.
                            ds.setColor(activity.getResources().getColor(R.color.blue));
                        }
                    }, index, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            holder.commentView.setText(sp);
            // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the
            // links do not respond.
            holder.commentView.setMovementMethod(LinkMovementMethod.getInstance());
            // The time label is taken from the birthday field.
            holder.timeView.setText(notices.get(position).getBirthday());
        } else {
            holder.commentView.setText(null);
            holder.redDot.setVisibility(View.GONE);
            holder.timeView.setText(null);
        }
        return convertView;
    }

}
