// Small working replacement for xUtils 2 (com.lidroid.xutils): request headers, text and file body parameters.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public RequestParams() {
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}

	/** {name, value} pairs, in the order added (read by HttpUtils). */
	public List<String[]> getHeaders() {
		return headers;
	}

	/** {name, value} pairs, in the order added (read by HttpUtils). */
	public List<String[]> getBodyParams() {
		return bodyParams;
	}

	/** {name, File} pairs, in the order added (read by HttpUtils). */
	public List<Object[]> getFileParams() {
		return fileParams;
	}
}
