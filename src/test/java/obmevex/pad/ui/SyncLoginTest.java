/*
 * Runs the sync and login flows against a BackOfficeServer started on a free loopback port before
 * each test and stopped after it. The app's workers report back through the main looper, which is
 * paused here. Tests therefore either wait with until, which idles the looper and polls a
 * condition for up to 20 seconds, or advance the looper by a set time with idle. Some tests first
 * run a full sync through the harness with the server's password. Others drive the sync dialog,
 * the start screen's automatic check or the login screen, then check the database and the screen.
 */
package obmevex.pad.ui;

import static obmevex.pad.PadHarness.app;
import static obmevex.pad.PadHarness.pointAt;
import static obmevex.pad.PadHarness.shot;
import static obmevex.pad.PadHarness.startServer;
import static obmevex.pad.PadHarness.sync;
import static obmevex.pad.PadHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import obmevex.common.service.notify.NotifyService;
import obmevex.common.ui.widget.HorizontalListView;
import obmevex.pad.R;
import obmevex.pad.db.DataSyn;
import obmevex.pad.db.DataSynDbService;
import obmevex.pad.db.ImageDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.menu.FaceView;

/** Full data sync (J4), the automatic sync check (J5) and waiter login with the listener's state (J8, J23). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncLoginTest {
	private BackOfficeServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int count(SQLiteDatabase db, String sql) {
		// Returns the first column of the first row; the query must yield a row, as a count(*)
		// query does.
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static void shotDialog(Dialog dialog, String name) throws Exception {
		// Idles so the dialog's latest text changes are laid out before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		shot(dialog.getWindow().getDecorView(), name);
	}

	private static TextView text(Dialog dialog, int id) {
		return (TextView) dialog.findViewById(id);
	}

	@Test
	public void syncButtonRefusesWrongPasswordThenSyncsAllAndShowsSyncedFaces() throws Exception {
		// the wait for the retry would also run the automatic check (J5)
		app().getSharedPreferences("obmevex.pad.setting", 0).edit()
				.putBoolean("obmevex.pad.setting.auto.datasyn", false).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.layDataSyn).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final TextView info = text(dialog, R.id.textSynInfo);
		((EditText) dialog.findViewById(R.id.editPassword)).setText("654321");
		dialog.findViewById(R.id.btnDataSyn).performClick();
		until(() -> info.getText().length() > 0);
		assertEquals("验证同步密码错误，请与管理员联系！", info.getText().toString());
		assertEquals("验证同步密码错误，请与管理员联系！", ShadowToast.getTextOfLatestToast());
		shotDialog(dialog, "sync-refused");
		// After 1.5 seconds the start row is shown again, so the sync can be retried.
		idle(1500);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.llayStartSynData).getVisibility());

		((EditText) dialog.findViewById(R.id.editPassword)).setText("123456");
		dialog.findViewById(R.id.btnDataSyn).performClick();
		// btnOk is enabled only when the sync has ended, and by then the sync button is hidden.
		until(() -> dialog.findViewById(R.id.btnOk).isEnabled());
		assertEquals("数据同步完成！", info.getText().toString());
		assertFalse(dialog.findViewById(R.id.btnDataSyn).isShown());
		shotDialog(dialog, "sync-done");

		SQLiteDatabase db = new ObmevexDbHelper(app()).getReadableDatabase();
		// Row counts match the server's seed data.
		assertEquals(6, count(db, "select count(*) from DiningTable"));
		assertEquals(15, count(db, "select count(*) from Product"));
		assertEquals(16, count(db, "select count(*) from Unit"));
		assertEquals(5, count(db, "select count(*) from MenuLayout"));
		assertEquals(9, count(db, "select count(*) from Image"));
		List<String> faces = new ArrayList<String>();
		// Ordered by UpdateTime, so the FACE list comes out in the order the start screen's
		// FaceView should hold; each Image row's file must already be on disk.
		Cursor c = db.rawQuery("select ImageFile, ImageType from Image order by UpdateTime", null);
		while (c.moveToNext()) {
			assertTrue(new File(ImageDbService.getImageFileFullPath(c.getString(0))).isFile());
			if ("FACE".equals(c.getString(1)))
				faces.add(c.getString(0));
		}
		c.close();
		db.close();
		assertEquals(3, faces.size());

		dialog.findViewById(R.id.btnOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the dialog must reload the start screen's faces from the freshly synced rows.
		assertEquals(faces, ((FaceView) start.findViewById(R.id.faceView)).getFaceImages());
		shot(start, "start-synced");
	}

	@Test
	public void autoCheckFindsBackOfficeEditsAndChangeSyncKeepsThem() throws Exception {
		sync();
		// After a full sync, the server raises the Product version and drops FACE03, so the start
		// screen's automatic check has changes to find.
		server.bumpDataVersion("Product");
		server.removeImage("FACE03");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A short idle lets the start screen post its check before polling for the dialog.
		idle(100);
		until(() -> ShadowDialog.getLatestDialog() != null);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现服务端有菜谱新数据，需要同步！", ShadowToast.getTextOfLatestToast());
		assertEquals("请求同步服务端的菜谱新数据", text(dialog, R.id.textTitle).getText().toString());
		// The dialog opened by the check comes with change-only sync ticked.
		assertTrue(((CheckBox) dialog.findViewById(R.id.chkSynChange)).isChecked());
		shotDialog(dialog, "autosync-found");

		dialog.findViewById(R.id.btnDataSyn).performClick();
		until(() -> dialog.findViewById(R.id.btnOk).isEnabled());
		dialog.findViewById(R.id.btnOk).performClick();
		SQLiteDatabase db = new ObmevexDbHelper(app()).getReadableDatabase();
		// After the change sync both versions read 2, Image rows drop from 9 to 8 with FACE03
		// gone, products stay at 15, and no further sync is due.
		assertEquals("2", new DataSynDbService(db).GetVersion("Product"));
		assertEquals("2", new DataSynDbService(db).GetVersion("Image"));
		assertEquals(15, count(db, "select count(*) from Product"));
		assertEquals(8, count(db, "select count(*) from Image"));
		assertFalse(new DataSyn(db).getDataSynContent().IsNeedDataSyn(true));
		db.close();
		shot(start, "autosync-done");
	}

	@Test
	public void cancelDuringASlowServerCallKeepsTheScreenFreeAndClosesWhenTheWorkerEnds() throws Exception {
		app().getSharedPreferences("obmevex.pad.setting", 0).edit()
				.putBoolean("obmevex.pad.setting.auto.datasyn", false).commit();
		// a server that takes the call and answers nothing for 1.5 s
		final ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = slow.accept()) {
				Thread.sleep(1500);
			} catch (Exception e) {
			}
		}).start();
		pointAt(slow.getLocalPort());
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.layDataSyn).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnDataSyn).performClick();
		// Cancelling while the worker waits on the slow server leaves the dialog open with the
		// cancelling text; until then idles 200 ms at a time until the dialog closes.
		dialog.findViewById(R.id.btnCancel).performClick();
		assertTrue(dialog.isShowing());
		assertEquals("正在取消数据同步！", text(dialog, R.id.textSynInfo).getText().toString());
		until(() -> {
			idle(200);
			return !dialog.isShowing();
		});
		// Closing the listening socket ends the accept thread if no connection ever came.
		slow.close();
	}

	/** A sync that loses the server (its address goes dead) once the sync reports the given step. */
	private static boolean syncLosingServerAt(SQLiteDatabase db, final String step, boolean changedOnly, final List<Integer> errors) {
		// SynData runs in the calling thread here. The progress callback points the app at port 1
		// as soon as a message starts with step, so the rest of the same sync goes to a dead
		// address. Each OnError code is added to errors.
		DataSyn syn = new DataSyn(db);
		syn.setOnDataSynListener(new DataSyn.OnDataSynListener() {
			public void OnProgress(int progress, int size, String info) {
				if (info.startsWith(step))
					pointAt(1);
			}

			public void OnError(int error, String info) {
				errors.add(error);
			}
		});
		return syn.SynData("123456", changedOnly);
	}

	@Test
	public void syncCutOffFromTheServerKeepsTheDataOrLeavesItsVersionBehind() throws Exception {
		sync();
		SQLiteDatabase db = new ObmevexDbHelper(app()).getWritableDatabase();
		List<Integer> errors = new ArrayList<Integer>();
		// lost at the categories: a network error, and nothing of the sync is kept
		assertFalse(syncLosingServerAt(db, "正在下载菜品分类", false, errors));
		// Exactly one error, the network error, is reported.
		assertEquals(Arrays.asList(DataSyn.MSG_NETWARE_ERROR), errors);
		assertEquals(15, count(db, "select count(*) from Product"));
		// lost at the layouts of a change-only sync: layouts and images stay due for the next sync
		pointAt(server.getPort());
		server.bumpDataVersion("MenuLayout");
		server.bumpDataVersion("Image");
		// The change-only sync still returns true, and both versions stay at 1, so the next sync
		// fetches them again.
		assertTrue(syncLosingServerAt(db, "正在下载菜谱布局信息", true, errors));
		assertEquals("1", new DataSynDbService(db).GetVersion("MenuLayout"));
		assertEquals("1", new DataSynDbService(db).GetVersion("Image"));
		db.close();
	}

	private static void press(Activity activity, String... tags) {
		// Presses keypad keys found by their view tags in the window.
		for (String tag : tags)
			activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	@Test
	public void waiterLogsInWithPinAfterWrongOneIsRefused() throws Exception {
		sync();
		// A created NotifyService whose binder is handed to screens that bind it.
		ServiceController<NotifyService> notify = Robolectric.buildService(NotifyService.class).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), NotifyService.class),
				notify.get().onBind(null));
		Intent intent = new Intent(app(), UserLoginActivity.class).putExtra("IsNetAuth", true);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		HorizontalListView users = (HorizontalListView) login.findViewById(R.id.listviewUserLogin);
		// The synced data gives two waiters, and the online icon shows while the notify service is
		// bound.
		assertEquals(2, users.getAdapter().getCount());
		assertEquals(R.drawable.icon_online,
				shadowOf(((ImageView) login.findViewById(R.id.imageNet)).getDrawable()).getCreatedFromResId());
		// Selects the second waiter, whose user ID is U02.
		users.performItemClick(users.getChildAt(1), 1, 1);
		shot(login, "login-lisi");

		final TextView tip = (TextView) login.findViewById(R.id.textPassTip);
		press(login, "1", "2", "3", "4");
		// The wrong PIN shows the error tip, and 1.8 seconds later the tip returns to its prompt.
		until(() -> "密码错误".equals(tip.getText().toString()));
		shot(login, "login-refused");
		idle(1800);
		assertEquals("请输入密码", tip.getText().toString());

		// the listener's service goes away; the PIN still goes to the server
		for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections())
			connection.onServiceDisconnected(new ComponentName(app(), NotifyService.class));
		// 李四 logs in as shop1\lisi, a name with a backslash
		press(login, "5", "6", "0", "0");
		// Login finishes with RESULT_OK and user U02, and the notify service is still running
		// after the disconnect.
		until(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("U02", app().getUserLoginID());
		assertTrue(notify.get().getIsRunning());
		notify.destroy();
	}
}
