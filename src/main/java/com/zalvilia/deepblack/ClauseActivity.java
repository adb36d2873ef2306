/*
 * Both extras are read once, in onCreate. setContentView has to come first, because the
 * findViewById calls return null until a layout is set.
 */
package com.zalvilia.deepblack;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows a web page (privacy policy, terms of use) under its title; both come as the extras named
 * by ActivityOptions.BANNER_URL and ActivityOptions.BANNER_TITELE.
 */
public class ClauseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_banner);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(ActivityOptions.BANNER_TITELE));
		((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra(ActivityOptions.BANNER_URL));
	}
}
