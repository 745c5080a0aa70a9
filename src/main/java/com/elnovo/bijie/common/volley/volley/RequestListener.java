/*
 * Callback pair for string responses; the success handler may throw JSONException while parsing
 * the text.
 */
package com.elnovo.bijie.common.volley.volley;

import com.android.volley.VolleyError;

import org.json.JSONException;

public interface RequestListener {

	void requestSuccess(String result) throws JSONException;

	void requestError(VolleyError error);
}
