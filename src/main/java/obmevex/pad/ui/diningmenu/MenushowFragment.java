/*
 * Hosts a MenuShow view inside a fragment, backed by a writable database that is opened in
 * onCreateView and closed in onDestroy. loadShow points MenuShow at a new MenuDataLoader for one
 * category over that database, shows the first page, and fades out a mask layer. The listener and
 * redraw methods pass straight through to MenuShow, so they work only after onCreateView and
 * before onDestroy.
 */
package obmevex.pad.ui.diningmenu;

import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import obmevex.pad.R;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.menu.MenuDataLoader;
import obmevex.pad.menu.MenuShow;
import obmevex.pad.service.LicenseService;

public class MenushowFragment extends Fragment {
	private SQLiteDatabase db = null;
	private MenuShow mMenuShow = null;
	private LinearLayout mLlayMask = null;
	private MenuDataLoader mMenuDataLoader = null;
	private AlphaAnimation mAnimation = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		db = new ObmevexDbHelper(getActivity()).getWritableDatabase();
		View fragView = inflater.inflate(R.layout.fragment_menushow, container,
				false);
		mMenuShow = (MenuShow) fragView.findViewById(R.id.menuShow);
		mLlayMask = (LinearLayout) fragView.findViewById(R.id.llayMask);

		// 動畫
		mAnimation = new AlphaAnimation(0.7f, 0f);
		mAnimation.setDuration(1200);
		mAnimation.setAnimationListener(mAnimationListener);

		// The trial flag is set only when cached licence info exists; otherwise MenuShow keeps
		// whatever value it already has.
		LicenseService licenseService = new LicenseService();
		LicenseService.LicenseInfo licenseInfo = licenseService.getCacheLicenseInfo();
		if (licenseInfo != null) {
			mMenuShow.setIsTrialValidateLicense(licenseInfo.isValidate());
		}
		return fragView;
	}

	@Override
	public void onDestroy() {
		// The view is recycled before the database is closed; the other fields are then cleared so
		// the fragment keeps no references after it is destroyed.
		if (mMenuShow != null) {
			mMenuShow.recycle();
			mMenuShow = null;
		}

		if (db != null) {
			db.close();
			db = null;
		}
		mMenuShow = null;
		mLlayMask = null;
		mMenuDataLoader = null;
		mAnimation = null;
		super.onDestroy();
	}

	public MenuShow.OnMenuViewListener getOnMenuViewListener() {
		return mMenuShow.getOnMenuViewListener();
	}

	public void setOnMenuViewListener(MenuShow.OnMenuViewListener onMenuViewListener) {
		this.mMenuShow.setOnMenuViewListener(onMenuViewListener);
	}

	/**
	 * 更新已點數量繪製顯示
	 */
	public void MenuViewUpdateDishNumDraw() {
		mMenuShow.updateDishNumDraw();
	}

	public void loadShow(String categoryID) {
		// The mask is shown first so it covers the menu while the page is rebuilt, then fades
		// away.
		mLlayMask.setVisibility(View.VISIBLE);
		// Each call makes a new loader for the given category and replaces the previous one.
		mMenuDataLoader = new MenuDataLoader(db, categoryID);
		mMenuShow.setMenuDataLoader(mMenuDataLoader);
		mMenuShow.showPage(0);
		mMenuShow.LoadPageIndexer();
		mLlayMask.startAnimation(mAnimation);
	}

	public Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mLlayMask.setVisibility(View.GONE);
		}
	};
}
