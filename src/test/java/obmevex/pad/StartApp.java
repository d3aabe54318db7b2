package obmevex.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/** Starts the app as the launcher does, under Robolectric, with the back-office server at 127.0.0.1 and the
 *  port given as -Dserver.port (default 9980), and writes a screenshot of each screen it reaches (README). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The server.port system property overrides the default port of 9980; a value that is not
		// a number makes parseInt throw.
		PadHarness.pointAt(Integer.parseInt(System.getProperty("server.port", "9980")));
		Intent launch = PadHarness.app().getPackageManager().getLaunchIntentForPackage(PadHarness.app().getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		startServices();
		PadHarness.shot(splash, "splash");
		// One second of looper time lets the splash post its start of the next activity, which is
		// then read back as an intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity start = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PadHarness.shot(start, "start");
	}

	/**
	 * Drains the application's queue of started-service intents in order, creating each service
	 * and sending it a single start command with start id 1; the loop stops when the queue returns
	 * null.
	 */
	private static void startServices() throws Exception {
		ShadowApplication application = shadowOf(PadHarness.app());
		for (Intent service; (service = application.getNextStartedService()) != null; ) {
			Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
		}
	}
}
