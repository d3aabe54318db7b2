/*
 * Runs in the background and turns each message from a NotifyListener into a broadcast with action
 * BroadcastAction and the text in the "NofityMessage" extra. Binding returns a NotifyBinder whose
 * getService hands clients this instance, so they can start or stop the listener and read its
 * running state and error reason. onCreate builds the listener, wires the callback, registers a
 * screen on/off receiver and starts listening. onDestroy stops the listener, unregisters the
 * receiver and drops the listener reference.
 */
package obmevex.common.service.notify;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class NotifyService extends Service {

	private static final String TAG = "Obmevex.Pad.NotifyService";
	
	/**
	 * Receivers filter on this action and read the message from the "NofityMessage" extra.
	 */
	public static final String BroadcastAction = "obmevex.pad.service.notify";

	/**
	 * A single binder per service instance; every onBind returns this same object.
	 */
	private IBinder binder = new NotifyBinder();

	private NotifyListener notifyListener = null;

	public class NotifyBinder extends Binder {

		public NotifyService getService() {
			Log.i(NotifyService.TAG, "NotifyBinder getService");
			return NotifyService.this;
		}
	}

	/**
	 * Handed to the listener in onCreate; each message becomes one broadcast.
	 */
	private NotifyListener.OnNotifyListener onNotifyListener = new NotifyListener.OnNotifyListener() {

		public void onNofity(String message) {
			Intent intent = new Intent(NotifyService.BroadcastAction);
			intent.putExtra("NofityMessage", message);
			sendBroadcast(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(NotifyService.TAG, "onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.w(NotifyService.TAG, "onCreate");

		this.notifyListener = new NotifyListener();
		// The callback is wired before startLintener runs at the end of onCreate.
		this.notifyListener.setOnNotifyListener(this.onNotifyListener);
		
		// Start/stop the listener as the screen turns on and off
		 IntentFilter screenFilter = new IntentFilter();
		 screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		 screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		 registerReceiver(screenBroadcast, screenFilter);
		 
		startLintener();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.w(NotifyService.TAG, "onStart");

		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w(NotifyService.TAG, "onStartCommand");

		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then rebuilds the listener and receiver; the intent itself is not used.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.w(NotifyService.TAG, "onDestroy");

		if (this.notifyListener != null) {
			this.notifyListener.stop();
		}
		
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the service.
		unregisterReceiver(screenBroadcast);

		this.notifyListener = null;
		super.onDestroy();
	}

	/**
	 * These delegates need notifyListener, which is set only between onCreate and onDestroy.
	 */
	public void startLintener() {
		this.notifyListener.start();
	}

	public void stopLintener() {
		this.notifyListener.stop();
	}

	public boolean getIsRunning() {
		return this.notifyListener.getIsRunning();
	}
	
	public String getErrReason() {
		return this.notifyListener.getErrReason();
	}
	
	/**
	 * Stops the listener while the screen is off and restarts it when the screen turns on; any
	 * other action is ignored.
	 */
	BroadcastReceiver screenBroadcast = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("[screenBroadcast]","screenBroadcast");
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
            {
                Log.i("[screenBroadcast]","Screen ON");
                startLintener();
            } 
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
            {
                Log.i("[screenBroadcast]","Screen OFF");
                stopLintener();
            }
        }
	};
}
