/*
 * An AdapterView that builds one child per adapter row, lays all of them side by side from the
 * left padding, and scrolls the content horizontally. setAdapter and the data observer both feed
 * bindChildren, which adds or replaces children and requests a layout; onMeasure and onLayout then
 * size and place them. Every scroll change goes through scrollToX, which keeps the offset in [0,
 * getMaxScrollX()]. Touches are intercepted and handed to a GestureDetector, whose listener drags,
 * flings or hit-tests a tap against the children.
 */
package obmevex.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表: every row of the adapter is laid out side by side in one line, scrolled by dragging or
 * flinging. A tap on a row goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter = null;
	/**
	 * Zero or less means no cap; onMeasure applies the cap only when it is greater than zero.
	 */
	private int mMaxWidth = -1;
	private Scroller mScroller;
	private GestureDetector mGestureDetector;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		// a drag that starts with a pause must still scroll
		mGestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detached first so the old adapter's changes no longer rebind this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Children are cleared before binding, so a view from the previous adapter is never
		// offered to the new one as convertView.
		removeAllViewsInLayout();
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		bindChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		scrollToPosition(position);
	}

	/**
	 * 设置最大宽度 (px)
	 */
	public void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
		requestLayout();
	}

	/**
	 * Scrolls so that the row at position starts the visible part, as far as the list can scroll.
	 */
	public void scrollToPosition(int position) {
		// Child count equals the adapter count after bindChildren, so this bounds the row
		// position.
		if (position < 0 || position >= getChildCount())
			return;
		mScroller.forceFinished(true);
		// Child edges include the left padding, so it is subtracted to line the row up with the
		// padding edge; scrollToX clamps, so a row near the end stops at the maximum offset.
		scrollToX(getChildAt(position).getLeft() - getPaddingLeft());
	}

	/**
	 * One child per row. A child is offered back to the adapter as convertView for the same row.
	 */
	private void bindChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// convertView is offered only with a single view type, since with several types the child
		// at i may be of another type.
		boolean oneType = mAdapter != null && mAdapter.getViewTypeCount() == 1;
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, oneType ? old : null, this);
			// A returned convertView stays where it is; any other view replaces the child at index
			// i.
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
				}
				// Layout requests are suppressed here; one requestLayout follows the loop.
				addViewInLayout(child, i, lp, true);
			}
		}
		// Drops children past the row count, e.g. 5 children and 3 rows removes 2 starting at
		// index 3.
		if (getChildCount() > count) {
			removeViewsInLayout(count, getChildCount() - count);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// E.g. a cap of 600 and AT_MOST 800 gives AT_MOST 600; EXACTLY stays exact, but at the
		// cap.
		if (mMaxWidth > 0
				&& (widthMode == MeasureSpec.UNSPECIFIED || MeasureSpec
						.getSize(widthMeasureSpec) > mMaxWidth)) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth,
					widthMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY
							: MeasureSpec.AT_MOST);
		}
		int paddingV = getPaddingTop() + getPaddingBottom();
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is measured exactly; MATCH_PARENT and WRAP_CONTENT are negative and
			// get an unbounded width, so the rows may add up to more than the view.
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(
					lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(
					0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec,
					getChildMeasureSpec(heightMeasureSpec, paddingV, lp.height));
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Width is the sum of the child widths plus horizontal padding, height the tallest child
		// plus vertical padding, each limited by its spec.
		setMeasuredDimension(
				resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(),
						widthMeasureSpec),
				resolveSize(maxHeight + paddingV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// the content may have shrunk below the current offset
		scrollToX(getScrollX());
	}

	private int getMaxScrollX() {
		if (getChildCount() == 0)
			return 0;
		// E.g. last child right 1000, right padding 10, width 600 gives 410; content that fits
		// gives 0.
		int right = getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
		return Math.max(0, right - getWidth());
	}

	private void scrollToX(int x) {
		scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the fling's current x and posts another redraw until the scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidate();
		}
	}

	/**
	 * The list takes every touch itself, so rows need not be clickable.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Stops a running fling; returning true on down makes the view receive the rest of the
			// gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceX is the previous x minus the current x, so a finger moving left raises the
			// offset.
			scrollToX(getScrollX() + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Velocity is negated because the offset moves against the finger; the bounds stop the
			// fling at both ends, and invalidate starts computeScroll.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0,
					getMaxScrollX(), 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Child edges are in content coordinates, so the scroll offset is added to x; y needs
			// nothing since the list never scrolls vertically.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()
						&& y >= child.getTop() && y < child.getBottom()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
