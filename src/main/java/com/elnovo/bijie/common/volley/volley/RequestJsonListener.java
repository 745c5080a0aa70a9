/*
 * Callback pair that receives either a parsed result of type T or a Volley error.
 */
package com.elnovo.bijie.common.volley.volley;

import com.android.volley.VolleyError;

public interface RequestJsonListener<T> {

	void requestSuccess(T result);

	void requestError(VolleyError error);
}
