/*
 * Centered toast whose view is inflated from toast_layout and shows text from a string resource.
 * getInstance keeps one shared instance: the first call builds it on the application context, and
 * later calls only swap its text, so repeated messages reuse one toast.
 */
package com.dallano.garmemex.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garmemex.R;

public class CustomToast extends Toast {
    TextView messageView;
    static CustomToast instance = null;

    public CustomToast(Context context, int stringResId) {
        super(context);
        setGravity(Gravity.CENTER, 0, 0);
        String message = context.getResources().getString(stringResId);
        // Duration 0 is Toast.LENGTH_SHORT.
        setDuration(0);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        messageView = (TextView) view.findViewById(R.id.text);
        messageView.setText(message);
        setView(view);
    }

    public static CustomToast getInstance(Context context, int stringResId) {
        if (instance == null) {
            instance = new CustomToast(context.getApplicationContext(), stringResId);
        } else {
            // Later calls resolve the string with their own context but keep the first call's view
            // and settings.
            instance.messageView.setText(context.getResources().getString(stringResId));
        }
        return instance;
    }
}
