/*
 * Keeps the pad's license state, an authorized flag plus a trial end date, in a Base64-encoded
 * JSON file under external storage, and can also ask the server for its license status.
 * writeLicenseInfo and readLicenseInfo write and read that file; getLicenseInfo falls back to a
 * default LicenseInfo when the file is absent or unreadable, and getCacheLicenseInfo keeps the
 * first result in the app context. generateTrialLicense and ActivityAuthLicense rewrite the file.
 * LicenseInfo.isValidate treats an authorized license as always valid and a trial as valid until
 * its end date.
 */
package obmevex.pad.service;

import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import obmevex.common.service.RemoteService;
import obmevex.pad.common.ObmevexAppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category license（授权）管理
 *
 */
public class LicenseService {
	
	/**
	 * Directory appended to the external storage path; the license file itself is named obmevex
	 * inside it.
	 */
	public static final String _LicensePath="/obmevex.pad";
	/**
	 * Trial length in days that generateTrialLicense adds to the current time; it is a mutable
	 * static.
	 */
	public static int _TrialDay=30;

	
	
	/**
	 * @category 写入license文件内容
	 */
	private void writeLicenseInfo(LicenseInfo licenseInfo) {	
		
		// The flag is written as a quoted string, which optBoolean in readLicenseInfo still reads
		// back as a boolean. The date uses the same pattern that readLicenseInfo parses, so the
		// two must change together.
		String pepLicense=String.format("{isAuthLicense:\"%1$s\",trialEndDate:\"%2$s\"}", licenseInfo.isAuthLicense,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(licenseInfo.mTrialEndDate));  	
		
		// Base64 DEFAULT wraps its output across lines; readLicenseInfo joins the lines again
		// before decoding.
		String aesLicense = Base64.encodeToString(pepLicense.getBytes(),Base64.DEFAULT);
		
		String licensePath = Environment.getExternalStorageDirectory().getPath()+_LicensePath;	
		
		String licenseFile=licensePath+"/obmevex";
		
		try {				
			File file=new File(licensePath);
			if(!file.exists()){
				file.mkdirs();
			}
			
			file=new File(licenseFile);
			if(!file.exists()){
				file.createNewFile();
			}			
			
			// FileWriter truncates the file, so each write fully replaces the previous license.
			BufferedWriter out = new BufferedWriter(new FileWriter(file));        	

			out.write(aesLicense);	

			out.flush();

			out.close();		

		} catch (Exception e) 
		{			
			// Failures are only printed; callers get no signal that the file was not written.
			e.printStackTrace();
		}
	}

	/**
	 * @category 读取license文件内容
	 * @return
	 */
	public LicenseInfo readLicenseInfo() {		
		
		String licenseInfo="";
		
		String licensePath = Environment.getExternalStorageDirectory().getPath()+_LicensePath;	
		
		String licenseFile=licensePath+"/obmevex";
		try {

			// 使用文件系统读取方式
			File file=new File(licenseFile);   
			BufferedReader in = new BufferedReader (new FileReader (file) );

			String line;
			// Line breaks are dropped while joining; the Base64 decoder does not need them.
			while ((line = in.readLine()) != null)
				licenseInfo += line;

			in.close();			

		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
			// A missing or unreadable file gives null.
			return null;		  
		}	

		licenseInfo = new String(Base64.decode(licenseInfo,Base64.DEFAULT));			

		JSONObject jso = null;
		try {
			jso=new JSONObject(licenseInfo);	

			LicenseInfo license=this.new LicenseInfo();			
			license.setAuthLicense(jso.optBoolean("isAuthLicense"));						
			// A missing or malformed trialEndDate makes parse throw, which is caught below, so the
			// read yields null rather than a partial license.
			license.setTrialEndDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jso.optString("trialEndDate")));
			return license;
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * 检查授权文件是否存在
	 * @return
	 */
	public boolean isLicenseFileExist(){
		String licensePath = Environment.getExternalStorageDirectory().getPath()+_LicensePath;	
		
		String licenseFile=licensePath+"/obmevex";
		
		boolean result = false;
		
		try{
			File file=new File(licenseFile);
			if(file.exists()){
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @category 获取授权信息
	 * @return
	 */
	public LicenseInfo getLicenseInfo(){
		// Default when nothing usable is on disk: unauthorized, with the trial ending at this
		// moment, so isValidate turns false almost at once.
		LicenseInfo curLicense=this.new LicenseInfo();
				
		if(!this.isLicenseFileExist())
			return curLicense;
		
		LicenseInfo licenseInfo = readLicenseInfo();
		if(licenseInfo!=null)
			curLicense=licenseInfo;

		return curLicense;
	}
	
	/**
	 * @category 获取缓存的授权信息
	 * @return
	 */
	public LicenseInfo getCacheLicenseInfo(){
		// The first call loads from the file and stores the result in the app context; later calls
		// return that same object, so file rewrites made by this class do not refresh it.
		ObmevexAppContext appContext= (ObmevexAppContext) ObmevexAppContext.getcurrentContext();		
		LicenseInfo license=appContext.getLicenseInfo();
		if(license==null){
			LicenseService licenseService=new LicenseService();
			license=licenseService.getLicenseInfo();
			appContext.setLicenseInfo(license);
		}		
		return license;
	}

	/**
	 * @category 生成试用license
	 * @return
	 */
	public LicenseInfo generateTrialLicense(){
		LicenseInfo liceseInfo = this.new LicenseInfo();

		Calendar calendar = Calendar.getInstance();	
		calendar.setTime(new Date(System.currentTimeMillis()));
		// With _TrialDay at 30, the end date falls 30 days after now.
		calendar.add(Calendar.DAY_OF_YEAR, _TrialDay);

		liceseInfo.isAuthLicense = false;	
		liceseInfo.mTrialEndDate = calendar.getTime();

		// Overwrites any existing license file, including one marked authorized.
		this.writeLicenseInfo(liceseInfo);

		return liceseInfo;
	}	

	/**
	 * 授权pad端license
	 * @return
	 */
	public boolean ActivityAuthLicense(){
		// Reading first keeps the existing trial end date; without a readable file a fresh default
		// is used.
		LicenseInfo liceseInfo=this.readLicenseInfo();
		if(liceseInfo==null)
			liceseInfo= this.new LicenseInfo();

		liceseInfo.isAuthLicense=true;
		this.writeLicenseInfo(liceseInfo);

		// Returns true whether or not the write succeeded.
		return true;
	}
	
	/**
	 * @category 获取服务器License授权信息
	 * @return
	 */
	public LicenseInfo getServerLicenseInfo() {
		String funcName = "GetLicenseInfo";
		
		String retJson = "{}"; 
		
		RemoteService resouceFunc = new RemoteService();
		
		retJson = resouceFunc.Call("CommonJService.TJService", funcName, retJson);
		
		JSONObject jso = null;
		LicenseInfo license = null;
		JSONObject tjso;
	
		try {
			jso = new JSONObject(retJson);
			boolean isSuccess = jso.getBoolean("Success");	
			if (isSuccess) {				
				license = new LicenseInfo();
				tjso=jso.getJSONObject("DataValue");
				// Authorized only when IsValid is true and WireLessPADLicense is positive; IsValid
				// true with 0 licenses gives false. The result is neither written to the file nor
				// cached.
				boolean isValid = tjso.optBoolean("IsValid", false);
				int wireLessPADLicense = tjso.optInt("WireLessPADLicense",0);
				if(isValid&&wireLessPADLicense>0)
				license.setAuthLicense(true);
				else
				license.setAuthLicense(false);
			}			
		} catch (Exception e) {
			e.printStackTrace();
			license = null;
		}
		
		return license;
	}

	/**
	 * @category license 信息 
	 *
	 */
	public class LicenseInfo {
		
		private Date mTrialEndDate;
		private boolean isAuthLicense;

		public LicenseInfo(){		
			Calendar calendar = Calendar.getInstance();	
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			// Starts with the trial end set to the creation instant.
			mTrialEndDate=new Date();		
			isAuthLicense=false;
		}		
		

		public Date getTrialEndDate() {
			return mTrialEndDate;
		}

		public void setTrialEndDate(Date trialEndDate) {
			this.mTrialEndDate = trialEndDate;
		}

		public boolean isAuthLicense() {
			return isAuthLicense;
		}

		public void setAuthLicense(boolean isAuthLicense) {
			this.isAuthLicense = isAuthLicense;
		}
		
		/**
		 * @category 判断授权信息是否有效
		 * @return
		 */
		public boolean isValidate(){
			
			boolean result=true;
			if(!this.isAuthLicense){
				Date currentDate=new Date(System.currentTimeMillis());
				// compareTo is positive only when now is after mTrialEndDate; an end date equal to
				// now still counts as valid.
				int i=currentDate.compareTo(mTrialEndDate);	
				if(i>0)
					result=false;
			}
			
			return result;
		}
		
	}
}
