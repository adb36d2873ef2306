/*
 * Adapts AsyncHttpResponseHandler to the one-method Myback: the optional progress dialog shows in
 * onStart and is dismissed in onFinish, and onSuccess and onFailure each call execute exactly
 * once.
 */
package com.zalvilia.deepblack;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Response handler of IURL: hands Myback the body as a JSON object on the main thread, or null
 * when the request fails or the body is not a JSON object.
 */
public class MyCallback extends AsyncHttpResponseHandler {

	public interface Myback {
		void execute(JSONObject jsonObject);
	}

	private final Myback back;
	private final ProgressDialog dialog;

	public MyCallback(Context context, Myback back, boolean showDialog) {
		this.back = back;
		// With showDialog false no dialog is created, and onStart and onFinish do nothing.
		dialog = showDialog ? new ProgressDialog(context) : null;
	}

	@Override
	public void onStart() {
		if (dialog != null) dialog.show();
	}

	@Override
	public void onFinish() {
		if (dialog != null) dialog.dismiss();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		JSONObject json = null;
		try {
			// The body is decoded with the platform default charset. A null or empty body, a JSON
			// array or HTML all throw here and leave json null.
			json = new JSONObject(new String(responseBody));
		} catch (Exception e) {
		}
		back.execute(json);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// The status code and the error are dropped, so a callback cannot tell a failed request
		// from a body that is not JSON.
		back.execute(null);
	}
}
