/*
 * Keeps one version tag per sync entity name (Setting, Product, Image and so on) in the DataSyn
 * table. GetVersion reads it and gives "" when no row exists, update upserts the tag with a
 * timestamp, and clear deletes all rows. Both writers open their own transaction; when DataSyn
 * calls them inside its outer transaction, the writes commit or roll back with that outer one.
 */
package obmevex.pad.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Date;
import java.text.SimpleDateFormat;

import obmevex.pad.db.entity.DataSynDb;

/**
 * 数据同步数据库服务
 *
 */
public class DataSynDbService 
{
	private SQLiteDatabase db = null;
	
	public DataSynDbService(SQLiteDatabase db)
	{
		this.db = db;
	}

	
	/**
	 * 根据数据同步实体名称查询版本信息
	 * @param dataSynEntity，数据同步实体名称(Setting，Product，Image，MenuLayout，CookNote，DiningTable，UserLogin)
	 * @return 版本信息
	 */
	public String GetVersion(String dataSynEntity)
	{
		// Parameterised by entity name; only the first matching row is read.
		Cursor cursor = db.rawQuery("Select DataSynVersion from DataSyn where DataSynEntity = ?", 
									new String[]{dataSynEntity});
		try {
			if (cursor.moveToFirst())
			{
				return cursor.getString(cursor.getColumnIndex("DataSynVersion"));
			}
			else
			{
				return "";
			}
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * 更新数据同步信息
	 * @param DataSynEntity，数据同步实体名称(Setting，Product，Image，MenuLayout，CookNote，DiningTable，UserLogin)
	 * @param DataSynVersion，数据同步版本信息
	 * @return
	 */
	public boolean update(String DataSynEntity,String DataSynVersion)
	{
		DataSynDb dataSyn = new DataSynDb();
		dataSyn.DataSynEntity = DataSynEntity;
		dataSyn.DataSynVersion = DataSynVersion;
		// java.sql.Date built from millis keeps the time of day, which the formatter writes as
		// yyyy-MM-dd HH:mm:ss in the device's default time zone.
		dataSyn.UpdateTime = new Date(System.currentTimeMillis());
		return update(dataSyn);
	}

	/**
	 * 更新数据同步信息
	 * @param dataSyn，数据同步信息实体
	 * @return 同步成功标记
	 */
	public boolean update(DataSynDb dataSyn) {
		db.beginTransaction(); //手动设置开始事务 
		try{
			ContentValues cv = new ContentValues();                        
			cv.put("DataSynEntity", dataSyn.DataSynEntity);
			cv.put("DataSynVersion", dataSyn.DataSynVersion);			
			cv.put("UpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dataSyn.UpdateTime));
			
			// Looks the entity up first so that an existing row is updated and a new one inserted,
			// keeping one row per entity when only this method writes; the cursor is closed before
			// writing.
			Cursor cursor = db.rawQuery("Select * from DataSyn where DataSynEntity = ?", 
					 	new String[]{dataSyn.DataSynEntity});			     
			boolean exists = cursor.moveToFirst();
			cursor.close();
			if(exists)
			{
				db.update("DataSyn", cv, "DataSynEntity = ?", new String[]{dataSyn.DataSynEntity});
			}
			else
			{
				db.insert("DataSyn", null, cv);
			}          
			db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交 
		}finally{
			db.endTransaction(); //处理完成
		} 
		// Returns true whenever no exception escapes; the counts from update and insert are not
		// checked.
		return true;
	}
	
	/**
	 * 清空数据同步信息
	 */
	public void clear()
	{
		db.beginTransaction(); //手动设置开始事务 
		try{
			String sql = "delete from DataSyn";
			db.execSQL(sql);
			db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交 
		}finally{
			db.endTransaction(); //处理完成
		} 				
	}
}
