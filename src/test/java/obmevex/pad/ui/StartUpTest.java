/*
 * Exercises the splash screen, the settings screen and leaving the start screen. Before each test
 * the server is pointed at loopback port 1 and auto data sync is switched off. The splash test
 * checks the order in which services are started, the trial licence, and the default face image
 * written to disk and to the Image table. The settings test first syncs from a BackOfficeServer so
 * there are tables to lock. It then edits each setting through its dialog and reads the values
 * back from the app, the preferences and the database.
 */
package obmevex.pad.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;

import obmevex.common.service.notify.NotifyService;
import obmevex.pad.PadHarness;
import obmevex.pad.R;
import obmevex.pad.db.ImageDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.SettingDbService;
import obmevex.pad.db.entity.ImageDb;
import obmevex.pad.service.LicenseService;
import obmevex.pad.service.ObmevexScreenService;

/** Start-up (J1), settings (J6) and exit from the start screen (J24). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartUpTest {
	@Before
	public void setUp() {
		PadHarness.pointAt(1);
		PadHarness.app().getSharedPreferences("obmevex.pad.setting", 0).edit()
				.putBoolean("obmevex.pad.setting.auto.datasyn", false).commit();
	}

	@Test
	public void splashWritesTrialAndDefaultFaceThenOpensStart() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowApplication app = shadowOf(PadHarness.app());
		// The screen service must be started before NotifyService.
		assertEquals(ObmevexScreenService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(NotifyService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// One second of looper time lets the splash's timed start of StartActivity run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		LicenseService.LicenseInfo licence = new LicenseService().getLicenseInfo();
		assertFalse(licence.isAuthLicense());
		assertTrue(licence.isValidate());
		// Integer division drops the fraction, so 29 means the trial ends between 29 and 30 days
		// from now.
		long days = (licence.getTrialEndDate().getTime() - System.currentTimeMillis()) / 86400000L;
		assertEquals(29, days);

		SQLiteDatabase db = new ObmevexDbHelper(PadHarness.app()).getReadableDatabase();
		List<ImageDb> faces = new ImageDbService(db).getFaceImageDb();
		db.close();
		assertEquals(1, faces.size());
		assertEquals("_default_face.jpg", faces.get(0).ImageFile);
		// The default face file must match the raw face resource byte for byte.
		InputStream face = PadHarness.app().getResources().openRawResource(R.drawable.face);
		byte[] expected = new byte[face.available()];
		face.read(expected);
		assertArrayEquals(expected, Files.readAllBytes(new File(ImageDbService.getImageFileFullPath("_default_face.jpg")).toPath()));
	}

	@Test
	public void settingsAreSavedAndReadBack() throws Exception {
		// A trial licence, synced tables and a served NotifyService binder are all set up before
		// the settings screen is built. The server is stopped before the screen opens.
		new LicenseService().generateTrialLicense();
		BackOfficeServer server = PadHarness.startServer();
		PadHarness.sync();
		server.stop();
		PadHarness.notifyService();
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = controller.get();
		// Shows the licence text of the trial, not of an authorised licence.
		assertEquals("饭菜先生平板菜谱[免费版]", ((TextView) setting.findViewById(R.id.textLicense)).getText().toString());

		// Selecting the second table and confirming locks table T02; the no-lock button then
		// clears the lock.
		lockTable(setting, R.id.btnOk);
		assertEquals("T02", PadHarness.app().getAppSetting().LockTableID);
		lockTable(setting, R.id.btnNoLock);
		assertEquals("没有选择锁定餐台", ((TextView) setting.findViewById(R.id.txtLockTable)).getText().toString());
		SQLiteDatabase db = new ObmevexDbHelper(PadHarness.app()).getReadableDatabase();
		// Clearing the lock stores an empty string, not null, in the settings table.
		assertEquals("", new SettingDbService(db).GetAppSetting().LockTableID);
		db.close();

		enter(setting, R.id.rlayIP, "127.0.0.2");
		enter(setting, R.id.rlayPort, "9981");
		enter(setting, R.id.rlayDataSyn, "654321");
		((CheckBox) setting.findViewById(R.id.chkAutoDataSyn)).setChecked(true);
		((CheckBox) setting.findViewById(R.id.chkScreenSaver)).setChecked(false);
		// The edits are expected to be applied once back is pressed and the activity stopped.
		// Unticking the screen saver must stop ObmevexScreenService.
		setting.onBackPressed();
		controller.pause().stop();

		assertEquals("127.0.0.2", PadHarness.app().getServerIp());
		assertEquals(9981, PadHarness.app().getServerPort());
		SharedPreferences sp = PadHarness.app().getSharedPreferences("obmevex.pad.setting", 0);
		assertEquals("654321", sp.getString("obmevex.pad.setting.datasyn_password", ""));
		assertTrue(sp.getBoolean("obmevex.pad.setting.auto.datasyn", false));
		assertEquals(ObmevexScreenService.class.getName(), shadowOf(PadHarness.app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(setting.isFinishing());
	}

	/**
	 * Opens the table dialog, idles so its grid fills, selects grid position 1, then presses the
	 * given button.
	 */
	private static void lockTable(SettingActivity setting, int button) {
		setting.findViewById(R.id.rlayLockTab).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		GridView tables = (GridView) dialog.findViewById(R.id.gvTable);
		tables.performItemClick(tables.getChildAt(1), 1, 1);
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void enter(SettingActivity setting, int row, String text) {
		setting.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first child of the AlertDialog's custom view is taken as the text field; the
		// positive button commits the value.
		EditText edit = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		edit.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exitConfirmedFinishesAndStopsBothServices() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		controller.get().onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		// The looper is not run after this, so the System.exit that onDestroy posts 200 ms later never runs.
		controller.pause().stop().destroy();
		ShadowApplication app = shadowOf(PadHarness.app());
		// Both services must be stopped, the screen service first.
		assertEquals(ObmevexScreenService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(NotifyService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}
}
