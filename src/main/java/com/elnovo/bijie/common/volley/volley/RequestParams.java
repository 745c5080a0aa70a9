/*
 * Collects form fields in put order as name-value pairs, repeats of a key included, and turns them
 * into a request body on demand.
 */
package com.elnovo.bijie.common.volley.volley;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a form; a null value is sent as empty.
 */
public class RequestParams {

	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void put(String key, String value) {
		params.add(new BasicNameValuePair(key, value == null ? "" : value));
	}

	/**
	 * The fields as a UTF-8 url-encoded form, with its content type.
	 */
	public HttpEntity getEntity() {
		try {
			return new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform supports, so this only rewraps the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}
}
