/*
 * Robolectric tests of the launcher screen. Button clicks are checked through the shadow's record
 * of started activities, and a picked photo is simulated by feeding results back for the picker
 * intent.
 */
package com.zalvilia.deepblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void pickedPhotoOpensThePreview() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.main_photos).performClick();
		// getNextStartedActivity takes the recorded intents off in order, so each call sees only
		// what was started since the previous call.
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A cancelled result must leave that queue empty.
		assertNull(shadow.getNextStartedActivity());

		File photo = new File(activity.getCacheDir(), "picked.jpg");
		// A file URI rather than a content URI, so onActivityResult uses its path with no
		// media-store query, and the file does not need to exist.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent preview = shadow.getNextStartedActivity();
		assertEquals(ActivityPreview.class.getName(), preview.getComponent().getClassName());
		assertEquals(photo.getPath(), preview.getStringExtra("fileName"));
	}

	@Test
	public void optionsButtonOpensTheOptions() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.image_options).performClick();
		assertEquals(ActivityOptions.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
