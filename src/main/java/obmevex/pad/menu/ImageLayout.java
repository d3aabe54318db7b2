/*
 * Holds one image cell of a menu page: an outer region polygon, an inner image polygon, a caption
 * layout with Freedom placement, and an 80x80 button square. setLayoutBounds replaces the outer
 * region with a rectangle and then calls calculate. calculate lays out the caption around its own
 * centre point and places the button inside the image polygon.
 */
package obmevex.pad.menu;

import java.util.ArrayList;
import java.util.List;

import obmevex.pad.geo.Point2D;
import obmevex.pad.geo.Polygon2D;
import obmevex.pad.geo.Rect2D;

public class ImageLayout extends Layout
{
	/**
	 * -1 until a position is assigned.
	 */
	private int mPostion = -1;

	private String id = "";
	private String imageId = "";
	private String imageFile = "";
	private String imageThumbFile = "";

	private List<Point2D> mLayoutRegion = null;
	private List<Point2D> mImageLayoutRegion = null;
	private Rect2D mButtonBounds = null;

	private CaptionLayout mCaptionLayout = null;

	public ImageLayout()
	{
		super();
		this.mLayoutType = LayoutType.ImageCaption;

		mCaptionLayout = new CaptionLayout();
		mCaptionLayout.setCaptionLocationStyle(CaptionLayout.CaptionLocationStyle.Freedom);

		// Created here so the getters return objects, not null, before any setter runs.
		mLayoutRegion = new ArrayList<Point2D>();
		mImageLayoutRegion = new ArrayList<Point2D>();
		mButtonBounds = new Rect2D();

	}

	public int getPostion()
	{
		return mPostion;
	}

	public void setPostion(int postion)
	{
		this.mPostion = postion;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getImageId()
	{
		return imageId;
	}

	public void setImageId(String imageId)
	{
		this.imageId = imageId;
	}

	public CaptionLayout getCaptionLayout()
	{
		return mCaptionLayout;
	}

	public void setCaptionLayout(CaptionLayout captionLayout)
	{
		this.mCaptionLayout = captionLayout;
	}

	public List<Point2D> getLayoutRegion()
	{
		return mLayoutRegion;
	}

	public void setLayoutRegion(List<Point2D> layoutRegion)
	{
		this.mLayoutRegion = layoutRegion;
	}

	public List<Point2D> getImageLayoutRegion()
	{
		return mImageLayoutRegion;
	}

	public void setImageLayoutRegion(List<Point2D> imageLayoutRegion)
	{
		this.mImageLayoutRegion = imageLayoutRegion;
	}

	/**
	 * calculateButtonPoint updates this same instance in place, so a held reference sees new
	 * positions.
	 */
	public Rect2D getButtonBounds()
	{
		return mButtonBounds;
	}

	@Override
	public Rect2D getLayoutBounds()
	{
		Polygon2D poly = new Polygon2D(mLayoutRegion);
		return poly.RectangularHull();
	}

	@Override
	public void setLayoutBounds(Rect2D layoutBounds)
	{
		List<Point2D> layoutpoints = new ArrayList<Point2D>();
		// Corners in the order top-left, top-right, bottom-right, bottom-left, forming a polygon
		// that createPath can close.
		layoutpoints.add(layoutBounds.leftTop());
		layoutpoints.add(layoutBounds.rightTop());
		layoutpoints.add(layoutBounds.rightBottom());
		layoutpoints.add(layoutBounds.LeftBottom());
		mLayoutRegion = layoutpoints;

		calculate();
	}

	private void calculateButtonPoint()
	{

		List<Point2D> region = getImageLayoutRegion();
		Polygon2D imagePolygon = new Polygon2D(region);
		Point2D center = imagePolygon.getCentroid();
		// The button centre lies 30% of the way from the image polygon's right-bottom-most vertex
		// toward its centroid. E.g. a vertex at (100,100) and a centroid at (50,50) give (85,85),
		// so the bounds are (45,45,125,125).
		Point2D btnPoint = GraphicUtil
				.divisionPoint(imagePolygon.getMostRightBottom(), center, 0.3f);

		mButtonBounds.left = btnPoint.x - 40;
		mButtonBounds.top = btnPoint.y - 40;
		mButtonBounds.right = btnPoint.x + 40;
		mButtonBounds.bottom = btnPoint.y + 40;
	}

	// 计算标题各行位置
	public void calculate()
	{
		mCaptionLayout.calculate(mCaptionLayout.getCenterPoint(), true);

		// 计算按钮位置区域
		calculateButtonPoint();
	}

	public String getImageFile()
	{
		return imageFile;
	}

	public void setImageFile(String imageFile)
	{
		this.imageFile = imageFile;
	}

	public String getImageThumbFile()
	{
		return imageThumbFile;
	}

	public void setImageThumbFile(String imageThumbFile)
	{
		this.imageThumbFile = imageThumbFile;
	}

}
