package obmevex.pad.ui;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放提示音
 */
public class AudioPlay {

	/**
	 * Plays a raw sound once without waiting for it. Each call has its own player, released when
	 * the sound ends.
	 */
	public void playSound(Context ctx, int rawResId) {
		MediaPlayer player = MediaPlayer.create(ctx, rawResId);
		if (player == null)
			return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
