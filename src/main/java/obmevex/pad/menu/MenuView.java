/*
 * Base for menu views: it holds the layout a view renders, the page view it belongs to, and a
 * view-type tag.
 */
package obmevex.pad.menu;

import android.graphics.Canvas;

public class MenuView {
	public static enum ViewType {
		vtPage, vtSplitPage, vtImageCaption, vtCaption, vtCaptionGroup
	}

	protected Layout mLayout = null;
	protected PageView mPageView = null;
	public ViewType viewType;

	public PageView getPageView() {
		return mPageView;
	}

	public void setPageView(PageView pageView) {
		this.mPageView = pageView;
	}

	/**
	 * Draws nothing here; a subclass that shows content must override it.
	 */
	public void draw(Canvas canvas) {

	}

}
