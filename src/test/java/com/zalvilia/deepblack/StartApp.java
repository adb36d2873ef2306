/*
 * Runs the app once to look at rather than to check. Both server preferences point at
 * StandInServer before the launcher activity is built. Afterwards the server URL, the activity
 * class and the top-level views of its layout are printed, and the server is stopped in finally
 * even when startup throws.
 */
package com.zalvilia.deepblack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/**
 * Starts the app as this machine can (README: mvn -q test -Dtest=StartApp): the stand-in server on a
 * free local port, then the manifest's launcher activity under Robolectric. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = StandInServer.start(0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Context app = RuntimeEnvironment.getApplication();
		// These are written before the activity is built, so any screen that reads these roots
		// finds the server started above.
		app.getSharedPreferences("DeepBackSaveInfo", Context.MODE_PRIVATE).edit()
				.putString("StyleServer", base).putString("PaintServer", base).commit();
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
			// The launcher is looked up rather than named, so it follows whatever the manifest
			// declares; if no launcher resolves, this line fails.
			Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, main).setup().get();
			System.out.println("stand-in server: " + base);
			System.out.println("opened " + activity.getClass().getName() + ":");
			ViewGroup content = activity.findViewById(android.R.id.content);
			// The content frame's first child is the root of the layout set by setContentView, and
			// print requires it to be a ViewGroup.
			print((ViewGroup) content.getChildAt(0));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Lists only the direct children, one per line, and shows the text of any TextView in quotes;
	 * Buttons count too, since they are TextViews.
	 */
	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			System.out.println("  " + v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		}
	}
}
