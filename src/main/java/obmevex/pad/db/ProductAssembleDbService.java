/*
 * Reads and writes the ProductAssemble table, which links a main product (ProductID) to component
 * products (AssembleProductID) with unit, price, quantity, a required flag and an order number.
 * The caller supplies an open SQLiteDatabase, and this service neither opens nor closes it.
 * Lookups copy cursor rows into entity objects. The two adjust methods recompute quantity and
 * Amount on component lists in place and return the same list. adjustAssembleQtyByUnit restarts
 * from the stored per-unit quantity, while adjustAssembleQty scales the current quantities by the
 * change in the main quantity.
 */
package obmevex.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.pad.db.entity.DiningBillLineAssembleDb;
import obmevex.pad.db.entity.DiningBillLineAssembleViewDb;
import obmevex.pad.db.entity.ProductAssembleDb;

/**
 * 商品构成相关数据库服务
 */
public class ProductAssembleDbService {
	private SQLiteDatabase db = null;

	public ProductAssembleDbService(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * 批量添加商品构成
	 * 
	 * @param assembles
	 */
	public void adds(List<ProductAssembleDb> assembles) {
		// All inserts run in one transaction. If any insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls the batch back, so either every element is stored or
		// none is.
		db.beginTransaction(); // 手动设置开始事务
		try {
			for (ProductAssembleDb assemble : assembles) {
				// No duplicate check is made, so adding the same AssembleID twice stores two rows.
				db.execSQL(
						"INSERT INTO ProductAssemble(AssembleID,AssembleProductID,ProductID,UnitID,Price,Quantity, Amount,IsNeeded,OrderNo)  VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { assemble.AssembleID,
								assemble.AssembleProductID, assemble.ProductID,
								assemble.UnitID, assemble.Price,
								assemble.Quantity, assemble.Amount,
								assemble.IsNeeded, assemble.OrderNo });
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		}

		finally {
			db.endTransaction(); // 处理完成
		}
	}

	/**
	 * 获取商品构成表视图通过主产品ID
	 * 
	 * @param productId
	 * @return
	 */
	public List<DiningBillLineAssembleViewDb> getAssembleViewByProductId(
			String productId) {
		// Returns a synchronized list, which is empty when the product has no components that pass
		// the joins.
		List<DiningBillLineAssembleViewDb> assembles = Collections
				.synchronizedList(new ArrayList<DiningBillLineAssembleViewDb>());
		String sql;
		// Inner joins drop any component whose Product or ProductCategory row is missing, while
		// the left join keeps rows without a matching Unit and gives them a null UnitName. Rows
		// come ordered by category code, then by OrderNo.
		sql = " Select  A.* ,PC.Name CategoryName,P.Name ProductName,U.Name UnitName From   ProductAssemble A "
				+ " Inner Join Product P On(A.AssembleProductID = P.ProductID) "
				+ " Inner Join ProductCategory PC On(P.CategoryID = PC.CategoryID) "
				+ " Left Join Unit U On(A.UnitID = U.UnitID) "
				+ " Where (A.ProductId = ?)  Order By PC.Code, A.OrderNo  ";

		Cursor cursor = db.rawQuery(sql, new String[] { productId });
		try {
			if (cursor.moveToFirst()) {
				do {
					// 商品构成表信息
					DiningBillLineAssembleViewDb assemble = new DiningBillLineAssembleViewDb();
					// ProductID on the result is the component's ID, not the main product's;
					// adjustAssembleQtyByUnit relies on this to look up the stored quantity again.
					assemble.ProductID = cursor.getString(cursor
							.getColumnIndex("AssembleProductID"));
					assemble.UnitID = cursor.getString(cursor
							.getColumnIndex("UnitID"));
					assemble.Price = cursor.getDouble(cursor
							.getColumnIndex("Price"));
					assemble.Quantity = cursor.getDouble(cursor
							.getColumnIndex("Quantity"));
					assemble.Amount = cursor.getDouble(cursor
							.getColumnIndex("Amount"));
					// Only a stored 1 counts as required, and 0 or any other number reads as
					// false. Needed starts as a copy of that flag.
					assemble.IsNeeded = cursor
							.getInt(cursor.getColumnIndex("IsNeeded")) == 1 ? true
							: false;
					assemble.Needed = assemble.IsNeeded == true ? true : false;
					assemble.OrderNo = cursor.getInt(cursor
							.getColumnIndex("OrderNo"));
					assemble.CategoryName = cursor.getString(cursor
							.getColumnIndex("CategoryName"));
					assemble.ProductName = cursor.getString(cursor
							.getColumnIndex("ProductName"));
					assemble.UnitName = cursor.getString(cursor
							.getColumnIndex("UnitName"));
					assembles.add(assemble);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return assembles;
	}

	/**
	 * 获取构成品按主产品ID和构成产品ID
	 * 
	 * @param productId
	 * @param AssembleProductID
	 * @return
	 */
	public DiningBillLineAssembleDb getProductAssembleByProductId(
			String productId, String AssembleProductID) {
		// Stays null when no row matches; if several rows share the same pair, only the first row
		// read is returned.
		DiningBillLineAssembleDb assemble = null;
		String sql;
		sql = " Select PA.* "
				+ "  From  ProductAssemble PA "
				+ " Where PA.ProductID = ? "
				+ " And PA.AssembleProductID = ? ";

		Cursor cursor = db.rawQuery(sql, new String[] { productId,
				AssembleProductID });
		try {
			if (cursor.moveToFirst()) {
				// Discount and AssembleID are not read here and are left unset on the returned
				// object.
				assemble = new DiningBillLineAssembleDb();
				assemble.ProductID = cursor.getString(cursor
						.getColumnIndex("AssembleProductID"));
				assemble.UnitID = cursor.getString(cursor.getColumnIndex("UnitID"));
				assemble.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
				assemble.Quantity = cursor.getDouble(cursor
						.getColumnIndex("Quantity"));
				assemble.Amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
				assemble.IsNeeded = cursor.getInt(cursor.getColumnIndex("IsNeeded")) == 1 ? true
						: false;
				assemble.OrderNo = cursor.getInt(cursor.getColumnIndex("OrderNo"));
			}
		} finally {
			cursor.close();
		}
		return assemble;
	}

	/**
	 * 获取商品构成品的数量
	 * 
	 * @param productId
	 * @param AssembleProductID
	 * @return
	 */
	public double getProductAssembleQty(String productId,
			String AssembleProductID) {
		DiningBillLineAssembleDb assemble = getProductAssembleByProductId(
				productId, AssembleProductID);
		// Falls back to 0 when the pair has no row, so such a component gets quantity and Amount 0
		// in adjustAssembleQtyByUnit.
		return assemble != null ? assemble.Quantity : 0;
	}

	/**
	 * 根据产品ID判断其构成品是否全部必选
	 * 
	 * @param productId
	 * @return
	 */
	public boolean getProductAssembleIsNeeded(String productId) {
		boolean result = false;
		String sql;
		// Looks for any optional row (IsNeeded = 0). The result is true when none is found, which
		// includes a product with no components at all.
		sql = " Select PA.AssembleID "
				+ "  From  ProductAssemble PA "
				+ " Where PA.ProductID = ? "
				+ " And PA.IsNeeded = 0 ";

		Cursor cursor = db.rawQuery(sql, new String[] { productId });
		try {
			if (!cursor.moveToFirst()) {
				result = true;
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * 清除所有ProductAssemble数据
	 */
	public void clear() {
		db.beginTransaction(); // 手动设置开始事务
		try {
			// Deletes every row but keeps the table, so adds can reload it afterwards.
			db.execSQL("delete from ProductAssemble");
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		}

		finally {
			db.endTransaction(); // 处理完成
		}
	}

	/**
	 * 根据主产品和当前单位,调整配置品数量
	 * 
	 * @param assembles
	 * @return
	 */
	public List<DiningBillLineAssembleViewDb> adjustAssembleQtyByUnit(
			List<DiningBillLineAssembleViewDb> assembles, double mainQuntity,
			double discount, String mainProductId, String mainUnitId) {
		// 获取单位系数
		int mainFactor = new UnitDbService(db).getUnitFactorById(mainUnitId);

		// Each component's quantity restarts from its stored per-unit amount, so repeated calls do
		// not compound. For example, stored 2, main quantity 3 and unit factor 6 give 2 * 3 * 6 =
		// 36. This costs one query per component.
		for (DiningBillLineAssembleDb assemble : assembles) {
			double quantity = new ProductAssembleDbService(db)
					.getProductAssembleQty(mainProductId, assemble.ProductID)
					* mainQuntity * mainFactor;
			assemble.Quantity = quantity;
			assemble.Discount = discount;
			// Discount is on a scale of ten: with Price 5 and quantity 36, discount 10 gives 180
			// and discount 8 gives 144.
			assemble.Amount = assemble.Price * quantity * (discount / 10);
		}
		return assembles;
	}

	/**
	 * 根据主产品数量调整配置品数量
	 * 
	 * @param assembles
	 * @return
	 */
	public List<DiningBillLineAssembleViewDb> adjustAssembleQty(
			List<DiningBillLineAssembleViewDb> assembles, double mainQuntity,
			double mainLastQuntity) {
		double quantity;
		double scale = 1;
		// When the previous main quantity is 0, scale is the new quantity itself, which avoids
		// dividing by zero. Otherwise scale is the ratio, so a main quantity going from 2 to 3
		// gives 1.5.
		if (mainLastQuntity == 0) {
			scale = mainQuntity;
		} else {
			scale = mainQuntity / mainLastQuntity;
		}

		for (DiningBillLineAssembleDb assemble : assembles) {
			// Math.round makes a whole number, so 3 * 1.5 = 4.5 becomes 5 and 1 * 1.5 becomes 2.
			// Because the current value is scaled, rounding from earlier calls carries forward.
			quantity = Math.round((assemble.Quantity * scale));
			assemble.Quantity = quantity;
			// Uses the Discount already on each item, such as one set by adjustAssembleQtyByUnit,
			// on the same scale of ten.
			assemble.Amount = assemble.Price * quantity
					* (assemble.Discount / 10);
		}
		return assembles;
	}
}
