/*
 * Handles the save button of the preview that ImagePreviewManager builds. It only copies an image
 * the loader has already cached in the list folder and never downloads. Results are reported as
 * toasts on the application context. After each copy attempt, the gallery folder is rescanned
 * through ImagePreviewPopup.scanDirectory.
 */
package com.dallano.garmemex.onlinemember;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.dallano.garmemex.chat.ImagePreviewPopup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Saves the previewed image into the gallery folder on external storage as the url's MD5-based
 * name plus ".jpg". The image is copied from the GarmeMexCache/list file of that same name.
 */
class SaveImageClickListener implements View.OnClickListener {
    final ImagePreviewManager owner;

    private final MyApplication application;
    private final String url;

    SaveImageClickListener(ImagePreviewManager manager, final String imgUrl, MyApplication application) {
        owner = manager;
        url=imgUrl;
        this.application = application;

    }

    public void onClick(View paramView) {
        try{
            String cachePath = Environment.getExternalStorageDirectory()
                    + File.separator + "GarmeMexCache/单身在线/";
            // The gallery folder is created on first use, and mkdirs also creates any missing
            // parents.
            if (!new File(cachePath).exists())
                new File(cachePath).mkdirs();
            String listPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "GarmeMexCache/list";
            // The same MD5 name locates the cached file and names the copy, so both depend only on
            // the url.
            String  name =  new Md5FileNameGenerator().generate(url);
            // An existing copy shows the success toast without copying again or rescanning.
            if(new File(cachePath,name+".jpg").exists()){
                Toast.makeText(application,
                        application.getText(R.string.save_pict),
                        android.widget.Toast.LENGTH_SHORT).show();
            }else{
                try {
                    // If the loader has no cached file under that name, nothing is written and the
                    // failure toast is shown.
                    if (new File(new File(listPath), name).exists()) {
                        // copyStream closes both streams, even when a read or write fails.
                        ImagePreviewManager.copyStream(new FileInputStream(new File(new File(listPath),
                                        name)),
                                new FileOutputStream(new File(cachePath,name+".jpg")));
                    Toast.makeText(application,
                            application.getText(R.string.save_pict),
                            android.widget.Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(application,
                                application.getText(R.string.save_pict_failed),
                                android.widget.Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception localException) {
                    // Any error during the copy shows the failure toast, and the rescan below
                    // still runs.
                    localException.printStackTrace();
                    Toast.makeText(
                            application,
                            application.getText(R.string.save_pict_failed),
                            android.widget.Toast.LENGTH_SHORT).show();

                }
                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/GarmeMexCache/单身在线/";
                ImagePreviewPopup.scanDirectory(application, path);
            }
        }catch(Exception e){
            // Errors outside the copy, such as resolving storage paths, are only logged and show
            // no toast.
            e.printStackTrace();
        }
    }

}
