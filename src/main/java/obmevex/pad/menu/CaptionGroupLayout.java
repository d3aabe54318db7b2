/*
 * Lays out a vertical stack of caption layouts as one group, optionally headed by a bold group
 * caption. calculateSize measures every child with its caption location style forced to None,
 * takes the widest child as the group width unless a fixed width is set, and sums child heights
 * with gaps; calculate runs calculateSize itself and then places the children top down at the
 * group width. mGroupCaptionSize is set only while the caption is displayed.
 */
package obmevex.pad.menu;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.geo.Point2D;
import obmevex.pad.geo.Rect2D;
import obmevex.pad.geo.Size;

public class CaptionGroupLayout extends Layout{
	/**
	 * Static and mutable, shared by every instance and by CaptionGroupView when it places the
	 * dashed line.
	 */
	public static int _VerticalGip = 5;
	
	private Point2D mLayoutPoint = null;
	private Size    mLayoutSize  = null;
	
	private List<CaptionLayout> mCaptionLayouts = null;
	
	private Size mGroupCaptionSize = null;
	private boolean mIsDisplayCaption = false;
	private CaptionFont mGroupCaptionFont = null;
	private String mGroupCaption = "";
	private boolean mIsGroupWidth = false;
	/**
	 * When mIsGroupWidth is false, calculateSize overwrites this with the rounded width it
	 * measured.
	 */
	private int mGroupWidth = 0;

	public CaptionGroupLayout()
	{
		mLayoutType = LayoutType.CaptionGroup;
		mLayoutPoint = null;
		mLayoutSize = null;
		mCaptionLayouts = null;
		mGroupCaptionSize = null;
		mIsDisplayCaption = false;
		mGroupCaptionFont = new CaptionFont(Color.rgb(44, 44, 44), 22);
		mGroupCaption = "";
		mIsGroupWidth = false;
		mGroupWidth = 0;
		
		setCaptionLayouts(new ArrayList<CaptionLayout>());
	}
	
	public Point2D getLayoutPoint() {
		return mLayoutPoint;
	}

	public void setLayoutPoint(Point2D layoutPoint) {
		mLayoutPoint = new Point2D(layoutPoint);
	}

	public Size getLayoutSize() {
		return mLayoutSize;
	}

	public void setLayoutSize(Size layoutSize) {
		mLayoutSize = new Size(layoutSize);
	}
	

	/**
	 * Point and size stay null until calculate or their setters run, so earlier calls throw
	 * NullPointerException.
	 */
	@Override
	public Rect2D getLayoutBounds() 
	{
		return new Rect2D(mLayoutPoint.x, mLayoutPoint.y, mLayoutPoint.x + mLayoutSize.width(),  mLayoutPoint.y + mLayoutSize.height());
	}
	
	@Override
	public void setLayoutBounds(Rect2D layoutBounds)
	{
		// Only the top-left corner of the given bounds is used; the size is recalculated.
		Point2D point = new Point2D();
		point.x = layoutBounds.left;
		point.y = layoutBounds.top;
		calculate(point);
	}

	public List<CaptionLayout> getCaptionLayouts() {
		return mCaptionLayouts;
	}

	public void setCaptionLayouts(List<CaptionLayout> captionLayouts) {
		mCaptionLayouts = captionLayouts;
	} 
	
	public void setPageLayoutFont(PageLayout pageLayout)
	{
		for(CaptionLayout captionLayout : mCaptionLayouts)
		{
			captionLayout.setPageLayoutFont(pageLayout);
		}
	}
	
	private Size getGroupCaptionSize()
	{
		Paint paint = new Paint();
		if(Util.IsEmpty(mGroupCaption))
			return new Size();
		
		paint.setTextSize(mGroupCaptionFont.sizePx());
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		Rect captionSize = new Rect();
		paint.getTextBounds(mGroupCaption, 0, mGroupCaption.length(), captionSize);
		return new Size(captionSize.width(), captionSize.height());
	}
	
	public Size calculateSize() 
	{
		Size size = new Size();
		
		if(mIsDisplayCaption)
		{
			mGroupCaptionSize = getGroupCaptionSize();
			// Room for the caption plus four gaps: a 30 px caption with the default gap of 5 adds
			// 50.
			size.setHeight(size.height() + mGroupCaptionSize.height() + _VerticalGip * 4);
		}
		
		for(CaptionLayout captionLayout : mCaptionLayouts)
		{
			captionLayout.setCaptionLocationStyle(CaptionLayout.CaptionLocationStyle.None);
			Size captionSize = captionLayout.calculateSize();
			captionLayout.setLayoutSize(captionSize);
			if(size.width() < captionSize.width())
				size.setWidth(captionSize.width());
			// Height comes from the child's outer bounds, not captionSize. Example without
			// caption: outer heights 40 and 60 give 40 + 5 + 60 + 5 = 110, a trailing gap
			// included.
			Size realSize = captionLayout.getLayoutOutBounds().toSize();
			size.setHeight(size.height() + realSize.height() + _VerticalGip);
		}
		
		// A fixed group width wins even when a child is wider.
		if(mIsGroupWidth)
			size.setWidth(mGroupWidth);
		else
			mGroupWidth = (int) Math.round(size.width());
		
		this.mLayoutSize = size;
		return mLayoutSize;
	}

	public void calculate(Point2D point) 
	{
		mLayoutSize = calculateSize();
		mLayoutPoint = point;
		
		Point2D layoutPoint = new Point2D(point);
		
		if(mIsDisplayCaption)
			layoutPoint.y += mGroupCaptionSize.height() + _VerticalGip * 4;
		
		for(CaptionLayout captionLayout : mCaptionLayouts)
		{
			captionLayout.setCaptionLocationStyle(CaptionLayout.CaptionLocationStyle.None);
			captionLayout.setLayoutPoint(layoutPoint);
			Size layoutSize = captionLayout.getLayoutSize();
			// Each child is stretched to the group width before its button bounds are computed.
			layoutSize.setWidth(mLayoutSize.width());
			captionLayout.setLayoutSize(layoutSize);
			captionLayout.calculateButtonBounds();
			Size realSize = captionLayout.getLayoutOutBounds().toSize();
			// Steps by outer height plus gap, the same amounts calculateSize summed.
			layoutPoint.y += realSize.height() + _VerticalGip;
		}
		
	}

	public boolean isDisplayCaption() {
		return mIsDisplayCaption;
	}

	public void setIsDisplayCaption(boolean mIsDisplayCaption) {
		this.mIsDisplayCaption = mIsDisplayCaption;
	}

	public CaptionFont getGroupCaptionFont() {
		return mGroupCaptionFont;
	}

	public void setGroupCaptionFont(CaptionFont mGroupCaptionFont) {
		this.mGroupCaptionFont = mGroupCaptionFont;
	}

	public String getGroupCaption() {
		return mGroupCaption;
	}

	public void setGroupCaption(String mGroupCaption) {
		this.mGroupCaption = mGroupCaption;
	}

	public boolean isGroupWidth() {
		return mIsGroupWidth;
	}

	public void setIsGroupWidth(boolean mIsGroupWidth) {
		this.mIsGroupWidth = mIsGroupWidth;
	}

	public int getGroupWidth() {
		return mGroupWidth;
	}

	public void setGroupWidth(int mGroupWidth) {
		this.mGroupWidth = mGroupWidth;
	}
	
	
}
