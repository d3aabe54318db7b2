/*
 * Root layout of one menu page. It holds the page bounds, the image slots, the caption groups,
 * three page-wide fonts with default colors and sizes, the background, and the page number.
 * calculate passes the page fonts down to every caption before each child computes its geometry.
 * changePageBounds rescales stored positions and regions to new display bounds, and scaleFontSize
 * scales the fonts.
 */
package obmevex.pad.menu;

import java.util.ArrayList;
import java.util.List;

import obmevex.pad.geo.Point2D;
import obmevex.pad.geo.Polygon2D;
import obmevex.pad.geo.Rect2D;

public class PageLayout extends Layout {
	protected Rect2D mBounds = null;
	protected List<ImageLayout> mImageLayouts = null;
	protected List<CaptionGroupLayout> mCaptionGroupLayouts = null;
	
	protected CaptionFont mCaptionFont = null;
	protected CaptionFont mPriceFont = null;
	protected CaptionFont mDescriptionFont = null;
	protected int mPageNo = 0;
	protected String mBgImageId = "";
	protected String mBgImageFile = "";
	protected boolean mIsDisplayDesc = false;

	public PageLayout() {
		this.mLayoutType = LayoutType.Page;
		// Fonts are given as ARGB color plus size; the price font is orange and one point larger
		// than the caption font.
		this.setCaptionFont(new CaptionFont(0xFF2C2C2C, 12.0f));
		this.setPriceFont(new CaptionFont(0xFFD54B00, 13.0f));
		this.setDescriptionFont(new CaptionFont(0xFF2C2C2C, 10.0f));
		this.mImageLayouts = new ArrayList<ImageLayout>();
		this.mCaptionGroupLayouts = new ArrayList<CaptionGroupLayout>();
	}

	public Rect2D getBounds() {
		return mBounds;
	}

	public void setBounds(Rect2D bounds) {
		this.mBounds = bounds;
	}

	public CaptionFont getCaptionFont() {
		return mCaptionFont;
	}

	public void setCaptionFont(CaptionFont captionFont) {
		this.mCaptionFont = captionFont;
	}

	public CaptionFont getPriceFont() {
		return mPriceFont;
	}

	public void setPriceFont(CaptionFont priceFont) {
		this.mPriceFont = priceFont;
	}

	public CaptionFont getDescriptionFont() {
		return mDescriptionFont;
	}

	public void setDescriptionFont(CaptionFont descriptionFont) {
		this.mDescriptionFont = descriptionFont;
	}

	public List<ImageLayout> getImageLayouts() {
		return mImageLayouts;
	}

	public List<CaptionGroupLayout> getCaptionGroupLayouts() {
		return mCaptionGroupLayouts;
	}

	public String getBgImageId() {
		return mBgImageId;
	}

	public void setBgImageId(String bgImageId) {
		this.mBgImageId = bgImageId;
	}
	
	
	public boolean isDisplayDesc() {
		return mIsDisplayDesc;
	}

	public void setIsDisplayDesc(boolean isDisplayDesc) {
		this.mIsDisplayDesc = isDisplayDesc;
	}

	/**
	 * Scales the three page fonts and each group's own title font; nothing else is changed here.
	 */
	public void scaleFontSize(float scale) {
		mCaptionFont.scaleSize(scale);
		mPriceFont.scaleSize(scale);
		mDescriptionFont.scaleSize(scale);

		for (CaptionGroupLayout captionGroupLayout : mCaptionGroupLayouts) {
			captionGroupLayout.getGroupCaptionFont().scaleSize(scale);
		}
	}

	public void calculate() {
		for (CaptionGroupLayout captionGroupLayout : mCaptionGroupLayouts) {
			// Fonts are assigned before calculate so that each child measures its text with the
			// page fonts.
			captionGroupLayout.setPageLayoutFont(this);
			captionGroupLayout.calculate(captionGroupLayout.getLayoutPoint());
		}

		for (ImageLayout imageLayout : mImageLayouts) {
			imageLayout.getCaptionLayout().setPageLayoutFont(this);
			imageLayout.calculate();
		}
	}

	/**
	 * 菜单显示布局整体配置比例按照显示屏的大小同比例进行调整.
	 * 
	 * @param bounds
	 *            显示区域参数.
	 */
	public void changePageBounds(Rect2D bounds) {
		// mBounds must already be set, because the scales are ratios of the new size to the old
		// one.
		double xScale = bounds.width() / this.mBounds.width();
		// Example: old 1024x768 and new 1280x800 give scales of 1.25 and about 1.042, so a group
		// point at (100, 200) moves to (125, 208.3).
		double yScale = bounds.height() / this.mBounds.height();

		this.mBounds = bounds;

		for (CaptionGroupLayout captionGroupLayout : mCaptionGroupLayouts) {
			captionGroupLayout.setLayoutPoint(new Point2D(captionGroupLayout
					.getLayoutPoint().x * xScale, captionGroupLayout
					.getLayoutPoint().y * yScale));
			// Groups are recalculated from their scaled anchor point.
			captionGroupLayout
					.calculate(captionGroupLayout.getLayoutPoint());
		}

		for (ImageLayout imageLayout : mImageLayouts) {
			// Image slots are not recalculated; their caption center and both regions are scaled
			// in place.
			Point2D centerPoint = imageLayout.getCaptionLayout()
					.getCenterPoint();
			imageLayout.getCaptionLayout().setCenterPoint(
					centerPoint.scale(xScale, yScale));

			Polygon2D poly = new Polygon2D(imageLayout.getLayoutRegion());
			Polygon2D sPoly = poly.Scale(xScale, yScale);
			imageLayout.setLayoutRegion(sPoly.getPolygon());

			poly = new Polygon2D(imageLayout.getImageLayoutRegion());
			imageLayout.setImageLayoutRegion(poly.Scale(xScale, yScale)
					.getPolygon());

		}
	}

	public String getBgImageFile() {
		return mBgImageFile;
	}

	public void setBgImageFile(String bgImageFile) {
		this.mBgImageFile = bgImageFile;
	}

	public int getPageNo() {
		return mPageNo;
	}

	public void setPageNo(int pageNo) {
		this.mPageNo = pageNo;
	}

	

}
