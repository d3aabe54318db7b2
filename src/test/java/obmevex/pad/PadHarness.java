package obmevex.pad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;
import obmevex.common.ObmevexContext;
import obmevex.common.service.notify.NotifyService;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.DataSyn;
import obmevex.pad.db.ObmevexDbHelper;

/** What the job tests share: the back-office stand-in, the settings that point the pad at it, waiting for
 *  the app's background threads, a full sync and screenshots. */
public final class PadHarness {
	private PadHarness() {
	}

	public static ObmevexAppContext app() {
		return (ObmevexAppContext) RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in on a free loopback port and points the pad at it, as the settings screen does. */
	public static BackOfficeServer startServer() throws Exception {
		BackOfficeServer server = new BackOfficeServer(0, "stubs/server/seed.json");
		server.start();
		pointAt(server.getPort());
		return server;
	}

	public static void pointAt(int port) {
		app().getSharedPreferences(ObmevexContext.pref_sharename, Context.MODE_PRIVATE).edit()
				.putString(ObmevexContext.pref_key_serverip, "127.0.0.1")
				.putString(ObmevexContext.pref_key_serverport, String.valueOf(port)).commit();
		app().LoadFromPerferences();
	}

	/** Runs the main looper until the condition holds: the app's ThreadTasks post their results to it. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Creates NotifyService as the splash starts it, and hands its binder to the screens that bind it. */
	public static NotifyService notifyService() {
		NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), NotifyService.class), service.onBind(null));
		return service;
	}

	/** A full data sync with the stand-in's password, as the sync dialog runs it. */
	public static void sync() {
		SQLiteDatabase db = new ObmevexDbHelper(app()).getWritableDatabase();
		assertTrue(new DataSyn(db).SynData("123456", false));
		db.close();
	}

	/** Writes what the activity shows to target/screens/name.png (needs native graphics). */
	public static void shot(Activity activity, String name) throws Exception {
		shot(activity.getWindow().getDecorView(), name);
	}

	public static void shot(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
