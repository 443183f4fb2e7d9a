/*
 * Uploads the user's verification photo. onCreate decodes the temp photo from FileHelper for
 * display and decodes it again with 640 as the width. It writes that copy as JPEG quality 85 over
 * the same temp file, then starts the upload straight away. closeActivity shows a dialog and runs
 * uploadMultipart on the app executor. The worker thread stores the reply code in resultCode, or
 * the split reply in resultParts, then posts a message id to resultHandler. resultHandler shows
 * the outcome on the main thread and dismisses the dialog. The upload button calls closeActivity
 * again, so the same temp file can be re-sent.
 */
package com.dallano.garmemex.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.logging.LogUtil;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.network.SessionJsonRequest;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.FileNameUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AlertAuthorPhoto extends BaseActivity implements View.OnClickListener
{
	private TextView titleView;
	private Button backButton, rightButton;
	private ImageView alertImage;
	private String resultCode;
	private Bitmap photoBitmap;
	private String realName ;
	private String idCard;
	private String qqNumber;
	private String[] resultParts;
	private Dialog loadingDialog;
	private String fileName;
	
	/**
	 * Writes a multipart/form-data POST to ServerConfig.certPhotoUrl: text fields first, then each
	 * file, then the closing boundary. It returns the trimmed reply body for HTTP 200 and null for
	 * any other status. Every file part takes its filename from the fileName field, not from the
	 * map key or the URI.
	 */
	private String uploadMultipart(String urlPath, Map<String, String> textMap, Map<String, Uri> fileMap, String cookie) throws IOException
	{
		// A random UUID is used as the boundary so that it is very unlikely to appear inside the
		// photo bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		String CHARSET = "UTF-8";
		final String PREFIX = "--";
		final String LINE_END = "\r\n";
		URL url = new URL(ServerConfig.certPhotoUrl); // 创建URL对象
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		DataOutputStream outStream = null;
		InputStream in = null;
		try {
		conn.setReadTimeout(20000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		// The session id is sent as a PHPSESSID cookie. An empty id still sends the header, just
		// with no value.
		conn.setRequestProperty("Cookie", "PHPSESSID="+cookie);
		conn.setRequestProperty(SessionJsonRequest.isNewHeader, "1");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		StringBuilder sb = new StringBuilder();
		// Each text field becomes a boundary line, three header lines, a blank line, the value and
		// a CRLF. For example, key a and value b give the boundary line, then the headers naming
		// a, an empty line, b, and a CRLF.
		for (Map.Entry<String, String> entry : textMap.entrySet())
		{// 构建表单字段内容
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
			sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
			sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
			sb.append(LINE_END);
			sb.append(entry.getValue());
			sb.append(LINE_END);
		}
		outStream = new DataOutputStream(conn.getOutputStream());
		outStream.write(sb.toString().getBytes());
		if (fileMap != null) {
			for (Map.Entry<String, Uri> entry : fileMap.entrySet())
			{
				StringBuilder sb1 = new StringBuilder();
				// The file part header differs from a text part by the filename attribute and the
				// octet-stream type. The boundary is prepended when it is written.
				sb1.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + fileName + "\"" + LINE_END);
				sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
				sb1.append(LINE_END);
				outStream.write((PREFIX + BOUNDARY + LINE_END + sb1).getBytes());
				Uri value = entry.getValue();
				in = getContentResolver().openInputStream(value);
				// The file is copied in 1024-byte chunks until read returns -1. A CRLF then ends
				// the part, before the next boundary.
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = in.read(buffer)) != -1)
				{
					outStream.write(buffer, 0, length);
				}
				in.close();
				outStream.write(LINE_END.getBytes());
			}
		}
		// The closing boundary, with two trailing dashes, tells the server that no further parts
		// follow.
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
		outStream.write(end_data);
		outStream.flush();
		// getResponseCode sends the buffered request and blocks until the status line arrives.
		int cah = conn.getResponseCode();
		StringBuilder sb2 = new StringBuilder();
		if (cah == 200) {
			in = conn.getInputStream();
			int ch;
			while ((ch = in.read()) != -1) {
				sb2.append((char) ch);
			}
		} else {
			in = null;
		}
		// in is null only when the status was not 200, so the caller gets null in that case.
		if (in == null)
		{
			return null;
		}
		else
		{
			return sb2.toString().trim();
		}
		} finally {
			// The disconnect sits in an inner finally so it still runs if closing either stream
			// throws.
			try {
				if (in != null) in.close();
				if (outStream != null) outStream.close();
			} finally {
				conn.disconnect();
			}
		}
	}
	
	
	
	/**
	 * This Handler is created with the activity on the main thread, so it uses that thread's
	 * looper. The worker's messages therefore run where toasts and startActivity are allowed.
	 */
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// resultCode was set by the worker from the reply's isfalse field. 0 reports success
			// and finishes, 1 opens LoginActivity with type 1, 2 opens RegisterThird, and 3 and 6
			// show specific messages. Any other code shows the generic failure.
			case 888888:
				if("0".equals(resultCode))
				{
					Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
					AlertAuthorPhoto.this.finish();
				}else if("1".equals(resultCode)){
					Intent intent = new Intent(AlertAuthorPhoto.this,LoginActivity.class);
					intent.putExtra("type","1");
					startActivity(intent);
				}else if("2".equals(resultCode)){
					Intent mIntent = new Intent(AlertAuthorPhoto.this,RegisterThird.class);
					startActivity(mIntent);
				}else if("3".equals(resultCode)){
					Toast.makeText(getApplicationContext(), "图片格式错误，请重新换一张真实照片", Toast.LENGTH_SHORT).show();
				}else if("4".equals(resultCode)){
					Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
				}else if ("5".equals(resultCode)){
					Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
				}else if ("6".equals(resultCode)){
					Toast.makeText(getApplicationContext(), "该身份证号码已经认证,请更换身份证号码！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 666666:
				// resultParts comes from splitting the raw reply on the pipe character. For
				// example, false|3 gives false and 3 and shows the format error. The && stops
				// before index 1 unless the first part is false.
				if("false".equals(resultParts[0]) && "2".equals(resultParts[1]))
				{
					Intent mIntent = new Intent(AlertAuthorPhoto.this,RegisterThird.class);
					startActivity(mIntent);
				}else if("false".equals(resultParts[0]) && "3".equals(resultParts[1]))
				{
					Toast.makeText(getApplicationContext(), "图片格式错误，请重新换一张真实照片", Toast.LENGTH_SHORT).show();
				}else if("false".equals(resultParts[0]) && "4".equals(resultParts[1]))
				{
					Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
				}else if("false".equals(resultParts[0]) && "6".equals(resultParts[1]))
				{
					Toast.makeText(getApplicationContext(), "该身份证号码已经认证,请更换身份证号码！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 111111:
				Toast.makeText(getApplicationContext(), R.string.timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case 222222:
				Toast.makeText(getApplicationContext(), R.string.error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// This runs after every message id, known or not. loadingDialog is non-null here
			// because closeActivity assigns it before the worker starts.
			loadingDialog.dismiss();
		};
	};
	
	
	/**
	 * Starts or retries the upload. It closes the shared LoadingDialog if it is showing, then
	 * shows a new cancelable dialog, which replaces loadingDialog. It then runs the upload on the
	 * app executor so that no network work happens on the main thread.
	 */
	private void closeActivity() 
	{
		LogUtil.log("TAG", getClass().getName()+"  :  为什么 不显示加载对话框？？？"+LoadingDialog.isShown());
		if(LoadingDialog.isShown())
			LoadingDialog.dismissDialog();
		loadingDialog = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(appContext).inflate(R.layout.up_dialog_layout, null);
		loadingDialog.setContentView(view);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		app.getExecutor().execute(new Runnable() {
			@Override
			public void run()
			{
				// The session id is read from the userinformation preferences and defaults to an
				// empty string.
				String PHPSESSID = getSharedPreferences("userinformation", MODE_APPEND).getString("sessionid", "");
				Map<String, String> valueMap = new HashMap<String, String>();
				Map<String, Uri> fileMap = new HashMap<String, Uri>();
				
				File f = FileHelper.getTempPhotoFile();
				// valueMap stays empty, so the body holds only this file part, under the form name
				// path.
				fileMap.put("path", Uri.fromFile(f));
				try
				{
					String uploadResult = uploadMultipart(ServerConfig.certPhotoUrl, valueMap, fileMap, PHPSESSID);
					
					System.out.println("uploadResult:" + uploadResult);
					// A null or non-JSON reply, or a missing isfalse key, throws here. The catch
					// then posts 222222 and the error toast is shown.
					JSONObject json = new JSONObject(uploadResult);
					resultCode = json.getString("isfalse");
					// The rename runs only after a successful reply, so a retry can still read the
					// temp photo.
					if("0".equals(resultCode) && f.exists()){
						f.renameTo(new File(FileHelper.publicDir+FileNameUtils.toStoredName("myphototemp.jpg")));
					}
					// Codes 0 through 7 go to the 888888 branch. Any other isfalse value sends the
					// raw reply to the pipe-split branch instead.
					if ("0".equals(resultCode) || "1".equals(resultCode) || "2".equals(resultCode) || "5".equals(resultCode) 
					|| "3".equals(resultCode) || "6".equals(resultCode) || "4".equals(resultCode) || "7".equals(resultCode))
					{
						// Removing any queued copy first leaves at most one pending message for
						// each id.
						resultHandler.removeMessages(888888);
						resultHandler.sendEmptyMessage(888888);
					}else{
						resultParts = uploadResult.split("\\|");
						resultHandler.removeMessages(666666);
						resultHandler.sendEmptyMessage(666666);
					}
				}catch (Exception e){
					resultHandler.removeMessages(222222);
					resultHandler.sendEmptyMessage(222222);
				}
			}
		});
	}
	
	private void openAuthorPage() 
	{
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		titleView = (TextView) findViewById(R.id.tab_title);
		rightButton = (Button) findViewById(R.id.ctrl_right);
		alertImage = (ImageView) findViewById(R.id.alert_image);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleView.setText("修改认证照");
		rightButton.setText("上传");
		firstLayout = (RelativeLayout)findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout)findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout)findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout)findViewById(R.id.relative_four);
        titleText = (TextView)findViewById(R.id.sendcode_base_image_view_new);
		badgeView = (TextView)findViewById(R.id.third_base_image_view_new);
		
		firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.ctrl_left:
			finish();
			break;
		case R.id.ctrl_right:
			closeActivity();
			break;
		case R.id.relative_first:
			navigateTo(0);
			break;
		case R.id.relative_sencode:
			navigateTo(1);
			break;
		case R.id.relative_third:
			navigateTo(3);
			break;
		case R.id.relative_four:
			navigateTo(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_authorphoto);
		subActivities.add(this);
		LoadingDialog.showDialog(this);
		// The starting intent must carry extras. These reads sit outside the try, so a missing
		// bundle is not caught here.
		realName = getIntent().getExtras().getString("realname");
		qqNumber = getIntent().getExtras().getString("qq");
		idCard = getIntent().getExtras().getString("idcard");
		openAuthorPage();
		try
		{
			photoBitmap = BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile().getAbsolutePath(), (int) app.getScreenWidth(), 300);
			// A null decode ends the activity with the too-small message before any upload starts.
			if (photoBitmap == null)
			{

				Toast.makeText(AlertAuthorPhoto.this, "您上传的照片太小了，请重新上传。", Toast.LENGTH_SHORT).show();
				LoadingDialog.dismissDialog();
				finish();
			}
			else
			{
				alertImage.setImageBitmap(photoBitmap);
				// The second decode, with 640 as the width, is written back over the temp file as
				// JPEG quality 85. The upload therefore sends this smaller file rather than the
				// picked original.
				photoBitmap = BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile().getAbsolutePath(), 640, 300);
				
				FileOutputStream localFileOutputStream = new FileOutputStream(FileHelper.getTempPhotoFile().getAbsolutePath());
				if ((photoBitmap != null) && (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 85, localFileOutputStream)))
				{
					localFileOutputStream.close();
				}
				LoadingDialog.dismissDialog();
				// The upload starts as soon as the photo is prepared, without waiting for the
				// upload button.
				closeActivity();
			}
		}
		catch (Exception localException)
		{
			Toast.makeText(AlertAuthorPhoto.this, "请重新选择照片上传!", Toast.LENGTH_SHORT).show();
			LoadingDialog.dismissDialog();
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Recycling frees the bitmap's pixel memory now, not at a later garbage collection.
		if ((photoBitmap != null) && (!photoBitmap.isRecycled()))
		{
			photoBitmap.recycle();
			photoBitmap = null;
		}
		LogUtil.log("tag alert author photo", "-------修改认证照页面内存回收-------");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
