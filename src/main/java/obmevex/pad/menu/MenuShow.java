package obmevex.pad.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import obmevex.common.Util;
import obmevex.pad.db.entity.ProductCategoryDb;
import obmevex.pad.geo.Rect2D;

/**
 * Shows the menu pages of one category full screen, one PageView at a time, with the page
 * numbers of a PageIndexer along the bottom. A horizontal swipe turns the page; past the first or
 * last page the listener may switch to the neighbouring category.
 */
public class MenuShow extends View implements PageView.OnViewClickListener
{
	/**
	 * A swipe must move at least this far sideways, and more sideways than up or down.
	 */
	private static final float SWIPE_MIN_DIP = 50;

	public enum ScrollDirect
	{
		Forward,
		Backward
	}

	public interface OnMenuViewListener
	{
		public void onScrollPageView(ScrollDirect direct);

		public void onDishClick(String productID);

		public void onDishDoubleClick(String productID);

		/**
		 * Returns the category to move to when paging past the first or last page, or null.
		 */
		public ProductCategoryDb onCanScrollNextCategory(ScrollDirect direct);

		public void onRequstScrollNextCategory(String categoryID);
	}

	private MenuDataLoader mMenuDataLoader = null;
	private PageView mPageView = null;
	private PageIndexer mPageIndexer = null;
	private OnMenuViewListener mOnMenuViewListener = null;
	private boolean mIsTrialValidateLicense = true;

	private GestureDetector mGestureDetector = null;
	private float mDownX = 0;
	private float mDownY = 0;
	private PageIndexer.Indexer mPressIndexer = null;

	public MenuShow(Context context)
	{
		this(context, null);
	}

	public MenuShow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MenuShow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				if (mPageView != null)
				{
					mPageView.onDoubleTapEvent(e);
				}
				return true;
			}
		});
	}

	public void setMenuDataLoader(MenuDataLoader menuDataLoader)
	{
		mMenuDataLoader = menuDataLoader;
	}

	/**
	 * Makes page index the current one and builds it. Before the view has a size only the index
	 * is kept; onSizeChanged builds the page. A category with no pages gets an empty page.
	 */
	public void showPage(int index)
	{
		if (mMenuDataLoader == null)
		{
			return;
		}
		mMenuDataLoader.setCurrentPageIndex(index);
		if (getWidth() == 0 || getHeight() == 0)
		{
			return;
		}

		Rect2D bounds = new Rect2D(0, 0, getWidth(), getHeight());
		PageLayout layout = mMenuDataLoader.getPageLayoutObject(mMenuDataLoader.getCurrentPageIndex());
		if (layout == null)
		{
			layout = new PageLayout();
			layout.setBounds(bounds);
		}
		else
		{
			layout.changePageBounds(bounds);
		}

		// recycle waits for the old page's render thread to finish.
		if (mPageView != null)
		{
			mPageView.recycle();
		}
		mPageView = (layout instanceof SplitPageLayout) ? new SplitPageView() : new PageView();
		mPageView.setMenuShow(this);
		mPageView.setOnViewClickListener(this);
		mPageView.calculateLayout(layout);
		mPageView.startAyncDrawImageTask(false);
		invalidate();
	}

	/**
	 * The indexer fixes the selected page when built, so it is rebuilt after every page change.
	 */
	public void LoadPageIndexer()
	{
		if (mMenuDataLoader == null || getWidth() == 0 || getHeight() == 0)
		{
			return;
		}
		mPageIndexer = new PageIndexer(mMenuDataLoader.getTotalPageNums(), getWidth(), getHeight(),
				mMenuDataLoader.getCurrentPageIndex());
		mPressIndexer = null;
		invalidate();
	}

	public void updateDishNumDraw()
	{
		if (mPageView != null)
		{
			mPageView.drawDishNum();
			invalidate();
		}
	}

	public void recycle()
	{
		if (mPageView != null)
		{
			mPageView.recycle();
			mPageView = null;
		}
		mMenuDataLoader = null;
		mPageIndexer = null;
		mPressIndexer = null;
		mOnMenuViewListener = null;
	}

	public boolean isIsTrialValidateLicense()
	{
		return mIsTrialValidateLicense;
	}

	public void setIsTrialValidateLicense(boolean isTrialValidateLicense)
	{
		mIsTrialValidateLicense = isTrialValidateLicense;
	}

	public OnMenuViewListener getOnMenuViewListener()
	{
		return mOnMenuViewListener;
	}

	public void setOnMenuViewListener(OnMenuViewListener onMenuViewListener)
	{
		mOnMenuViewListener = onMenuViewListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuDataLoader != null && w > 0 && h > 0)
		{
			showPage(mMenuDataLoader.getCurrentPageIndex());
			LoadPageIndexer();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mPageView != null)
		{
			mPageView.drawDoublebuffer(canvas, false);
		}
		if (mPageIndexer != null)
		{
			mPageIndexer.DrawAndCreateIndexers(canvas);
		}
	}

	/**
	 * Down and up go to the page, except on a page number, which shows that page, and the up of
	 * a horizontal swipe, which turns the page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mPageView == null)
		{
			return super.onTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				mPressIndexer = hitIndexer(event.getX(), event.getY());
				if (mPressIndexer != null)
				{
					mPageIndexer.setPressIndex(mPressIndexer.getIndex());
					invalidate();
				}
				else
				{
					mPageView.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mPressIndexer != null)
				{
					int index = mPressIndexer.getIndex();
					if (hitIndexer(event.getX(), event.getY()) == mPressIndexer
							&& index != mMenuDataLoader.getCurrentPageIndex())
					{
						showPage(index);
					}
					LoadPageIndexer();
					break;
				}
				float dx = event.getX() - mDownX;
				float dy = event.getY() - mDownY;
				if (Math.abs(dx) >= Util.dip2px(getContext(), SWIPE_MIN_DIP) && Math.abs(dx) > Math.abs(dy))
				{
					// A finger moving left brings the next page.
					scrollPage(dx < 0 ? ScrollDirect.Forward : ScrollDirect.Backward);
				}
				else
				{
					mPageView.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mPressIndexer != null)
				{
					LoadPageIndexer();
				}
				break;
		}
		return true;
	}

	private PageIndexer.Indexer hitIndexer(float x, float y)
	{
		if (mPageIndexer != null)
		{
			for (PageIndexer.Indexer indexer : mPageIndexer.getIndexers())
			{
				if (indexer.getBound() != null && indexer.getBound().contains(x, y))
				{
					return indexer;
				}
			}
		}
		return null;
	}

	/**
	 * Turns one page in the given direction; at the first or last page it asks the listener for
	 * the neighbouring category instead, which reloads this view.
	 */
	private void scrollPage(ScrollDirect direct)
	{
		boolean isForward = direct == ScrollDirect.Forward;
		if (isForward ? !mMenuDataLoader.IsEndPage() : !mMenuDataLoader.IsFirstPage())
		{
			showPage(mMenuDataLoader.getCurrentPageIndex() + (isForward ? 1 : -1));
			LoadPageIndexer();
			if (mOnMenuViewListener != null)
			{
				mOnMenuViewListener.onScrollPageView(direct);
			}
		}
		else if (mOnMenuViewListener != null)
		{
			ProductCategoryDb category = mOnMenuViewListener.onCanScrollNextCategory(direct);
			if (category != null)
			{
				mOnMenuViewListener.onRequstScrollNextCategory(category.CategoryID);
			}
		}
	}

	private String getProductID(MenuView view)
	{
		if (view instanceof ImageView)
		{
			return ((ImageView) view).getLayout().getId();
		}
		return ((CaptionView) view).getLayout().getId();
	}

	@Override
	public void onViewButtonClick(MenuView view)
	{
		if (mOnMenuViewListener != null)
		{
			mOnMenuViewListener.onDishClick(getProductID(view));
		}
	}

	@Override
	public void onViewDoubleClick(MenuView view)
	{
		if (mOnMenuViewListener != null)
		{
			mOnMenuViewListener.onDishDoubleClick(getProductID(view));
		}
	}
}
