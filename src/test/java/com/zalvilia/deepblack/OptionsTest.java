/*
 * Checks the options screen under Robolectric: two on/off switches stored in the DeepBackSaveInfo
 * preferences, two links that open ClauseActivity, and the return button. A switch is checked both
 * in storage and by the drawable resource its ImageView shows, and then again on a fresh activity,
 * which must read the stored state back when it is created.
 */
package com.zalvilia.deepblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	/**
	 * Gives the resource id the ImageView's current drawable was created from, so switch images
	 * can be compared as ids.
	 */
	private static int shownImage(ActivityOptions activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void checkSwitch(int id, String key) {
		ActivityOptions activity = Robolectric.setupActivity(ActivityOptions.class);
		assertEquals(R.drawable.switchoff, shownImage(activity, id));
		activity.findViewById(id).performClick();
		// The default of false means this passes only if the click actually stored true.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("DeepBackSaveInfo", Context.MODE_PRIVATE).getBoolean(key, false));
		assertEquals(R.drawable.switchon, shownImage(activity, id));

		// The second activity shares the application's preferences, so it has to open in the on
		// state.
		ActivityOptions reopened = Robolectric.setupActivity(ActivityOptions.class);
		assertEquals(R.drawable.switchon, shownImage(reopened, id));
		reopened.findViewById(id).performClick();
		// Here the default is true, so only a stored false passes.
		assertEquals(false, RuntimeEnvironment.getApplication().getSharedPreferences("DeepBackSaveInfo", Context.MODE_PRIVATE).getBoolean(key, true));
		assertEquals(R.drawable.switchoff, shownImage(reopened, id));
	}

	@Test
	public void saveSourcePhotoSwitch() {
		checkSwitch(R.id.options_scrimage, "SaveSrcImage");
	}

	@Test
	public void saveResultSwitch() {
		checkSwitch(R.id.options_productimg, "SaveProduct");
	}

	private static void checkClause(int id, String url, String title) {
		ActivityOptions activity = Robolectric.setupActivity(ActivityOptions.class);
		activity.findViewById(id).performClick();
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClauseActivity.class.getName(), it.getComponent().getClassName());

		// The recorded intent is replayed into a real ClauseActivity, so the extras the options
		// screen wrote are exactly the ones ClauseActivity reads.
		ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, it).setup().get();
		assertEquals(title, ((TextView) clause.findViewById(R.id.title)).getText().toString());
		// The shadow WebView only records the last URL given to loadUrl, and nothing is fetched.
		assertEquals(url, shadowOf((WebView) clause.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void privacyPolicyOpensClause() {
		// The expected title keeps its trailing space, because the comparison is exact.
		checkClause(R.id.privacy_clause, ActivityOptions.PRIVACY_CLAUSE, "隐私政策 ");
	}

	@Test
	public void termsOfUseOpensClause() {
		checkClause(R.id.usage_clause, ActivityOptions.USEAGE_CLAUSE, "使用条款");
	}

	@Test
	public void returnClosesOptions() {
		ActivityOptions activity = Robolectric.setupActivity(ActivityOptions.class);
		activity.findViewById(R.id.options_return).performClick();
		// isFinishing becomes true once finish() has been called, which the return click must do.
		assertTrue(activity.isFinishing());
	}
}
