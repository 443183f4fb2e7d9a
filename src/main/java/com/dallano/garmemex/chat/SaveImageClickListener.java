package com.dallano.garmemex.chat;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.garmemex.MyApplication;
import com.garmemex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Click handler for the save button of an ImagePreviewPopup. It hands the previewed image's
 * streams to ImagePreviewPopup.copyStream, targeting the GarmeMexCache/单身在线/ folder on
 * external storage.
 */
class SaveImageClickListener implements View.OnClickListener {
    final ImagePreviewPopup downloader;
    private final MyApplication app;

    SaveImageClickListener(ImagePreviewPopup popup, MyApplication app) {
        this.downloader = popup;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        try {
            String dirPath = Environment.getExternalStorageDirectory() + File.separator + "GarmeMexCache/单身在线/";
            File dir = new File(dirPath);
            // mkdirs also creates missing parent folders; a folder that cannot be made surfaces
            // later as a FileNotFoundException from copyToFile.
            if (!dir.exists()) {
                new File(dirPath).mkdirs();
            }

            try {
                // The saved name comes from FileNameUtils.getFileName on the source path, and
                // ".jpg" is always appended to it.
                String fileName = com.dallano.garmemex.util.FileNameUtils.getFileName(downloader.imageFile.toString());
                if (downloader.imageFile.exists()) {
                    copyToFile(
                            new File(downloader.imageFile.toString()),
                            new File(new File(dirPath), fileName + ".jpg")
                    );
                } else {
                    // When imageFile is absent, the copy reads from its path with the last
                    // extension cut off, e.g. "/cache/abc.png" becomes "/cache/abc"; a path with
                    // no "." makes subSequence throw, which lands in the generic catch.
                    copyToFile(
                            new File(downloader.imageFile.toString().subSequence(
                                    0, downloader.imageFile.toString().lastIndexOf(".")).toString()),
                            new File(new File(dirPath), fileName + ".jpg")
                    );
                }

                // The success toast and the scan run only after the copy returns without throwing.
                Toast.makeText(app, downloader.context.getText(R.string.save_pict), Toast.LENGTH_SHORT).show();

                String absPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GarmeMexCache/单身在线/";
                ImagePreviewPopup.scanDirectory(downloader.context, absPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(app, downloader.context.getText(R.string.save_pict_failed), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(app, downloader.context.getText(R.string.save_pict_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // This outer catch only sees errors from building or creating the folder, and it shows
            // no toast.
            e.printStackTrace();
        }
    }

    /**
     * Opens the source first; if the destination cannot be opened, the source stream is closed and
     * the exception rethrown. Otherwise both streams go to ImagePreviewPopup.copyStream.
     */
    private static void copyToFile(File src, File dest) throws Exception {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out;
        try {
            out = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            in.close();
            throw e;
        }
        ImagePreviewPopup.copyStream(in, out);
    }
}
