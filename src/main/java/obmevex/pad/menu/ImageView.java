/*
 * Draws one image cell of a menu page from the ImageLayout it holds. draw clips to the cell, then
 * drawImage fills the image polygon with a cover-fitted crop of the full or thumbnail file. For
 * full images it also lays a blurred copy of the image under the caption, and drawCaption then
 * renders the caption. mPageView must be set first, since it supplies the empty image, button
 * images and context.
 */
package obmevex.pad.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.db.ImageDbService;
import obmevex.pad.geo.Point2D;
import obmevex.pad.geo.Polygon2D;
import obmevex.pad.geo.Rect2D;

public class ImageView extends MenuView
{
	private CaptionView mCaptionView = null;

	public ImageView()
	{
		super();
		viewType = MenuView.ViewType.vtImageCaption;
		mCaptionView = new CaptionView();
	}

	public ImageLayout getLayout()
	{
		// Throws ClassCastException if mLayout holds a Layout that is not an ImageLayout.
		return (ImageLayout) mLayout;
	}

	public void setLayout(ImageLayout layout)
	{
		this.mLayout = layout;
	}

	public CaptionView getCaptionView()
	{
		return mCaptionView;
	}

	public void setCaptionView(CaptionView captionView)
	{
		this.mCaptionView = captionView;
	}

	public void calculateLayout(ImageLayout layout)
	{
		mLayout = layout;

		// The caption view needs the page view before it calculates its layout.
		mCaptionView.setPageView(mPageView);
		mCaptionView.calculateLayout(layout.getCaptionLayout());
	}

	public void drawSelect(Canvas canvas, boolean isButtonPress)
	{
		// 裁切区域,选中状态，显示边缘框
		List<Point2D> region = getLayout().getLayoutRegion();
		Path clipport = GraphicUtil.createPath(region);
		canvas.save();
		try
		{
			canvas.clipPath(clipport);
			// 图像区域
			List<Point2D> points = getLayout().getImageLayoutRegion();
			// A faint translucent fill and then a 2-pixel opaque stroke mark the image polygon,
			// clipped to the outer region.
			Path path = GraphicUtil.createPath(points);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x10F7A70C);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(0xFFF7A70C);
			canvas.drawPath(path, paint);
		} finally
		{
			canvas.restore();
		}

		// 绘制按钮
		BitmapDrawable drawableButton = mPageView.getImageButtonImage(isButtonPress);
		// Drawn after restore, so the button is not clipped to the region; the pressed or normal
		// image is stretched into the button bounds.
		Bitmap buttonImage = drawableButton.getBitmap();
		Rect rectImage = new Rect(0, 0, buttonImage.getWidth(), buttonImage.getHeight());
		Rect rectButton = getLayout().getButtonBounds().toRect();
		canvas.drawBitmap(buttonImage, rectImage, rectButton, null);

	}

	// 绘制标题
	public void drawCaption(Canvas canvas)
	{

		mCaptionView.draw(canvas);
	}

	// 绘制图像
	public void drawImage(Canvas canvas, boolean isDrawThumb)
	{
		Bitmap image = null;
		boolean imageRecycle = false;
		String imageFile;

		if (isDrawThumb)
		{
			imageFile = getLayout().getImageThumbFile();
		} else
		{
			imageFile = getLayout().getImageFile();
		}
		if (!Util.IsEmpty(imageFile))
		{
			// Bitmaps loaded from file are recycled after drawing; the page view's shared empty
			// image is not.
			image = ImageDbService.getImageBitmapFromFile(imageFile);
			imageRecycle = true;
		} else
		{
			image = mPageView.getEmptyImage().getBitmap();
		}

		if (image != null)
		{
			GraphicUtil.drawImagePolygonCrop(canvas, image, getLayout()
					.getImageLayoutRegion());

			if (!isDrawThumb)
			{
				drawCaptionBlurBg(canvas, image);
			}

		}

		if (image != null && imageRecycle)
		{
			image.recycle();
		}
	}

	// 在图像上，标题下加模糊图像
	public void drawCaptionBlurBg(Canvas canvas, Bitmap image)
	{
		// Only captions placed with Freedom get the blurred background.
		if (getCaptionView().getLayout().getCaptionLocationStyle() == CaptionLayout.CaptionLocationStyle.Freedom)
		{

			Rect2D destImageRect = new Polygon2D(getLayout().getImageLayoutRegion())
					.RectangularHull();
			Rect2D srcImageRect = new Rect2D(0, 0, image.getWidth(), image.getHeight());
			// corpRect repeats the rectangle that drawImagePolygonCrop drew into, so the image
			// pixels under the caption can be located. scale is image pixels per canvas unit; e.g.
			// a 400-pixel-wide image drawn 200 wide gives 2.
			Rect2D corpRect = GraphicUtil.caculateCorpBounds(srcImageRect, destImageRect);

			float scale = (float) (srcImageRect.width() / corpRect.width());

			Rect2D captionDestBgBounds = getLayout().getCaptionLayout().getLayoutBounds()
					.inset(-5D, -5D);

			Rect2D dstCaptionRect = new Rect2D(0, 0, captionDestBgBounds.width(),
					captionDestBgBounds.height());

			Rect2D srcDrawBounds = new Rect2D(captionDestBgBounds);
			// Shifting the padded caption bounds into corpRect's origin and scaling them gives the
			// source pixel rectangle the caption sits over.
			srcDrawBounds.translate(-corpRect.left, -corpRect.top);
			srcDrawBounds.scale(scale, scale);

			// The mask has the size of the padded caption bounds with its origin at 0,0. Sizes are
			// truncated to int, and Bitmap.createBitmap rejects a width or height of 0.
			Bitmap bitmapMask = Bitmap.createBitmap((int) dstCaptionRect.width(),
					(int) dstCaptionRect.height(), Bitmap.Config.ARGB_8888);

			Canvas maskCanvas = new Canvas(bitmapMask);
			maskCanvas.drawBitmap(image, srcDrawBounds.toRect(), dstCaptionRect.toRectF(), null);

			bitmapMask = GraphicUtil.blur(bitmapMask, 3, getPageView().getMenuShow()
					.getContext(), false);

			int count = canvas.save();
			try
			{

				Path captionbg = new Path();
				// Rounded corners of radius 2, then a translucent grey wash over the blurred
				// patch.
				captionbg.addRoundRect(captionDestBgBounds.toRectF(), 2, 2, Path.Direction.CCW);
				canvas.clipPath(captionbg);

				canvas.drawBitmap(bitmapMask, dstCaptionRect.toRect(),
						captionDestBgBounds.toRectF(), null);

				Paint p = new Paint();
				p.setStyle(Paint.Style.FILL_AND_STROKE);

				p.setColor(0x239C9C9C);
				canvas.drawRect(captionDestBgBounds.toRect(), p);

			} finally
			{
				canvas.restoreToCount(count);
			}

			bitmapMask.recycle();

		}
	}

	public void draw(Canvas canvas, boolean isDrawThumb)
	{
		List<Point2D> region = getLayout().getLayoutRegion();
		Path clip = GraphicUtil.createPath(region);
		// The caption rectangle is added as a second contour, so the caption can still draw
		// outside the region polygon.
		Rect2D rect = mCaptionView.getLayout().getLayoutBounds();
		clip.addRect(rect.toRectF(), Path.Direction.CW);

		canvas.save();
		try
		{
			canvas.clipPath(clip);
			// 绘图图像
			drawImage(canvas, isDrawThumb);
			// 绘制标题
			drawCaption(canvas);
		} finally
		{
			canvas.restore();
		}
	}
}
