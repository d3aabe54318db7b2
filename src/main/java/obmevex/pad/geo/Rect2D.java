/*
 * Mutable axis-aligned rectangle in doubles, stored by its four edges, with in-place inset,
 * translate and scale, point tests, and conversions to Android Rect and RectF, Size and corner
 * points.
 */
package obmevex.pad.geo;

import android.graphics.Rect;
import android.graphics.RectF;

public class Rect2D
{
	public double left;
	public double top;
	public double right;
	public double bottom;

	public Rect2D()
	{
	}

	/**
	 * Edges, not origin and size: width is right - left.
	 */
	public Rect2D(double left, double top, double right, double bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public Rect2D(Rect2D rect)
	{
		this(rect.left, rect.top, rect.right, rect.bottom);
	}

	public double width() {
		return right - left;
	}

	public double height() {
		return bottom - top;
	}

	public double centerX() {
		return (left + right) / 2;
	}

	/**
	 * As RectF.inset: positive values shrink every side, negative values grow it; returns this.
	 */
	public Rect2D inset(double dx, double dy)
	{
		left += dx;
		top += dy;
		right -= dx;
		bottom -= dy;
		return this;
	}

	public void translate(double dx, double dy)
	{
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	public void scale(double sx, double sy)
	{
		// Scales about the origin, not the centre: (10, 10, 20, 20) scaled by 2 becomes (20, 20,
		// 40, 40).
		left *= sx;
		right *= sx;
		top *= sy;
		bottom *= sy;
	}

	public boolean contains(double x, double y)
	{
		// Half-open: the left and top edges are inside, the right and bottom edges outside, so two
		// rectangles sharing an edge never both contain a point on it.
		return x >= left && x < right && y >= top && y < bottom;
	}

	public boolean contains(Point2D point)
	{
		return contains(point.x, point.y);
	}

	public RectF toRectF()
	{
		return new RectF((float) left, (float) top, (float) right, (float) bottom);
	}

	public Rect toRect()
	{
		// Each edge is rounded on its own, so the int width can differ from the double one: left
		// 0.5 and right 1.4 both round to 1, giving width 0.
		return new Rect((int) Math.round(left), (int) Math.round(top), (int) Math.round(right), (int) Math.round(bottom));
	}

	public Size toSize()
	{
		return new Size(width(), height());
	}

	public Point2D leftTop()
	{
		return new Point2D(left, top);
	}

	public Point2D rightTop()
	{
		return new Point2D(right, top);
	}

	public Point2D rightBottom()
	{
		return new Point2D(right, bottom);
	}

	public Point2D LeftBottom()
	{
		return new Point2D(left, bottom);
	}
}
