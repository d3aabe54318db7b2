/*
 * Start screen that pages through face images from the local database, paints a blurred strip of
 * the current image behind the toolbar, and opens the ordering, service login, settings and
 * slideshow screens. onCreate opens the writable database that every later query uses and loads
 * the images. Each onStart schedules an optional background check for new server data, which can
 * open a sync dialog. The flag mIsDialogShow is shared by the auto check, the manual sync button
 * and the dialog's dismiss listener, so that only one sync dialog is open at a time. Confirming
 * the back-press exit sets mIsExit, so onDestroy stops the services and ends the process.
 */
package obmevex.pad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.common.ThreadTask;
import obmevex.pad.db.DataSyn;
import obmevex.pad.db.DataSyn.DataSynContent;
import obmevex.pad.db.ImageDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.ProductDbService;
import obmevex.pad.db.entity.ImageDb;
import obmevex.pad.geo.Rect2D;
import obmevex.pad.menu.FaceView;
import obmevex.pad.menu.FaceView.FaceScrollPageListener;
import obmevex.pad.menu.FaceView.ScrollDirect;
import obmevex.pad.menu.GraphicUtil;
import obmevex.pad.service.ObmevexScreenService;
import obmevex.pad.ui.DataSynProgressDialog.DimissResult;
import obmevex.pad.ui.DataSynProgressDialog.SynType;
import obmevex.pad.ui.diningmenu.DiningMenuActivity;
import obmevex.pad.ui.service.dininghome.DiningHomeActivity;

/**
 * 開始页面
 * 
 */
public class StartActivity extends Activity {
	
	private static final String TAG="Obmevex.StartActivity";


	private TextView txtVersion = null;
	private SQLiteDatabase db = null;
	private FaceView mFaceView = null;
	private RelativeLayout mRlaytoolbarBg = null;
	/**
	 * Set only by the exit confirmation. onDestroy reads it to decide whether to stop the services
	 * and end the process.
	 */
	private boolean mIsExit = false;
	/**
	 * True while a sync dialog is open and cleared when it is dismissed. It stops the auto check
	 * and the sync button from opening a second dialog.
	 */
	private boolean mIsDialogShow=false;
	private ObmevexAppContext mAppContext=null;
	/**
	 * Passed to IsNeedDataSyn, then cleared after the first check that finishes while no dialog is
	 * open, so later checks pass false.
	 */
	private boolean mIsCheckCookNoteOutDate=true;
	
	/**
	 * Called on each page change, so the toolbar strip follows the page that is showing.
	 */
	private FaceScrollPageListener mOnFaceScrollPageListener = new FaceScrollPageListener() {
		
		@Override
		public void onScrollPageView(int scrollPageIndex, String imageFile,
				ScrollDirect direct) {
			generatorGasblurBg(imageFile);
		}
	};
	private ThreadTask<String, DataSynContent> mAutoSynDataThreadTask = new ThreadTask<String, DataSynContent>() {

		@Override
		protected DataSynContent doInBackground(String... params) {
			DataSynContent content = null;
			try {
				// Any failure is swallowed and gives null, which onPostExecute treats as nothing
				// to sync.
				content =  new DataSyn(db).getDataSynContent();
			} catch (Exception e) {}
			return content;
		}

		@Override
		protected void onPostExecute(DataSynContent dataSynContent) {
			// If a sync dialog is already open, the result is dropped and mIsCheckCookNoteOutDate
			// stays set for the next check.
			if(!mIsDialogShow) {
				if(dataSynContent != null) {
					if(dataSynContent.IsNeedDataSyn(mIsCheckCookNoteOutDate)) {
						DataSynProgressDialog.SynType    synType =DataSynProgressDialog.SynType.ContentChangeSyn;
						// A changed database ID turns the content sync into a database-change
						// sync.
						if(dataSynContent.IsDbIDChange()) {
							synType = DataSynProgressDialog.SynType.DbChangeSyn;
						} 
						DataSynProgressDialog dialog = new DataSynProgressDialog(StartActivity.this,synType);
						dialog.setOnDismissListener(mOnSynDismissListener);
						dialog.show();
						mIsDialogShow=true;
						Toast.makeText(StartActivity.this,  "发现服务端有菜谱新数据，需要同步！", Toast.LENGTH_SHORT).show();
					}
				} 
				mIsCheckCookNoteOutDate =false;
			}
		}
	};
	private DialogInterface.OnDismissListener mOnSynDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			DimissResult result = ((DataSynProgressDialog)dialog).getDimissResult();
			// Only a successful sync reloads the images, because the face image rows may have
			// changed. The flag is cleared on every dismissal.
			if(result == DimissResult.Ok) {
				loadFaceImage();
				mFaceView.invalidate();
			}
			mIsDialogShow=false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);
		ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder()
				.permitNetwork().build();
		// Lifts the StrictMode network restriction for the calling thread's policy.
		StrictMode.setThreadPolicy(tp);
		mAppContext = (ObmevexAppContext) getApplicationContext();
        // This one connection is shared by the sync task, image loading and the product check, and
        // onDestroy closes it.
        db = new ObmevexDbHelper(this).getWritableDatabase();
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText("V" + Util.getVersionName(this));

		mRlaytoolbarBg = (RelativeLayout) findViewById(R.id.rlay_toolbarbg);
		mFaceView = (FaceView) findViewById(R.id.faceView);
		mFaceView.setOnFaceScrollPageListener(mOnFaceScrollPageListener);
		loadFaceImage();
		
	}

	@Override
	protected void onStart() {
		Log.w(TAG, "onStart~~~");
		super.onStart();
		// Runs on every onStart, so coming back from another screen schedules a new check.
		doAutoDataSyn();
		System.gc();
	}


	@Override
	protected void onDestroy() {
		Log.w(TAG, "onDestroy~~~");
		if (db != null) {
			db.close();
			db = null;
		}
		super.onDestroy();

		// On the exit path both services are stopped, and System.exit runs 200 ms later through a
		// Handler on the main thread, after onDestroy has returned.
		if (mIsExit) {
			Intent service = new Intent(this,
					ObmevexScreenService.class);
			stopService(service);
			service = new Intent(this,
					obmevex.common.service.notify.NotifyService.class);
			stopService(service);
			Handler exitHandler = new Handler();
			exitHandler.postDelayed(new Runnable() {
				public void run() {
					System.exit(0);
				}
			}, 200);
		}

	}

	public void onStartDiningClick(View view) {
		// With no products stored, the menu screen is not opened. The dialog's button starts a
		// full sync instead.
		if (new ProductDbService(db).isNullProduct()) {
			Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("\n请您先下载菜谱数据，才能点菜！\n在下载前，请在设置中设置正确的服务器IP地址！")
					.setIcon(R.drawable.icon_logo_white)
					.setPositiveButton("我要下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									onDataSynClick(null);
								}
							}).create();
			alertDialog.show();
		} else {
			Intent intent = new Intent(StartActivity.this,
					DiningMenuActivity.class);
			startActivity(intent);
		}
	}

	private void loadFaceImage() {
		ImageDbService imageDbService = new ImageDbService(db);
		List<ImageDb> images = imageDbService.getFaceImageDb();
		// A null or empty result leaves the current images and background as they are.
		if (images != null && images.size() > 0) {
			// Cleared first so that a reload after a sync replaces the images rather than
			// appending to them.
			mFaceView.getFaceImages().clear();
			for (ImageDb image : images) {
				mFaceView.addFaceImage(image.ImageFile);
			}
			generatorGasblurBg(images.get(0).ImageFile);
		}

	}


	/**
	 * Draws the image cropped to full screen size, copies its bottom GAS_BG_HEIGHT rows into a
	 * strip, and blurs that strip with radius 8. For example, on a 1280x800 screen where dip2px
	 * gives 225, the source rect is (0,575)-(1280,800) and the strip is 1280x225.
	 */
	private void generatorGasblurBg(String imageFile) {
		// 获取屏幕分辨率
		WindowManager wm = getWindowManager();
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);

		Bitmap srcImage = ImageDbService.getImageBitmapFromFile(imageFile);
		if (srcImage != null) {
			final int GAS_BG_HEIGHT = Util.dip2px(this, 150);
			Bitmap corpImage = Bitmap.createBitmap(size.x, size.y,
					Config.ARGB_8888);
			Canvas canvas = new Canvas(corpImage);
			GraphicUtil.drawImageCrop(canvas, srcImage, new Rect2D(0, 0,
					size.x, size.y));
			// Each intermediate bitmap is recycled as soon as it has been drawn from, because a
			// full-screen ARGB_8888 buffer is large (1280x800x4 bytes, about 4 MB).
			srcImage.recycle();
			Bitmap gasImage = Bitmap.createBitmap(size.x, GAS_BG_HEIGHT,
					Config.ARGB_8888);
			Canvas gasCanvas = new Canvas(gasImage);
			gasCanvas.drawBitmap(corpImage, new Rect(0, size.y - GAS_BG_HEIGHT,
					size.x, size.y), new Rect(0, 0, size.x, GAS_BG_HEIGHT), null);
			corpImage.recycle();
			GraphicUtil.blur(gasImage, 8, this, false);

			// The old strip's bitmap is recycled before it is replaced. The cast expects the
			// layout background to be a BitmapDrawable or null.
			BitmapDrawable bd = (BitmapDrawable)mRlaytoolbarBg.getBackground();
			if(bd != null) {
				bd.getBitmap().recycle();
			}
			
			BitmapDrawable gasImageDrawable = new BitmapDrawable(gasImage);
			mRlaytoolbarBg.setBackgroundDrawable(gasImageDrawable);
		}

	}
	
	private void doAutoDataSyn() {
		Handler handler = new Handler();
		// The check is delayed 100 ms and skipped when the auto-sync preference is false. The
		// preference defaults to true.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences settings = getSharedPreferences(
						"obmevex.pad.setting",
						android.content.Context.MODE_PRIVATE);
				Boolean isAuto = settings.getBoolean(
						"obmevex.pad.setting.auto.datasyn", true);
				if (isAuto) {
					mAutoSynDataThreadTask.execute("");
				}
			}
		}, 100);
	}
	
	
	public synchronized void onDataSynClick(View view) {
		// Setting the flag before show means a second click or the no-products prompt cannot open
		// another full-sync dialog.
		if(!mIsDialogShow) {
			mIsDialogShow=true;
			DataSynProgressDialog  syndialog = new DataSynProgressDialog(this, SynType.allSyn);
			syndialog.setOnDismissListener(mOnSynDismissListener);
			syndialog.show();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case UserLoginActivity.RESULT_REQUEST_CODE:
			// Request 1 is the login started by onServiceDininghomeClick. A successful login opens
			// the service home.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, DiningHomeActivity.class);
				startActivity(intent);
			}
		default:
			break;
		}
	}

	public void onServiceDininghomeClick(View view) {
		// Login is needed when the service-check setting is on or no saved login ID exists.
		// Otherwise the saved login is restored and the service home opens directly.
		if (mAppContext.getAppSetting().IsServiceCheck || Util.IsEmpty(mAppContext.getSaveUserLoginID())) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			 intent.putExtra("IsNetAuth",true );
			startActivityForResult(intent, UserLoginActivity.RESULT_REQUEST_CODE);

		} else {
			mAppContext.restoreUserLogin();
			Intent intent = new Intent(this, DiningHomeActivity.class);
			startActivity(intent);
		}
	}

	public void onSettingClick(View view) {
		Intent intent = new Intent(StartActivity.this, SettingActivity.class);
		// onActivityResult has no case for request code 10.
		startActivityForResult(intent, SettingActivity.RESULT_REQUEST_CODE);
	}

	public void onFacePlayClick(View view) {
		Intent intent = new Intent(StartActivity.this, FacePlayActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Only the confirm button sets mIsExit before finish. Cancel just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 点击“确定”后的操作
								mIsExit = true;
								finish();
							}

						}).setNegativeButton("取消", null).show();
	}

}
