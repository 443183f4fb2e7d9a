// Small working replacement for xUtils 2 (com.lidroid.xutils) HttpUtils: real HTTP on a background thread,
// callbacks on the main looper. send: POST multipart when a File is present, else url-encoded; download: GET to a file.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {
	private static final String UTF8 = "UTF-8";
	private int connectTimeout = 15000;
	private int soTimeout = 15000;

	public HttpUtils() {
	}

	/**
	 * The expiry is ignored and nothing is cached (each connection turns caches off), unlike
	 * xUtils 2, which keeps GET replies in its HttpCache for this time.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	/**
	 * Returns nothing, so a caller can neither cancel nor follow the request, unlike xUtils 2,
	 * whose send returns an HttpHandler.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		start(new Runnable() {
			@Override
			public void run() {
				post(main, callBack, START, 0, 0, false, null, null);
				HttpURLConnection conn = null;
				try {
					RequestParams p = params != null ? params : new RequestParams();
					List<Object> body = new ArrayList<Object>();
					String contentType = null;
					String target = url;
					if (method == HttpRequest.HttpMethod.GET) {
						String query = new String(urlEncoded(p), UTF8);
						if (query.length() > 0) {
							target = url + (url.contains("?") ? "&" : "?") + query;
						}
					} else if (!p.getFileParams().isEmpty()) {
						String boundary = "----xutils" + Long.toHexString(System.nanoTime());
						contentType = "multipart/form-data; boundary=" + boundary;
						multipart(p, boundary, body);
					} else {
						contentType = "application/x-www-form-urlencoded; charset=UTF-8";
						body.add(urlEncoded(p));
					}
					conn = open(target, method.name(), p);
					if (contentType != null) {
						long total = 0;
						for (Object part : body) {
							total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
						}
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						conn.setFixedLengthStreamingMode(total);
						OutputStream out = conn.getOutputStream();
						long done = 0;
						long last = 0;
						byte[] buf = new byte[8192];
						for (Object part : body) {
							if (part instanceof File) {
								InputStream in = new FileInputStream((File) part);
								try {
									int n;
									while ((n = in.read(buf)) > 0) {
										out.write(buf, 0, n);
										done += n;
										long now = System.currentTimeMillis();
										if (now - last >= 100) {
											last = now;
											post(main, callBack, LOADING, total, done, true, null, null);
										}
									}
								} finally {
									in.close();
								}
							} else {
								out.write((byte[]) part);
								done += ((byte[]) part).length;
							}
						}
						out.close();
						post(main, callBack, LOADING, total, done, true, null, null);
					}
					int status = conn.getResponseCode();
					if (status >= 300) {
						String reason = conn.getResponseMessage();
						post(main, callBack, FAILURE, 0, 0, false, null, new HttpException(status, reason, null));
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try {
						copy(in, bytes, main, callBack, conn.getContentLengthLong(), 0);
					} finally {
						in.close();
					}
					String text = new String(bytes.toByteArray(), charset(conn.getContentType()));
					post(main, callBack, SUCCESS, 0, 0, false, text, null);
				} catch (Exception e) {
					post(main, callBack, FAILURE, 0, 0, false, null, new HttpException(0, e.toString(), e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Like send, returns nothing, whereas the download of xUtils 2 returns an HttpHandler that can
	 * stop the transfer.
	 */
	public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		start(new Runnable() {
			@Override
			public void run() {
				post(main, callBack, START, 0, 0, false, null, null);
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					File dir = file.getAbsoluteFile().getParentFile();
					if (dir != null) {
						dir.mkdirs();
					}
					long have = autoResume && file.isFile() ? file.length() : 0;
					conn = open(url, "GET", null);
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int status = conn.getResponseCode();
					if (status == 416 && have > 0) {
						// the range starts at the end: the file is already complete
						post(main, callBack, SUCCESS, 0, 0, false, file, null);
						return;
					}
					if (status >= 300) {
						String reason = conn.getResponseMessage();
						post(main, callBack, FAILURE, 0, 0, false, null, new HttpException(status, reason, null));
						return;
					}
					boolean append = status == 206 && have > 0;
					long start = append ? have : 0;
					long length = conn.getContentLengthLong();
					long total = length < 0 ? -1 : start + length;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						copy(in, out, main, callBack, total, start);
					} finally {
						out.close();
						in.close();
					}
					if (autoRename) {
						String name = fileName(conn.getHeaderField("Content-Disposition"));
						if (name != null) {
							File renamed = new File(dir, name);
							if (file.renameTo(renamed)) {
								file = renamed;
							}
						}
					}
					post(main, callBack, SUCCESS, 0, 0, false, file, null);
				} catch (Exception e) {
					post(main, callBack, FAILURE, 0, 0, false, null, new HttpException(0, e.toString(), e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static final int START = 0;
	private static final int LOADING = 1;
	private static final int SUCCESS = 2;
	private static final int FAILURE = 3;

	/**
	 * Each request gets a new daemon thread of its own, with no limit on how many run at once;
	 * xUtils 2 instead runs requests on a thread pool of fixed size.
	 */
	private static void start(Runnable task) {
		Thread thread = new Thread(task, "xutils-http");
		thread.setDaemon(true);
		thread.start();
	}

	@SuppressWarnings("unchecked")
	private static <T> void post(Handler main, final RequestCallBack<T> callBack, final int what, final long total,
			final long current, final boolean uploading, final Object result, final HttpException error) {
		if (callBack == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				switch (what) {
				case START:
					callBack.onStart();
					break;
				case LOADING:
					callBack.onLoading(total, current, uploading);
					break;
				case SUCCESS:
					callBack.onSuccess(new ResponseInfo<T>((T) result));
					break;
				default:
					callBack.onFailure(error, error.getMessage());
					break;
				}
			}
		});
	}

	private HttpURLConnection open(String url, String method, RequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(soTimeout);
		conn.setUseCaches(false);
		if (params != null) {
			for (String[] header : params.getHeaders()) {
				if (header[1] != null) {
					conn.addRequestProperty(header[0], header[1]);
				}
			}
		}
		return conn;
	}

	private static <T> void copy(InputStream in, OutputStream out, Handler main, RequestCallBack<T> callBack,
			long total, long done) throws IOException {
		byte[] buf = new byte[8192];
		long last = 0;
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			long now = System.currentTimeMillis();
			if (now - last >= 100) {
				last = now;
				post(main, callBack, LOADING, total, done, false, null, null);
			}
		}
		post(main, callBack, LOADING, total < 0 ? done : total, done, false, null, null);
	}

	private static byte[] urlEncoded(RequestParams params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] param : params.getBodyParams()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param[0], UTF8)).append('=')
					.append(URLEncoder.encode(param[1] == null ? "" : param[1], UTF8));
		}
		return sb.toString().getBytes(UTF8);
	}

	private static void multipart(RequestParams params, String boundary, List<Object> body) throws IOException {
		for (String[] param : params.getBodyParams()) {
			body.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (param[1] == null ? "" : param[1]) + "\r\n").getBytes(UTF8));
		}
		for (Object[] param : params.getFileParams()) {
			File file = (File) param[1];
			body.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
			body.add(file);
			body.add("\r\n".getBytes(UTF8));
		}
		body.add(("--" + boundary + "--\r\n").getBytes(UTF8));
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			Matcher m = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
			if (m.find()) {
				return m.group(1);
			}
		}
		return UTF8;
	}

	private static String fileName(String disposition) {
		if (disposition != null) {
			Matcher m = Pattern.compile("filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE).matcher(disposition);
			if (m.find()) {
				String name = new File(m.group(1).trim()).getName();
				return name.length() > 0 ? name : null;
			}
		}
		return null;
	}
}
