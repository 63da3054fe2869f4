/*
 * Each call builds a fresh DefaultHttpClient and runs synchronously. Nothing is shared between
 * calls, and the calling thread waits until the whole body is read.
 */
package com.raltavio.sabarimala.data;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Makes one HTTP call and returns the response body, or null when the call fails (a null or
 * empty url included). Method 1 is a GET with the params as the query string; any other method
 * posts them as a form.
 */
public class ServiceHandler {

	public String makeServiceCall(String url, int method) {
		// Without params, a GET uses the url as given and a POST sends no body.
		return makeServiceCall(url, method, null);
	}

	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			// Any method value other than 1, including 0 or a negative, takes the POST branch.
			if (method == 1) {
				// The query is appended after "?", so params a=1 and b=2 turn "/p" into
				// "/p?a=1&b=2".
				if (params != null)
					url += "?" + URLEncodedUtils.format(params, "utf-8");
				httpResponse = httpClient.execute(new HttpGet(url));
			} else {
				HttpPost httpPost = new HttpPost(url);
				if (params != null)
					httpPost.setEntity(new UrlEncodedFormEntity(params));
				httpResponse = httpClient.execute(httpPost);
			}
			// The body is returned whatever the status code, so an error page comes back like any
			// other answer.
			return EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			// The exception itself is dropped; callers see only null and cannot tell a network
			// error from a bad url.
			return null;
		}
	}
}
