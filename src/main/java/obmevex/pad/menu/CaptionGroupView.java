/*
 * Draws a CaptionGroupLayout by keeping one CaptionView per caption layout, matched by index, and
 * optionally painting the group caption with a dashed rule under it before the children.
 * calculateLayout must run before draw, because draw reads mLayout and each child view's layout.
 */
package obmevex.pad.menu;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import obmevex.common.Util;

public class CaptionGroupView extends MenuView {

	private List<CaptionView> mCaptionViews = null;

	// Constructor
	public CaptionGroupView() {
		viewType = ViewType.vtCaptionGroup;
		mCaptionViews = new ArrayList<CaptionView>();
	}

	public CaptionGroupLayout getLayout() {
		return (CaptionGroupLayout) mLayout;
	}

	public void setLayout(CaptionGroupLayout layout) {
		mLayout = layout;
	}

	public List<CaptionView> getCaptionViews() {
		return mCaptionViews;
	}
	public void calculateLayout(CaptionGroupLayout layout) 
	{
		mLayout = layout;
		
		// Existing views are reused; the list only grows or shrinks to the layout count. Example:
		// 5 views and 3 layouts remove index 3 twice.
		if (mCaptionViews.size() < layout.getCaptionLayouts().size()) {
			int c = mCaptionViews.size();
			for (int i = c; i < layout.getCaptionLayouts().size(); ++i) {
				CaptionView captionView = new CaptionView();
				mCaptionViews.add(captionView);
			}
		} else if (mCaptionViews.size() > layout.getCaptionLayouts().size()) {
			while (mCaptionViews.size() > layout.getCaptionLayouts().size()) {
				mCaptionViews.remove(layout.getCaptionLayouts().size());
			}
		}

		for (int i = 0; i < layout.getCaptionLayouts().size(); ++i) {
			CaptionLayout captionLayout = layout.getCaptionLayouts().get(i);
			CaptionView captionView = mCaptionViews.get(i);
			// Each child gets the page view before it calculates its own layout.
			captionView.setPageView(mPageView);

			captionView.calculateLayout(captionLayout);
		}
	}
	
	private void drawGroupCaption(Canvas canvas)
	{
		TextPaint paint = new TextPaint();
		// This paint only measures the caption and draws the dashed line; GraphicUtil draws the
		// text.
		paint.setTextSize(getLayout().getGroupCaptionFont().sizePx());
		paint.setFakeBoldText(true); 
		  
		Rect captionBound = new Rect();
		paint.getTextBounds(getLayout().getGroupCaption(), 0, getLayout().getGroupCaption().length(), captionBound);
		
		// The text is centred horizontally 2 px below the top.
		float y = (float)(getLayout().getLayoutPoint().y + 2.0);
	    float x = (float)getLayout().getLayoutBounds().centerX();

		GraphicUtil.drawOutlineText(canvas, getLayout().getGroupCaption(), 
    			getLayout().getGroupCaptionFont().sizePx(),
    			true,
    			Paint.Align.CENTER,
    			x, y, 
    			true, getLayout().getGroupCaptionFont().Color(), 0xFFB6B6B6, 
    			0x3C3C3C, 0.0f, 3.0f);
		
		 //画虚线
		    PathEffect effects = new DashPathEffect(new float[] {2,2, 2, 2}, 1);

		    // The dash pattern gives 2 px on and 2 px off, starting 1 px into the pattern.
		    paint.setPathEffect(effects);
		    paint.setColor(getLayout().getGroupCaptionFont().Color());
		    float startX = (float)getLayout().getLayoutBounds().left;
		    // The rule sits round(1.5 * gap) below the measured caption height: gap 5 gives 8,
		    // since Math.round takes 7.5 up, so a 30 px caption puts it at top + 38, inside the
		    // four-gap allowance CaptionGroupLayout reserves below the caption.
		    float startY = (float)getLayout().getLayoutBounds().top + captionBound.height()+ Math.round(CaptionGroupLayout._VerticalGip * 1.5);
		    float endX = (float)getLayout().getLayoutBounds().right;
		    float endY = (float)getLayout().getLayoutBounds().top + captionBound.height()+ Math.round(CaptionGroupLayout._VerticalGip * 1.5);
		  //绘制虚线 
		  canvas.drawLine(startX, startY, endX, endY, paint); 
		
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		if(getLayout().isDisplayCaption())
		{
			drawGroupCaption(canvas);
		}
		
		for (CaptionView captionView : mCaptionViews) {
			// Children with an empty id are not drawn but still took their height in the group
			// layout, leaving a gap.
			if(!Util.IsEmpty(captionView.getLayout().getId()))
				captionView.draw(canvas);
		}

	}
}
