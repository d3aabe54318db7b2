/*
 * Lets the user scan a table QR code with the camera and returns the matching dining table to the
 * calling activity. onCreate opens the database, sizes the crop view, configures the ZBar scanner
 * and starts the scan-line animation. onResume builds a CameraManager and opens the camera either
 * directly or from surfaceCreated, and surfaceChanged then computes the crop rectangle. Each
 * preview frame is decoded inside that rectangle. On a hit the camera is stopped and a "table:"
 * code is looked up; a match returns TableID and TableName after 600 ms, otherwise the decoded
 * text is shown and scanning restarts after 2 s.
 */
package obmevex.pad.ui.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.db.DiningTableDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.entity.DiningTableDb;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * 扫一扫核对餐台
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = CameraActivity.class.getSimpleName();

	/** 数据库 **/
	private SQLiteDatabase db = null;
	/** 餐台数据库服务 **/
	private DiningTableDbService mDiningTableDbService = null;

	/**
	 * Replaced on every onResume, because stopScan closes its driver during onPause.
	 */
	private CameraManager mCameraManager = null;
	private BeepManager mBeepManager = null;
	private TextView mTextScanTip = null;
	private TextView mTextScanText = null;
	private RelativeLayout mScanContainer = null;
	private RelativeLayout mScanCropView = null;
	private ImageView mImageScanLine = null;
	private TranslateAnimation mAnimation = null;
	/**
	 * Table found by the latest frame; mScanSuccessRunable reads it when it sends the result back.
	 */
	private DiningTableDb mScanDinngTableDb = null;
	private Handler mAutoFocusHandler;
	private Handler mScanResultHandler;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide between opening
	 * the camera now and waiting for the surface callback.
	 */
	private boolean mHasSurface;

	ImageScanner mScannerCode = null;

	/**
	 * Stays null until calculateCrop runs with the camera open, and preview frames are ignored
	 * while it is null.
	 */
	private Rect mCropRect = null;
	/**
	 * Keeps the autofocus loop going; stopScan clears it so the loop ends.
	 */
	private boolean mPreviewing = false;

	/** 请求码 ***/
	public static final int RESULT_REQUEST_CODE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scancode_capture);
		// Cancel is the default result, so leaving by back or through the error dialog reports
		// cancel unless the success path replaces it.
		setResult(RESULT_CANCELED);
		// 打开数据库
		db = new ObmevexDbHelper(this).getReadableDatabase();
		mDiningTableDbService = new DiningTableDbService(db);

		findViewById();
		// Must follow findViewById, since it resizes mScanCropView.
		adjustScanCropViewSize();

		mHasSurface = false;
		mAutoFocusHandler = new Handler();
	    mScanResultHandler = new Handler();
		mBeepManager = new BeepManager(this);
		// 初始化二维码扫描器
		mScannerCode = new ImageScanner();
		// Symbol type 0 applies the setting to every symbology; a density of 3 scans every third
		// pixel column and row.
		mScannerCode.setConfig(0, Config.X_DENSITY, 3);
		mScannerCode.setConfig(0, Config.Y_DENSITY, 3);

		// 扫描线动画,从上往下移动到85%的位置
		mAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,// fromXType,fromXValue
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,// toXType, toXValue
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,// fromYType,
															// fromYValue
				TranslateAnimation.RELATIVE_TO_PARENT, 0.85f);// toYType,toYValue

		// With REVERSE mode the line runs down for 3 s, then back up for 3 s, and repeats.
		mAnimation.setDuration(3000);// 3秒铺满
		mAnimation.setRepeatCount(Animation.INFINITE);// 无限重复
		mAnimation.setRepeatMode(Animation.REVERSE);// 往返动画
		// 开始动画
		mImageScanLine.startAnimation(mAnimation);

	}

	@Override
	protected void onDestroy() {
		// 如果打开的数据库没有关闭，则关闭
		if (db != null)
			db.close();
		super.onDestroy();
	}

	/**
	 * 初始化UI组件
	 */
	private void findViewById() {
		mTextScanTip = (TextView) findViewById(R.id.textScanTip);
		mTextScanText = (TextView) findViewById(R.id.textScanText);
		mTextScanTip.setVisibility(View.GONE);
		mTextScanText.setVisibility(View.GONE);
		mScanContainer = (RelativeLayout) findViewById(R.id.capture_container);
		mScanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		mImageScanLine = (ImageView) findViewById(R.id.capture_scan_line);
	}

	/**
	 * Only ever shrinks the crop view. For example, a screen height of 1280 gives a limit of 768,
	 * so a 900 px high view becomes 768 x 768. MATCH_PARENT and WRAP_CONTENT heights are negative,
	 * so they never pass the test.
	 */
	private void adjustScanCropViewSize() {
		// 获取屏幕竖直方向的分辨率
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		ViewGroup.LayoutParams scanCropViewLp = mScanCropView.getLayoutParams();
		// 如果扫描框的高度超过屏幕高度的60%，则缩小为正方形
		if (height * 0.6 < scanCropViewLp.height) {
			scanCropViewLp.height = (int)( height * 0.6 );
			scanCropViewLp.width = scanCropViewLp.height;
			mScanCropView.setLayoutParams(scanCropViewLp);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次恢复时重新创建CameraManager
		mCameraManager = new CameraManager(getApplication());

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (mHasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.removeCallback(this);
			surfaceHolder.addCallback(this);
		}
		mBeepManager.updatePrefs();

		// 开始扫描线动画
		mImageScanLine.startAnimation(mAnimation);
	}

	@Override
	public void onPause() {
		// A rescan still pending would reopen the camera after the pause; onResume opens it again.
		mScanResultHandler.removeCallbacks(mRestartScanRunable);
		// Releases the camera whenever the activity pauses.
		stopScan();
		// If the surface is already gone, the callback is removed here and onResume adds it again.
		if (!mHasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();

	}

	// 解析二维码
	private DiningTableDb parseScanText(String scanText) {
		// Returns null for empty text, text longer than 30 characters, text without the "table:"
		// prefix, or an unknown code. For example, "table:A01" looks up the code "A01".
		DiningTableDb dtd = null;

		if (Util.IsEmpty(scanText))
			return dtd;

		// The limit counts the prefix too, so a code can have at most 24 characters.
		if (scanText.length() > 30) {
			// 长度大于30，就不是需要的内容
			return dtd;
		}

		// 格式: table:餐台编码
		if (scanText.startsWith("table:")) {
			String code = scanText.substring("table:".length(), scanText.length());

			dtd = mDiningTableDbService.getDiningTableByCode(code);
			if (dtd != null)
				return dtd;

		}
		return dtd;
	}

	/**
	 * The preview callback is cleared before stopPreview so no further frames arrive. closeDriver
	 * is called even when no camera is open.
	 */
	private void stopScan() {
		mPreviewing = false;
		Camera camera = mCameraManager.getCamera();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
		mCameraManager.closeDriver();
	}

	/**
	 * Posted 600 ms after a match; it finishes with RESULT_OK and the extras "TableID" and
	 * "TableName".
	 */
	private Runnable mScanSuccessRunable = new Runnable() {
		public void run() {
			// 返回上一个页面
			Intent intent = new Intent();
			intent.putExtra("TableID", mScanDinngTableDb.TableID);
			intent.putExtra("TableName", mScanDinngTableDb.Name);
			setResult(RESULT_OK, intent);
			finish();
		};
	};

	// 未扫描成功后,重复扫描
	private Runnable mRestartScanRunable = new Runnable() {

		@Override
		public void run() {
			// Reopens the camera through the same manager and reuses the crop rectangle already
			// computed, then resets the animation and hides the texts.
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			initCamera(surfaceHolder);
			mImageScanLine.startAnimation(mAnimation);
			mTextScanTip.setVisibility(View.GONE);
			mTextScanText.setVisibility(View.GONE);
		}
	};

	// 开启摄像头
	private void initCamera(SurfaceHolder surfaceHolder) {
		// The preview callback is set before startPreview so that no frame is missed. The first
		// autoFocus call starts the repeating focus loop. Any failure shows the error dialog.
		try {
			mCameraManager.openDriver(surfaceHolder);
			Camera camera = mCameraManager.getCamera();
			camera.setPreviewCallback(mPreviewCallback);
			camera.startPreview();

			camera.autoFocus(mAutoFocusCallback);
			mPreviewing = true;
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	/**
	 * Runs for each preview frame. The bytes are wrapped as an 8-bit grayscale Y800 image of the
	 * preview size and scanned only inside mCropRect.
	 */
	Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {

			if (mCropRect != null) {
				mScanDinngTableDb = null;

				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();

				Image barcode = new Image(size.width, size.height, "Y800");
				barcode.setData(data);
				// setCrop takes a width and height, not right and bottom coordinates.
				barcode.setCrop(mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());

				int result = mScannerCode.scanImage(barcode);
				// scanImage returns the number of symbols found, so any nonzero value means at
				// least one was decoded.
				if (result != 0) {
					// Stopping first keeps more frames from arriving while the result is on
					// screen.
					stopScan();
					DiningTableDb dtd = null;
					SymbolSet syms = mScannerCode.getResults();
					String scanFullText = "";
					// Text is collected up to and including the first symbol that resolves to a
					// table; the break drops any symbols after it.
					for (Symbol sym : syms) {
						String scanText = sym.getData();
						scanFullText += scanText + "\n";
						dtd = parseScanText(scanText);
						if (dtd != null) {// 找到一个有效的
							break;
						}
					}

					// The beep sounds on every decode, whether or not a table matched.
					mBeepManager.playBeepSoundAndVibrate();

					mImageScanLine.clearAnimation();

					if (dtd != null) {
						// 找到有效的
						mTextScanTip.setVisibility(View.VISIBLE);
						mTextScanText.setVisibility(View.GONE);
						mTextScanTip.setTextColor(getResources().getColorStateList(R.color.royalblue));
						mTextScanTip.setText("扫描成功\n" + "下单餐台:" + dtd.Name);
						mScanDinngTableDb = dtd;
						//延时返回上一个页面
						mScanResultHandler.postDelayed(mScanSuccessRunable, 600);
					} else {
						// 没有找到
						mTextScanTip.setVisibility(View.VISIBLE);
						mTextScanText.setVisibility(View.VISIBLE);
						mTextScanTip.setTextColor(getResources().getColorStateList(R.color.taobaored));
						mTextScanTip.setText("没有扫描到餐台信息\n" + "发现如下内容:");
						mTextScanText.setText(scanFullText);
						//延时重新扫描
						mScanResultHandler.postDelayed(mRestartScanRunable, 2000);
					}
				}
			}
		}
	};

	/**
	 * Whether or not focusing succeeded, the next attempt is scheduled 1.2 s later;
	 * mAutoFocusRunable ends the chain once previewing stops.
	 */
	Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			mAutoFocusHandler.postDelayed(mAutoFocusRunable, 1200);
		}
	};

	private Runnable mAutoFocusRunable = new Runnable() {
		public void run() {
			if (mPreviewing) {
				Camera camera = mCameraManager.getCamera();
				if (camera != null) {
					camera.autoFocus(mAutoFocusCallback);
				}
			}
		}
	};

	/**
	 * The same listener type handles both the button and the cancel action.
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton("确定", new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	/**
	 * Scales the crop view's on-screen rectangle into preview pixels. For example, cropLeft 180 in
	 * a container 720 wide with a camera width of 1280 gives x = 180*1280/720 = 320. Multiplying
	 * before dividing keeps integer precision.
	 */
	private void calculateCrop() {
		if (mCameraManager.isOpen()) {
			// 需要识别的图像所在的屏幕矩形
			int cameraWidth = mCameraManager.getCameraResolution().x;
			int cameraHeight = mCameraManager.getCameraResolution().y;

			/** 获取扫描框位置,从左上角算起 */
			int[] l = new int[2];
			mScanCropView.getLocationInWindow(l);
			int cropLeft = l[0];
			/** 减去状态栏高度 */
			int cropTop = l[1] - getStatusBarHeight();

			int cropWidth = mScanCropView.getWidth();
			int cropHeight = mScanCropView.getHeight();

			// 获取容器的宽度和高度
			int containerWidth = mScanContainer.getWidth();
			int containerHeight = mScanContainer.getHeight();

			// 计算扫描框在预览图像中的位置
			int x = cropLeft * cameraWidth / containerWidth;
			int y = cropTop * cameraHeight / containerHeight;
			int width = cropWidth * cameraWidth / containerWidth;
			int height = cropHeight * cameraHeight / containerHeight;
			mCropRect = new Rect(x, y, width + x, height + y);

		}
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return 状态栏高度,获取失败时为0
	 */
	private int getStatusBarHeight() {
		// Reads the internal status_bar_height resource id by reflection; any exception leaves the
		// result at 0.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Opens the camera only on the first creation. A null holder is logged but still passed to
	 * initCamera.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Runs after the surface has a size and the camera has been opened in surfaceCreated, so
		// calculateCrop finds the manager open.
		calculateCrop();
	}

	static {
		// Loads the native iconv library once, when the class is initialized.
		System.loadLibrary("iconv");
	}

	/**
	 * Finishes with the RESULT_CANCELED set in onCreate.
	 */
	public void onBackClick(View v) {
		finish();
	}
}
