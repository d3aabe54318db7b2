/*
 * Mutable 2D point with double coordinates, value equality on both fields, scaling that returns a
 * new point, and Euclidean distance.
 */
package obmevex.pad.geo;

public class Point2D
{
	public static final double Epsilon = 1e-9;

	public double x;
	public double y;

	public Point2D()
	{
	}

	public Point2D(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public Point2D(Point2D point)
	{
		this(point.x, point.y);
	}

	public Point2D scale(double kx, double ky)
	{
		return new Point2D(x * kx, y * ky);
	}

	public static double distance(Point2D p1, Point2D p2)
	{
		return Math.hypot(p2.x - p1.x, p2.y - p1.y);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Point2D))
			return false;
		Point2D pt = (Point2D) o;
		// Exact comparison of both coordinates; Epsilon is not applied here.
		return x == pt.x && y == pt.y;
	}

	@Override
	public int hashCode()
	{
		return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
	}
}
