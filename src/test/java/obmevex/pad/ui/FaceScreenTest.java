/*
 * Covers the start screen's face images and strip, the slideshow and the screensaver, using two
 * FACE images written to the image folder and the Image table before each test. Each image has two
 * solid-colour halves, so the pixels at x 320 and x 960 show both which face is on screen and that
 * it was cropped as expected. The same check runs on the strip's background bitmap. The looper is
 * paused, so every step idles the main looper itself before reading the screen.
 */
package obmevex.pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import obmevex.common.ObmevexContext;
import obmevex.pad.R;
import obmevex.pad.db.ImageDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.service.ObmevexScreenService;

/** Start screen face images and strip (J2), slideshow (J3), screensaver (J1/J6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceScreenTest {
	// Left and right half colours of the FACE images, oldest first. Each 200x100 image is cropped to
	// 1600x800 shifted 160 px left, so its halves meet at x=640 on screen and in the strip.
	private static final int[][] FACES = { { 0xffff0000, 0xff0000ff }, { 0xff00ff00, 0xffffff00 } };

	@Before
	public void setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// Settings are written under their literal preference keys and loaded into the app; auto
		// data sync is off.
		app.getSharedPreferences("obmevex.pad.setting", 0).edit()
				.putString("obmevex.pad.setting.serverip", "127.0.0.1")
				.putString("obmevex.pad.setting.serverport", "1")
				.putBoolean("obmevex.pad.setting.auto.datasyn", false).commit();
		((ObmevexContext) app).LoadFromPerferences();
		SQLiteDatabase db = new ObmevexDbHelper(app).getWritableDatabase();
		// The UpdateTime values rise with i, so face0 is the older row and is listed first.
		for (int i = 0; i < FACES.length; i++) {
			Bitmap face = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(face);
			Paint paint = new Paint();
			for (int half = 0; half < 2; half++) {
				paint.setColor(FACES[i][half]);
				// The left half, x 0..100, takes FACES[i][0]; the right half, x 100..200, takes
				// FACES[i][1].
				canvas.drawRect(100 * half, 0, 100 * half + 100, 100, paint);
			}
			String file = "face" + i + ".png";
			// Files go where ImageDbService resolves image names, so the app finds them from the
			// ImageFile column.
			File path = new File(ImageDbService.getImageFileFullPath(file));
			path.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			face.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ContentValues row = new ContentValues();
			row.put("ImageID", "face" + i);
			row.put("ImageType", "FACE");
			row.put("ImageFile", file);
			row.put("UpdateTime", "2024-01-0" + (i + 1) + " 00:00:00");
			db.insert("Image", null, row);
		}
		db.close();
	}

	/**
	 * Idles first so pending layout and image work is drawn, writes the PNG under /tmp, and
	 * returns the bitmap for pixel checks.
	 */
	private static Bitmap shot(Activity activity, String name) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream("/tmp/face-" + name + ".png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return bmp;
	}

	private static void assertFace(int face, Bitmap bmp, int y) {
		// On the 1280-wide screen, x 320 falls in the left half and x 960 in the right; colours
		// are compared as hex strings so a failure prints readable values.
		assertEquals(Integer.toHexString(FACES[face][0]), Integer.toHexString(bmp.getPixel(320, y)));
		assertEquals(Integer.toHexString(FACES[face][1]), Integer.toHexString(bmp.getPixel(960, y)));
	}

	private static void assertStartScreen(StartActivity start, int face, String name) throws IOException {
		assertFace(face, shot(start, name), 300);
		// The strip is checked on the toolbar background bitmap at y 75; the cast fails unless
		// that background is a BitmapDrawable.
		assertFace(face, ((BitmapDrawable) start.findViewById(R.id.rlay_toolbarbg).getBackground()).getBitmap(), 75);
	}

	private static void touch(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The up comes 100 ms after the down, at y 400; a from value larger than to is a leftward
		// swipe, and equal values make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	@Test
	public void startScreenShowsFirstFaceAndItsStrip() throws IOException {
		assertStartScreen(Robolectric.buildActivity(StartActivity.class).setup().get(), 0, "start");
	}

	@Test
	public void swipeTurnsToNextFaceAndStripFollows() throws IOException {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A leftward swipe from 900 to 300 should show the second face on screen and in the strip.
		touch(start.findViewById(R.id.faceView), 900, 300);
		assertStartScreen(start, 1, "swiped");
	}

	@Test
	public void slideshowOpensFromStartAdvancesAndClosesOnTap() throws IOException {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ArrayList<View> button = new ArrayList<View>();
		// The slideshow button is found by its label text rather than by an id.
		start.getWindow().getDecorView().findViewsWithText(button, "欣赏", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		FacePlayActivity play = Robolectric.buildActivity(FacePlayActivity.class, intent).setup().get();
		assertFace(0, shot(play, "play0"), 400);
		// Five seconds of looper time must be enough for the slideshow to move on to the second
		// face.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFace(1, shot(play, "play1"), 400);
		// Tapping the slideshow must finish it.
		touch(play.findViewById(R.id.faceView), 600, 600);
		assertTrue(play.isFinishing());
	}

	@Test
	public void screensaverOpensSlideshowOnScreenOffUntilStopped() {
		Application app = RuntimeEnvironment.getApplication();
		// Only create runs on the splash; the screen service it started is then built from that
		// intent and given two start commands.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		Intent service = shadowOf(splash).getNextStartedService();
		assertEquals(ObmevexScreenService.class.getName(), service.getComponent().getClassName());
		ServiceController<ObmevexScreenService> saver = Robolectric.buildService(ObmevexScreenService.class, service)
				.create().startCommand(0, 1).startCommand(0, 2);

		// The screen-off broadcast must start exactly one FacePlayActivity, flagged as a new task,
		// even though the service received two start commands.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(FacePlayActivity.class.getName(), play.getComponent().getClassName());
		assertTrue((play.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Once the service is destroyed, the same broadcast starts nothing.
		saver.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
