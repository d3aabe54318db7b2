/*
 * Stores product property key/value rows: adds inserts a batch and clear deletes all of them, each
 * inside its own transaction, on a database handle the caller supplies.
 */
package obmevex.pad.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import obmevex.pad.db.entity.ProductPropertyDb;

public class ProductPropertyDbService {

	private SQLiteDatabase db = null;

	public ProductPropertyDbService(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * The whole list is inserted in one transaction, so a failing insert rolls back the rows
	 * already added in that call.
	 */
	public void adds(List<ProductPropertyDb> propertys) {

		db.beginTransaction();
		try {
			for (ProductPropertyDb property : propertys) {

				db.execSQL(
						"INSERT INTO ProductProperty(ProductID,PropertyKey,PropertyValue)  VALUES(?, ?, ?)",
						new Object[] { property.ProductID, property.PropertyKey,
								property.PropertyValue });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void clear() {
		db.beginTransaction();
		try {
			String delSql = "delete from ProductProperty";
			db.execSQL(delSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
