/*
 * Reads and writes the ProductCategory table on a SQLiteDatabase the caller supplies. Lookups copy
 * cursor rows into ProductCategoryDb objects, while adds and clear change the table inside
 * transactions. getCanNextScrollCategoryID finds the neighbouring category in code order among
 * categories that have at least one product.
 */
package obmevex.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.pad.db.entity.ProductCategoryDb;

/**
 * 商品分类相关数据库服务
 */
public class ProductCategoryDbService {
	private SQLiteDatabase db = null;

	public ProductCategoryDbService(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * 根据主键获取商品分类
	 * 
	 * @param categoryId
	 * @return
	 */
	public ProductCategoryDb getProductCategory(String categoryId) {
		// The object is created before the query, so an unknown ID returns a category with unset
		// fields rather than null; a caller has to check a field, not the reference.
		ProductCategoryDb category = new ProductCategoryDb();
		String sql;
		sql = " Select  PC.*   From  ProductCategory PC      where PC.CategoryID = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { categoryId });
		try {
			if (cursor.moveToFirst()) {
				category.CategoryID = cursor.getString(cursor
						.getColumnIndex("CategoryID"));
				category.Name = cursor.getString(cursor.getColumnIndex("Name"));
				category.Code = cursor.getString(cursor.getColumnIndex("Code"));
				category.MenuTypeSet = cursor.getString(cursor
						.getColumnIndex("MenuTypeSet"));
			}
		} finally {
			cursor.close();
		}
		return category;
	}

	/**
	 * 获取商品分类为列表
	 * 
	 * @return
	 */
	public List<ProductCategoryDb> getProductCategorys() {
		List<ProductCategoryDb> categorys = Collections
				.synchronizedList(new ArrayList<ProductCategoryDb>());
		String sql;
		// Code is TEXT, so the order compares character by character, and "10" sorts before "9".
		sql = " Select  PC.*   From  ProductCategory PC   Order By PC.Code  ";

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					// 商品分类信息
					ProductCategoryDb category = new ProductCategoryDb();
					category.CategoryID = cursor.getString(cursor
							.getColumnIndex("CategoryID"));
					category.Name = cursor.getString(cursor
							.getColumnIndex("Name"));
					category.Code = cursor.getString(cursor
							.getColumnIndex("Code"));
					category.MenuTypeSet = cursor.getString(cursor
							.getColumnIndex("MenuTypeSet"));
					categorys.add(category);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return categorys;
	}

	/**
	 * 获取下一个滚动分类,没有则空
	 * 
	 * @param categoryID
	 * @param IsNext
	 * @return
	 */
	public String getCanNextScrollCategoryID(String categoryID, Boolean IsNext) {
		List<String> categorys = Collections
				.synchronizedList(new ArrayList<String>());
		String sql;
		// 没有商品的分类不在查询结果中
		sql = " Select  PC.CategoryID ,Count(P.ProductID) as PCount  From  ProductCategory PC "
				+ " Inner Join Product P On(PC.CategoryID = P.CategoryID) "
				+ " Group By PC.CategoryID " + " Order By PC.Code  ";

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					categorys.add(cursor.getString(cursor
							.getColumnIndex("CategoryID")));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		// indexOf compares with equals, so the ID must match exactly. An unknown ID, or a category
		// without products, yields "".
		int findIndex = categorys.indexOf(categoryID);
		if (findIndex < 0) {
			return "";
		}

		// With codes in order [A, B, C] and B current, IsNext true gives C and false gives A. From
		// C forward or from A backward there is no neighbour and "" is returned, so scrolling does
		// not wrap.
		if (IsNext) {
			if (findIndex < categorys.size() - 1) {
				return categorys.get(findIndex + 1);
			}
		} else {
			if (findIndex > 0) {
				return categorys.get(findIndex - 1);
			}
		}

		return "";
	}

	/**
	 * 批量添加商品分类
	 * 
	 * @param Categorys
	 */
	public void adds(List<ProductCategoryDb> Categorys) {
		db.beginTransaction(); // 手动设置开始事务
		try {
			// All rows go in one transaction, so a failing insert rolls back the whole batch;
			// duplicate IDs are not rejected.
			for (ProductCategoryDb category : Categorys) {
				db.execSQL(
						"INSERT INTO ProductCategory(CategoryID,Name,Code,MenuTypeSet)  VALUES(?, ?, ?, ?)",
						new Object[] { category.CategoryID, category.Name,
								category.Code, category.MenuTypeSet });
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		}

		finally {
			db.endTransaction(); // 处理完成
		}
	}

	/**
	 * 清除所有productcategory数据
	 */
	public void clear() {
		db.beginTransaction(); // 手动设置开始事务
		try {
			// Empties the table without dropping it, so adds can refill it afterwards.
			db.execSQL("delete from ProductCategory");
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		}

		finally {
			db.endTransaction(); // 处理完成
		}
	}
}
