/*
 * Supplies product-filled page layouts for one menu category. The constructor reads the category's
 * typeset mode and computes the page count in initPageInfo. In the "all" mode, one template layout
 * is shared by every page, and products are taken in order by offset. In the "free" mode, each
 * page has its own stored layout, and its slots already name the product ids they show.
 * getPageLayoutObject builds the layout for a page number, and getPageData then fills its image
 * and caption slots. The current page index is held within [0, total) by its setter.
 */
package obmevex.pad.menu;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.db.MenuLayoutDbService;
import obmevex.pad.db.ProductDbService;
import obmevex.pad.db.entity.MenuLayoutDb;
import obmevex.pad.db.entity.MenuProductDb;

public class MenuDataLoader {

	/**
	 * The database handle is shared by both services created in the constructor.
	 */
	private SQLiteDatabase db = null;
	private MenuLayoutDbService mMenuLayoutDbService = null;
	private ProductDbService mProductDbService = null;

	private int mTotalPageNums = 0;
	private int mCurrentPageIndex = 0;
	/**
	 * Counts the product slots on one template page in the "all" mode; it stays 0 in the "free"
	 * mode.
	 */
	private int mProductNumByPage = 0;

	private String mTypesetType = "";
	private String mCategoryID = "";

	/**
	 * Caches the template record so the database is read once, while a layout object is still
	 * built from it on each call.
	 */
	private MenuLayoutDb mPageLayoutDbAll = null;

	public MenuDataLoader(SQLiteDatabase db, String categoryID) {
		this.db = db;
		mProductDbService = new ProductDbService(this.db);
		mMenuLayoutDbService = new MenuLayoutDbService(this.db);
		mCategoryID = categoryID;

		// The typeset must be read before initPageInfo, because that method branches on it.
		mTypesetType = mMenuLayoutDbService.getMenuTypesetByID(mCategoryID);
		initPageInfo();
	}

	public boolean IsFirstPage() {
		return mCurrentPageIndex <= 0;
	}

	/**
	 * With zero pages, index 0 is compared against -1, so the loader reports both first and end
	 * page.
	 */
	public boolean IsEndPage() {
		return this.mCurrentPageIndex >= this.mTotalPageNums - 1;
	}

	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		// Out-of-range values are ignored without error; when there are no pages, no value is
		// accepted.
		if (currentPageIndex >= 0 && currentPageIndex < mTotalPageNums){
			this.mCurrentPageIndex = currentPageIndex;
		}
	}

	public int getTotalPageNums() {
		return mTotalPageNums;
	}

	/**
	 * Changing the total here does not change the slots-per-page value used for paging.
	 */
	public void setTotalPageNums(int totalPageNums) {
		this.mTotalPageNums = totalPageNums;
	}

	/**
	 * A typeset that matches neither mode leaves the total at 0, so getPageLayoutObject returns
	 * null for every page.
	 */
	private void initPageInfo() {
		mProductNumByPage = 0;
		if ("TYPESET_TYPE_ALL".equalsIgnoreCase(mTypesetType)) {
			PageLayout pageLayout = getPageLayoutAll();
			// Each image slot and each caption in every group holds one product, so all of them
			// are counted.
			mProductNumByPage = pageLayout.getImageLayouts().size();
			if (pageLayout.getCaptionGroupLayouts() != null){
				for (CaptionGroupLayout captionGroupLayout : pageLayout.getCaptionGroupLayouts()) {
					mProductNumByPage = mProductNumByPage
							+ captionGroupLayout.getCaptionLayouts().size();
				}
			}
			int productNum = mProductDbService.getCategoryProductNum(mCategoryID);
			if (0 == mProductNumByPage){
				mTotalPageNums = 0;
				
			}else{
				// Example: 4 image slots plus two groups of 3 captions gives 10 slots; with 23
				// products, ceil(2.3) gives 3 pages.
				mTotalPageNums = (int) Math.ceil((float) productNum
						/ (float) mProductNumByPage);
			}
		} else if ("TYPESET_TYPE_FREE".equalsIgnoreCase(mTypesetType)) {
			mTotalPageNums = mMenuLayoutDbService.getLayoutNum(mCategoryID);
		}
	}

	/**
	 * 把产品信息放到标题布局中
	 * 
	 * @param captionLayout
	 * @param product
	 */
	private void putCaptionLayout(CaptionLayout captionLayout,
			MenuProductDb product) {
		// When the product is missing or has an empty id, only the id is cleared and the other
		// caption fields keep their earlier values.
		if (product != null && !Util.IsEmpty(product.ProductID)) {
			captionLayout.setId(product.ProductID);
			captionLayout.setCaption(product.Name);
			captionLayout.setDescription(product.Description);
			captionLayout.setPrice(product.Price);
			captionLayout.setUnitName(product.UnitName);
		} else {
			captionLayout.setId("");
		}
	}

	/**
	 * 把产品信息放到图像层中
	 * 
	 * @param imageLayout
	 * @param product
	 */
	private void putImageLayout(ImageLayout imageLayout, MenuProductDb product) {
		// An empty id marks the slot as unused, and SplitPageView skips such slots when drawing.
		if (product != null && !Util.IsEmpty(product.ProductID)) {
			imageLayout.setId(product.ProductID);
			putCaptionLayout(imageLayout.getCaptionLayout(), product);
			imageLayout.setImageFile(product.ImageFile);
			imageLayout.setImageThumbFile(product.ImageThumbFile);
		} else {
			imageLayout.setId("");
		}
	}

	protected PageLayout getPageData(PageLayout pageLayout, int pageNo) {
		if ("TYPESET_TYPE_ALL".equalsIgnoreCase(mTypesetType)) {
			int productIndex = 0;
			// This fetches one page of products by offset and limit; for page 2 with 10 slots,
			// offset 20 and limit 10.
			List<MenuProductDb> products = mProductDbService
					.getPagingLayoutProduct(mCategoryID, pageNo
							* mProductNumByPage, mProductNumByPage);
			for (int i = 0; i < pageLayout.getImageLayouts().size(); i++) {
				putImageLayout(pageLayout.getImageLayouts().get(i), products.get(i));
			}
			
			// Caption slots continue in the product list after the image slots, in group order and
			// then caption order.
			productIndex += pageLayout.getImageLayouts().size();
			if (pageLayout.getCaptionGroupLayouts() != null){
				for (int i = 0; i < pageLayout.getCaptionGroupLayouts().size(); i++) {
					
					CaptionGroupLayout captionGroupLayout = pageLayout
							.getCaptionGroupLayouts().get(i);
					for (int j = 0; j < captionGroupLayout.getCaptionLayouts()
							.size(); j++) {						
						putCaptionLayout(captionGroupLayout
								.getCaptionLayouts().get(j), products.get(productIndex));
						productIndex = productIndex + 1;
					}
				}
			}
			products.clear();
			return pageLayout;
		} else if ("TYPESET_TYPE_FREE".equalsIgnoreCase(mTypesetType)) {
			// In the "free" mode, products are matched by the ids already stored in the page's
			// slots, not by position.
			List<String> bindingIds = mMenuLayoutDbService.getLayoutBindingIds(pageLayout);
			if (bindingIds != null && bindingIds.size() > 0) {
				List<MenuProductDb> products = mProductDbService.getLayoutProductByIds(bindingIds);
				HashMap<String, MenuProductDb> productKey = new HashMap<String, MenuProductDb>();
				// The map gives lookup by id; if an id appears twice, the later product wins.
				for (MenuProductDb menuProductDb : products) {
					productKey.put(menuProductDb.ProductID, menuProductDb);
				}
				for (int i = 0; i < pageLayout.getImageLayouts().size(); i++) {
					ImageLayout layout = pageLayout.getImageLayouts().get(i);
					// Slots with an empty id, or whose id was not returned, are left as they are.
					if (!Util.IsEmpty(layout.getId()) && productKey.containsKey(layout.getId())) {
						putImageLayout(layout, productKey.get(layout.getId()));
					}
				}

				if (pageLayout.getCaptionGroupLayouts() != null){
					for (int i = 0; i < pageLayout.getCaptionGroupLayouts().size(); i++) {
						CaptionGroupLayout cgLayout = pageLayout.getCaptionGroupLayouts().get(i);
						for (int j = 0; j < cgLayout.getCaptionLayouts().size(); j++) {
							CaptionLayout captionLayout = cgLayout.getCaptionLayouts().get(j);
							if (!Util.IsEmpty(captionLayout.getId()) && productKey.containsKey(captionLayout.getId())) {
								putCaptionLayout(captionLayout, productKey.get(captionLayout.getId()));
							}
						}
					}
				}
				products.clear();
				productKey.clear();
				return pageLayout;
			}
		}
		return pageLayout;
	}

	protected PageLayout getPageLayoutAll() {
		if (mPageLayoutDbAll == null) {
			// Page number -1 selects the category's single template record.
			mPageLayoutDbAll = mMenuLayoutDbService.getLayoutByPageNo(mCategoryID, -1);
		}
		
		return mMenuLayoutDbService.createMenuLayoutObject(mPageLayoutDbAll);
	}

	protected PageLayout getPageLayoutFree(int pageNo) {
		MenuLayoutDb layoutDb = mMenuLayoutDbService.getLayoutByPageNo(mCategoryID, pageNo);
		return mMenuLayoutDbService.createMenuLayoutObject(layoutDb);
	}
	
	/**
	 * Page numbers outside [0, total) give null; otherwise the layout is filled and stamped with
	 * its page number.
	 */
	public PageLayout getPageLayoutObject(int pageNo)
	{
		PageLayout pageLayout = null;
		if (pageNo >= 0 && pageNo < mTotalPageNums){
			if ("TYPESET_TYPE_ALL".equalsIgnoreCase(mTypesetType)) {
				pageLayout = getPageLayoutAll();
			} else if ("TYPESET_TYPE_FREE".equalsIgnoreCase(mTypesetType)) {
				pageLayout = getPageLayoutFree(pageNo);
			}
			
			getPageData(pageLayout, pageNo);
			pageLayout.setPageNo(pageNo);
		}
		return pageLayout;
	}
	
	

}
