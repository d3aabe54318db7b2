/*
 * Renders one menu page and handles touches on it. calculateLayout must run first: it sets the
 * bounds and keeps the image views and caption groups in step with a PageLayout. drawPage then
 * paints the page into off-screen bitmaps: a full render or a thumbnail, a dish-count overlay, and
 * a short-lived selection ("moment") overlay. drawDoublebuffer stacks these onto the screen
 * canvas. Touches are hit-tested against the views and change a single shared selection in
 * mHandleValue, and button clicks and double taps go to an OnViewClickListener. A background
 * thread can run drawPage and post messages that make MenuShow redraw.
 */
package obmevex.pad.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.DiningDishSum;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.ImageDbService;
import obmevex.pad.geo.Point2D;
import obmevex.pad.geo.Polygon2D;
import obmevex.pad.geo.Rect2D;

public class PageView extends MenuView  
{      
	protected static final String TAG = "PageView";
	
    /**
     * Set only by calculateLayout from the layout's bounds; it sizes every off-screen bitmap and
     * is the last region tested in hitTestPoint, so calculateLayout must run before drawing or
     * touch handling.
     */
    protected Rect2D mBounds = null;           
    /**
     * Kept index-aligned with the layout's image layouts by calculateLayout: view i always draws
     * layout i.
     */
    protected List<ImageView> mImageViews = null;  
    /**
     * Kept index-aligned with the layout's caption group layouts, in the same way as mImageViews.
     */
    protected List<CaptionGroupView> mCaptionGroupViews = null;   
          
    /**
     * These drawables are loaded from resources on first use by their getters, cached here, and
     * dropped in recycle.
     */
    protected BitmapDrawable mEmptyImage  = null ;   
    protected BitmapDrawable mEmptyBgImage = null ;
    protected BitmapDrawable mCaptionButtonImage  = null ; 
    protected BitmapDrawable mCaptionPressButtonImage  = null ;  
    protected BitmapDrawable mImageButtonImage  = null ; 
    protected BitmapDrawable mImagePressButtonImage  = null ; 
    
    /**
     * Full-size page render; drawDoublebuffer prefers it over the thumbnail.
     */
    private Bitmap mBitmapPageBuffer = null ; 
    /**
     * Transparent overlay holding only the dish counts, rebuilt by drawDishNum after every
     * drawPage.
     */
    private Bitmap mBitmapPageDishNumBuffer = null ; 
    /**
     * Thumbnail render, used only while no full render exists.
     */
    private Bitmap mBitmapPageThumbBuffer = null ; 
    /**
     * Selection highlight overlay, recreated by createMomentCanvas, released by clearMomentCanvas
     * and drawn last, so it sits above everything else.
     */
    private Bitmap mBitmapPageMomentBuffer = null ;
   
    
    protected OnViewClickListener mOnViewClickListener = null ;     
    
    public interface OnViewClickListener   
    {
         public void onViewButtonClick(MenuView view) ;
         
         public void onViewDoubleClick(MenuView view) ;
    }

    /**
     * Holds the one current selection, either a caption or an image, shared by the touch handlers
     * and hitTestPoint.
     */
    private HandleValue mHandleValue = null ;
    
    /**
     * Supplies the Context for resource loading and is the target of invalidate(); it must be set
     * before any lazy image getter runs.
     */
    private MenuShow mMenuShow = null ; 
    
    public PageView()
    {
    	mImageViews = new ArrayList<ImageView>() ;
    	mCaptionGroupViews = new ArrayList<CaptionGroupView>();  
    	
    	mHandleValue = new HandleValue() ;
    }   
    
    /**
     * Synchronized on the same monitor that AsyncDrawImageRunable holds while drawing, so the
     * bitmaps below are not recycled in the middle of a drawPage run. Afterwards the view lists,
     * mHandleValue and mMenuShow are null, so call it only once the page is no longer drawn or
     * touched.
     */
    public synchronized  void recycle()
    {
    	if(mLoadImageThread != null && !mLoadImageThread.isInterrupted())
    	{
    		mLoadImageThread.interrupt();
    	}
    	
    	if(mBitmapPageBuffer != null)
    	{    		
    		mBitmapPageBuffer.recycle();    		
    		mBitmapPageBuffer = null ; 
    	}
    	
    	if(mBitmapPageThumbBuffer != null)
    	{
    		mBitmapPageThumbBuffer.recycle() ; 
    		mBitmapPageThumbBuffer = null ; 
    	}
    	
    	if(mBitmapPageDishNumBuffer != null)
    	{
    		mBitmapPageDishNumBuffer.recycle() ; 
    		mBitmapPageDishNumBuffer = null ; 
    	}   
    	
    	if(mBitmapPageMomentBuffer!=null)
    	{
    		mBitmapPageMomentBuffer.recycle() ; 
    		mBitmapPageMomentBuffer = null ; 
    	} 
    	
    	if(mImageViews!=null)
    	{
    		mImageViews.clear(); 
    		mImageViews = null ; 
    	} 
    	
    	if(mCaptionGroupViews!=null)
    	{
    		mCaptionGroupViews.clear(); 
    		mCaptionGroupViews = null ; 
    	}
    	   	
        mEmptyImage  = null ;  
        mEmptyBgImage = null ;  
        mCaptionButtonImage  = null ;
        mCaptionPressButtonImage = null ; 
        mImageButtonImage = null ;  
        mImagePressButtonImage = null ; 
        mHandleValue= null ; 
        mMenuShow = null ; 
    	
    }
    
    /**
     * mLayout is assigned in calculateLayout, so this cast returns the same PageLayout that was
     * last passed there.
     */
    public PageLayout getLayout()
    {
    	return (PageLayout)mLayout;
    }
    
    
    /**
     * Loaded once from resources through mMenuShow's Context, then returned from the cache.
     */
    public BitmapDrawable getEmptyImage()
    {
    	if(mEmptyImage == null )
    	{
    		mEmptyImage = (BitmapDrawable)mMenuShow.getContext().getResources().getDrawable(R.drawable.menu_empty_image);    		  
    	}    	
		return mEmptyImage;
	} 
    
	/**
	 * Returns the normal or the pressed caption button drawable; each of the two is loaded once
	 * and cached in its own field.
	 */
	public BitmapDrawable getCaptionButtonImage(boolean isPress)
	{
		BitmapDrawable bitmap = null ; 
		if(!isPress)
		{
			if(mCaptionButtonImage == null)
			{
				mCaptionButtonImage = (BitmapDrawable)mMenuShow.getContext().getResources().getDrawable(R.drawable.caption_dining_button);
			}
			bitmap = mCaptionButtonImage;
		}
		else
		{
			if(mCaptionPressButtonImage==null)
			{
				mCaptionPressButtonImage = (BitmapDrawable)mMenuShow.getContext().getResources().getDrawable(R.drawable.caption_dining_press_button);
			}
			bitmap = mCaptionPressButtonImage;
		}
		return bitmap ;
	} 
	
	/**
	 * Same two-state caching as getCaptionButtonImage, for the round image button.
	 */
	public BitmapDrawable getImageButtonImage(boolean isPress)
	{
		BitmapDrawable bitmap = null ; 
		if(!isPress)
		{
			if(mImageButtonImage == null)
			{
				mImageButtonImage = (BitmapDrawable)mMenuShow.getContext().getResources().getDrawable(R.drawable.circle_dining_button);
			}
			bitmap = mImageButtonImage;
		}
		else
		{
			if(mImagePressButtonImage==null)
			{
				mImagePressButtonImage = (BitmapDrawable)mMenuShow.getContext().getResources().getDrawable(R.drawable.circle_dining_press_button);
			}
			bitmap = mImagePressButtonImage;
		}
		return bitmap ; 
	}

	/**
	 * Replaces the cached drawable; passing null makes the next getEmptyImage call reload it from
	 * resources.
	 */
	public void setEmptyImage(BitmapDrawable emptyImage)
	{
		this.mEmptyImage = emptyImage; 
	}
	
	public Rect2D getBounds() {
		return mBounds;
	}


	public MenuShow getMenuShow() {
		return mMenuShow;
	}

	public void setMenuShow(MenuShow menu) {
		mMenuShow = menu;
	}

	public List<ImageView> getImageViews() {
		return mImageViews;
	}

	public void setImageViews(List<ImageView> imageViews) {
		this.mImageViews = imageViews;
	}

	public List<CaptionGroupView> getCaptionGroupViews() {
		return mCaptionGroupViews;
	}

	public void setCaptionGroupViews(List<CaptionGroupView> captionGroupViews) {
		this.mCaptionGroupViews = captionGroupViews;
	} 
	
	public BitmapDrawable getEmptyBgImage() {
		if(mEmptyBgImage == null)
		{
			mEmptyBgImage = (BitmapDrawable)mMenuShow.getContext().getResources().getDrawable(R.drawable.menu_empty_bg);  
		}
		return mEmptyBgImage;
	}
	
	/**
	 * Overrides the lazily loaded background; null makes getEmptyBgImage reload it from resources.
	 */
	public void setEmptyBgImage(BitmapDrawable emptyBgImage) {
		this.mEmptyBgImage = emptyBgImage;
	}

	/**
	 * Resolves a point to one target in fixed priority. The order is the selected image's button,
	 * then any image region or its caption's outer bounds, then the selected caption's button,
	 * then any caption's bounds, then the page bounds. The first match returns. For example, a
	 * point inside both the selected image's button and another image's polygon yields
	 * ImageButton. Among overlapping images, the lower list index wins.
	 */
	protected HitTest hitTestPoint(Point2D downPoint)
    {
    	HitTest hitTest = new HitTest() ;
    	hitTest.hitTestType = HitTestType.None ;
    	hitTest.HitPoint = downPoint ;
    	if(hitTest.hitTestType == HitTestType.None)
    	{    	
    		// Checked in a separate earlier loop so a selected image's button beats any image
    		// region lying under it.
    		for(ImageView imageView:mImageViews)
        	{ 
        		if(mHandleValue.State == HandleState.SelectedImage&&mHandleValue.ImageView == imageView)
        		{
        			Rect2D rect = imageView.getLayout().getButtonBounds() ;
        			if(rect.contains(downPoint))
        			{
        				hitTest.hitTestType = HitTestType.ImageButton ;     		
        				hitTest.ImageView = imageView ;
        				return hitTest ;        			
        			}
        		} 
    		} 
    		
    		for(ImageView imageView:mImageViews)
    		{
    			// The polygon is rebuilt from the layout region on every test; the caption's outer
    			// rectangle also counts as a hit on the image.
    			Polygon2D polygon = new Polygon2D(imageView.getLayout().getLayoutRegion()) ;
    			
    			
    			Rect2D captionRect = imageView.getLayout().getCaptionLayout().getLayoutOutBounds();
    			        			
    			if(polygon.contains(downPoint)||captionRect.contains(downPoint))
    			{
    				hitTest.hitTestType = HitTestType.ImageView;    				
    				hitTest.ImageView = imageView ;
    				return hitTest;
    			} 
    		} 
        	
    	}
    	// Captions are reached only when no image matched, so an image overlapping a caption takes
    	// the touch.
    	if(hitTest.hitTestType == HitTestType.None)
    	{
    		    			
			for(CaptionGroupView group:mCaptionGroupViews)
			{
				for(CaptionView view:group.getCaptionViews())
				{
					if(mHandleValue.State == HandleState.SelectedCaption&&mHandleValue.CaptionView == view)
					{
						Rect2D rect = view.getLayout().getButtonBounds() ;
	        			if(rect.contains(downPoint))
	        			{
	        				hitTest.hitTestType = HitTestType.CaptionButton ;     		
	        				hitTest.CaptionView = view ;
	        				return hitTest ;        			
	        			}
					}
				}				
			}	
    			
    			for(CaptionGroupView group:mCaptionGroupViews)
    			{
    				for(CaptionView view:group.getCaptionViews())
    				{
    					if(view.getLayout().getLayoutBounds().contains(downPoint.x, downPoint.y))
    					{
    						hitTest.hitTestType = HitTestType.CaptionView ;
    						hitTest.CaptionView = view ;
    						return hitTest ; 
    					} 
    				} 			
    		}
    	} 
    	    	
    	// A point outside mBounds stays None, which makes onTouchEvent return false for that down
    	// or up.
    	if(hitTest.hitTestType == HitTestType.None)
    	{
    		if(mBounds.contains(downPoint))
    		{
    			hitTest.hitTestType = HitTestType.Page ;
    		} 
    	}
    	
    	return hitTest ; 
    } 
    
    /**
     * Down gives pressed feedback on a selected item's button. Up changes the selection or fires a
     * button click, and is hit-tested at the release point independently of the down, so it acts
     * only on whatever lies under the finger at release. Returns true when something was hit, and
     * for every action other than down and up.
     */
    public boolean onTouchEvent(MotionEvent event)
	{
    	boolean ret = false;     	   	
    	Point2D downPoint = new Point2D(event.getX(),event.getY());    	
    	switch(event.getAction())
    	{
    	  case MotionEvent.ACTION_DOWN: 
    		  HitTest hitTest = hitTestPoint(downPoint) ;
    		  if(hitTest.hitTestType != HitTestType.None)
    		  {
    			  ret = true ; 
    			  switch(hitTest.hitTestType)
    			  {
    			     case Page:
    			    	 // A tap on empty page area clears any selection and drops the highlight
    			    	 // overlay.
    			    	 if(mHandleValue.State != HandleState.None)
    			    	 {
    			    		 mHandleValue.State = HandleState.None ;
    			    		 clearMomentCanvas() ;
        					 mMenuShow.invalidate();        					
    			    	 }
    			    	 break ; 
    			     case CaptionButton: 
    			    	 // Pressed feedback is drawn only when the button belongs to the currently
    			    	 // selected caption; up later redraws with the flag false.
    			    	 if(mHandleValue.State == HandleState.SelectedCaption&&mHandleValue.CaptionView == hitTest.CaptionView)
    			    	 {
    			    		 mHandleValue.CaptionView.drawSelect(createMomentCanvas(),true) ;
    			    		 mMenuShow.invalidate();   
    			    	 }
    			    	 
    			    	 break ; 
    			     case ImageButton:
    			    	 if(mHandleValue.State==HandleState.SelectedImage&&mHandleValue.ImageView == hitTest.ImageView)
    			    	 {
    			    		 mHandleValue.ImageView.drawSelect(createMomentCanvas(),true);
    			    		 mMenuShow.invalidate();
    			    	 } 
    			    	 
    			    	 break ; 
    			  }     			  
    		  } 
    		  break ; 
    	  case MotionEvent.ACTION_UP:   
    		  HitTest upHitTest = hitTestPoint(downPoint);
    		  if(upHitTest.hitTestType!=HitTestType.None)
    		  {
    			  ret = true ;
    			  switch(upHitTest.hitTestType)
    			  {
    			    case CaptionView:    			    		
    			    	// Tapping the selected caption again toggles it off; tapping a different
    			    	// one moves the single selection there, replacing even a selected image.
    			    	if(mHandleValue.State==HandleState.SelectedCaption&&mHandleValue.CaptionView==upHitTest.CaptionView) 
    			    	{    			    		
    			    		clearMomoentState();
    			    		mHandleValue.CaptionView= null ;
    			    	} 
    			    	else
    			    	{
    			    		mHandleValue.State = HandleState.SelectedCaption ; 
    			    		mHandleValue.CaptionView = upHitTest.CaptionView ;     			    		
    			    		mHandleValue.CaptionView.drawSelect(createMomentCanvas(), false);                    			    		
    			    	}
    			    	mMenuShow.invalidate();
    			    	break ;  
    			    case ImageView:
    			    	// Images whose layout id is empty cannot be selected; drawContent also
    			    	// skips drawing them.
    			    	if(Util.IsEmpty(upHitTest.ImageView.getLayout().getId())) break ;     			    	
    			    	if(mHandleValue.State==HandleState.SelectedImage&&mHandleValue.ImageView==upHitTest.ImageView)
    			    	{
    			    		clearMomoentState();
    			    		mHandleValue.ImageView = null;
    			    	} else
    			    	{
    			    		mHandleValue.State = HandleState.SelectedImage ; 
    			    		mHandleValue.ImageView = upHitTest.ImageView ;     			    		
    			    		mHandleValue.ImageView.drawSelect(createMomentCanvas(), false);                    			    		
    			    	} 
    			    	mMenuShow.invalidate();
    			    	break ;  
    			    case CaptionButton:    			    	    			    							
    			    	// A button click is fired only when its owner is the selected caption; the
    			    	// highlight is redrawn unpressed before the listener runs.
    			    	if(mHandleValue.State==HandleState.SelectedCaption&&mHandleValue.CaptionView==upHitTest.CaptionView)
    			    	{
    			    		mHandleValue.CaptionView.drawSelect(createMomentCanvas(),false);
    			    		if(mOnViewClickListener!=null)
    			    		{
    			    			mOnViewClickListener.onViewButtonClick(mHandleValue.CaptionView);
    			    		}   
    			    		
    			    		mMenuShow.invalidate();  ;    			    		  
    			    	} 
    			    	break ; 
    			    case ImageButton:
    			    	// Same rule as the caption button: only the selected image's button fires,
    			    	// and the listener receives the ImageView.
    			    	if(mHandleValue.State==HandleState.SelectedImage&&mHandleValue.ImageView==upHitTest.ImageView)
    			    	{	
    			    		mHandleValue.ImageView.drawSelect(createMomentCanvas(), false);
    			    		if(mOnViewClickListener!=null)
    			    		{
    			    			mOnViewClickListener.onViewButtonClick(mHandleValue.ImageView);
    			    		} 
    			    		
    			    		mMenuShow.invalidate();
    			    	} 
    			    	break ; 
    			  } 
    		  } 
    		  break ; 
    	  // Moves, cancels and other actions are consumed without changing the selection.
    	  default:
    		  ret = true ;
    		  break ;
    	}
		return ret ; 
	} 
    
    /**
     * Resets the state to None and drops the overlay, but leaves the CaptionView and ImageView
     * references set; onTouchEvent nulls the relevant one itself.
     */
    public void clearMomoentState()
    {
    	mHandleValue.State = HandleState.None;
		clearMomentCanvas() ;
    }
    
    /**
     * Sends double taps on captions and images to the listener and returns false for them. Page
     * and button hits return true without any callback, and a miss returns false.
     */
    public boolean onDoubleTapEvent (MotionEvent e)
    {
    	boolean ret = false ;     	
    	Point2D downPoint = new Point2D(e.getX(),e.getY());
    	HitTest hitTest = hitTestPoint(downPoint);
    	if(hitTest.hitTestType!=HitTestType.None)
    	{
    		     		
    		switch(hitTest.hitTestType)
    		{
    		case CaptionView:    			
    			if(mOnViewClickListener!=null&&hitTest.CaptionView != null)
    			{
    				mOnViewClickListener.onViewDoubleClick(hitTest.CaptionView);
    			}    			
    			break ;    		
    		case ImageView:
    			if(mOnViewClickListener!=null&&hitTest.ImageView!=null)
    			{
    				mOnViewClickListener.onViewDoubleClick(hitTest.ImageView);
    			}    			  	    			
    			break  ;     		
    		default :
    			ret = true ; 
    			break ;
    		} 
    	}     	    	
    	return ret ;
    	
    } 
    
    /**
     * Sets the bounds and layout, runs layout.calculate, then resizes each view list to the
     * layout's count and hands layout i to view i. Views that already exist are reused by
     * position. For example, 3 views and 5 layouts append two new views wired to this page, while
     * 5 views and 2 layouts remove the tail.
     */
    public void calculateLayout(PageLayout layout)
    {
    	mBounds = layout.mBounds ;    	
    	mLayout = layout ;
    	layout.calculate() ;
   	
    	List<ImageLayout> imageLayouts = layout.getImageLayouts() ; 
    	List<CaptionGroupLayout> captionGroupLayouts = layout.getCaptionGroupLayouts()   ;
    	if(mImageViews.size()<imageLayouts.size())
    	{
    		for(int i = mImageViews.size();i<imageLayouts.size();i++)
    		{
    			ImageView imageView = new ImageView() ;
    			imageView.setPageView(this);
    			mImageViews.add(imageView) ;
    		}
    	}
    	else if(mImageViews.size()>imageLayouts.size())
    	{
    		while(mImageViews.size()>imageLayouts.size())
    		{    			
    			// Removing at index size-of-layouts repeatedly drops the last extra view each time
    			// until the counts match.
    			mImageViews.remove(imageLayouts.size()) ; 
    		} 
    	} 
    	for(int j = 0;j<imageLayouts.size();j++)
    	{
    		ImageLayout imageLayout = imageLayouts.get(j) ; 
    		ImageView imageView = mImageViews.get(j) ; 
    		imageView.calculateLayout(imageLayout);
    	} 
    	if(mCaptionGroupViews.size()<captionGroupLayouts.size())
    	{
    		for(int i = mCaptionGroupViews.size();i<captionGroupLayouts.size();i++)
    		{
    			CaptionGroupView captionGroupView = new CaptionGroupView() ;
    			captionGroupView.setPageView(this);
    			mCaptionGroupViews.add(captionGroupView) ; 
    		} 
    	}
    	else if(mCaptionGroupViews.size()>captionGroupLayouts.size())
    	{
    		while(mCaptionGroupViews.size()>captionGroupLayouts.size())
    		{
    			mCaptionGroupViews.remove(captionGroupLayouts.size()) ;     			
    		} 
    	}
    	for(int i = 0;i<captionGroupLayouts.size();i++)
    	{
    		CaptionGroupLayout captionGroupLayout  = captionGroupLayouts.get(i);
    		CaptionGroupView captionGroupView = mCaptionGroupViews.get(i) ;
    		captionGroupView.calculateLayout(captionGroupLayout) ; 
    	} 
    	
    } 
    
    /**
     * Releases the highlight overlay so drawDoublebuffer draws nothing above the page.
     */
    public void clearMomentCanvas()
    {    	
    	if(mBitmapPageMomentBuffer!=null)
    	{
    		mBitmapPageMomentBuffer.recycle() ; 
    		mBitmapPageMomentBuffer = null ; 
    	} 
    } 
    
    /**
     * Each call discards the previous overlay and returns a fresh transparent canvas the size of
     * mBounds, rounded; for example, a width of 1023.6 gives 1024 pixels. The filter adds
     * anti-aliasing and bitmap filtering to every draw made on it.
     */
    public Canvas createMomentCanvas()
    {     
    	if(mBitmapPageMomentBuffer!=null) 
    	{
    	    mBitmapPageMomentBuffer.recycle() ; 
    	} 
    	mBitmapPageMomentBuffer = Bitmap.createBitmap((int)Math.round(mBounds.width()),(int)Math.round(mBounds.height()),Bitmap.Config.ARGB_4444); 
    	Canvas canvas = new Canvas(mBitmapPageMomentBuffer) ; 
    	PaintFlagsDrawFilter   pfd   =   new   PaintFlagsDrawFilter(0,   Paint.ANTI_ALIAS_FLAG   |   Paint.FILTER_BITMAP_FLAG);   
        canvas.setDrawFilter(pfd);  
    	return canvas ;
    } 
    
    /**
     * When the trial license is not validated, the trial notice is drawn on about one render in
     * five: nextInt(5) yields 0 to 4 and only 3 matches. It is drawn centered horizontally, a
     * third of the way down.
     */
    public void drawLicenseTip(Canvas canvas)
    { 
    	if(mMenuShow!=null)
    	{
    		if(!mMenuShow.isIsTrialValidateLicense())
    		{
    			Random r = new Random();
    			int divisor = 5 ;
    			if( r.nextInt(divisor)==3)
    			{
    				String tip = "免费试用版，请购买正式版" ;
    				GraphicUtil.drawOutlineText(canvas,tip , 48, false, Paint.Align.CENTER, (float)(getLayout().getBounds().width()/2.0), (float)(getLayout().getBounds().height()/3.0), false, 0xFFFF7E00, 0xFFFF8D1D, 0xFF000000, 1.0f, 2.0f);
    			}    			
    		}
    	}
    }
    
    /**
     * Shows the page number 1-based: pageNo 0 produces the text 第1页, centered on the page.
     */
    public void drawPageNo(Canvas canvas,int pageNo)
    { 
    	String tip = "第"+(pageNo+1)+"页" ; 
		GraphicUtil.drawOutlineText(canvas,tip , 48, false, Paint.Align.CENTER, (float)(getLayout().getBounds().width()/2.0), (float)(getLayout().getBounds().height()/2.0), false, 0xFFFF7E00, 0xFFFF8D1D, 0xFF000000, 1.0f, 8.0f);
    }
    
    /**
     * Paints the background stretched to the layout bounds, then each image view with a non-empty
     * id, then all caption groups on top. isDrawThumb is passed to the image views.
     */
    public void drawContent(Canvas canvas,boolean isDrawThumb)
    {
    	boolean isRecycle = false ;
    	Bitmap bitmapBg = null ;
    	String bgFile = this.getLayout().getBgImageFile() ; 
    	if(!Util.IsEmpty(bgFile))
    	{
    		bitmapBg = ImageDbService.getImageBitmapFromFile(bgFile);
    		isRecycle = true ; 
    	} else
    	{
    		bitmapBg = this.getEmptyBgImage().getBitmap();
    		isRecycle = false ; 
    	} 
    	if(bitmapBg!=null) 
    	{
    		canvas.drawBitmap(bitmapBg, new Rect(0,0,bitmapBg.getWidth(),bitmapBg.getHeight()), this.getLayout().getBounds().toRectF(), (Paint)null);
    	}
    	// Only a bitmap decoded from the file here is recycled; the empty background belongs to
    	// the cached drawable, and recycling it would break later uses.
    	if(bitmapBg!=null&&isRecycle)
    	{
    		bitmapBg.recycle();
    	}
    	for(int i = 0;i<mImageViews.size();i++)  
    	{
    		ImageView imageView = mImageViews.get(i) ;  
    		if(!Util.IsEmpty(imageView.getLayout().getId()))  
    		{
    			imageView.draw(canvas,isDrawThumb);
    		} 
    	}
    	
    	for(int i = 0;i<mCaptionGroupViews.size();i++) 
    	{
    		CaptionGroupView captionGroupView = mCaptionGroupViews.get(i) ;
    		captionGroupView.draw(canvas) ;
    	} 
    	
    } 
    
    /**
     * Builds a new transparent overlay with the counts from the app-wide DiningDishSum, first for
     * each image's caption view and then for every caption in every group. The old overlay is
     * released and replaced only after the new one is fully drawn.
     */
    public void drawDishNum()
    { 
    	Bitmap bitmapBuffer = Bitmap.createBitmap((int)Math.round(mBounds.width()),(int)Math.round(mBounds.height()),Bitmap.Config.ARGB_4444); 
    	Canvas canvas = new Canvas(bitmapBuffer) ; 
    	PaintFlagsDrawFilter   pfd   =   new   PaintFlagsDrawFilter(0,   Paint.ANTI_ALIAS_FLAG   |   Paint.FILTER_BITMAP_FLAG);   
        canvas.setDrawFilter(pfd);  
    		
    	ObmevexAppContext context = (ObmevexAppContext)mMenuShow.getContext().getApplicationContext(); 
    	DiningDishSum dishSum = context.getDiningDishSum();
    	for(int i = 0;i<mImageViews.size();i++)  
    	{
    		ImageView imageView = mImageViews.get(i) ;    		
    		imageView.getCaptionView().drawDishNum(canvas,dishSum);
    	}
    	
    	for(int i = 0;i<mCaptionGroupViews.size();i++) 
    	{
    		CaptionGroupView captionGroup = mCaptionGroupViews.get(i) ;
    		for(int j = 0;j<captionGroup.getCaptionViews().size();j++) 
    		{
    			CaptionView captionView = captionGroup.getCaptionViews().get(j);
    			captionView.drawDishNum(canvas,dishSum);
    		}
    	}     	  
    	
    	if(mBitmapPageDishNumBuffer!=null){
    		mBitmapPageDishNumBuffer.recycle() ;
    		mBitmapPageDishNumBuffer = null ; 
    	}    	
    	mBitmapPageDishNumBuffer = bitmapBuffer ; 
    }

    /**
     * Renders into an ARGB_8888 bitmap, then releases both the full and the thumbnail buffers and
     * keeps only the one matching isDrawThumb. A later drawPage(false) therefore removes the
     * thumbnail, and the reverse also holds. The dish overlay is rebuilt every time.
     */
    public synchronized void drawPage(boolean isDrawThumb)
    { 
    	Bitmap bitmapBuffer = Bitmap.createBitmap((int)Math.round(mBounds.width()),(int)Math.round(mBounds.height()),Bitmap.Config.ARGB_8888); 
    	Canvas canvas = new Canvas(bitmapBuffer) ; 
    	PaintFlagsDrawFilter   pfd   =   new   PaintFlagsDrawFilter(0,   Paint.ANTI_ALIAS_FLAG   |   Paint.FILTER_BITMAP_FLAG);   
        canvas.setDrawFilter(pfd);  
        drawContent(canvas,isDrawThumb);
        drawLicenseTip(canvas); 
        if(mBitmapPageBuffer!=null) 
        { 
            mBitmapPageBuffer.recycle();
            mBitmapPageBuffer = null ;
        }  
        if(mBitmapPageThumbBuffer !=null)
        {
            mBitmapPageThumbBuffer.recycle();
            mBitmapPageThumbBuffer = null ; 
        }
        if(isDrawThumb)
        {
            mBitmapPageThumbBuffer = bitmapBuffer ; 
        }   
        else 
        { 
            mBitmapPageBuffer = bitmapBuffer ; 
        }    
        
        drawDishNum() ; 
    }
    
    /**
     * Stacks the layers: the page (full render, else thumbnail), the dish overlay, an optional
     * gray mask, and then the selection overlay. With no page render at all, the empty background
     * is drawn instead, with no dish overlay or mask. The mask alpha 0x6c is 108 of 255, about 42
     * percent.
     */
    public void drawDoublebuffer(Canvas canvas,boolean isDrawMask)
    { 
    	Bitmap bitmapBufferPage = mBitmapPageBuffer;
    	if(bitmapBufferPage == null)
    	{
    		bitmapBufferPage = mBitmapPageThumbBuffer ; 
    	} 
    	
    	if(bitmapBufferPage != null)
    	{    		
        	canvas.drawBitmap(bitmapBufferPage, 0, 0, (Paint)null);
        	if(mBitmapPageDishNumBuffer!=null)
        	{
        		canvas.drawBitmap(mBitmapPageDishNumBuffer, 0, 0, (Paint)null);
        	} 
        	
        	if(isDrawMask)
        	{
        		Paint mark = new Paint() ;
        		mark.setStyle(Paint.Style.FILL_AND_STROKE) ; 
        		mark.setColor(0x6c8c8c8c) ;
        		canvas.drawRect(getBounds().toRect(), mark) ;        		 
        	} 
    	} 
    	else
    	{
    		canvas.drawBitmap(this.getEmptyBgImage().getBitmap(), 0, 0, (Paint)null);
    	}
    	
    	if(mBitmapPageMomentBuffer!=null)
    	{
    		canvas.drawBitmap(mBitmapPageMomentBuffer, 0,0, (Paint)null);
    	}
    }

	public OnViewClickListener getOnViewClickListener() {
		return mOnViewClickListener;
	}

	public void setOnViewClickListener(OnViewClickListener buttonClickListener) {
		this.mOnViewClickListener = buttonClickListener;
	} 

	/**
	 * Kind of item currently selected; None means no highlight should be active.
	 */
	protected enum HandleState 
	{
		None ,  
		SelectedCaption ,
		SelectedImage 
	}
	/**
	 * Single selection holder; its references may stay set while State is None, so code checks
	 * State and reference together.
	 */
	protected class HandleValue 
	{
		HandleState State = HandleState.None ;           		  
		CaptionView CaptionView ;
		ImageView ImageView ;
	}   
	
	/**
	 * Result categories of hitTestPoint, listed here in no priority order; the priority is fixed
	 * by the order of the checks in hitTestPoint.
	 */
	protected enum HitTestType
	{
		None ,
		Page ,
		CaptionView ,
		ImageView ,
		CaptionButton ,
		ImageButton    		
	} 
    /**
     * Filled by hitTestPoint; only the field that matches hitTestType is set.
     */
    protected class HitTest
    {
    	HitTestType hitTestType = HitTestType.None ;    	
    	Point2D HitPoint = null ;    		 
    	CaptionView CaptionView ;
    	ImageView ImageView ; 
    	
    }
    
    /**
	 * 异步画图	  
	 * */
	private Thread mLoadImageThread = null ;
	
	/**
	 * A Handler built without a Looper is bound to the thread that constructs this PageView, so
	 * these redraws run there. The complete message also clears mLoadImageThread, which lets
	 * startAyncDrawImageTask launch again.
	 */
	Handler loadImageHandler = new Handler(){ 
		public void handleMessage(Message msg)
		{	
			switch(msg.what)
			{
			case AsyncDrawImageRunable.MSG_LOAD_ONE_IMAGE:
				if(mMenuShow!=null)
				{
					mMenuShow.invalidate();
				} 
				break ; 
			case AsyncDrawImageRunable.MSG_LOAD_COMPLETE:
				if(mMenuShow!=null)
				{
					mMenuShow.invalidate();
				}
				mLoadImageThread = null ; 
				break ;
			}			
		}
	};  
	
	/**
	 * Holds the PageView monitor for the whole draw, so recycle waits until it is done. Unless
	 * only the full image is wanted, it renders the thumbnail first and posts a redraw, so a
	 * preview appears before the slower full render replaces it.
	 */
	private class AsyncDrawImageRunable implements Runnable
	{
		private static final int MSG_LOAD_ONE_IMAGE = 1;
		private static final int MSG_LOAD_COMPLETE = 2;
		private boolean isOnlyFullImage = false ; 
		public AsyncDrawImageRunable(boolean isOnlyFullImage)
		{
			this.isOnlyFullImage = isOnlyFullImage ;
		}
		public void run()
		{
			Log.w(TAG,"AsyncDrawImageRunable run"+isOnlyFullImage);
			Log.w(TAG,"AsyncDrawImageRunable run getPageNo:"+getLayout().getPageNo());
			
			synchronized(PageView.this)
			{
				if(!isOnlyFullImage)
				{
					PageView.this.drawPage(true);
					
					Message msg = loadImageHandler.obtainMessage() ;
					msg.what = MSG_LOAD_ONE_IMAGE ;
					loadImageHandler.sendMessage(msg) ;
					
				}
				
				PageView.this.drawPage(false);
				
				Message msg = loadImageHandler.obtainMessage() ;
				msg.what = MSG_LOAD_COMPLETE ; 
				loadImageHandler.sendMessage(msg) ; 
			
			}			
		}
	} 
	/**
	 * Returns false and starts nothing while mLoadImageThread is set. That reference is cleared
	 * only when the complete message is handled, so a call made after drawing ends but before that
	 * message runs also returns false.
	 */
	public boolean startAyncDrawImageTask(boolean isOnlyFullImage)
	{		
		boolean ret = true ; 
		if(mLoadImageThread !=null)
		{	
			ret = false ; 
		}
		else
		{
			mLoadImageThread = new Thread(new AsyncDrawImageRunable(isOnlyFullImage));
			mLoadImageThread.start(); 
		}			
		
		return ret ; 
	} 
	
}
