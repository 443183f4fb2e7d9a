// Small working replacement for xUtils 2 (com.lidroid.xutils): the HTTP request method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
