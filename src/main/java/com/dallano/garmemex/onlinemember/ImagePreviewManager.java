/*
 * Shows a full-screen image preview in a PopupWindow through one lazily created shared instance.
 * show() builds the popup from the given layout, loads the url into its GestureImageView, wires
 * the save button and schedules AutoDismissTask. The close and dismiss listeners later read the
 * popupWindow field. Callers check isShowing() before show(), because show() replaces popupWindow
 * without dismissing an earlier popup.
 */
package com.dallano.garmemex.onlinemember;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;
import com.garmemex.MyApplication;
import com.garmemex.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

public class ImagePreviewManager {

    private static ImagePreviewManager sInstance;
    PopupWindow popupWindow;
    boolean allowSave;

    public static ImagePreviewManager getInstance() {
        if (sInstance == null)
            sInstance = new ImagePreviewManager();

        return sInstance;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes is and os; the nested finally
     * still closes os if closing is throws.
     */
    static void copyStream(InputStream is, OutputStream os) throws IOException {
        int len;
        byte[] b = new byte[1024];
        try {
            while (true) {
                len = is.read(b);
                if (len==-1)
                    break;
                os.write(b, 0, len);
            }
        } finally {
            try {
                is.close();
            } finally {
                os.close();
            }
        }
    }

    public void show(MyApplication application, View view, final String url, boolean allowSave) {
        this.allowSave = allowSave;
        // -1 is MATCH_PARENT for both width and height, so the popup fills the screen.
        popupWindow = new PopupWindow(view,
                -1, -1);
        popupWindow.setAnimationStyle(R.style.AnimHead);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PreviewDismissListener(this));
        final GestureImageView iv = (GestureImageView) view
                .findViewById(R.id.image_show_image);
        Button saveButton = (Button) view.findViewById(R.id.my_image_id);
        if (this.allowSave) {
            saveButton.setVisibility(View.VISIBLE);
        }
        saveButton.setOnClickListener(new SaveImageClickListener(this, url, application));
        ImageLoader.getInstance().displayImage(url, iv);
        final Timer timer = new Timer();
        // 600 ms later the task makes a tap on the image close the popup.
        timer.schedule(new AutoDismissTask(this, iv, timer), 600);
    }
    public boolean isShowing(){
        return popupWindow==null?false:popupWindow.isShowing();
    }

    public void dismiss() {
        try{
            if(popupWindow!=null){
                popupWindow.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
