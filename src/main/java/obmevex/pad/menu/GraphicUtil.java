/*
 * Static drawing helpers shared by the menu views. Cropped drawing asks caculateCorpBounds for a
 * destination rectangle that covers the target area while keeping the image's aspect ratio. It
 * then clips the canvas to that area, either a rectangle or a polygon path built by createPath, so
 * the overflow is hidden. Each drawing method saves the canvas and restores it in a finally block,
 * so the caller's clip survives an exception.
 */
package obmevex.pad.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import java.util.List;

import obmevex.pad.geo.Point2D;
import obmevex.pad.geo.Polygon2D;
import obmevex.pad.geo.Rect2D;

public class GraphicUtil
{
	// 按比例取两点间的分点
	public static Point2D divisionPoint(Point2D point1, Point2D point2, float division)
	{
		// Either branch yields point1 + (point2 - point1) * division, so 0 gives point1 and 1
		// gives point2; e.g. (0,0) to (10,20) at 0.3 gives (3,6).
		Point2D outPoint = new Point2D();
		if (point1.x > point1.x)
		{
			outPoint.x = point1.x - (point1.x - point2.x) * division;
		} else
		{
			outPoint.x = point1.x + (point2.x - point1.x) * division;
		}
		if (point1.y > point2.y)
		{
			outPoint.y = point1.y - (point1.y - point2.y) * division;
		} else
		{
			outPoint.y = point1.y + (point2.y - point1.y) * division;
		}

		return outPoint;
	}

	// 创建路径
	public static Path createPath(List<Point2D> points)
	{
		// The list must hold at least one point, or get(0) throws; close() joins the last point
		// back to the first.
		Path path = new Path();
		Point2D p = points.get(0);
		path.moveTo((float) p.x, (float) p.y);
		for (int i = 0; i < points.size(); i++)
		{
			p = points.get(i);
			path.lineTo((float) p.x, (float) p.y);
		}
		path.close();
		return path;
	}

	// 在rect区域绘图，源图会被裁切，无剩余的空间
	public static void drawImageCrop(Canvas canvas, Bitmap image, Rect2D bound)
	{
		if (image != null)
		{
			Rect2D srcRect = new Rect2D(0, 0, image.getWidth(), image.getHeight());
			Rect2D destRect = caculateCorpBounds(srcRect, bound);

			Path clip = new Path();
			clip.addRect(bound.toRectF(), Path.Direction.CCW);
			clip.close();
			canvas.save();
			try
			{
				canvas.clipPath(clip);
				canvas.drawBitmap(image, srcRect.toRect(), destRect.toRectF(), null);
			} finally
			{
				canvas.restore();
			}
		}

	}

	// 按polygon的外接矩形裁切绘图
	public static void drawImagePolygonCrop(Canvas canvas, Bitmap image, List<Point2D> polygon)
	{
		if (image != null)
		{
			// The image is fitted to the polygon's bounding rectangle, then clipped to the polygon
			// itself.
			Rect2D bound = new Polygon2D(polygon).RectangularHull();

			Rect2D srcRect = new Rect2D(0, 0, image.getWidth(), image.getHeight());
			Rect2D destRect = caculateCorpBounds(srcRect, bound);

			Path clip = createPath(polygon);
			
			canvas.save();

			try
			{
				canvas.clipPath(clip);
				canvas.drawBitmap(image, srcRect.toRect(), destRect.toRectF(), null);
			} finally
			{
				canvas.restore();
			}
		}
	}

	// 根据图像宽高比，目标区域宽高比，计算裁切后位置
	public static Rect2D caculateCorpBounds(Rect2D image, Rect2D rect)
	{
		// Cover fit: the image is scaled so it fills rect on both axes, then centred on the axis
		// that overflows. E.g. rect 100x100 at (0,0) and image 200x100: imageRate 0.5 is not above
		// rectRate 1, so scale = 100/100 = 1. That gives outRect (0,0,200,100), which is 100 too
		// wide and shifts left by 50 to (-50,0,150,100).
		double rectRate = (float) rect.height() / (float) rect.width();
		double imageRate = (float) image.height() / (float) image.width();
		
		double scale;
		if (imageRate > rectRate)
		{
			scale = rect.width() / image.width();
		} else
		{
			scale = rect.height() / image.height();
		}

		Rect2D outRect = new Rect2D(rect.left, rect.top, rect.left + image.width()
				* scale, rect.top + image.height() * scale);

		if (outRect.width() > rect.width())
		{
			outRect.translate(-(outRect.width() - rect.width()) / 2, 0);
		}
		if (outRect.height() > rect.height())
		{
			outRect.translate(0, -(outRect.height() - rect.height()) / 2);
		}

		return outRect;

	}

	/**
	 * Draws the text twice at the same spot: first in outLineColor with the outline stroke and a
	 * shadow offset by (2, 2), then plain fill in textcolor on top, so the stroke shows only
	 * around the glyphs. The returned bounds come from the fill paint and are relative to the text
	 * origin, not to (x, y).
	 */
	public static Rect drawOutlineText(Canvas canvas, String Text, float TextSize,
			boolean isBold, Paint.Align align, float x, float y, boolean isTopline,
			int textcolor, int outLineColor, int shadowColor,float outlineSize,float shadowSize)
	{
		Paint pText = new Paint();
		pText.setColor(outLineColor);
		pText.setAntiAlias(true);
		pText.setTextAlign(align);
		pText.setTextSize(TextSize);

		if (outlineSize > 0)
		{
			pText.setStyle(Paint.Style.FILL_AND_STROKE);
			pText.setStrokeWidth(outlineSize); // 描边宽度
		} else
		{
			pText.setStyle(Paint.Style.FILL); // 画笔模式为填充
		}

		if (isBold)
		{
			pText.setFakeBoldText(true);
		}
		pText.setShadowLayer(shadowSize, 2, 2, shadowColor);

		Paint top = new Paint();
		top.setAntiAlias(true);
		top.setColor(textcolor);
		top.setTextSize(TextSize);
		top.setTextAlign(align);
		if (isBold)
		{
			top.setFakeBoldText(true);
		}
		
		Rect r = new Rect();
		top.getTextBounds(Text,0,Text.length(), r);
		float deAscent = 0;

		// ascent() is negative, so subtracting it moves the baseline down and puts the glyph tops
		// near y.
		if(isTopline)   // y 为文字顶部时，下移到基线
		{deAscent = top.ascent()*0.88f;	}
		canvas.drawText(Text, x, y-deAscent, pText);
		canvas.drawText(Text, x, y-deAscent, top);
		
		return r;

	}

	//blur using renderscript
	public static Bitmap  blur(Bitmap sentBitmap, float radius,  Context context,boolean isCopyNew)
	{
		// With isCopyNew the blur goes into a new ARGB_8888 bitmap and the source is left as is;
		// otherwise input and output share one bitmap, which is blurred in place.
		// ScriptIntrinsicBlur accepts radii in (0, 25].
		Bitmap bitmap;
		
		if(isCopyNew)
		{
			bitmap= Bitmap.createBitmap(sentBitmap.getWidth(), sentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		else
		{
			bitmap = sentBitmap;
		}

		RenderScript rs = RenderScript.create(context);
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		Allocation tVIn = Allocation.createFromBitmap(rs, sentBitmap);
		Allocation tVOut = Allocation.createFromBitmap(rs, bitmap);
		script.setRadius(radius);
		script.setInput(tVIn);
		script.forEach(tVOut);

		tVOut.copyTo(bitmap);
		rs.destroy();

		return bitmap;

	}
}
