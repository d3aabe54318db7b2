package obmevex.pad.ui.code;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理: opens the camera and attaches the preview surface. Starting the preview and the
 * callbacks is left to the caller.
 */
public class CameraManager {

	private final Context mContext;
	private Camera mCamera = null;
	private Point mCameraResolution = null;

	public CameraManager(Context context) {
		mContext = context;
	}

	/**
	 * Opens the camera if needed, attaches the surface and sets the preview size, which is then the
	 * camera resolution.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("No camera to open");
			}
		}
		mCamera.setPreviewDisplay(holder);

		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size size = findPreviewSize(parameters);
		parameters.setPreviewSize(size.width, size.height);
		mCamera.setParameters(parameters);
		mCameraResolution = new Point(size.width, size.height);
	}

	/**
	 * Takes the supported size nearest to the screen in landscape, since the preview fills the
	 * screen unrotated.
	 */
	private Camera.Size findPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return parameters.getPreviewSize();
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
		int screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
		Camera.Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			int diff = Math.abs(size.width - screenWidth)
					+ Math.abs(size.height - screenHeight);
			if (diff < bestDiff) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	public void closeDriver() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	public boolean isOpen() {
		return mCamera != null;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Point getCameraResolution() {
		return mCameraResolution;
	}
}
