/*
 * Creates and rebuilds the app's local SQLite schema through Android's SQLiteOpenHelper. The
 * tables cover the product catalog, units, product assemblies, dining tables and their types,
 * cooking notes, settings, sync records, menu layouts, logins, images, and dining bills with their
 * lines. onCreate drops and recreates every table it defines, and both onUpgrade and onDowngrade
 * call it. Any difference between the stored version and DATABASE_VERSION therefore discards the
 * rows of all these tables and leaves them empty. The services in this package read and write the
 * SQLiteDatabase this helper opens by the column names declared here, so a renamed column must
 * also be renamed in their SQL.
 */
package obmevex.pad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ObmevexDbHelper extends SQLiteOpenHelper {

	/**
	 * File name the one-argument constructor opens in the app's database directory; changing it
	 * makes the app start on a new, empty file instead of reusing the old one.
	 */
	private static final String DATABASE_NAME = "ObmevexPad.db";

	/**
	 * Schema version stored inside the database file. When the stored number differs,
	 * SQLiteOpenHelper calls onUpgrade or onDowngrade, which here rebuild every table empty, so
	 * changing this value wipes local data on the next open.
	 */
	private static final int DATABASE_VERSION = 7;

	/**
	 * Lets a caller choose the file name, cursor factory and version; a null name gives an
	 * in-memory database under SQLiteOpenHelper's rules, and the same drop-and-recreate behaviour
	 * applies to whatever version is passed.
	 */
	public ObmevexDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}

	/**
	 * Normal entry point, which binds the helper to ObmevexPad.db at DATABASE_VERSION.
	 */
	public ObmevexDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * SQLiteOpenHelper runs onCreate, onUpgrade and onDowngrade inside a transaction, so an error
	 * in any statement below rolls back every table and leaves the stored version unchanged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is dropped before it is created because onUpgrade and onDowngrade reuse this
		// method on a file where the tables already exist; without the drop, CREATE TABLE would
		// fail there and abort the rebuild.
		db.execSQL("DROP TABLE IF EXISTS [ProductCategory] ");
		StringBuffer sqlProductCategory = new StringBuffer();
		// Bracket-quoted identifiers are accepted by SQLite as quoted names. This table has no key
		// or uniqueness rule, so duplicate CategoryID rows can be stored, and a lookup by ID in
		// the category service takes the first row read.
		sqlProductCategory.append("CREATE TABLE [ProductCategory] (");
		sqlProductCategory.append("[CategoryID] TEXT,");
		sqlProductCategory.append("[Name] TEXT,");
		sqlProductCategory.append("[Code] TEXT,");
		sqlProductCategory.append("[MenuTypeSet] TEXT)");
		db.execSQL(sqlProductCategory.toString());

		db.execSQL("DROP TABLE IF EXISTS [Product] ");
		StringBuffer sqlProduct = new StringBuffer();
		sqlProduct.append("CREATE TABLE [Product] (");
		sqlProduct.append("[ProductID] TEXT,");
		// CategoryID ties each product to a ProductCategory row; the category and assembly queries
		// join on it, so a product whose category is missing drops out of those results.
		sqlProduct.append("[CategoryID] TEXT,");
		sqlProduct.append("[Name] TEXT,");
		sqlProduct.append("[Code] TEXT,");
		sqlProduct.append("[ProductProp] TEXT,");
		sqlProduct.append("[ShortCode] TEXT,");
		sqlProduct.append("[PinyinName] TEXT,");
		sqlProduct.append("[RetailPrice] REAL,");
		// BOOLEAN is not a SQLite storage class; the declared type gets NUMERIC affinity, so flags
		// are stored as numbers and the services treat a value of 1 as true.
		sqlProduct.append("[IsCurrentPrice] BOOLEAN,");
		sqlProduct.append("[IsTempProduct] BOOLEAN,");
		sqlProduct.append("[IsMultilUnit] BOOLEAN,");
		sqlProduct.append("[DefaultUnitID] TEXT,");
		sqlProduct.append("[MinUnitID] TEXT,");
		sqlProduct.append("[IsPackage] BOOLEAN,");
		sqlProduct.append("[IsDiscount] BOOLEAN,");
		sqlProduct.append("[Discount] REAL,");
		sqlProduct.append("[IsWeight] BOOLEAN,");
		sqlProduct.append("[WeightUnitName] TEXT,");
		sqlProduct.append("[ImageID] TEXT)");
		db.execSQL(sqlProduct.toString());

		db.execSQL("DROP TABLE IF EXISTS [Unit] ");
		StringBuffer sqlUnit = new StringBuffer();
		sqlUnit.append("CREATE TABLE [Unit] (");
		sqlUnit.append("[UnitID] TEXT,");
		sqlUnit.append("[ProductID] TEXT,");
		sqlUnit.append("[Name] TEXT,");
		// Factor is the integer multiplier of a unit; the assembly service multiplies a
		// component's stored quantity by the factor of the main product's chosen unit.
		sqlUnit.append("[Factor] INTEGER,");
		sqlUnit.append("[RetailPrice] REAL,");
		sqlUnit.append("[IsDefault] BOOLEAN,");
		sqlUnit.append("[IsMin] BOOLEAN)");
		db.execSQL(sqlUnit.toString());

		db.execSQL("DROP TABLE IF EXISTS [ProductAssemble] ");
		StringBuffer sqlProductAssemble = new StringBuffer();
		sqlProductAssemble.append("CREATE TABLE [ProductAssemble] (");
		sqlProductAssemble.append("[AssembleID] TEXT,");
		// AssembleProductID holds the component product and the following ProductID holds the main
		// product; queries filter on ProductID and join Product on AssembleProductID.
		sqlProductAssemble.append("[AssembleProductID] TEXT,");
		sqlProductAssemble.append("[ProductID] TEXT,");
		sqlProductAssemble.append("[UnitID] TEXT,");
		sqlProductAssemble.append("[Price] REAL,");
		sqlProductAssemble.append("[Quantity] REAL,");
		sqlProductAssemble.append("[Amount] REAL,");
		// A main product counts as having all components required only when none of its rows has 0
		// here; OrderNo orders the components within each category code.
		sqlProductAssemble.append("[IsNeeded] BOOLEAN,");
		sqlProductAssemble.append("[OrderNo] INTEGER)");
		db.execSQL(sqlProductAssemble.toString());

		db.execSQL("DROP TABLE IF EXISTS [ProductProperty] ");
		StringBuffer sqlProductProperty = new StringBuffer();
		sqlProductProperty.append("CREATE TABLE [ProductProperty] (");
		sqlProductProperty.append("[ProductID] TEXT,");
		sqlProductProperty.append("[PropertyKey] TEXT,");
		sqlProductProperty.append("[PropertyValue] TEXT)");
		db.execSQL(sqlProductProperty.toString());

		db.execSQL("DROP TABLE IF EXISTS [DiningTableType] ");
		StringBuffer sqlDiningTableType = new StringBuffer();
		sqlDiningTableType.append("CREATE TABLE [DiningTableType] (");
		sqlDiningTableType.append("[TableTypeID] TEXT,");
		sqlDiningTableType.append("[Name] TEXT,");
		sqlDiningTableType.append("[Code] TEXT,");
		sqlDiningTableType.append("[MinFee] REAL,");
		sqlDiningTableType.append("[IsFixfee] BOOLEAN,");
		sqlDiningTableType.append("[FixFee] REAL)");
		db.execSQL(sqlDiningTableType.toString());

		db.execSQL("DROP TABLE IF EXISTS [DiningTable] ");
		StringBuffer sqlDiningTable = new StringBuffer();
		sqlDiningTable.append("CREATE TABLE [DiningTable] (");
		sqlDiningTable.append("[TableID] TEXT,");
		sqlDiningTable.append("[TableTypeID] TEXT,");
		sqlDiningTable.append("[Name] TEXT,");
		sqlDiningTable.append("[Code] TEXT,");
		sqlDiningTable.append("[Capability] INTEGER,");
		sqlDiningTable.append("[DiningStatus] TEXT,");
		sqlDiningTable.append("[DiningBillID] TEXT,");
		sqlDiningTable.append("[ReserveID] TEXT,");
		sqlDiningTable.append("[Area] TEXT,");
		sqlDiningTable.append("[WaiterID] TEXT)");
		db.execSQL(sqlDiningTable.toString());

		db.execSQL("DROP TABLE IF EXISTS [CookNote] ");
		StringBuffer sqlCookNote = new StringBuffer();
		sqlCookNote.append("CREATE TABLE [CookNote] (");
		sqlCookNote.append("[NoteID] TEXT,");
		sqlCookNote.append("[TypeID] TEXT,");
		sqlCookNote.append("[TypeName] TEXT,");
		sqlCookNote.append("[CategoryID] TEXT,");
		sqlCookNote.append("[Note] TEXT,");
		sqlCookNote.append("[IsAddPrice] BOOLEAN,");
		sqlCookNote.append("[AddPrice] REAL,");
		sqlCookNote.append("[ShortCode] TEXT)");
		db.execSQL(sqlCookNote.toString());

		db.execSQL("DROP TABLE IF EXISTS [Setting] ");
		StringBuffer sqlSetting = new StringBuffer();
		sqlSetting.append("CREATE TABLE [Setting] (");
		// Setting, DataSyn, DiningBillDb and DiningBillLineDb are the only tables with an
		// AUTOINCREMENT integer key, so SQLite assigns their row numbers and does not reuse the
		// number of a deleted row; the other tables keep TEXT ID columns with no uniqueness rule.
		sqlSetting.append("[SettingID]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sqlSetting.append("[DiningType] TEXT,");
		sqlSetting.append("[LockTableID] TEXT,");
		sqlSetting.append("[IsServiceCheck] BOOLEAN,");
		sqlSetting.append("[IsWaiterCheck] BOOLEAN,");
		sqlSetting.append("[IsAllDiscount] BOOLEAN,");
		sqlSetting.append("[AllDiscount] REAL,");
		sqlSetting.append("[SynDbID] TEXT,");
		sqlSetting.append("[StoreName] TEXT)");
		db.execSQL(sqlSetting.toString());

		db.execSQL("DROP TABLE IF EXISTS [DataSyn] ");
		StringBuffer sqlDataSyn = new StringBuffer();
		sqlDataSyn.append("CREATE TABLE [DataSyn] (");
		sqlDataSyn.append("[DataSynID]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sqlDataSyn.append("[DataSynEntity] TEXT,");
		sqlDataSyn.append("[DataSynVersion] TEXT,");
		// Date has no special meaning in SQLite and gives the column NUMERIC affinity, so the
		// stored form depends on the value the caller binds.
		sqlDataSyn.append("[UpdateTime] Date)");
		db.execSQL(sqlDataSyn.toString());

		db.execSQL("DROP TABLE IF EXISTS [MenuLayout] ");
		StringBuffer sqlMenuLayout = new StringBuffer();
		sqlMenuLayout.append("CREATE TABLE [MenuLayout] (");
		sqlMenuLayout.append("[LayoutID] TEXT,");
		sqlMenuLayout.append("[CategoryID] TEXT,");
		sqlMenuLayout.append("[ScreenInch] REAL,");
		sqlMenuLayout.append("[ScreenWidthPix] INTEGER,");
		sqlMenuLayout.append("[ScreenHeigthPix] INTEGER,");
		sqlMenuLayout.append("[PageWidthDip] INTEGER,");
		sqlMenuLayout.append("[PageHeigthDip] INTEGER,");
		sqlMenuLayout.append("[LayoutType] TEXT,");
		sqlMenuLayout.append("[FontStyleJSON] TEXT,");
		sqlMenuLayout.append("[LayoutStyleJSON] TEXT,");
		sqlMenuLayout.append("[PageNo] INTEGER,");
		sqlMenuLayout.append("[LayoutBGImageID] TEXT)");
		db.execSQL(sqlMenuLayout.toString());

		db.execSQL("DROP TABLE IF EXISTS [UserLogin] ");
		StringBuffer sqlUserLogin = new StringBuffer();
		sqlUserLogin.append("CREATE TABLE [UserLogin] (");
		sqlUserLogin.append("[UserLoginID]  TEXT,");
		sqlUserLogin.append("[LoginName] TEXT,");
		sqlUserLogin.append("[Name] TEXT,");
		sqlUserLogin.append("[Password] TEXT,");
		sqlUserLogin.append("[UserImageID] TEXT)");
		db.execSQL(sqlUserLogin.toString());

		db.execSQL("DROP TABLE IF EXISTS [Image] ");
		StringBuffer sqlImage = new StringBuffer();
		sqlImage.append("CREATE TABLE [Image] (");
		sqlImage.append("[ImageID]  TEXT,");
		sqlImage.append("[FileType] TEXT,");
		sqlImage.append("[FileSuffix] TEXT,");
		sqlImage.append("[FileSize] INTEGER,");
		sqlImage.append("[ImageType] TEXT,");
		sqlImage.append("[ImageFile] TEXT,");
		sqlImage.append("[ImageThumbFile] TEXT,");
		sqlImage.append("[UpdateTime] Date,");
		sqlImage.append("[DataVersion] TEXT,");
		sqlImage.append("[Description] TEXT)");
		db.execSQL(sqlImage.toString());

		db.execSQL("DROP TABLE IF EXISTS [DiningBillDb] ");
		StringBuffer sqlDiningBillDb = new StringBuffer();
		sqlDiningBillDb.append("CREATE TABLE [DiningBillDb] (");
		// _BillID is the local row number generated by SQLite and is separate from the TEXT BillID
		// column.
		sqlDiningBillDb.append("[_BillID]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sqlDiningBillDb.append("[BillID] TEXT,");
		sqlDiningBillDb.append("[DocNo] TEXT,");
		sqlDiningBillDb.append("[DocDate] Date,");
		sqlDiningBillDb.append("[TableID] TEXT,");
		sqlDiningBillDb.append("[Persons] INTEGER,");
		sqlDiningBillDb.append("[BillNotes] TEXT,");
		sqlDiningBillDb.append("[CheckOutNotes] TEXT,");
		sqlDiningBillDb.append("[WaiterID] TEXT,");
		sqlDiningBillDb.append("[ExpendAmount] REAL,");
		sqlDiningBillDb.append("[DiscountAmount] REAL,");
		sqlDiningBillDb.append("[PayableAmount] REAL,");
		sqlDiningBillDb.append("[OperatorID] TEXT)");
		db.execSQL(sqlDiningBillDb.toString());

		db.execSQL("DROP TABLE IF EXISTS [DiningBillLineDb] ");
		StringBuffer sqlDiningBillLineDb = new StringBuffer();
		sqlDiningBillLineDb.append("CREATE TABLE [DiningBillLineDb] (");
		sqlDiningBillLineDb.append("[_LineID]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sqlDiningBillLineDb.append("[BillLineID] TEXT,");
		// BillID here is a TEXT column with the same name as DiningBillDb.BillID, not a reference
		// to the generated _BillID.
		sqlDiningBillLineDb.append("[BillID] TEXT,");
		sqlDiningBillLineDb.append("[ProductID] TEXT,");
		sqlDiningBillLineDb.append("[Discount] REAL,");
		sqlDiningBillLineDb.append("[Quantity] REAL,");
		sqlDiningBillLineDb.append("[QtyOrigMin] REAL,");
		sqlDiningBillLineDb.append("[Amount] REAL,");
		sqlDiningBillLineDb.append("[Price] REAL,");
		sqlDiningBillLineDb.append("[DiningTime] Date,");
		sqlDiningBillLineDb.append("[DiningNotes] TEXT,");
		sqlDiningBillLineDb.append("[UnitID] TEXT,");
		sqlDiningBillLineDb.append("[StatusID] TEXT,");
		sqlDiningBillLineDb.append("[TempProductName] TEXT)");
		db.execSQL(sqlDiningBillLineDb.toString());

	}

	/**
	 * oldVersion and newVersion are ignored and the schema is rebuilt through onCreate, so there
	 * is no migration: every row in these tables is lost, including Setting and both bill tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		onCreate(db);

	}

	/**
	 * Overridden so that a file written with a higher version is rebuilt as well;
	 * SQLiteOpenHelper's default onDowngrade throws instead.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
