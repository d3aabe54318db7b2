/*
 * Gives feedback by playing the raw beep resource and vibrating for VIBRATE_DURATION ms;
 * updatePrefs prepares the player, and until it has run a play call only vibrates.
 */
package obmevex.pad.ui.code;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import obmevex.pad.R;

/**
 * 扫描成功提示音和振动
 */
public class BeepManager {

	private static final long VIBRATE_DURATION = 200L;

	private final Activity mActivity;
	private MediaPlayer mMediaPlayer = null;

	public BeepManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Prepares the beep again on every resume; the previous player, if any, is released first.
	 */
	public void updatePrefs() {
		// Lets the volume keys adjust the music stream while the activity is in front.
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		// If create returns null, playBeepSoundAndVibrate only vibrates.
		mMediaPlayer = MediaPlayer.create(mActivity, R.raw.beep);
	}

	public void playBeepSoundAndVibrate() {
		if (mMediaPlayer != null) {
			// Rewinds so that a repeated call plays the beep from the start.
			mMediaPlayer.seekTo(0);
			mMediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) mActivity
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
