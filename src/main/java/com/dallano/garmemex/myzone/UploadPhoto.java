/*
 * Lets the user pick a photo by camera or from an image picker. Both routes end with the image in
 * FileHelper.getTempPhotoFile(), then open MyPhotoUpload, passing on the "type" extra received in
 * onCreate. The tab bar and header badges are wired as in the other tabbed screens.
 */
package com.dallano.garmemex.myzone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.util.FileHelper;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传照片
 */
public class UploadPhoto extends BaseActivity implements View.OnClickListener {

    private Button backButton, photoButton, albumButton;

    private String type;

    private TextView firthImageView;

    /**
     * Only MEDIA_MOUNTED counts, so read-only storage returns false and the camera is not
     * launched.
     */
    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private void initViews() {
        backButton = (Button) (findViewById(R.id.tab_top_left_button));
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.return_button_item);
        TextView titleView = (TextView) (findViewById(R.id.tab_title));
        titleView.setText(R.string.upload_dszx);
        photoButton = (Button) (findViewById(R.id.upload_peizhao));
        albumButton = (Button) (findViewById(R.id.upload_xiangce));
        backButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);

        firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
        RelativeLayout rl_firth_main = (RelativeLayout) findViewById(R.id.relative_firth);

        secondTabBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdTabBadge = (TextView) findViewById(R.id.third_base_image_view_new);
        firthImageView = (TextView) findViewById(R.id.firth_base_image_view_new);

        rl_firth_main.setOnClickListener(this);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
    }

    /**
     * The camera writes straight to FileHelper.getTempPhotoFile() under request code 1. Both sources
     * leave the image in that file before MyPhotoUpload opens.
     */
    private void takePhoto() {
        if (isSdCardMounted()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(FileHelper.getTempPhotoFile()));
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不存在，请检查",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 2 accepts any image MIME type; the picked content is copied in
     * onActivityResult.
     */
    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Accepts null and prints close errors instead of throwing, so the finally block can close
     * both streams even after a failed copy.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and the screen stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera already wrote into the temp file, so this branch only opens the
                    // next screen.
                    try {
                        Intent intent = new Intent(UploadPhoto.this,
                                MyPhotoUpload.class);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        tertiaryActivities.add(this);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "请重新选择照片", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (data != null) {
                        InputStream is = null;
                        FileOutputStream fos = null;
                    	try
                    	{
	                        Uri uri = data.getData();
	                        ContentResolver cr = this.getContentResolver();
	                        is = cr.openInputStream(uri);
	                        fos = new FileOutputStream(
	                                FileHelper.getTempPhotoFile());
	                        int n = 0;
	                        byte[] buf = new byte[1024];
	                        // Copies in 1024-byte chunks until read returns -1; for example, a
	                        // 2500-byte image is read as 1024, 1024 and 452 bytes.
	                        while ((n = is.read(buf)) != -1) {
	                            fos.write(buf, 0, n);
	                        }
	                        fos.flush();
	                        is.close();
	                        fos.close();
	                        Intent intent = new Intent(UploadPhoto.this,
	                                MyPhotoUpload.class);
	                        intent.putExtra("type", type);
	                        startActivity(intent);
	                        tertiaryActivities.add(this);
	                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                         }
                    	catch(Exception e)
                    	{
                    		e.printStackTrace();
                            Toast.makeText(this, "请重新选择照片", Toast.LENGTH_SHORT).show();
                    	}
                        finally
                        {
                            closeQuietly(is);
                            closeQuietly(fos);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_top_left_button:
                finish();
                break;
            case R.id.upload_peizhao:
                takePhoto();
                break;
            case R.id.upload_xiangce:
                pickFromAlbum();
                break;
            case R.id.relative_first:
                switchTab(0);
                break;
            case R.id.relative_sencode:
                switchTab(1);
                break;
            case R.id.relative_third:
                switchTab(3);
                break;
            case R.id.relative_four:
                switchTab(2);
                break;
            case R.id.relative_firth:
                switchTab(4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_photo);
        tertiaryActivities.add(this);
        // Requires non-null extras; "type" is passed on unchanged to MyPhotoUpload.
        type = getIntent().getExtras().getString("type");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header views used here are bound in initViews during onCreate.
        updateHeaderViews(thirdTabBadge, secondTabBadge, app.isLocked(), app.getNewChatFriend(), firthImageView,
                app.getUnreadCount());
    }
}
