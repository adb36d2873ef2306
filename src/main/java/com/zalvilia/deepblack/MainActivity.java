/*
 * Turns the picker's result into a plain file path for ActivityPreview's "fileName" extra: a
 * content URI is looked up in the media store's DATA column, and any other URI, such as the file
 * URI in MainActivityTest, uses its own path.
 */
package com.zalvilia.deepblack;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/**
 * Launcher screen: picks a photo for the preview, or opens the options.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Request code that links onActivityResult to the picker started by the photos button.
	 */
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.main_photos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			}
		});

		findViewById(R.id.image_options).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ActivityOptions.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, another request code or an empty result starts nothing.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
		Uri uri = data.getData();
		String path = uri.getPath();
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor == null) return;
			// Only the first row is read, and when there is no row or the DATA value is null no
			// preview starts.
			path = cursor.moveToFirst() ? cursor.getString(0) : null;
			cursor.close();
			if (path == null) return;
		}
		Intent it = new Intent(this, ActivityPreview.class);
		it.putExtra("fileName", path);
		startActivity(it);
	}
}
