/*
 * Page layout variant tagged SplitPage that also carries line segments splitting the page. When
 * the page bounds change, those segments are scaled together with the rest of the page.
 */
package obmevex.pad.menu;

import java.util.ArrayList;
import java.util.List;

import obmevex.pad.geo.Rect2D;
import obmevex.pad.geo.Segment2D;

public class SplitPageLayout extends PageLayout {
	private List<Segment2D> mSplitSegments = null;

	public SplitPageLayout() {
		super();
		this.mLayoutType = LayoutType.SplitPage;
		mSplitSegments = new ArrayList<Segment2D>();
	}

	public List<Segment2D> getSplitSegments() {
		return mSplitSegments;
	}

	public void setSplitSegments(List<Segment2D> segment) {
		this.mSplitSegments = segment;
	}

	@Override
	public void changePageBounds(Rect2D bounds) {
		// The scales must be taken here from the old bounds, because the superclass call replaces
		// mBounds.
		double xScale = bounds.width() / this.mBounds.width();
		double yScale = bounds.height() / this.mBounds.height();

		for (int i = 0; i < mSplitSegments.size(); i++) {
			Segment2D s = mSplitSegments.get(i);
			s = s.scale(xScale, yScale);
			// Each scaled segment is stored back at its index in the list.
			mSplitSegments.set(i, s);
		}
		super.changePageBounds(bounds);
	}
}
