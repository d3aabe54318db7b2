/*
 * Represents a line segment by its endpoints and offers tolerance-based geometry built on
 * Point2D.Epsilon. intersection finds where the two infinite lines cross, then keeps that point
 * only if contains accepts it on both segments; contains pairs the perpendicular-distance test of
 * supportContains with the projection parameter from positionOnLine.
 */
package obmevex.pad.geo;

public class Segment2D
{
	public double x1 = 0;
	public double y1 = 0;
	public double x2 = 0;
	public double y2 = 0;

	public Segment2D(double lx1, double ly1, double lx2, double ly2) 
	{
		x1 = lx1;
		y1 = ly1;
		x2 = lx2;
		y2 = ly2;
	}
	
	public Segment2D(Point2D point1, Point2D point2)
	{
		x1 = point1.x;
		y1 = point1.y;
		x2 = point2.x;
		y2 = point2.y;
	}

	public double dx() {
		return x2 - x1;
	}

	public double dy() {
		return y2 - y1;
	}

	public Point2D intersectionLine(Segment2D line) 
	{
		//(x,y)=P1+(P2-P1)*s = P3+(P4-P3)*t
		double term1 = x2 - x1;
		double term2 = y2 - y1;
		double term3 = line.x2 - line.x1;
		double term4 = line.y2 - line.y1;
		// Cross product of the two directions; near zero means parallel or degenerate lines, which
		// give null. Example: this (0,0)-(2,2) against (0,2)-(2,0) gives -8 and ratio 0.5, so the
		// result is (1,1).
		double denominator = term1 * term4 - term2 * term3;

		Point2D intersectionPoint;
		if (Math.abs(denominator) < Point2D.Epsilon) 
		{
			intersectionPoint = null;
		} else 
		{
			double x3 = line.x1;
			double y3 = line.y1;
			double ratio = ((y1 - y3) * term3 - (x1 - x3) * term4) / denominator;

			intersectionPoint = new Point2D(x1 + ratio * term1, y1 + ratio * term2);
		}
		return intersectionPoint;
	}

	public Point2D intersection(Segment2D segment) 
	{
		Point2D point = intersectionLine(segment);
		if (point == null || !contains(point) || !segment.contains(point))
			point = null;
		return point;
	}

	public Point2D midPoint() 
	{
		double midx = (x1 + x2) * 0.5;
		double midy = (y1 + y2) * 0.5;
		return new Point2D(midx, midy);
	}

	public double length() 
	{
		return Math.hypot(dx(), dy());
	}

	public double positionOnLine(Point2D p)
	{
		return positionOnLine(p.x, p.y);
	}

	/**
	 * Returns the projection parameter: 0 at the first endpoint, 1 at the second. A zero-length
	 * segment makes denom zero, giving NaN or infinity rather than an exception.
	 */
	public double positionOnLine(double x, double y) 
	{
		double denom = dx() * dx() + dy() * dy();
		return ((y - y1) * dy() + (x - x1) * dx()) / denom;
	}

	protected boolean supportContains(double x, double y) 
	{
		double denom = Math.hypot(dx(), dy());
		// Perpendicular distance to the infinite line: the cross product divided by the segment
		// length.
		double val = Math.abs((x - x1) * dy() - (y - y1) * dx()) / denom;
		return val < Point2D.Epsilon;
	}

	public boolean contains(double x, double y) 
	{
		boolean inside = false;
		if (supportContains(x, y)) {
			double k = positionOnLine(x, y);
			// Accepts parameters from -Epsilon to 1 + Epsilon, so points just beyond an endpoint
			// still count.
			if (!(k < -Point2D.Epsilon) && !(k - 1 > Point2D.Epsilon)) {
				inside = true;
			}
		}
		return inside;
	}

	public boolean contains(Point2D point) {
		return contains(point.x, point.y);
	}
	
	public Segment2D scale(double kx, double ky)
	{
		return new Segment2D(x1 * kx, y1 * ky, x2 * kx, y2 * ky);
	}

	public static boolean isColinear(Segment2D l1, Segment2D l2) 
	{
		boolean flag = false;
		double dx1 = l1.dx(), dy1 = l1.dy(), dx2 = l2.dx(), dy2 = l2.dy();
		double eps = Point2D.Epsilon;
		// The tolerance applies to the unnormalised cross product, whose size grows with both
		// segment lengths; isParallel uses the same test with a strict comparison. When parallel,
		// l1's start must also lie within Epsilon of l2's line.
		if (Math.abs(dx1 * dy2 - dy1 * dx2) <= eps) 
		{

			double x = l2.x1 - l1.x1;
			double y = l2.y1 - l1.y1;
			double d2 = Math.hypot(dx2, dy2);
			double distanceToL1P1 = Math.abs(x * dy2 - y * dx2) / d2;
			if (distanceToL1P1 < eps) 
			{
				flag = true;
			}
		}
		return flag;
	}

	public static boolean isParallel(Segment2D l1, Segment2D l2) 
	{
		double dx1 = l1.dx(), dy1 = l1.dy(), dx2 = l2.dx(), dy2 = l2.dy();
		return Math.abs(dx1 * dy2 - dy1 * dx2) < Point2D.Epsilon;
	}
}
