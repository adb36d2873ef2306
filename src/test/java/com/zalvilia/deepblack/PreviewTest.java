/*
 * Tests ActivityPreview end to end against a StandInServer started once for the class. Each test
 * stores the roots of the style-list server and the paint server in the DeepBackSaveInfo
 * preferences, opens the preview on a small generated JPEG, and runs the main looper by hand
 * through waitFor, since HTTP answers arrive as tasks posted to it. Results are judged by the
 * colour of pixel (8,8), grey for the first style and sepia for the second. Saved files are looked
 * for in DCIM/Camera.
 */
package com.zalvilia.deepblack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	/**
	 * One server serves all the tests: it is started in startServer and stopped in stopServer, and
	 * base is its root URL with the port it got.
	 */
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back on the next line.
		server = StandInServer.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * The preferences the options screen writes, where the tests also put the two server roots
	 * before opening the preview.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DeepBackSaveInfo", Context.MODE_PRIVATE);
	}

	/** A 64x48 red-orange photo. */
	private static File photo(String name) throws Exception {
		// A flat colour makes every pixel of a result the same filter of one colour. The grey of
		// (200,60,30) is (6000+3540+330)/100 = 98, so style 2 gives (138,118,78).
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(200, 60, 30));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/**
	 * Binds a free port and closes it again on return, which gives a URL where nothing listens, so
	 * requests to it fail to connect.
	 */
	private static String closedServer() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	private static ActivityPreview open(File photo, String styleServer, String paintServer) {
		// Both roots are replaced on every open, so each test picks its own servers.
		prefs().edit().putString("StyleServer", styleServer).putString("PaintServer", paintServer).commit();
		Intent it = new Intent().putExtra("fileName", photo.getPath());
		return Robolectric.buildActivity(ActivityPreview.class, it).setup().get();
	}

	/** Runs the main thread's tasks one at a time, and the clock, until done holds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Each round runs one posted task. When the looper is idle, the real thread sleeps 10 ms
		// so HTTP threads can answer, and the shadow clock moves 10 ms so delayed tasks come due.
		// 2000 rounds allow at most about 20 s of sleeping.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			if (!main.isIdle()) {
				main.runOneTask();
			} else {
				Thread.sleep(10);
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			}
		}
		// Fails the test if done still does not hold after the rounds run out.
		assertTrue(done.getAsBoolean());
	}

	private static LinearLayout strip(ActivityPreview activity) throws InterruptedException {
		LinearLayout strip = activity.findViewById(R.id.galleryLinearLayout);
		// One child for each of the three styles in StandInServer's list.
		waitFor(() -> strip.getChildCount() == 3);
		return strip;
	}

	private static int pixel(ImageView view) {
		// Having no drawable reads as 0, which both grey and sepia reject. Point (8,8) lies inside
		// both the 64x48 photo and the 96x96 thumbnails.
		return view.getDrawable() == null ? 0 : ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(8, 8);
	}

	private static boolean grey(int c) {
		// Channels within 12 of each other count as grey, which leaves room for JPEG error.
		return c != 0 && Math.abs(Color.red(c) - Color.green(c)) < 12 && Math.abs(Color.green(c) - Color.blue(c)) < 12;
	}

	/** Red over green over blue: the second style (m=2). */
	private static boolean sepia(int c) {
		// Margins of 10 leave room for JPEG error against the gaps of 20 that style 2 produces.
		return Color.red(c) > Color.green(c) + 10 && Color.green(c) > Color.blue(c) + 10;
	}

	private static File camera() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
	}

	private static File paintedFile() {
		// Saved results are named with eight digits, an underscore and six digits. Copied source
		// photos keep their own names and don't match.
		File[] files = camera().listFiles((dir, name) -> name.matches("\\d{8}_\\d{6}\\.jpg"));
		return files == null || files.length == 0 ? null : files[0];
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The preview painted in the first style (grey), with the share window opened. */
	private static ActivityPreview painted() throws Exception {
		// Tapping the first item must end with the upload button enabled again and a grey preview.
		ActivityPreview activity = open(photo("painted.jpg"), base, base);
		strip(activity).getChildAt(0).performClick();
		ImageView image = activity.findViewById(R.id.preview_image);
		waitFor(() -> activity.findViewById(R.id.btnupload).isEnabled() && grey(pixel(image)));
		// Opens the share window, which callers then fetch as the latest PopupWindow.
		activity.findViewById(R.id.btnupload).performClick();
		return activity;
	}

	@Test
	public void opensWithThePhotoAndCopiesItWhenAsked() throws Exception {
		// With SaveSrcImage on, opening the preview must copy the photo byte for byte into
		// DCIM/Camera under its own name.
		prefs().edit().putBoolean("SaveSrcImage", true).commit();
		File photo = photo("source1.jpg");
		ImageView image = open(photo, base, base).findViewById(R.id.preview_image);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(camera(), "source1.jpg").toPath()));

		prefs().edit().putBoolean("SaveSrcImage", false).commit();
		// With the switch off, no copy may appear.
		open(photo("source2.jpg"), base, base);
		assertFalse(new File(camera(), "source2.jpg").exists());
	}

	@Test
	public void fillsTheStyleStrip() throws Exception {
		// The second item comes from the second entry of the server's list, and its thumbnail
		// arrives through a later download, hence the extra wait.
		View item = strip(open(photo("p.jpg"), base, base)).getChildAt(1);
		assertEquals("怀旧", ((TextView) item.findViewById(R.id.textView)).getText().toString());
		ImageView thumbnail = item.findViewById(R.id.imageView);
		waitFor(() -> thumbnail.getDrawable() != null);
	}

	@Test
	public void paintsTheTappedStyleAndSavesTheResult() throws Exception {
		// With SaveProduct on, the finished result must be written to DCIM/Camera, and this test
		// waits for that file.
		prefs().edit().putBoolean("SaveProduct", true).commit();
		ActivityPreview activity = open(photo("p.jpg"), base, base);
		View item = strip(activity).getChildAt(1);
		ImageView image = activity.findViewById(R.id.preview_image);
		ImageView upload = activity.findViewById(R.id.btnupload);
		waitFor(() -> image.getDrawable() != null);
		item.performClick();
		// Right after the tap, the item is marked, the loading view shows and the upload button
		// shows its disabled image.
		assertEquals(View.VISIBLE, item.findViewById(R.id.imageselected).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgloading).getVisibility());
		assertEquals(R.drawable.confirmdisable, shadowOf(upload.getDrawable()).getCreatedFromResId());
		waitFor(() -> image.getDrawable().getClass() == BitmapDrawable.class); // the blurred photo

		// The saved file appearing marks the end of painting, so the later checks see the final
		// state.
		waitFor(() -> paintedFile() != null);
		assertTrue(upload.isEnabled());
		assertEquals(R.drawable.confirm, shadowOf(upload.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, activity.findViewById(R.id.imgloading).getVisibility());
		// Style 2 on the flat photo gives channels about 20 apart, in the preview and in the saved
		// file, which also keeps the 64x48 size.
		assertTrue(sepia(pixel(image)));
		Bitmap saved = BitmapFactory.decodeFile(paintedFile().getPath());
		assertEquals(64, saved.getWidth());
		assertEquals(48, saved.getHeight());
		assertTrue(sepia(saved.getPixel(8, 8)));
	}

	@Test
	public void paintingErrorsAreShown() throws Exception {
		// First case: the file is not an image, so StandInServer answers state 0 with an error
		// text, and the preview must show that text as a toast and hide the loading view.
		File notAPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
		Files.write(notAPhoto.toPath(), "not a photo".getBytes());
		ActivityPreview activity = open(notAPhoto, base, base);
		strip(activity).getChildAt(0).performClick();
		waitFor(() -> "上传的不是照片".equals(toast()));
		assertEquals(View.GONE, activity.findViewById(R.id.imgloading).getVisibility());

		// Second case: the paint server answers 200 with a body that is not JSON.
		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		html.createContext("/", ex -> {
			// A content length of 6 matches the six bytes of "<html>".
			ex.sendResponseHeaders(200, 6);
			ex.getResponseBody().write("<html>".getBytes());
			ex.close();
		});
		html.start();
		activity = open(photo("p.jpg"), base, "http://127.0.0.1:" + html.getAddress().getPort());
		strip(activity).getChildAt(0).performClick();
		waitFor(() -> "服务器出错".equals(toast()));
		html.stop(0);

		// Third case: nothing listens, so the request fails, a different toast must appear and the
		// loading view must hide.
		activity = open(photo("p.jpg"), base, closedServer());
		strip(activity).getChildAt(0).performClick();
		waitFor(() -> "当前使用人数太多，请稍后重试！".equals(toast()));
		assertEquals(View.GONE, activity.findViewById(R.id.imgloading).getVisibility());
	}

	@Test
	public void tapsWhilePaintingAndOnTheMarkedStyle() throws Exception {
		ActivityPreview activity = open(photo("p.jpg"), base, base);
		LinearLayout strip = strip(activity);
		// The second tap comes while the first style is still painting, so it must be refused with
		// a toast at once and leave its item unmarked.
		strip.getChildAt(0).performClick();
		strip.getChildAt(1).performClick();
		assertEquals("当前画风没完成，不能切换", toast());
		assertEquals(View.GONE, strip.getChildAt(1).findViewById(R.id.imageselected).getVisibility());

		waitFor(() -> activity.findViewById(R.id.btnupload).isEnabled());
		// Once painting is done, tapping the marked item again must leave its mark and the loading
		// view hidden.
		strip.getChildAt(0).performClick();
		assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.imageselected).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imgloading).getVisibility());
	}

	@Test
	public void styleListUnreachableLeavesTheStripEmpty() throws Exception {
		// The style list points at a closed port, so the strip must stay empty and the screen must
		// stay open.
		ActivityPreview activity = open(photo("p.jpg"), closedServer(), base);
		// Here waitFor only runs the looper for about 3 s of real time, which gives the failed
		// request time to come back.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.galleryLinearLayout)).getChildCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void shareSendsTheLinkAndImage() throws Exception {
		ActivityPreview activity = painted();
		// The share window is found through the application shadow's record of the latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.wechat_btn).performClick();
		// The started intent carries the send intent under EXTRA_INTENT, as a chooser built by
		// Intent.createChooser does.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text must contain both the share page URL and the result URL that the paint server
		// returned, and the message argument prints the text if the check fails.
		assertTrue(text, text.contains(base + "/share/") && text.contains(base + "/result/"));
		assertEquals("WEIXIN 分享成功啦", toast());
	}

	@Test
	public void saveImageStoresTheResultAndCloses() throws Exception {
		painted();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Button save = popup.getContentView().findViewById(R.id.saveimage);
		save.performClick();
		// The tap at once switches the button to its highlighted background and puts the short3
		// image in the effect view.
		assertEquals(R.drawable.saveimagehot, shadowOf(save.getBackground()).getCreatedFromResId());
		ImageView effect = popup.getContentView().findViewById(R.id.imgeffect);
		assertEquals(R.drawable.short3, shadowOf(effect.getDrawable()).getCreatedFromResId());
		// Asking the animation for a frame one second ahead runs it to its end, and only after
		// that do the toast and the closed window show.
		effect.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1000, new Transformation());

		assertEquals("保存图片成功", toast());
		assertFalse(popup.isShowing());
		Bitmap saved = BitmapFactory.decodeFile(paintedFile().getPath());
		assertEquals(64, saved.getWidth());
		// The saved file is the grey result of the first style.
		assertTrue(grey(saved.getPixel(8, 8)));
	}

	@Test
	public void saveImageTellsWhenTheFileCantBeWritten() throws Exception {
		// Creates DCIM first, so that a plain file named Camera can stand where the folder should
		// be and make writing the result fail.
		camera().getParentFile().mkdirs();
		assertTrue(camera().createNewFile()); // a file where the folder should be
		painted();
		View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		window.findViewById(R.id.saveimage).performClick();
		window.findViewById(R.id.imgeffect).getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1000, new Transformation());
		assertEquals("保存图片失败", toast());
	}

	@Test
	public void returnButtonsCloseTheWindowAndTheScreen() throws Exception {
		ActivityPreview activity = painted();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Button save = popup.getContentView().findViewById(R.id.saveimage);
		save.performClick();
		// The window's return button closes the window. Reopening it from the upload button must
		// show the save button back on its normal background.
		popup.getContentView().findViewById(R.id.image_return).performClick();
		assertFalse(popup.isShowing());

		activity.findViewById(R.id.btnupload).performClick();
		assertTrue(popup.isShowing());
		assertEquals(R.drawable.saveimage, shadowOf(save.getBackground()).getCreatedFromResId());

		// The screen's own return button finishes the activity.
		activity.findViewById(R.id.preview_return).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void weiboCallbackScreenIsDeclaredAndOpens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The Weibo callback screen must be exported in the manifest, so other apps can start it,
		// and it must open without extras.
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, WBShareActivity.class), 0).exported);
		assertNotNull(Robolectric.buildActivity(WBShareActivity.class).setup().get());
	}

	@Test
	public void getImageUriDownloadsAnImage() throws Exception {
		ActivityPreview activity = open(photo("p.jpg"), base, base);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.jpg");
		// getImageURI downloads a URL to a file and reports whether it succeeded: the first
		// thumbnail is 96 pixels wide, while an unknown result id gets a 404 and false.
		assertTrue(activity.getImageURI(base + "/thumb/1.jpg", file.getPath()));
		assertEquals(96, BitmapFactory.decodeFile(file.getPath()).getWidth());
		assertFalse(activity.getImageURI(base + "/result/none.jpg", file.getPath()));
	}

	@Test
	public void blurSoftensEdgesAndKeepsTheSize() {
		Bitmap sharp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// The right half is white and the left half stays all zero (transparent black), so the
		// edge falls between x=19 and x=20.
		for (int x = 20; x < 40; x++) {
			for (int y = 0; y < 20; y++) sharp.setPixel(x, y, Color.WHITE);
		}
		Bitmap blurred = Blur.blurBitmap(RuntimeEnvironment.getApplication(), sharp);
		assertEquals(40, blurred.getWidth());
		assertEquals(20, blurred.getHeight());
		// Pixel 19's window covers x 11..27 and holds 8 white pixels out of 17, so its red is
		// 8*255/17 = 120, inside the checked range.
		int edge = Color.red(blurred.getPixel(19, 10));
		assertTrue(edge > 64 && edge < 192);
		// A null bitmap gives null, not an exception.
		assertEquals(null, Blur.blurBitmap(RuntimeEnvironment.getApplication(), null));
	}
}
