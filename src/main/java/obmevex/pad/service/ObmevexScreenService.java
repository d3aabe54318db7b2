package obmevex.pad.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import obmevex.pad.ui.FacePlayActivity;

/**
 * Screensaver: while it runs, the face slideshow opens each time the screen goes off, so it is
 * showing when the screen comes back on. Only started and stopped, never bound. The receiver is
 * registered in onCreate, so starting the service again changes nothing.
 */
public class ObmevexScreenService extends Service {

	private static final String TAG = "Obmevex.Pad.ScreenService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.w(TAG, "onCreate");
		registerReceiver(screenBroadcast, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "onDestroy");
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(screenBroadcast);
		super.onDestroy();
	}

	BroadcastReceiver screenBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Screen OFF");
			Intent play = new Intent(ObmevexScreenService.this, FacePlayActivity.class);
			play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(play);
		}
	};
}
