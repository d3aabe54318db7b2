/*
 * Stores menu page layouts in the SQLite tables MenuLayout and ProductCategory and turns a stored
 * row into a PageLayout object tree. Each write method (adds, updateMenuTypeSet, clear) runs in
 * one transaction that commits only if every statement succeeds. Reading goes through
 * getLayoutByPageNo, which fetches a row with its background image file joined from Image, then
 * createMenuLayoutObject, which parses the layout and font JSON through loadLayoutFromJson, sets
 * bounds and background, and scales fonts to the current screen height. All methods share the one
 * SQLiteDatabase passed to the constructor, which this class never opens or closes.
 */
package obmevex.pad.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.ObmevexContext;
import obmevex.common.Util;
import obmevex.pad.db.entity.MenuLayoutDb;
import obmevex.pad.geo.Point2D;
import obmevex.pad.geo.Rect2D;
import obmevex.pad.geo.Segment2D;
import obmevex.pad.menu.CaptionFont;
import obmevex.pad.menu.CaptionGroupLayout;
import obmevex.pad.menu.CaptionLayout;
import obmevex.pad.menu.ImageLayout;
import obmevex.pad.menu.Layout;
import obmevex.pad.menu.PageLayout;
import obmevex.pad.menu.SplitPageLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuLayoutDbService {
	/**
	 * Handle supplied by the caller and used by every query and statement here.
	 */
	private SQLiteDatabase db = null;

	public MenuLayoutDbService(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * Rows are inserted in list order. If any execSQL throws, setTransactionSuccessful is skipped
	 * and endTransaction rolls back every row of this call. An empty list commits an empty
	 * transaction.
	 */
	public void adds(List<MenuLayoutDb> menuLayouts) {
		db.beginTransaction();
		try {

			for (MenuLayoutDb menuLayout : menuLayouts) {
				db.execSQL(
						"INSERT INTO MenuLayout(LayoutID,CategoryID,ScreenInch,ScreenWidthPix,ScreenHeigthPix,PageWidthDip, PageHeigthDip, LayoutType,FontStyleJSON, LayoutStyleJSON, PageNo,LayoutBGImageID)  VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )",
						new Object[] { menuLayout.LayoutID,
								menuLayout.CategoryID, menuLayout.ScreenInch,
								menuLayout.ScreenWidthPix,
								menuLayout.ScreenHeigthPix,
								menuLayout.PageWidthDip,
								menuLayout.PageHeigthDip, menuLayout.LayoutType,
								menuLayout.FontStyleJSON,
								menuLayout.LayoutStyleJSON, menuLayout.PageNo,
								menuLayout.LayoutBGImageID });
			}
			// Kept as the last step of the try, so a failure in any earlier insert leaves the
			// transaction unmarked and rolled back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes to ProductCategory, not MenuLayout. If several layouts share a CategoryID, the last
	 * one in the list wins.
	 */
	public void updateMenuTypeSet(List<MenuLayoutDb> layouts) {
		db.beginTransaction();
		try {

			for (MenuLayoutDb layout : layouts) {
				db.execSQL(
						"Update ProductCategory  Set MenuTypeSet = ? Where CategoryID = ?",
						new Object[] { layout.MenuTypeSet, layout.CategoryID });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes every MenuLayout row but leaves ProductCategory.MenuTypeSet untouched.
	 */
	public void clear() {
		db.beginTransaction();
		try {
			db.execSQL("delete from MenuLayout");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each entry becomes an ImageLayout whose id and caption id both come from ProductID.
	 * LayoutRegion and ImageRegion points are appended in array order. A missing key throws
	 * JSONException, which ends the whole page parse in loadLayoutFromJson.
	 */
	private void loadImageLayouts(PageLayout pageLayout,
			JSONArray jsonImageLayouts) throws JSONException {
		if (jsonImageLayouts == null)
			return;
		for (int i = 0; i < jsonImageLayouts.length(); i++) {
			JSONObject jsonImage = jsonImageLayouts.getJSONObject(i);
			ImageLayout imageLayout = new ImageLayout();
			imageLayout.setId(jsonImage.getString("ProductID"));
			// The caption already held by the ImageLayout is filled in place, not replaced.
			CaptionLayout captionLayout = imageLayout.getCaptionLayout();
			JSONObject jsonCaption = jsonImage.getJSONObject("CaptionLayout");
			captionLayout.setId(jsonImage.getString("ProductID"));
			captionLayout.setCaptionLocationStyle(CaptionLayout
					.toCaptionLocationStyle(jsonCaption
							.getString("CaptionLocationStyle")));
			captionLayout.setCaptionStyle(CaptionLayout.toCaptionStyle(jsonCaption.getString("CaptionStyle")));
			JSONObject jsonPoint = jsonCaption.getJSONObject("CenterPoint");
			captionLayout.setCenterPoint(new Point2D(jsonPoint
					.getDouble("x"), jsonPoint.getDouble("y")));

			JSONArray region = jsonImage.getJSONArray("LayoutRegion");
			for (int j = 0; j < region.length(); j++) {
				jsonPoint = region.getJSONObject(j);
				imageLayout.getLayoutRegion().add(
						new Point2D(jsonPoint.getDouble("x"), jsonPoint
								.getDouble("y")));
			}
			region = jsonImage.getJSONArray("ImageRegion");
			for (int j = 0; j < region.length(); j++) {
				jsonPoint = region.getJSONObject(j);
				imageLayout.getImageLayoutRegion().add(
						new Point2D(jsonPoint.getDouble("x"), jsonPoint
								.getDouble("y")));
			}
			pageLayout.getImageLayouts().add(imageLayout);
		}
	}
	/**
	 * Colour strings are stored without a leading '#', so one is added before parsing. For
	 * example, "FF0000" becomes "#FF0000". A malformed colour makes Color.parseColor throw
	 * IllegalArgumentException, which the JSONException handler in loadLayoutFromJson does not
	 * catch.
	 */
	private void loadFont(PageLayout pageLayout,JSONObject jsonFont) throws JSONException
	{
		if(jsonFont==null)
			return ;
		CaptionFont captionFont=pageLayout.getCaptionFont();
		captionFont.setSize(jsonFont.getJSONObject("CaptionFont").getInt("Size"));
		captionFont.setColor(Color.parseColor("#"+jsonFont.getJSONObject("CaptionFont").getString("Color")));   
		
		captionFont=pageLayout.getPriceFont();
		captionFont.setSize(jsonFont.getJSONObject("PriceFont").getInt("Size"));
		captionFont.setColor(Color.parseColor("#"+jsonFont.getJSONObject("PriceFont").getString("Color"))); 
		
		captionFont=pageLayout.getDescriptionFont();
		captionFont.setSize(jsonFont.getJSONObject("DescriptionFont").getInt("Size"));
		captionFont.setColor(Color.parseColor("#"+jsonFont.getJSONObject("DescriptionFont").getString("Color")));
		
		pageLayout.setIsDisplayDesc(jsonFont.getBoolean("IsDisplayDesc"));
	}
	
	/**
	 * The page class is chosen by layoutType, ignoring case, and fonts are applied last on both
	 * paths. Both JSON strings are parsed first, so bad JSON returns null even for a known type. A
	 * JSONException after the page is created returns that partly built page. For example, a split
	 * layout missing SplitSegments comes back with its image layouts but no segments and default
	 * fonts.
	 */
	public  PageLayout loadLayoutFromJson(String layoutType,
			final String layoutJson,final String fontJson) {
		PageLayout pageLayout = null;
		try {

			JSONObject jsonLayout = new JSONObject(layoutJson);
			JSONObject jsonFont=new JSONObject(fontJson);
			if ("LAYOUT_STYLE_SPLIT".equalsIgnoreCase(layoutType)) {
				pageLayout = new SplitPageLayout();
				loadImageLayouts(pageLayout,
						jsonLayout.getJSONArray("ImageLayouts"));
				JSONArray jsonSegments = jsonLayout
						.getJSONArray("SplitSegments");
				for (int i = 0; i < jsonSegments.length(); i++) {
					JSONObject jsonSegment = jsonSegments.getJSONObject(i);
					// Each segment runs from (x1, y1) to (x2, y2) in the layout's coordinates.
					Segment2D segment = new Segment2D(jsonSegment
							.getDouble("x1"), jsonSegment.getDouble("y1"),
							jsonSegment.getDouble("x2"), jsonSegment
									.getDouble("y2"));
					((SplitPageLayout) pageLayout).getSplitSegments()
							.add(segment);
				}
				loadFont(pageLayout,jsonFont);
				return pageLayout;
			}
			if ("LAYOUT_STYLE_FREE".equalsIgnoreCase(layoutType)) {
				pageLayout = new PageLayout();
				loadImageLayouts(pageLayout,jsonLayout.getJSONArray("ImageLayouts"));
				JSONArray jsonGroups = jsonLayout.getJSONArray("CaptionGroupLayouts");
				for (int i = 0; i < jsonGroups.length(); i++) {
					
					JSONObject jsonGroup = jsonGroups.getJSONObject(i);
					Point2D point = new Point2D(jsonGroup.getJSONObject("LayoutPoint").getDouble("x"),jsonGroup.getJSONObject("LayoutPoint").getDouble("y"));
					// The group fields below use opt* reads, so a missing key falls back to a
					// default instead of failing. The defaults are: caption not shown, empty
					// caption, no custom width, and width 50.
					CaptionGroupLayout groupLayout=new CaptionGroupLayout();
					//文字组的布局框定位点
					groupLayout.setLayoutPoint(point);
					//文字组是否显示组标题
					groupLayout.setIsDisplayCaption(jsonGroup.optBoolean("IsDisplayCaption", false));
					//文字组的组标题
					groupLayout.setGroupCaption(jsonGroup.optString("GroupCaption", ""));
					//组的宽度是否是自定义宽度
					groupLayout.setIsGroupWidth(jsonGroup.optBoolean("IsGroupWidth", false));
					//组的宽度：如果:IsGroupWidth=true，那就表示组的宽度指定了具体的宽度是多少
					groupLayout.setGroupWidth(jsonGroup.optInt("GroupWidth", 50));
					//组标题的字体大小和颜色
					CaptionFont captionFont=groupLayout.getGroupCaptionFont();
					// The group caption font is optional; without it the group keeps its default
					// font. If the font object is present but has no Size, optInt sets the size to
					// 0.
					JSONObject fontJSONObject=jsonGroup.optJSONObject("GroupCaptionFont");
					if(fontJSONObject!=null){
					    captionFont.setSize(fontJSONObject.optInt("Size"));
					    // A font without a Color keeps the default colour.
					    if(fontJSONObject.has("Color"))
					        captionFont.setColor(Color.parseColor("#"+fontJSONObject.optString("Color"))); 
					}
					
					// CaptionLayouts is required. Each caption gets only its ProductID, location
					// None and style Normal; no centre point or region is read for it.
					JSONArray jsonCaptions = jsonGroup.getJSONArray("CaptionLayouts");
					for (int j = 0; j < jsonCaptions.length(); j++) {
						JSONObject jsonCaption = jsonCaptions.getJSONObject(j);
						CaptionLayout captionLayout = new CaptionLayout();
						captionLayout.setId(jsonCaption.getString("ProductID"));
						captionLayout.setCaptionLocationStyle(CaptionLayout.CaptionLocationStyle.None);
						captionLayout.setCaptionStyle(CaptionLayout.CaptionStyle.Normal);
						groupLayout.getCaptionLayouts().add(captionLayout);
					}
					pageLayout.getCaptionGroupLayouts().add(groupLayout);
				}
				loadFont(pageLayout,jsonFont);
				return pageLayout;
			}
		} catch (JSONException e) {
			// The error is only printed. The caller gets null or the page built so far.
			e.printStackTrace();
		}
		// Null when layoutType matches neither style or when JSON parsing failed before a page was
		// created.
		return pageLayout;
	}

	public PageLayout createMenuLayoutObject(MenuLayoutDb layoutDb) {
		// Returns null for an unknown layout type or malformed JSON; only LAYOUT_STYLE_SPLIT and
		// LAYOUT_STYLE_FREE produce a page, so such a row gives an empty page.
		PageLayout pageLayout = loadLayoutFromJson(layoutDb.LayoutType,
				layoutDb.LayoutStyleJSON,layoutDb.FontStyleJSON);
		if (pageLayout == null)
			pageLayout = new PageLayout();
		// Bounds always start at (0, 0) and use the row's page size in dip, including for the
		// empty fallback page.
		pageLayout.setBounds(new Rect2D(0, 0, layoutDb.PageWidthDip,
				layoutDb.PageHeigthDip));
		// The background file comes from the joined Image column. It is set only together with a
		// non-empty image id.
		if (!Util.IsEmpty(layoutDb.LayoutBGImageID)) {
			pageLayout.setBgImageId(layoutDb.LayoutBGImageID);
			pageLayout.setBgImageFile(layoutDb.LayoutBGImageFile);
		}
		// Falls back to system resources when no current context exists, so display metrics are
		// always available.
		Context c = ObmevexContext.getcurrentContext();
		Resources r;
		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		// Fonts are scaled by stored height over device height. For example, stored 800 on a
		// 1600-pixel device gives 0.5. The float cast matters: integer division would give 0.
		// Equal heights skip scaling.
		if(layoutDb.ScreenHeigthPix!=dm.heightPixels){
			pageLayout.scaleFontSize((float)layoutDb.ScreenHeigthPix/dm.heightPixels);
		}
		return pageLayout;

	}

	/**
	 * 根据分类标识获取分类的排版类型
	 */
	public String getMenuTypesetByID(String categoryID) {
		// Returns an empty string when no ProductCategory row matches. The cursor is closed in
		// finally on both paths.
		String sql = " Select PC.MenuTypeSet From ProductCategory PC "
				+ " Where PC.CategoryID = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { categoryID });
		try {

			if (!cursor.moveToFirst())
				return "";
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 根据分类标识，查询分类对应的菜单排版数量
	 */

	public int getLayoutNum(String categoryID) {
		// An unknown category yields an empty typeset, so it takes the else branch. For example, a
		// FREE category with rows at PageNo -1, 0 and 1 counts 2; any other typeset counts only
		// the row at -1.
		String typesetType = getMenuTypesetByID(categoryID);
		String sql;
		if ("TYPESET_TYPE_FREE".equalsIgnoreCase(typesetType)) {
			sql = " Select Count(*) From MenuLayout M "
					+ " Where M.PageNo >=0 and  M.CategoryID = ?";
		} else {
			sql = " Select Count(*) " + " From MenuLayout M "
					+ " Where M.PageNo = -1 and M.CategoryID = ? ";
		}
		Cursor cursor = db.rawQuery(sql, new String[] { categoryID });
		try {
			if (!cursor.moveToFirst())
				return 0;
			return cursor.getInt(0);

		} finally {
			cursor.close();
		}

	}

	/**
	 * Image ids come first, then, only for Page-type layouts, caption ids group by group. Empty
	 * ids are skipped, duplicates are kept, and the list is wrapped as synchronized.
	 */
	public List<String> getLayoutBindingIds(PageLayout pageLayout) {
		List<String> ids = Collections
				.synchronizedList(new ArrayList<String>());
		for (ImageLayout imageLayout : pageLayout.getImageLayouts()) {
			String id = imageLayout.getId();
			if (!Util.IsEmpty(id))
				ids.add(id);
		}
		if (pageLayout.getLayoutType() == Layout.LayoutType.Page) {
			for (CaptionGroupLayout groupLayout : pageLayout
					.getCaptionGroupLayouts()) {
				for (CaptionLayout captionLayout : groupLayout
						.getCaptionLayouts()) {
					String id = captionLayout.getId();
					if (!Util.IsEmpty(id))
						ids.add(id);
				}
			}
		}

		return ids;
	}

	/**
	 * 根据分类标识和页码获取该分类对应的菜单排版
	 */

	public MenuLayoutDb getLayoutByPageNo(String categoryID, int pageNo) {
		// The left join keeps a layout that has no background image or no matching Image row.
		// ImageFile is aliased so getColumnIndex("LayoutBGImageFile") finds it.
		String sql = " Select M.* , IM.ImageFile  LayoutBGImageFile From MenuLayout M "
				+ " Left Join Image IM On(M.LayoutBGImageID = Im.ImageID  ) "
				+ " Where M.CategoryID = ? " + " And M.PageNo = ?";
		// The page number is bound as a string argument, as rawQuery accepts only strings.
		Cursor cursor = db.rawQuery(sql, new String[] { categoryID,
				String.valueOf(pageNo) });
		MenuLayoutDb layoutDb;
		try {
			// Only the first matching row is read; the method returns null when none exists.
			if (!cursor.moveToFirst())
				return null;
			// CategoryID and MenuTypeSet are not copied from the row, so those fields keep the
			// defaults of a new MenuLayoutDb.
			layoutDb = new MenuLayoutDb();
			layoutDb.LayoutID = cursor.getString(cursor.getColumnIndex("LayoutID"));
			layoutDb.ScreenInch = cursor.getDouble(cursor
					.getColumnIndex("ScreenInch"));
			layoutDb.ScreenWidthPix = cursor.getInt(cursor
					.getColumnIndex("ScreenWidthPix"));
			layoutDb.ScreenHeigthPix = cursor.getInt(cursor
					.getColumnIndex("ScreenHeigthPix"));
			layoutDb.PageWidthDip = cursor.getInt(cursor
					.getColumnIndex("PageWidthDip"));
			layoutDb.PageHeigthDip = cursor.getInt(cursor
					.getColumnIndex("PageHeigthDip"));
			layoutDb.LayoutType = cursor
					.getString(cursor.getColumnIndex("LayoutType"));
			layoutDb.FontStyleJSON = cursor.getString(cursor.getColumnIndex("FontStyleJSON"));
			layoutDb.LayoutStyleJSON = cursor.getString(cursor.getColumnIndex("LayoutStyleJSON"));
			layoutDb.PageNo = cursor.getInt(cursor.getColumnIndex("PageNo"));
			layoutDb.LayoutBGImageID = cursor.getString(cursor
					.getColumnIndex("LayoutBGImageID"));
			layoutDb.LayoutBGImageFile = cursor.getString(cursor
					.getColumnIndex("LayoutBGImageFile"));
			return layoutDb;
		} finally {
			cursor.close();
		}

	}
}
