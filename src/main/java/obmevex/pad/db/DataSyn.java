/*
 * Pulls product, category, staff, cook-note, dining-table, menu-layout, setting and image data
 * from the sync service into the local SQLite database. SynData authenticates with the sync
 * password, saves it to shared preferences, and asks getDataSynContent for paired local and server
 * version tags. Inside one database transaction it then clears and reloads each table group. It
 * does this for every group on a full sync, or only where a tag differs otherwise, and records
 * each new server tag through DataSynDbService. Progress and errors go to the optional
 * OnDataSynListener, and setCancel makes the next cancel check stop the run.
 */
package obmevex.pad.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.common.service.ServiceValue;
import obmevex.pad.common.AppSetting;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.entity.CookNoteDb;
import obmevex.pad.db.entity.DiningTableDb;
import obmevex.pad.db.entity.DiningTableTypeDb;
import obmevex.pad.db.entity.ImageDb;
import obmevex.pad.db.entity.MenuLayoutDb;
import obmevex.pad.db.entity.ProductAssembleDb;
import obmevex.pad.db.entity.ProductCategoryDb;
import obmevex.pad.db.entity.ProductDb;
import obmevex.pad.db.entity.ProductPropertyDb;
import obmevex.pad.db.entity.UnitDb;
import obmevex.pad.db.entity.UserLoginDb;
import obmevex.pad.service.DataSynService;
import obmevex.pad.service.LicenseService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步数据操作
 *
 */
public class DataSyn 
{
	//同步事件信息更新
	public interface OnDataSynListener
	{
		/**
		 * 进度条信息
		 * @param Progress，当前进度
		 * @param DataSize，总数量
		 * @param ProgressInfo，当前进度信息
		 */
		void OnProgress(int Progress,int DataSize,String ProgressInfo);
		
		/**
		 * 错误信息
		 * @param Error，错误编码
		 * @param ErrorInfo，错误信息
		 */
		void OnError(int Error,String ErrorInfo);
	}
	
	/**
	 * Of these codes, SynData passes only MSG_NETWARE_ERROR and MSG_PASSWORD_ERROR to OnError.
	 */
	public static final int MSG_PROGRESS_BAR = 1000;//进度条信息
    public static final int MSG_DATASYN_SUCCESS = 1001;//同步数据成功
    public static final int MSG_NETWARE_ERROR = 1002;//网络连接错误
    public static final int MSG_PASSWORD_ERROR = 1003;//密码错误
    public static final int MSG_VERSION_ERROR = 1004;//版本错误
	
	
	/**
	 * Shared with dataSynDbService and with every table service SynData creates, so all their
	 * writes join the outer transaction opened in SynData.
	 */
	private SQLiteDatabase db = null;
	private DataSynDbService dataSynDbService = null;
	private OnDataSynListener onDataSynListener = null;
	/**
	 * SynData never resets this flag, so once it is set every later SynData call returns false at
	 * its first cancel check until setCancel(false) is called.
	 */
	private boolean isCancel = false;
	
	public DataSyn(SQLiteDatabase db)
	{
		this.db = db;
		this.dataSynDbService = new DataSynDbService(db);
	}

	public OnDataSynListener getOnDataSynListener() {
		return onDataSynListener;
	}

	/**
	 * 设置数据同步监听器
	 * @param onDataSynListener监听器
	 */
	public void setOnDataSynListener(OnDataSynListener onDataSynListener) {
		this.onDataSynListener = onDataSynListener;
	}
	
	/**
	 * 获取数据同步信息，包括本地版本与服务器版本信息
	 * @return 数据同步信息
	 */
	public DataSynContent getDataSynContent()
	{
		// Returns null only when the server sends no content; a JSONException leaves the fields
		// not yet read at their "" or 0 defaults and still returns the object.
		DataSynContent Content = new DataSynContent();
		DataSynService dataSynService = new DataSynService();
		JSONObject synContent = dataSynService.GetDataSynContent();
		if (synContent == null) { 
			Content = null;
		}
		else
		{
			try {
				// DataSize for the progress bar is categories + 2 + images, e.g. Category 5 and
				// ProductImage 40 give 7 and then 47.
				Content.ContentSize = synContent.getInt("Category") + 2;//菜品分类数
				Content.ContentSize = Content.ContentSize + synContent.getInt("ProductImage");//图片数量
				Content.ServerDbID = synContent.optString("DbID");//数据库ID
				
				//获取服务器端各个数据的版本
				JSONObject dataSynSO = synContent.getJSONObject("DataSyn");				
				// optString yields "" for a missing key. Tags are upper-cased here, and SynData
				// stores these same upper-cased values locally, so a later comparison of equal
				// tags matches.
				Content.ProductServerVersion = dataSynSO.optString("Product").toUpperCase();
				Content.ImageServerVersion = dataSynSO.optString("Image").toUpperCase();
				Content.MenuLayoutServerVersion = dataSynSO.optString("MenuLayout").toUpperCase();				
				Content.CookNoteServerVersion = dataSynSO.optString("CookNote").toUpperCase();
				Content.DiningTableServerVersion = dataSynSO.optString("DiningTable").toUpperCase();
				Content.UserLoginServerVersion = dataSynSO.optString("UserLogin").toUpperCase();
				Content.SettingServerVersion = dataSynSO.optString("Setting").toUpperCase();					
												
				//获取本地端各个数据的版本
				ObmevexAppContext currentContext = (ObmevexAppContext)ObmevexAppContext.getcurrentContext();
				// SynData sets SynDbID to ServerDbID when server settings arrive, so after a sync
				// with settings IsDbIDChange turns false.
				Content.DbID = currentContext.getAppSetting().SynDbID;
				// GetVersion returns "" when no row exists, so a fresh database differs from any
				// non-empty server tag and counts as out of date.
				Content.ProductVersion = dataSynDbService.GetVersion("Product");
				Content.ImageVersion = dataSynDbService.GetVersion("Image");
				Content.MenuLayoutVersion = dataSynDbService.GetVersion("MenuLayout");
				Content.CookNoteVersion = dataSynDbService.GetVersion("CookNote");
				Content.DiningTableVersion = dataSynDbService.GetVersion("DiningTable");
				Content.UserLoginVersion = dataSynDbService.GetVersion("UserLogin");
				Content.SettingVersion = dataSynDbService.GetVersion("Setting");	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return Content;
	}
	
	/**
	 * 数据同步，包括图片
	 * @param synPassword 同步密码
	 * @param isSynChanged 是否信息发生了改变
	 * @return
	 */
	public Boolean SynData(String synPassword,boolean isSynChanged)
	{
		// Counts finished steps against DataSize; doOnProgressListener caps it at DataSize.
		int Progress = 0;
		DataSynService dataSynService = new DataSynService();
		// An ErrCode of "N" is reported as a network failure; any other failure is reported as a
		// password error carrying the server's message.
		ServiceValue resultBean = dataSynService.AuthDataSyn(synPassword);
		if(!resultBean.Success)
		{
			if ("N".equals( resultBean.ErrCode))
			{				
				//资源返回错误信息
				doOnErrorListener(MSG_NETWARE_ERROR,"网络连接错误，请检查网络是否正常！");
			}
			else
			{
				doOnErrorListener(MSG_PASSWORD_ERROR,resultBean.ErrMessage);
			}
			return false;
		}
		
		//保存同步密码
		ObmevexAppContext currentContext = (ObmevexAppContext)ObmevexAppContext.getcurrentContext();
		// The password is saved only after authentication succeeds, and commit writes it before
		// any data is fetched, so it stays saved even if a later step fails or is rolled back.
		SharedPreferences userSettingPreferences = currentContext.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSettingPreferences.edit();		
		editor.putString("obmevex.pad.setting.datasyn_password", synPassword);
		editor.commit();				
		
		//抽取更新列表
		DataSynContent dataSynContent = getDataSynContent();
		
		if (dataSynContent == null) { 
			doOnErrorListener(MSG_NETWARE_ERROR,"网络连接错误，请检查网络是否正常！");
			return false;
		}
		int DataSize = dataSynContent.ContentSize;
		doOnProgressListener(Progress, DataSize,"开始同步数据");
		if (isCancel)
		{
			return false;
		}
		// When the server database ID differs from the stored one, the shopping cart is dropped
		// and dish sums recalculated before any table is replaced.
		if (dataSynContent.IsDbIDChange() == true)
		//数据库ID发生变化，清空购物车
		{
			currentContext.setShopCartBill(null);
			currentContext.calcluateDiningDishSum();
		}
		// Every table rewrite below runs in one transaction. Returning on cancel or on a list
		// the server failed to send skips setTransactionSuccessful, so the finally block rolls
		// back all cleared and re-added tables together.
		db.beginTransaction();
		try
		{
			if (isCancel)
			{
				return false;
			}
			
			//下载setting数据
			AppSetting appSetting = dataSynService.GetAppSetting();
			// Settings are not gated by isSynChanged or a version check, so they are reloaded on
			// every run; a null result skips this step without an error.
			if(appSetting != null)
			{
				appSetting.SynDbID = dataSynContent.ServerDbID;
				SettingDbService settingDbService = new SettingDbService(db);
				settingDbService.clear();
				//保留内存中当前配置的锁定桌号
				appSetting.LockTableID = currentContext.getAppSetting().LockTableID;
				settingDbService.update(appSetting);
			    currentContext.setAppSetting(appSetting);
			    dataSynDbService.update("Setting", dataSynContent.SettingServerVersion);
			}
			if (isCancel)
			{
				return false;
			}
			
			// Equivalent to !isSynChanged || IsProductOutDate(): a full sync (isSynChanged false)
			// always reloads products, while an incremental one reloads them only when the tags
			// differ.
			if (!isSynChanged || (isSynChanged && dataSynContent.IsProductOutDate()))
			{
				//下载菜品分类
				Progress = Progress + 1;
				doOnProgressListener(Progress, DataSize,"正在下载菜品分类...");
				List<ProductCategoryDb> Categorys = dataSynService.GetCategorys();
				// Categories get one retry on null; every other list gets a single attempt.
				if (Categorys == null) Categorys = dataSynService.GetCategorys();
				if (isMissing(Categorys))
					return false;
				ProductCategoryDbService categoryDbService = new ProductCategoryDbService(db);
				categoryDbService.clear();
				categoryDbService.adds(Categorys);
				
				if (isCancel)
				{
					return false;
				}
				
				//下载菜品数据
				ProductDbService productDbService = new ProductDbService(db);
				productDbService.clear();
				// The product table is cleared once, then filled category by category with one
				// progress step each, so 5 categories advance Progress by 5.
				for(ProductCategoryDb category : Categorys)
				{
					if (isCancel)
					{
						return false;
					}
					
					Progress = Progress + 1;
					doOnProgressListener(Progress, DataSize,"正在下载'" + category.Name + "'的菜品数据...");
					List<ProductDb> products = dataSynService.GetProducts(category.CategoryID);							
					if (isMissing(products))
						return false;
					productDbService.adds(products);
				}
				
				if (isCancel)
				{
					return false;
				}
				
				//下载配菜
				Progress = Progress + 1;
				doOnProgressListener(Progress, DataSize,"正在下载配菜数据...");
				ProductAssembleDbService AssembleDbService = new ProductAssembleDbService(db);
				AssembleDbService.clear();
				List<ProductAssembleDb> assembles = dataSynService.GetProductAssembles();
				if (isMissing(assembles))
					return false;
				AssembleDbService.adds(assembles);
				
				if (isCancel)
				{
					return false;
				}
				
				//下载菜品属性
				Progress = Progress + 1;
				doOnProgressListener(Progress, DataSize,"正在下载菜品属性数据...");
				ProductPropertyDbService PropertyDbService = new ProductPropertyDbService(db);
				PropertyDbService.clear();
				List<ProductPropertyDb> Propertys = dataSynService.GetProductPropertys();
				if (isMissing(Propertys))
					return false;
				PropertyDbService.adds(Propertys);
				
				if (isCancel)
				{
					return false;
				}
									
				//下载菜品单位
				Progress = Progress + 1;
				doOnProgressListener(Progress, DataSize,"正在下载单位数据...");
				UnitDbService unitDbService = new UnitDbService(db);
				unitDbService.clear();
				List<UnitDb> units = dataSynService.GetUnits();				
				if (isMissing(units))
					return false;
				unitDbService.adds(units);		
												
				//更新版本
				dataSynDbService.update("Product", dataSynContent.ProductServerVersion);
			}
			
			if (isCancel)
			{
				return false;
			}
			
			// User rows are reloaded and the version recorded before the in-memory login is
			// cleared.
			if (!isSynChanged || (isSynChanged && dataSynContent.IsUserLoginOutDate()))
			{
				//下载人员信息
				Progress = Progress + 1;
				doOnProgressListener(Progress, DataSize,"正在下载数据...");
				UserLoginDbService userLoginDbService = new UserLoginDbService(db);
				userLoginDbService.clear();
				List<UserLoginDb> userLogins = dataSynService.GetUserLogins();				
				if (isMissing(userLogins))
					return false;
				userLoginDbService.adds(userLogins);
				dataSynDbService.update("UserLogin", dataSynContent.UserLoginServerVersion);
				
				// Drops the logged-in user held in memory, since the user table it came from was
				// just rewritten.
				currentContext.clearUserLogin();
			}
			
			if (isCancel)
			{
				return false;
			}
			
			 //下载做法数据
			if (!isSynChanged || (isSynChanged && dataSynContent.IsCookNoteOutDate()))
			{
				Progress = Progress + 1;
				doOnProgressListener(Progress, DataSize,"正在下载做法数据...");
				CookNoteDbService cookDbService = new CookNoteDbService(db);
				cookDbService.clear();
				List<CookNoteDb> cooks = dataSynService.GetCookNotes();				
				if (isMissing(cooks))
					return false;
				cookDbService.adds(cooks);
								
				//更新版本
				dataSynDbService.update("CookNote", dataSynContent.CookNoteServerVersion);
			}
			
			if (isCancel)
			{
				return false;
			}
			
			//下载餐台类型数据
			if (!isSynChanged || (isSynChanged && dataSynContent.IsDiningTableOutDate()))
			{
				//下载餐台类型
				Progress = Progress + 1;
				doOnProgressListener(Progress, DataSize,"正在下载餐台类型数据...");
				DiningTableTypeDbService typeDbService = new DiningTableTypeDbService(db);
				typeDbService.clear();
				List<DiningTableTypeDb> types = dataSynService.getDiningTableTypes();					
				if (isMissing(types))
					return false;
				typeDbService.adds(types);		
				
				//下载餐台数据
				Progress = Progress + 1;
				doOnProgressListener(Progress, DataSize,"正在下载餐台数据...");
				DiningTableDbService tableDbService = new DiningTableDbService(db);
				tableDbService.clear();
				List<DiningTableDb> tables = dataSynService.getDiningTables();					
				if (isMissing(tables))
					return false;
				tableDbService.adds(tables);		
								
				dataSynDbService.update("DiningTable", dataSynContent.DiningTableServerVersion);
			}
			
			if (isCancel)
			{
				return false;
			}
			
			//下载菜谱布局信息
			if (!isSynChanged || (isSynChanged && dataSynContent.IsMenuLayoutOutDate()))
			{
				//下载菜谱布局信息
				Progress = Progress + 1;
				doOnProgressListener(Progress, DataSize,"正在下载菜谱布局信息...");
				MenuLayoutDbService layoutDbService = new MenuLayoutDbService(db);
				layoutDbService.clear();
				List<MenuLayoutDb> layouts = new ArrayList<MenuLayoutDb>();
				
				//逐个获取菜谱布局
				List<String> layoutIds = dataSynService.GetMenuLayoutIDs();
				// Layouts that come back null are skipped without error. With Progress 9 and 4
				// layouts, fprogress goes 9.3, 9.6, 9.9, 10.2, so the bar shows 9, 9, 9, 10 and
				// Progress becomes 10.
				if(layoutIds != null)
				{
					float fprogress = Progress;
					for (int i = 0; i < layoutIds.size(); i++) {
						String layoutId = layoutIds.get(i);
						MenuLayoutDb menuLayoutDb = dataSynService.GetMenuLayout(layoutId);
						if(menuLayoutDb != null)
						{
							layouts.add(menuLayoutDb);
							fprogress+=0.3F;
							doOnProgressListener((int)fprogress, DataSize,"正在下载菜谱布局信息 " + (i+1) + "/" + layoutIds.size());
						}
					}	
					Progress =  (int)fprogress;
					
					layoutDbService.adds(layouts);	
					layoutDbService.updateMenuTypeSet(layouts);
				}
								
				// The layout version is recorded only when every listed layout arrived, so a
				// layout section cut short is fetched again by the next sync.
				if (layoutIds != null && layouts.size() == layoutIds.size())
					dataSynDbService.update("MenuLayout", dataSynContent.MenuLayoutServerVersion);
			}
			
			if (isCancel)
			{
				return false;
			}
			
			//下载图片数据
			if (!isSynChanged)
			{
				ImageDbService imageDbService = new ImageDbService(db);
				imageDbService.clear();
				
				List<ImageDb> images = dataSynService.GetImageInfoList();
				
				if(images != null)
				{
					for (int i = 0; i < images.size(); i++) {
						if (isCancel)
						{
							return false;
						}
						
						ImageDb image = images.get(i);
						
						//组装下载图片信息
						Progress = Progress + 1;
						doOnProgressListener(Progress, DataSize,"正在下载图片数据 " + (i+1) + "/" + images.size() + "...");
						byte[] data = dataSynService.GetImageData(image.ImageID);
						image.ImageData = data;
						
						//保存图片信息							
						imageDbService.update(image);
						image.ImageData = null;
						
					}
					dataSynDbService.update("Image", dataSynContent.ImageServerVersion);
				}								
			}
			else if (isSynChanged && dataSynContent.IsImageOutDate())
			{	
				ImageDbService imageDbService = new ImageDbService(db);
				List<ImageDb> imagesLocal = imageDbService.getImages();//本地图片列表
				List<ImageDb> imagesServer = dataSynService.GetImageInfoList();//服务器图片列表
				// If either list is null no image work is done and the image version stays behind,
				// so the next sync tries again.
				if(imagesServer != null && imagesLocal != null)
				{					
					HashMap<String,ImageDb> imageMapL = new HashMap<String,ImageDb>();
					HashMap<String,ImageDb> imageMapS = new HashMap<String,ImageDb>();
					for (int i = 0; i < imagesLocal.size(); i++) {
						imageMapL.put(imagesLocal.get(i).ImageID, imagesLocal.get(i));
					}
					for (int i = 0; i < imagesServer.size(); i++) {
						imageMapS.put(imagesServer.get(i).ImageID, imagesServer.get(i));
					}					
					
					/*移除本地图片数据中服务器不存在的数据*/
					List<ImageDb> clearImageDbs = new ArrayList<ImageDb>();//待清除的本地图片
					// First pass deletes local rows whose ImageID the server no longer lists.
					for(ImageDb image: imagesLocal)
					{
						if (!imageMapS.containsKey(image.ImageID))
						{
							//服务器不存在，删除本机图片
							imageDbService.delete(image.ImageID);
							clearImageDbs.add(image);							
						}
						
					}
					
					/*移除不存在的图片文件*/
					for(ImageDb image: imagesLocal)
					{
						String FilePath = image.ImageFile;						
						// Second pass deletes rows whose image file is gone, skipping rows the
						// first pass already deleted.
						if(!clearImageDbs.contains(image) && !ImageDbService.isImageFileExist(FilePath)) 
						{
							//图片文件不存在，删除本机图片
							imageDbService.delete(image.ImageID);
							clearImageDbs.add(image);		
						}
					}
					if (clearImageDbs.size() > 0)
					{
						for(ImageDb image:clearImageDbs)
						{
							// Removing cleared rows from imageMapL makes the download loop below
							// treat them as absent, so server images whose files were lost are
							// fetched again.
							imageMapL.remove(image.ImageID);
							imagesLocal.remove(image);
						}						
					}	
					int no = 1;
					for(ImageDb imageS: imagesServer)
					{
						if (isCancel)
						{
							return false;
						}
						
						boolean isDownload = true;
						if (imageMapL.containsKey(imageS.ImageID))
						{
							ImageDb imageL = imageMapL.get(imageS.ImageID);
							// An image is downloaded unless a local row with the same ID has an
							// equal DataVersion per Util.IsEqual.
							if (Util.IsEqual(imageL.DataVersion, imageS.DataVersion))
							{
								isDownload = false;									
							}
						}
						if (isDownload)
						{
							//组装下载图片信息
							Progress = Progress + 1;
							doOnProgressListener(Progress, DataSize,"正在下载图片数据,第" + no + "张...");
							byte[] data = dataSynService.GetImageData(imageS.ImageID);
							
							imageS.ImageData = data;
							
							//保存图片信息							
							imageDbService.update(imageS);
							imageS.ImageData = null;
							no++;
						}
						
					} 
					dataSynDbService.update("Image", dataSynContent.ImageServerVersion);
				}								
			}
											
			// Runs whichever sections were synced, still inside the transaction.
			new ImageDbService(db).ensureDefualtFaceImage(ObmevexAppContext.getcurrentContext());
			
			// Reached only when no early return happened; any earlier return leaves this unset so
			// endTransaction rolls everything back.
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		// A cancel set after the commit keeps the committed data but skips the license refresh and
		// reports false.
		if (isCancel)
		{
			return false;
		}
		//刷新许可证信息
		LicenseService licenseService = new LicenseService();
		LicenseService.LicenseInfo serverLicense = licenseService.getServerLicenseInfo();
		LicenseService.LicenseInfo localLicense = licenseService.getLicenseInfo();
		// The license is refreshed only when both licenses are readable and the server one is
		// authorized. A local license that is not yet authorized is activated, then re-read and
		// stored. The method returns true whatever this step does.
		if(localLicense != null && serverLicense != null && serverLicense.isAuthLicense())
		{
			if(!localLicense.isAuthLicense())
			{
				licenseService.ActivityAuthLicense();
			}
			LicenseService.LicenseInfo licenseInfo = licenseService.getLicenseInfo();
			
			currentContext.setLicenseInfo(licenseInfo);
		}
		return true;
	}
	
	/**
	 * 触发进度条更新事件
	 * @param Progress，当前进度
	 * @param DataSize，总数量
	 * @param SynInfo，当前进度信息
	 */
	private void doOnProgressListener(int Progress, int DataSize,String SynInfo)
	{
		if(onDataSynListener != null)
		{
			// Caps progress at the total, so a step count of 50 with DataSize 47 is reported as
			// 47.
			onDataSynListener.OnProgress(Progress> DataSize? DataSize:Progress, DataSize, SynInfo);
		}
	}
	
	/**
	 * 触发错误事件
	 * @param Error，错误编码
	 * @param ErrorInfo，错误信息
	 */
	/**
	 * A list the server failed to send (null) ends the sync as a network error.
	 */
	private boolean isMissing(List<?> list)
	{
		// An empty list is not missing: its table has already been cleared and stays empty.
		if (list != null)
			return false;
		doOnErrorListener(MSG_NETWARE_ERROR,"网络连接错误，请检查网络是否正常！");
		return true;
	}
	
	private void doOnErrorListener(int Error, String ErrorInfo)
	{
		if(onDataSynListener != null)
		{
			onDataSynListener.OnError(Error, ErrorInfo);
		}
	}
	
	public boolean isCancel() {
		return isCancel;
	}
	/**
	 * Setting true makes SynData stop at its next check; if that happens before the commit, all
	 * table rewrites of the run are rolled back.
	 */
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
	
	/**
	 * 数据同步信息
	 */
	public class DataSynContent
	{
		/**
		 * 数据内容大小
		 */
		int ContentSize;
		
		/**
		 * 数据库版本ID
		 */
		String DbID = "";
		
		//数据版本信息
		String ProductVersion = "";
		/**
		 * Local tags, read from the DataSyn table; "" means no row exists for that entity.
		 */
		String ImageVersion = "";
		String MenuLayoutVersion = "";
		String CookNoteVersion = "";
		String DiningTableVersion = "";
		String UserLoginVersion = "";
		String SettingVersion = "";
		
		//数据服务器端版本
		String ServerDbID = "";
		/**
		 * Server tags, upper-cased as read, or "" when the key is absent.
		 */
		String ProductServerVersion = "";
		String ImageServerVersion = "";
		String MenuLayoutServerVersion = "";	
		String CookNoteServerVersion = "";
		String DiningTableServerVersion = "";
		String UserLoginServerVersion = "";
		String SettingServerVersion = "";
		
		/**
		 * 是否DBID发生了变化
		 * @return
		 */
		public boolean IsDbIDChange()
		{
			// compareTo(...) != 0 is plain string inequality, so "" against a non-empty server ID
			// counts as a change.
			return (DbID.compareTo(ServerDbID) != 0);
		}
		
		/**
		 * 是否人员信息过期
		 */
		public boolean IsUserLoginOutDate()
		{
			return (UserLoginVersion.compareTo(UserLoginServerVersion) != 0);
		}
		
		/**
		 * 是否产品信息过期
		 * @return
		 */
		public boolean IsProductOutDate()
		{
			return (ProductVersion.compareTo(ProductServerVersion) != 0);
		}
		
		/**
		 * 是否菜谱布局信息过期
		 * @return
		 */
		public boolean IsMenuLayoutOutDate()
		{
			return (MenuLayoutVersion.compareTo(MenuLayoutServerVersion) != 0);
		}
		
		/**
		 * 是否菜品图片过期
		 * @return
		 */
		public boolean IsImageOutDate()
		{
			return (ImageVersion.compareTo(ImageServerVersion) != 0);
		}
		
		/**
		 * 是否做法信息过期
		 * @return
		 */
		public boolean IsCookNoteOutDate()
		{
			return (CookNoteVersion.compareTo(CookNoteServerVersion) != 0);
		}
		
		/**
		 * 是否餐台信息过期
		 * @return
		 */
		public boolean IsDiningTableOutDate()
		{
			return (DiningTableVersion.compareTo(DiningTableServerVersion) != 0);
		}
		
		/**
		 * 是否应用配置信息过期
		 * @return
		 */
		public boolean IsSettingOutDate()
		{
			return (SettingVersion.compareTo(SettingServerVersion) != 0);
		}
		
		/**
		 * 校验是否需要数据同步
		 * @param isCheckCookNote 检验做法是否需要同步
		 * @return
		 */
		public boolean IsNeedDataSyn(Boolean isCheckCookNote)
		{
			// Cook notes count only when isCheckCookNote is true. Because of short-circuit
			// evaluation, that argument is unboxed only when the cook-note tags differ. Settings
			// count here even though SynData reloads them without a version check.
			if (IsDbIDChange() || IsProductOutDate() || IsImageOutDate() 
					|| IsMenuLayoutOutDate() || (IsCookNoteOutDate() && isCheckCookNote)
					|| IsDiningTableOutDate() || IsSettingOutDate() || IsUserLoginOutDate())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
