/*
 * Mutable pair of double width and height; the no-argument constructor gives 0 by 0.
 */
package obmevex.pad.geo;

public class Size
{
	private double mWidth;
	private double mHeight;

	public Size()
	{
	}

	public Size(double width, double height)
	{
		mWidth = width;
		mHeight = height;
	}

	public Size(Size size)
	{
		this(size.mWidth, size.mHeight);
	}

	public double width() {
		return mWidth;
	}

	public double height() {
		return mHeight;
	}

	public void setWidth(double width) {
		mWidth = width;
	}

	public void setHeight(double height) {
		mHeight = height;
	}
}
