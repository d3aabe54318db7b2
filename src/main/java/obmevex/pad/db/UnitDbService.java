/*
 * Manages product units, each with a conversion Factor and its own retail price. adds and clear
 * each run in one transaction. The lookups return a product's units in Factor order, a single unit
 * by id, or just that unit's factor. A failed lookup by id yields an empty UnitDb rather than
 * null, and getUnitFactorById relies on that.
 */
package obmevex.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.db.entity.UnitDb;

/**
 * Unit 数据库操作类
 *
 */
public class UnitDbService {
	private SQLiteDatabase db = null;

	public UnitDbService(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * All units in the list are inserted or, if any insert throws, none are.
	 */
	public void adds(List<UnitDb> units) {
		db.beginTransaction();
		try {
			for (UnitDb unit : units) {
				db.execSQL("INSERT INTO Unit(UnitID,ProductID,Name,Factor,RetailPrice,IsDefault, IsMin)  VALUES(?, ?, ?, ?, ?, ?, ?)",
						new Object[] { unit.UnitID, unit.ProductID, unit.Name,
								unit.Factor, unit.RetailPrice,
								unit.IsDefault, unit.IsMin });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Ascending Factor order puts the smallest unit first; an unknown product id gives an empty
	 * list.
	 */
	public List<UnitDb> getUnitByProductId(String productId) {
		
		List<UnitDb> units = new ArrayList<UnitDb>();

		String sql = "Select  U.*  From   Unit U "
				+ " Where (U.ProductId = ?) "
				+ " Order By U.Factor  ";

		Cursor cursor = db.rawQuery(sql, new String[] { productId });

		try {
			if (cursor.moveToFirst()) {
				do {
					UnitDb unit = new UnitDb();
					unit.UnitID = cursor.getString(cursor
							.getColumnIndex("UnitID"));
					unit.ProductID = cursor.getString(cursor
							.getColumnIndex("ProductID"));
					unit.Name = cursor.getString(cursor
							.getColumnIndex("Name"));
					unit.Factor = cursor.getInt(cursor
							.getColumnIndex("Factor"));
					unit.RetailPrice = cursor.getDouble(cursor
							.getColumnIndex("RetailPrice"));
					unit.IsDefault = cursor.getInt(cursor
							.getColumnIndex("IsDefault")) != 0;
					unit.IsMin = cursor.getInt(cursor
							.getColumnIndex("IsMin")) != 0;
					
			
					units.add(unit);

				} while (cursor.moveToNext());

			}
		} finally {
			cursor.close();
		}
		return units;
	}
	
	/**
	 * Only the first matching row is copied into the new UnitDb; with no match every field keeps
	 * its default value.
	 */
	public UnitDb getUnitById(String unitId) {
		UnitDb unit = new UnitDb();
		
		String sql = "Select  U.*  From   Unit U "
				+ " Where (U.UnitId = ?) "
				+ "  ";

		Cursor cursor = db.rawQuery(sql, new String[] { unitId });

		try {
			if (cursor.moveToFirst()) {
					unit.UnitID = cursor.getString(cursor
							.getColumnIndex("UnitID"));
					unit.ProductID = cursor.getString(cursor
							.getColumnIndex("ProductID"));
					unit.Name = cursor.getString(cursor
							.getColumnIndex("Name"));
					unit.Factor = cursor.getInt(cursor
							.getColumnIndex("Factor"));
					unit.RetailPrice = cursor.getDouble(cursor
							.getColumnIndex("RetailPrice"));
					unit.IsDefault = cursor.getInt(cursor
							.getColumnIndex("IsDefault")) != 0;
					unit.IsMin = cursor.getInt(cursor
							.getColumnIndex("IsMin")) != 0;
			}
		} finally {
			cursor.close();
		}
		return unit;
	}
	
	public int getUnitFactorById(String unitId){
		
		// For a unit with Factor 12 this returns 12; for an id with no row it returns 1.
		UnitDb  unit = getUnitById(unitId);
		
		// getUnitById gives an empty unit, not null, when no row matches.
		return Util.IsEmpty(unit.UnitID) ? 1 : unit.Factor;
	}
	
	/**
	 * 清除所有单位
	 */
	public void clear() {
		db.beginTransaction();
		try {
			String delSql = "delete from Unit";
			db.execSQL(delSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
