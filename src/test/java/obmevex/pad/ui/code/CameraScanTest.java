/*
 * Robolectric test of the table QR scan flow. The bill screen's 2D button starts CameraActivity,
 * and the test raises the preview surface events itself so that the camera opens. It then feeds
 * synthetic NV21 frames holding QR codes through the shadow camera's preview callback and checks
 * the tip texts, beep, vibration, camera release and the rescan after pause and resume. Finally it
 * hands the scan result back to the bill, which starts OpenBillActivity on the scanned table. Each
 * test gets a fresh synced back-office server, which tearDown stops.
 */
package obmevex.pad.ui.code;

import static obmevex.pad.PadHarness.app;
import static obmevex.pad.PadHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import backoffice.BackOfficeServer;
import obmevex.pad.PadHarness;
import obmevex.pad.R;
import obmevex.pad.common.AppSetting;
import obmevex.pad.ui.diningbill.DiningBillActivity;
import obmevex.pad.ui.diningbill.OpenBillActivity;

/** J13: scanning a table's QR code from the customer bill, then ordering locked on that table. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScanTest {
	private BackOfficeServer server;

	@Before
	public void setUp() throws Exception {
		server = PadHarness.startServer();
		PadHarness.sync();
		// The settings are set before any activity is built, so every screen created in the test
		// sees the 2D-only dining type and no waiter check.
		app().getAppSetting().DiningType = AppSetting.CustomerDiningType.Only2d;
		app().getAppSetting().IsWaiterCheck = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the private mCameraManager by reflection; getCamera returns null while the activity
	 * holds no camera, as the paused check below relies on.
	 */
	private static Camera camera(CameraActivity scan) throws Exception {
		Field manager = CameraActivity.class.getDeclaredField("mCameraManager");
		manager.setAccessible(true);
		return ((CameraManager) manager.get(scan)).getCamera();
	}

	/** An NV21 preview frame of the camera's size holding a QR code of text in its middle. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		// The NV21 length is width*height luma bytes plus half that again of interleaved chroma; a
		// 640x480 preview gives 307,200 + 153,600 = 460,800 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma; the luma plane is then overwritten with 255, giving a white
		// picture on which dark modules stand out.
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// Centres the 200x200 code, e.g. left = (640-200)/2 = 220 and top = (480-200)/2 = 140; a
		// preview smaller than 200 in either side gives negative offsets and bad indexes.
		int left = (size.width - 200) / 2, top = (size.height - 200) / 2;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				if (qr.get(x, y))
					nv21[(top + y) * size.width + left + x] = 0;
		return nv21;
	}

	/**
	 * Idling first lets posted layout and drawing run before PadHarness captures the screen.
	 */
	private static void shot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		PadHarness.shot(activity, name);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void scannedTableCodeReturnsToBillWhichOrdersLockedOnThatTable() throws Exception {
		// Registers the beep resource with a 300 ms duration and no preparation delay, so
		// ShadowMediaPlayer can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://obmevex.pad/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		final MediaPlayer[] beep = new MediaPlayer[1];
		// Captures the player the activity creates so its state can be asserted; a one-slot array
		// is used because the anonymous class can only write through a final reference.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				beep[0] = player;
			}
		});
		DiningBillActivity bill = Robolectric.buildActivity(DiningBillActivity.class).setup().get();
		bill.findViewById(R.id.btnDiningBill2D).performClick();
		// The same intent is kept for receiveResult later, so the bill matches the result to its
		// request.
		Intent scanIntent = shadowOf(bill).getNextStartedActivity();
		ActivityController<CameraActivity> scanController = Robolectric.buildActivity(CameraActivity.class, scanIntent).setup();
		CameraActivity scan = scanController.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric creates no surface on its own, so every callback is told the surface exists
		// and then a 1280x800 change is emitted to let the activity open the camera and start
		// preview.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.capture_preview))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, 1280, 800);

		Camera camera = camera(scan);
		// Text that is not a table code gives the found-content tip, releases the camera, starts
		// the beep and vibrates for 200 ms.
		shadowOf(camera).invokePreviewCallback(frame(camera, "table:Z99"));
		assertEquals("没有扫描到餐台信息\n发现如下内容:", text(scan, R.id.textScanTip));
		assertEquals("table:Z99\n", text(scan, R.id.textScanText));
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep[0]).getState());
		assertEquals(200, shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		shot(scan, "scan-unknown");

		scanController.pause(); // left within the two seconds: the rescan must not reopen the camera
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(camera(scan));
		// Resuming opens a new camera, so it is fetched again before the next frame is fed.
		scanController.resume();
		camera = camera(scan);
		assertTrue(shadowOf(camera).isPreviewing());
		// A table code gives the success tip; within 600 ms the activity finishes with RESULT_OK
		// and the result intent.
		shadowOf(camera).invokePreviewCallback(frame(camera, "table:A01"));
		assertEquals("扫描成功\n下单餐台:A01", text(scan, R.id.textScanTip));
		shot(scan, "scan-found");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(scan.isFinishing());
		Intent result = shadowOf(scan).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

		// Delivering the result makes the bill start OpenBillActivity; until polls because the
		// table status loads asynchronously.
		shadowOf(bill).receiveResult(scanIntent, Activity.RESULT_OK, result);
		final OpenBillActivity open = Robolectric.buildActivity(OpenBillActivity.class,
				shadowOf(bill).getNextStartedActivity()).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(open, R.id.txtTableStatus).length() > 0;
			}
		});
		// Shows A01 both in the table list header and in the order's table name.
		assertEquals("A01 待开台 A01", text(open, R.id.txtTableName1) + " " + text(open, R.id.txtTableStatus) + " "
				+ text(open, R.id.textTableName));
		shot(open, "scan-openbill");
	}
}
