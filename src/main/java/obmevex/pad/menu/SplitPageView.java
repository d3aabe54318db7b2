/*
 * Page view for split layouts: it draws each image view that has a product id, then draws the
 * layout's split segments as 1 px grey lines on top.
 */
package obmevex.pad.menu;

import android.graphics.Canvas;
import android.graphics.Paint;

import obmevex.common.Util;
import obmevex.pad.geo.Segment2D;

public class SplitPageView extends PageView {

	@Override
	public SplitPageLayout getLayout() {
		// The cast requires this view's layout to be a SplitPageLayout.
		return (SplitPageLayout) mLayout;
	}

	protected void drawSplitLine(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(0xFF8C8C8C);
		p.setStrokeWidth(1);

		for (Segment2D s : getLayout().getSplitSegments()) {
			canvas.drawLine((float) s.x1, (float) s.y1, (float) s.x2,
					(float) s.y2, p);
		}
	}

	@Override
	public void drawContent(Canvas canvas, boolean displayThum) {
		// Slots whose layout id is empty are skipped, so unfilled positions draw nothing.
		for (int i = 0; i < mImageViews.size(); i++) {
			ImageView imageView = mImageViews.get(i);
			if (!Util.IsEmpty(imageView.getLayout().getId())){
				imageView.draw(canvas, displayThum);
			}
		}
		//画区域分界线
		drawSplitLine(canvas);
	}

}
