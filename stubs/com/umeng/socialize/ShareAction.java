// Stand-in for the social share SDK's share action: it reaches no platform. share() hands the
// title, text, target URL and image URL to the system's share sheet, then reports the platform's
// result to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * share() never calls onError or onCancel and calls onResult right after opening the chooser; the
 * SDK reports the outcome once the platform finishes.
 */
public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private String title, text, targetUrl;
	private UMImage image;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.image = image;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text + " " + targetUrl + (image == null ? "" : " " + image.toUrl()));
		activity.startActivity(Intent.createChooser(send, title));
		if (callback != null) callback.onResult(platform);
	}
}
