package obmevex.pad.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import obmevex.pad.db.ImageDbService;
import obmevex.pad.geo.Rect2D;

/**
 * Shows the face images one full-size page at a time, cropped as GraphicUtil.drawImageCrop does,
 * so the start screen's blurred strip lines up with it. A horizontal swipe turns the page (wrapping
 * round) and reports it; a tap is passed on as a click. Only the current page's bitmap is held.
 */
public class FaceView extends View {

	public static enum ScrollDirect {
		Forward, Backward
	}

	public interface FaceScrollPageListener {
		public void onScrollPageView(int scrollPageIndex, String imageFile, ScrollDirect direct);
	}

	private List<String> mFaceImages = new ArrayList<String>();
	private int mPageIndex = 0;
	private Bitmap mImage = null;
	private FaceScrollPageListener mOnFaceScrollPageListener = null;
	private float mDownX = 0;
	private float mDownY = 0;

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The live list: callers clear and refill it through addFaceImage.
	 */
	public List<String> getFaceImages() {
		return mFaceImages;
	}

	/**
	 * The first image added to an empty list starts again at page 0, so a reload shows the image
	 * the caller builds its strip from.
	 */
	public void addFaceImage(String imageFile) {
		if (mFaceImages.isEmpty()) {
			mPageIndex = 0;
			freeImage();
		}
		mFaceImages.add(imageFile);
	}

	public void setOnFaceScrollPageListener(FaceScrollPageListener listener) {
		mOnFaceScrollPageListener = listener;
	}

	/**
	 * Turns to the next or previous image, wrapping round, and reports the new page. Does nothing
	 * with fewer than two images.
	 */
	public void scrollPage(ScrollDirect direct) {
		int count = mFaceImages.size();
		if (count < 2) {
			return;
		}
		mPageIndex = (direct == ScrollDirect.Forward ? mPageIndex + 1 : mPageIndex - 1 + count) % count;
		freeImage();
		invalidate();
		if (mOnFaceScrollPageListener != null) {
			mOnFaceScrollPageListener.onScrollPageView(mPageIndex, mFaceImages.get(mPageIndex), direct);
		}
	}

	private void freeImage() {
		if (mImage != null) {
			mImage.recycle();
			mImage = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFaceImages.isEmpty()) {
			return;
		}
		if (mImage == null) {
			mImage = ImageDbService.getImageBitmapFromFile(mFaceImages.get(mPageIndex));
		}
		GraphicUtil.drawImageCrop(canvas, mImage, new Rect2D(0, 0, getWidth(), getHeight()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			ViewConfiguration vc = ViewConfiguration.get(getContext());
			if (Math.abs(dx) > vc.getScaledPagingTouchSlop() && Math.abs(dx) > Math.abs(dy)) {
				// Swiping left brings in the next image.
				scrollPage(dx < 0 ? ScrollDirect.Forward : ScrollDirect.Backward);
			} else if (Math.hypot(dx, dy) < vc.getScaledTouchSlop()) {
				performClick();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		freeImage();
		super.onDetachedFromWindow();
	}
}
