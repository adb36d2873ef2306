// Stand-in for the social share SDK's entry point: ShareAction reports at once, so no platform's
// result is left to finish here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * onActivityResult ignores results here; the SDK dispatches them.
 */
public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
