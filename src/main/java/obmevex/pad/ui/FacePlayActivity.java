package obmevex.pad.ui;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.List;

import obmevex.pad.R;
import obmevex.pad.db.ImageDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.entity.ImageDb;
import obmevex.pad.menu.FaceView;
import obmevex.pad.menu.FaceView.ScrollDirect;

/**
 * Slideshow of the face images, opened from the start screen and by the screensaver. The pages
 * turn every PLAY_INTERVAL ms while the screen is in front; a tap or Back ends it.
 */
public class FacePlayActivity extends Activity {

	private static final int PLAY_INTERVAL = 5000;

	private FaceView mFaceView = null;
	private Handler mHandler = new Handler();
	private Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			mFaceView.scrollPage(ScrollDirect.Forward);
			mHandler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faceplay);
		mFaceView = (FaceView) findViewById(R.id.faceView);
		mFaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Loaded as StartActivity.loadFaceImage does; none leaves the view empty.
		SQLiteDatabase db = new ObmevexDbHelper(this).getWritableDatabase();
		List<ImageDb> images = new ImageDbService(db).getFaceImageDb();
		if (images != null) {
			for (ImageDb image : images) {
				mFaceView.addFaceImage(image.ImageFile);
			}
		}
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mPlayRunnable);
		super.onPause();
	}
}
