/*
 * Shows the dining menu: a category list in a right-side navigation bar picks which category the
 * MenushowFragment displays. onCreate opens a writable database that backs
 * ProductCategoryDbService, and onDestroy closes it. The bar slides in and out with translate
 * animations, and while it is hidden a draggable button can reopen it. Tapping a dish opens one
 * DishLineEditDialog at 90% of the screen size, and closing it redraws the dish counts. The header
 * buttons lead to the start screen, the bill screen, or the service screen, which may require a
 * login that reports back through onActivityResult.
 */
package obmevex.pad.ui.diningmenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.ProductCategoryDbService;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.ProductCategoryDb;
import obmevex.pad.geo.Point2D;
import obmevex.pad.menu.MenuShow;
import obmevex.pad.ui.StartActivity;
import obmevex.pad.ui.UserLoginActivity;
import obmevex.pad.ui.diningbill.DiningBillActivity;
import obmevex.pad.ui.service.dininghome.DiningHomeActivity;

public class DiningMenuActivity extends Activity {
	private static final String TAG = "DiningMenuActivity";

	/**
	 * Evaluates to (int)(169.6f) = 169 dp.
	 */
	private static final int MENU_NVAGBAR_WIDHT_DP = (int)(160*1.06f); // menunavgbar's default width
	/**
	 * Holds the dp value until onCreate converts it to pixels, so any use before onCreate gets the
	 * unconverted number.
	 */
	private int MENU_NVAGBAR_WIDHT = MENU_NVAGBAR_WIDHT_DP; //data base on density
	
	private SQLiteDatabase db = null;
	private ProductCategoryDbService mProductCategoryDbService = null;
	private ListView mListProductCategory = null;
	private ListViewCategoryAdapter mAdapterCategory = null;
	private MenushowFragment mMenushowFragment = null;
	
	private ObmevexAppContext mAppContext = null;
	
	//layout ui definition
	private TextView mTextStoreName = null;
	
	private RelativeLayout mRlayRoot = null;
	private RelativeLayout mRlayMenuNavgbar = null;
	private RelativeLayout mRlayMenuContent = null;
	private Button mBtnNavigbarOpen = null;
	
	/**
	 * Only onHideNavgbarClick sets this to true. While it is true, opening or closing the bar
	 * leaves the content width alone, and a category tap closes the bar again.
	 */
	private boolean mIsContentFullScreen = false;
	
	/**
	 * Set when a dish dialog opens and cleared in mOnDishDialogDismissListener, so repeated taps
	 * cannot stack dialogs.
	 */
	private Boolean mIsDishDialogShow = false; //防止多开
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diningmenu);
		
		// The database must be open before the service on the next lines is built on it. onDestroy
		// closes it.
		db = new ObmevexDbHelper(this).getWritableDatabase();
		mAppContext = (ObmevexAppContext)ObmevexAppContext.getcurrentContext();
		
		// Converts the bar width to pixels for this screen's density. All animation offsets and
		// margins below use this pixel value.
		this.MENU_NVAGBAR_WIDHT = Util.dip2px(this, MENU_NVAGBAR_WIDHT_DP);
		
		mProductCategoryDbService = new ProductCategoryDbService(db);


		//init UI Fragment
		mMenushowFragment = (MenushowFragment)getFragmentManager().findFragmentById(R.id.frag_menushow);
		// The listener is attached before loadDefaultMenuShow runs, so the first page of dishes
		// already reports its clicks here.
		mMenushowFragment.setOnMenuViewListener(mOnMenuViewListener);
		//菜单分类绑定适配器
		mListProductCategory = (ListView) findViewById(R.id.listProductCategory);
		mRlayMenuNavgbar = (RelativeLayout)findViewById(R.id.rlay_menu_navgbar);
		mRlayMenuContent = (RelativeLayout)findViewById(R.id.rlay_content);
		mRlayRoot = (RelativeLayout)findViewById(R.id.rlay_root);
		mBtnNavigbarOpen = (Button)findViewById(R.id.btnNavigbarOpen);
		mBtnNavigbarOpen.setOnTouchListener(btnNavigOpenOnTouchListener);
		
		mTextStoreName = (TextView) findViewById(R.id.txtStoreName);
		mTextStoreName.setText(mAppContext.getAppSetting().StoreName);
		
		List<ProductCategoryDb> categorys = mProductCategoryDbService.getProductCategorys();
		mAdapterCategory = new ListViewCategoryAdapter(this, categorys);
		mListProductCategory.setAdapter(mAdapterCategory);
		mListProductCategory.setOnItemClickListener(onCategoryItemClickListener);
		
		// Runs last because it needs both the adapter and the fragment in place.
		loadDefaultMenuShow();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database and drops view references. Callbacks that arrive after this point
		// would find these fields null.
		if(db != null){
			db.close();
			db = null;
		}
		mProductCategoryDbService = null;
		mListProductCategory = null;
		mAdapterCategory = null;
		mMenushowFragment = null;
		mAppContext = null;
		mTextStoreName = null;
		mRlayRoot = null;
		mRlayMenuNavgbar = null;
		mRlayMenuContent = null;
		mBtnNavigbarOpen = null;
		super.onDestroy();
	}
	
	@Override
    protected void onRestart() {
		super.onRestart();
		System.gc();
		
		// Coming back from another screen, such as the bill, can change cart quantities, so the
		// category list and the dish counts are redrawn.
		mAdapterCategory.notifyDataSetChanged();
		mMenushowFragment.MenuViewUpdateDishNumDraw();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	//获取指定类别，默认是第一个，
 	private void loadDefaultMenuShow(){
		// With no categories nothing is loaded and the fragment stays empty.
		if(mAdapterCategory.getCount() > 0){
			mAdapterCategory.setSelectPosition(0);
			ProductCategoryDb category = mAdapterCategory.getSelectItem();
	    	mMenushowFragment.loadShow(category.CategoryID);
			
			mAdapterCategory.notifyDataSetChanged();
		}		
	}
	
	public void onViewHomeClick(View view){
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
		finish();
	}
	
	//打开账单模式
	public void onViewDiningBillClick(View view){
		Intent intent = new Intent(this, DiningBillActivity.class);
		startActivity(intent);
	}
	
	//打開服务模式
	public void onViewServiceClick(View view){
		// A login is required when the setting IsServiceCheck is on or no login ID is saved.
		// Request code 1 is the one onActivityResult handles.
		if(mAppContext.getAppSetting().IsServiceCheck || Util.IsEmpty(mAppContext.getSaveUserLoginID())){
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("IsNetAuth", true);
			startActivityForResult(intent, UserLoginActivity.RESULT_REQUEST_CODE);
		}
		else{
			// Reuses the saved login and skips the login screen.
			mAppContext.restoreUserLogin();
			Intent intent = new Intent(this, DiningHomeActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case UserLoginActivity.RESULT_REQUEST_CODE:
			// Any other result leaves the user on the menu.
			if(resultCode == Activity.RESULT_OK){
				Intent intent = new Intent(this, DiningHomeActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}
	
	//导航栏通过按钮切换显示与隐藏
	public void onVisibleNavgbarClick(View view){
		// In full-screen mode the bar slides over the content without shrinking it. Otherwise the
		// content is resized when the open animation ends.
		if(mIsContentFullScreen)
			openNavgbar(false);
		else
			openNavgbar(true);
	}
	
	/**
	 * The first hide outside full-screen mode stretches the content to full width and then
	 * switches into full-screen mode.
	 */
	public void onHideNavgbarClick(View view){
		if(mIsContentFullScreen)
			closeNavgbar(false);
		else
		{
			closeNavgbar(true);
			mIsContentFullScreen = true;
		}
	}
	
	protected boolean isClosedNavgbar(){
		// GONE is the only closed state. openNavgbar sets the bar to INVISIBLE, so once an open
		// has started this returns false.
		return mRlayMenuNavgbar.getVisibility() == View.GONE;
	}
	
	//关闭导航栏，导航栏处于打开状态时有效，异步操作
	private void closeNavgbar(boolean IsContentSize){
		// Runs only when the bar is not GONE. The bar stays VISIBLE while this animation plays.
		if(!isClosedNavgbar()){
			//获取隐藏需要移动位移的UI控件方法
	        TranslateAnimation animation = new TranslateAnimation(0f, MENU_NVAGBAR_WIDHT, 0f, 0f);
	        animation.setDuration(300);//动画过程时间
	        animation.setRepeatCount(0);
	        animation.setInterpolator(new AccelerateInterpolator());
	        // Keeps the bar drawn at its shifted position until onAnimationEnd replaces its layout
	        // and clears the animation.
	        animation.setFillAfter(true);//动画后保持状态 
	        animation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Parks the bar one width past the right edge and then hides it. These params
					// lack ALIGN_PARENT_RIGHT, which openNavgbar adds back.
					RelativeLayout.LayoutParams rlayParams = new RelativeLayout.LayoutParams(MENU_NVAGBAR_WIDHT, LayoutParams.MATCH_PARENT);
					rlayParams.rightMargin = -MENU_NVAGBAR_WIDHT;
					mRlayMenuNavgbar.setLayoutParams(rlayParams);
					mRlayMenuNavgbar.setVisibility(View.GONE);
					mRlayMenuNavgbar.clearAnimation();
					mBtnNavigbarOpen.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
	        });
	        
	        // The content widens at once, before the bar starts moving.
	        if(IsContentSize){
	        	RelativeLayout.LayoutParams rlayParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				rlayParams.rightMargin = 0;
				mRlayMenuContent.setLayoutParams(rlayParams);
	        }
	        mRlayMenuNavgbar.startAnimation(animation);
		}
	}
	private void openNavgbar(boolean isContentSize){
		if(isClosedNavgbar()){
			// Moves left by the bar width, taking it from its parked off-screen spot into view.
			TranslateAnimation animation = new TranslateAnimation(0f, -MENU_NVAGBAR_WIDHT, 0f, 0f);
	        animation.setDuration(200);//动画过程时间
	        animation.setRepeatCount(0);
	        animation.setInterpolator(new AccelerateInterpolator());
	        animation.setFillAfter(true);//动画后保持状态 
	        animation.setAnimationListener(new OpenNavgAnimationListener(isContentSize));
	        
	        // Parks the bar right-aligned with a right margin of minus its width, which is the
	        // start point the animation expects.
	        RelativeLayout.LayoutParams rlayParams = (RelativeLayout.LayoutParams) mRlayMenuNavgbar.getLayoutParams();
	        rlayParams.width = MENU_NVAGBAR_WIDHT;
			rlayParams.rightMargin = -MENU_NVAGBAR_WIDHT;
			rlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mRlayMenuNavgbar.setLayoutParams(rlayParams);
			
			// Not GONE, so isClosedNavgbar turns false right away. The listener makes the bar
			// VISIBLE when the animation ends.
			mRlayMenuNavgbar.setVisibility(View.INVISIBLE);
			
			// The open button stays hidden while the bar is showing. closeNavgbar shows it again.
			mBtnNavigbarOpen.setVisibility(View.GONE);
			
			mRlayMenuNavgbar.startAnimation(animation);
		}
	}
	
	/**
	 * Carries the content-resize choice from openNavgbar to the end of the animation.
	 */
	class OpenNavgAnimationListener implements Animation.AnimationListener{  
		private boolean IsContentSize = false;
		
		OpenNavgAnimationListener(boolean IsContentSize){
			this.IsContentSize = IsContentSize;
		}
		
        @Override  
        public void onAnimationEnd(Animation animation) {
        	// Puts the bar at its final on-screen spot. Clearing the animation afterwards drops
        	// the fillAfter offset, so the shift is not applied twice.
        	RelativeLayout.LayoutParams rlayParams = new RelativeLayout.LayoutParams(MENU_NVAGBAR_WIDHT, LayoutParams.MATCH_PARENT);
			rlayParams.rightMargin = 0;
			rlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mRlayMenuNavgbar.setLayoutParams(rlayParams);
			mRlayMenuNavgbar.clearAnimation();
			mRlayMenuNavgbar.setVisibility(View.VISIBLE);
			if(IsContentSize){
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Narrows the content by 150 raw pixels, a value that, unlike the bar width, is
				// not scaled for density.
				contentParams.rightMargin = 150;
				mRlayMenuContent.setLayoutParams(contentParams);
			}
        }  
  
        @Override  
        public void onAnimationRepeat(Animation animation) {  
        }  
  
        @Override  
        public void onAnimationStart(Animation animation) {  
        } 
	} 
	
	/**
	  * 移动按钮位置，手指移动的时候修改按钮的rightMargin/bottom
	  * 
	 */
	private View.OnTouchListener btnNavigOpenOnTouchListener = new View.OnTouchListener() {
		// Becomes true once a press turns into a drag, and stays true until the next ACTION_DOWN.
		private boolean moveStatus = false;
		private float downX = 0f, downY = 0f;
        @Override
        public boolean onTouch(View v, MotionEvent me) {
        	if(me.getAction() == MotionEvent.ACTION_DOWN){
        		moveStatus = false;
        		downX = me.getRawX();
        		downY = me.getRawY();
        	}
        	else if(me.getAction() == MotionEvent.ACTION_MOVE){
        		Point2D ptDown = new Point2D(downX, downY);
        		Point2D ptMove = new Point2D(me.getRawX(), me.getRawY());
        		// A drag starts only after the finger moves more than 5 pixels. For example, going
        		// from a down at (100,100) to (103,104) is exactly 5 away, so the button does not
        		// move and the tap still works as a click.
        		if(moveStatus || Point2D.distance(ptDown, ptMove) > 5){
        			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
        			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			        // Centres the button under the finger, measured from the root's right and
			        // bottom edges. For example, with a root 1280 wide, x at 1000 and a button 80
			        // wide, rightMargin = 1280 - 1040 = 240.
			        params.rightMargin = mRlayRoot.getWidth()-(int)(ptMove.x+v.getWidth()/2);  
			        params.bottomMargin = mRlayRoot.getHeight() - (int)(ptMove.y+v.getHeight()/2);
					v.setLayoutParams(params);
					moveStatus = true;
					return true;
        		}
        	}
        	else if(me.getAction() == MotionEvent.ACTION_UP){
        		// A finished drag consumes the up event so that no click fires, and the pressed
        		// highlight is cleared by hand.
        		if(moveStatus){
        			// 拖动结束后清除按下状态
        			v.setPressed(false);
        			return true;
        		}
        		return false;
        	}
        	// Returning false hands the event to the button's own touch handling, so a plain tap
        	// still behaves as a normal press.
        	return false;
        }
    };
	
	//点击了菜品类别列表项的事件处理
	private AdapterView.OnItemClickListener onCategoryItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Highlights the tapped row, loads its dishes, closes the bar if in full-screen mode,
			// and redraws the list to show the new selection.
			mAdapterCategory.setSelectPosition(position);
	    	ProductCategoryDb category = (ProductCategoryDb)mAdapterCategory.getItem(position);
	    	mMenushowFragment.loadShow(category.CategoryID);
	    	
	    	if(mIsContentFullScreen) closeNavgbar(false);
	    	mAdapterCategory.notifyDataSetChanged();
		}
	};
	
	//edit current product 菜品详细点击事件
	private DialogInterface.OnDismissListener mOnDishDialogDismissListener = new DialogInterface.OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface dialog) {
			// The dialog may have changed cart quantities, so the dish counts and the category
			// list are redrawn.
			mIsDishDialogShow = false;
			mMenushowFragment.MenuViewUpdateDishNumDraw();
			mAdapterCategory.notifyDataSetChanged();
		}
    };
    
	private MenuShow.OnMenuViewListener mOnMenuViewListener = new MenuShow.OnMenuViewListener(){
		@Override
		public void onScrollPageView(MenuShow.ScrollDirect direct) {
		}
		
		@Override
		public synchronized void onDishClick(String productID) {
			if(!mIsDishDialogShow){
				mIsDishDialogShow = true;
				DishLineEditDialog dishDialog = new DishLineEditDialog(DiningMenuActivity.this);
				Window dialogWindow = dishDialog.getWindow();
		        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		        dialogWindow.setGravity(Gravity.CENTER);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Sizes the dialog to 90% of the display. For example, a 1280x800 display gives a
				// 1152x720 dialog.
				lp.width = (int)(dm.widthPixels * 0.9f); // 宽度
				lp.height = (int)(dm.heightPixels * 0.9f); // 高度
				dialogWindow.setAttributes(lp);
				
				ObmevexAppContext appContext = (ObmevexAppContext)getApplicationContext();
				// The dialog edits the app-wide shopping cart bill for this product.
				DiningBillViewDb diningBill = appContext.getShopCartBill();
				dishDialog.addDiningLine(diningBill, productID);
				dishDialog.setOnDismissListener(mOnDishDialogDismissListener);
				dishDialog.show();
			}
		}
		@Override
		public void onDishDoubleClick(String productID) {
			// A double tap opens the same dialog. The flag prevents a second one from opening.
			onDishClick(productID);
		}
		
		@Override  //当前显示的类别切到下一个
		public ProductCategoryDb onCanScrollNextCategory(MenuShow.ScrollDirect direct) {
			// Returns the neighbouring category in the scroll direction, or null when no category
			// is selected or the service returns an empty ID.
			ProductCategoryDb category = mAdapterCategory.getSelectItem();
			if(category == null) return null;
			
			String categoryID = mProductCategoryDbService.getCanNextScrollCategoryID(category.CategoryID, direct==MenuShow.ScrollDirect.Forward);
			if(!Util.IsEmpty(categoryID))
				return mProductCategoryDbService.getProductCategory(categoryID);
			else
				return null;
		}

		@Override  //请求切换到下一个有效类别
		public void onRequstScrollNextCategory(String categoryID) {
			// A position outside the adapter's list is ignored. Otherwise the list selection and
			// the shown dishes move together.
			int postion = mAdapterCategory.getCategoryPosition(categoryID);
			if(postion<0 || postion >= mAdapterCategory.getListItems().size()) return;
			mAdapterCategory.setSelectPosition(postion);
			mAdapterCategory.notifyDataSetChanged();
	    	mMenushowFragment.loadShow(mAdapterCategory.getSelectItem().CategoryID);
		}
	};
	
}
