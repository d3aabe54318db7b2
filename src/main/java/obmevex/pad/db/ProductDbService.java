/*
 * Reads and writes products in the local SQLite database through one injected handle, joining each
 * product to its default unit, its image and, for menu layouts, its description property. adds and
 * clear each run in their own transaction, so a batch insert or a wipe lands whole or not at all.
 * Query methods bind caller values as parameters, except getLayoutProductByIds, which builds an IN
 * list into the SQL text. Every cursor is closed in a finally block. Two row shapes come back:
 * full ProductDbView rows, filled by convertCursorToProductDbView, and lighter MenuProductDb rows
 * for menu pages.
 */
package obmevex.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obmevex.common.Util;
import obmevex.pad.db.entity.MenuProductDb;
import obmevex.pad.db.entity.ProductDb;
import obmevex.pad.db.entity.ProductDbView;
import obmevex.pad.db.entity.ProductPropertyDb;

public class ProductDbService {

	/**
	 * Handle used by every method; it is supplied by the caller, which also decides when it is
	 * opened and closed.
	 */
	private SQLiteDatabase db = null;

	public ProductDbService(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Inserts all products in one transaction: if any insert throws, endTransaction runs without
	 * setTransactionSuccessful and every row of the batch is rolled back.
	 */
	public void adds(List<ProductDb> products) {

		db.beginTransaction();
		try {
			for (ProductDb prd : products) {

				String pyName = prd.PinyinName;

				// A product with no pinyin name gets one built from its Name by Util.getPingYin,
				// so the PinyinName search in getSearchProduct can still find it.
				if (Util.IsEmpty(prd.PinyinName)) {
					pyName = Util.getPingYin(prd.Name);
				}

				db.execSQL(
						"INSERT INTO Product(ProductID,CategoryID,Name,Code,"
								+ "ProductProp,ShortCode,RetailPrice, IsCurrentPrice,IsTempProduct,IsMultilUnit,DefaultUnitID,  "
								+ "MinUnitID, IsPackage,IsDiscount,Discount,IsWeight,WeightUnitName,PinyinName,ImageID)  VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?)",
						new Object[] { prd.ProductID, prd.CategoryID,
								prd.Name, prd.Code, prd.ProductProp,
								prd.ShortCode, prd.RetailPrice,
								prd.IsCurrentPrice, prd.IsTempProduct,
								prd.IsMultilUnit, prd.DefaultUnitID,
								prd.MinUnitID, prd.IsPackage, prd.IsDiscount,
								prd.Discount, prd.IsWeight, prd.WeightUnitName,
								pyName, prd.ImageID });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void clear() {
		db.beginTransaction();
		try {
			String delSql = "delete from Product";
			db.execSQL(delSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns null when nothing matches. The inner join on Unit means a product whose
	 * DefaultUnitID has no Unit row is also treated as missing.
	 */
	public ProductDbView getProductById(String productId) {

		String sql = "Select  P.*,U.Name UnitName, IM.ImageFile From  Product P "
				+ " Inner Join Unit U on (P.DefaultUnitID = U.UnitID) "
				+ " Left Join Image IM On(P.ImageID = Im.ImageID  ) "
				+ " Where (P.ProductId = ?) "
				+ " Order By P.Code  ";

		Cursor cursor = db.rawQuery(sql, new String[] { productId });
		try {
			// If the joins give several rows, the last one in Code order is used.
			if (cursor.moveToLast()) {

				ProductDbView Product = new ProductDbView();
				convertCursorToProductDbView(cursor, Product);
				return Product;
			} else
				return null;

		} finally {
			cursor.close();
		}
	}

	public Map<String, ProductPropertyDb> getPropertyByProductId(
			String productId) {

		Map<String, ProductPropertyDb> propertys = new HashMap<String, ProductPropertyDb>();

		// Rows with an empty or NULL value fail the length test, so they never reach the map.
		String sql = "Select  P.*  From   ProductProperty P "
				+ " Where (P.ProductId = ?) and ( length(P.PropertyValue) >0 )";

		Cursor cursor = db.rawQuery(sql, new String[] { productId });
		try {
			if (cursor.moveToFirst()) {
				do {
					ProductPropertyDb Property = new ProductPropertyDb();
					Property.ProductID = cursor.getString(cursor
							.getColumnIndex("ProductID"));
					Property.PropertyKey = cursor.getString(cursor
							.getColumnIndex("PropertyKey"));
					Property.PropertyValue = cursor.getString(cursor
							.getColumnIndex("PropertyValue"));

					// The map is keyed by PropertyKey, so for a repeated key the row read later
					// replaces the earlier one.
					propertys.put(Property.PropertyKey, Property);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return propertys;
	}

	public int getCategoryProductNum(String categoryID) {

		String sql = " Select Count(*)  From  Product P "
				+ "  Where ( P.CategoryID =  ? ) ";
		int nums = 0;
		Cursor cursor = db.rawQuery(sql, new String[] { categoryID });
		try {
			// Count(*) always yields one row; the default of 0 stays only if the cursor somehow
			// has none.
			if (cursor.moveToFirst()) {
				nums = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}

		return nums;
	}

	/**
	 * 判断是否是空
	 * 
	 * @return
	 */
	public boolean isNullProduct() {

		// Reads at most one ProductID, so the cost does not grow with the size of the table.
		String sql = " Select  P.ProductID  From  Product P limit 1 offset 0  ";
		boolean status = false;

		Cursor cursor = db.rawQuery(sql, null);

		try {
			// true means the table has no rows at all.
			if (cursor.moveToFirst()) {
				status = false;
			} else {
				status = true;
			}

		} finally {
			cursor.close();
		}

		return status;
	}

	public List<ProductDbView> getProductByCategoryId(String categoryId) {

		List<ProductDbView> products = new ArrayList<ProductDbView>();

		// Only products that have a matching default-unit row are listed, in Code order.
		String sql = "Select P.*, U.Name UnitName, IM.ImageFile,IM.ImageThumbFile  From  Product P "
				+ " Inner Join Unit U on (P.DefaultUnitID = U.UnitID) "
				+ " Left Join Image IM On(P.ImageID = Im.ImageID  ) "
				+ " Where (P.CategoryID = ?) "
				+ " Order By P.Code  ";

		Cursor cursor = db.rawQuery(sql, new String[] { categoryId });

		try {
			if (cursor.moveToFirst()) {
				do {
					ProductDbView prdView = new ProductDbView();
					convertCursorToProductDbView(cursor, prdView);
					products.add(prdView);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return products;

	}

	/**
	 * 按编码、名称或拼音搜索产品
	 * 
	 * @param searchKey
	 * @return
	 */
	public List<ProductDbView> getSearchProduct(String searchKey) {

		List<ProductDbView> products = new ArrayList<ProductDbView>();

		// searchKey must not be null. It is wrapped as a substring pattern, e.g. "ab" becomes
		// "%ab%". SQLite's LIKE ignores ASCII case, so Code, Name and PinyinName all match
		// regardless of case.
		String likekey = "%" + searchKey.toLowerCase() + "%";

		String sql = "Select P.*, U.Name UnitName, IM.ImageFile,IM.ImageThumbFile  From  Product P "
				+ " Inner Join Unit U on (P.DefaultUnitID = U.UnitID) "
				+ " Left Join Image IM On(P.ImageID = Im.ImageID  ) "
				+ " Where (P.Code Like ?) "
				+ " or  (P.Name Like ?) "
				+ "  or (P.PinyinName Like ?) "
				+ " Order By P.Code  ";

		Cursor cursor = db.rawQuery(sql, new String[] { likekey, likekey,
				likekey });

		try {
			if (cursor.moveToFirst()) {
				do {
					ProductDbView prdView = new ProductDbView();
					convertCursorToProductDbView(cursor, prdView);
					products.add(prdView);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return products;

	}

	/**
	 * 将查询结果转化成对象
	 * 
	 * @param cursor
	 * @param product
	 */
	private void convertCursorToProductDbView(Cursor cursor,
			ProductDbView product) {

		// Each column is looked up by name, so the query must select every column read here,
		// including the UnitName alias and ImageFile.
		product.ProductID = cursor
				.getString(cursor.getColumnIndex("ProductID"));
		product.CategoryID = cursor.getString(cursor
				.getColumnIndex("CategoryID"));

		product.Code = cursor.getString(cursor.getColumnIndex("Code"));

		product.ProductProp = cursor.getString(cursor
				.getColumnIndex("ProductProp"));

		product.ShortCode = cursor
				.getString(cursor.getColumnIndex("ShortCode"));
		product.Name = cursor.getString(cursor.getColumnIndex("Name"));
		product.UnitName = cursor.getString(cursor.getColumnIndex("UnitName"));
		product.RetailPrice = cursor.getDouble(cursor
				.getColumnIndex("RetailPrice"));

		// Flag columns are stored as integers; any non-zero value reads as true.
		product.IsCurrentPrice = cursor.getInt(cursor
				.getColumnIndex("IsCurrentPrice")) != 0;

		product.IsTempProduct = cursor.getInt(cursor
				.getColumnIndex("IsTempProduct")) != 0;

		product.IsMultilUnit = cursor.getInt(cursor
				.getColumnIndex("IsMultilUnit")) != 0;

		product.DefaultUnitID = cursor.getString(cursor
				.getColumnIndex("DefaultUnitID"));
		product.MinUnitID = cursor.getString(cursor
				.getColumnIndex("MinUnitID"));

		product.IsPackage = cursor.getInt(cursor.getColumnIndex("IsPackage")) != 0;

		product.IsDiscount = cursor
				.getInt(cursor.getColumnIndex("IsDiscount")) != 0;
		product.Discount = cursor.getDouble(cursor
				.getColumnIndex("Discount"));

		product.IsWeight = cursor.getInt(cursor.getColumnIndex("IsWeight")) != 0;
		product.WeightUnitName = cursor.getString(cursor
				.getColumnIndex("WeightUnitName"));

		product.ImageID = cursor.getString(cursor.getColumnIndex("ImageID"));

		product.ImageFile = cursor.getString(cursor
				.getColumnIndex("ImageFile"));

	}

	/**
	 * 分页返回产品
	 * 
	 * @param categoryId
	 * @param firstResult
	 * @param maxResult
	 * @return 不足 maxResult 条时以空记录补齐
	 */
	public List<MenuProductDb> getPagingLayoutProduct(String categoryId,
			int firstResult, int maxResult) {
		List<MenuProductDb> products = new ArrayList<MenuProductDb>();

		// The description comes from the PROD_DESC property row and is null when a product has
		// none. The image join is a left join, so products without an image still appear.
		String sql = "Select  P.ProductID,P.Name,P.RetailPrice,P.ImageID, U.Name UnitName, PP.PropertyValue Description,IM.ImageFile,IM.ImageThumbFile  From  Product P "
				+ " Inner Join Unit U on (P.DefaultUnitID = U.UnitID) "
				+ " Left Join ProductProperty PP On(P.ProductID = PP.ProductID and PropertyKey = 'PROD_DESC' ) "
				+ " Left Join Image IM On(P.ImageID = Im.ImageID  ) "
				+ " Where (P.CategoryID = ?) " + " Order By P.Code  ";

		Cursor cursor = db.rawQuery(sql, new String[] { categoryId });

		try {
			// Paging starts at the zero-based row firstResult; if that row does not exist, no rows
			// are read and the list is made only of padding.
			if (cursor.moveToPosition(firstResult)) {
				do {
					MenuProductDb prd = new MenuProductDb();

					prd.ProductID = cursor.getString(cursor
							.getColumnIndex("ProductID"));
					prd.Name = cursor.getString(cursor.getColumnIndex("Name"));
			
					// The unit is shown as a per-unit price label, e.g. a unit named "Bowl" gives
					// "元/Bowl".
					prd.UnitName = "元/"
							+ cursor.getString(cursor.getColumnIndex("UnitName"));

					prd.Description = cursor.getString(cursor.getColumnIndex("Description"));
					// The price is read as text rather than as a number, so the menu gets whatever
					// text SQLite produces for the stored value.
					prd.Price = cursor.getString(cursor
							.getColumnIndex("RetailPrice"));
					prd.ImageID = cursor.getString(cursor
							.getColumnIndex("ImageID"));
					prd.ImageFile = cursor.getString(cursor
							.getColumnIndex("ImageFile"));
					prd.ImageThumbFile= cursor.getString(cursor
							.getColumnIndex("ImageThumbFile"));
				
					products.add(prd);

				} while (cursor.moveToNext()
						&& (cursor.getPosition() < (firstResult + maxResult)));
			}
		} finally {
			cursor.close();
		}

		// Pads with empty MenuProductDb objects up to maxResult, e.g. 3 rows found for a page of 5
		// gives 2 blanks, so callers can lay out a fixed-size grid.
		while (products.size() < maxResult) {
			products.add(new MenuProductDb());
		}

		return products;

	}

	public List<MenuProductDb> getLayoutProductByIds(List<String> productIds) {
		List<MenuProductDb> products = new ArrayList<MenuProductDb>();

		// A null or empty id list returns null, not an empty list. A non-empty list whose ids
		// match nothing returns an empty list.
		if (productIds == null || productIds.size() < 1)
			return null;

		// Each id goes through Util.quotedStr and the results are joined with commas to form the
		// IN list inside the SQL text.
		String ids = Util.quotedStr(productIds.get(0));

		for (int i = 1; i < productIds.size(); i++) {
			ids += "," + Util.quotedStr(productIds.get(i));
		}

		String sql = " Select  P.ProductID,P.Name,P.RetailPrice,P.ImageID,U.Name UnitName, PP.PropertyValue Description,IM.ImageFile,IM.ImageThumbFile   From  Product P "
				+ " Inner Join Unit U on (P.DefaultUnitID = U.UnitID) "
				+ "  Left Join ProductProperty PP On(P.ProductID = PP.ProductID and PropertyKey = 'PROD_DESC' ) "
				+ " Left Join Image IM On(P.ImageID = Im.ImageID  ) "
				+ "  Where (P.ProductID In( " + ids + " ) )  Order By P.Code  ";

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst()) {
				do {
					MenuProductDb prd = new MenuProductDb();

					prd.ProductID = cursor.getString(cursor
							.getColumnIndex("ProductID"));
					prd.Name = cursor.getString(cursor.getColumnIndex("Name"));
					prd.UnitName = "元/"
							+ cursor.getString(cursor.getColumnIndex("UnitName"));
					prd.Description = cursor.getString(cursor.getColumnIndex("Description"));
					prd.Price = cursor.getString(cursor
							.getColumnIndex("RetailPrice"));
					prd.ImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
					prd.ImageFile = cursor.getString(cursor
							.getColumnIndex("ImageFile"));
					prd.ImageThumbFile= cursor.getString(cursor
							.getColumnIndex("ImageThumbFile"));
					
					products.add(prd);

				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return products;

	}

}
