/*
 * Keeps one lazily created AsyncHttpClient that every caller shares through getInstance. GetData
 * starts a GET and returns at once, and the result reaches the given MyCallback.
 */
package com.zalvilia.deepblack;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The app's HTTP client.
 */
public class IURL {

	private static IURL instance;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public static synchronized IURL getInstance() {
		if (instance == null) instance = new IURL();
		return instance;
	}

	public void GetData(Context context, String url, MyCallback callback) {
		client.get(context, url, callback);
	}
}
