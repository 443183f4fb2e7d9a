/*
 * Handles the three buttons of the photo picker dialog: photo_utis starts a camera capture,
 * camer_utils opens an image chooser, and cancel only closes. Each branch dismisses
 * photoPickerDialog first and sets isPickingPhoto. The two launching branches start activities for
 * result with request codes 1 and 2, so the returning results can be told apart.
 */
package com.dallano.garmemex.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.garmemex.R;

import java.io.File;

class AttachOptionsClickListener implements View.OnClickListener {
    final ChatActivity activity;

    AttachOptionsClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_utis:
                activity.photoPickerDialog.dismiss();
                activity.cancelTimers();
                activity.isPickingPhoto = true;
                activity.cameraFileName = "";
                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The capture file is named from the current millisecond time, e.g. 123456789
                // gives "123456789.jpg", and the name stays in cameraFileName after the camera is
                // launched.
                activity.cameraFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";

                if (ChatActivity.isSdCardMounted()) {
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // "output" is the standard camera extra naming the file to write; the target
                    // is <external storage>/<imageChatPath><currentUid>/<name>.
                    cameraIntent.putExtra("output", Uri.fromFile(new File(
                            storagePath + File.separator +
                            com.dallano.garmemex.util.ApiConstants.imageChatPath +
                            ChatActivity.currentUid +
                            File.separator + activity.cameraFileName)));
                    activity.startActivityForResult(cameraIntent, 1);
                } else {
                    // Without mounted storage no camera starts, though cameraFileName and
                    // isPickingPhoto have already been set.
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getText(R.string.sd_noexist).toString(),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.camer_utils:
                activity.photoPickerDialog.dismiss();
                activity.isPickingPhoto = true;
                // The chooser returns its own image, so no capture file name is kept.
                activity.cameraFileName = "";
                Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT");
                galleryIntent.setType("image/*");
                activity.startActivityForResult(galleryIntent, 2);
                break;

            case R.id.cancel_utils:
                activity.photoPickerDialog.dismiss();
                activity.isPickingPhoto = false;
                break;
        }
    }
}
