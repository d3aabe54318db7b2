/*
 * Sends requests to the remote user service through RemoteService and parses the JSON replies,
 * each of which carries a Success flag and, on success, a DataValue payload. The two login methods
 * copy the returned login, user and site fields into the shared ObmevexContext. They report
 * failure through the caller's errValue map and a returned message string, so an empty return
 * means success. GetEmployees builds the waiter list or returns null, and CheckWireClientVersion
 * wraps the outcome in a ServiceValue.
 */
package obmevex.pad.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import obmevex.common.ObmevexContext;
import obmevex.common.Util;
import obmevex.common.service.RemoteService;
import obmevex.common.service.ServiceValue;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.entity.EmployeeDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonService {

	private static final String TAG = "CommonService";

	public static final String _dining_customer="_DINNING_CUSTOMER";
	
	public String UserLoginIn(String loginName,String Password,HashMap<String,String> errValue)
	{
		// Stays empty on success, so callers can treat an empty return as a successful login.
		String resultstr="";
		ObmevexContext context=ObmevexContext.getcurrentContext();
		RemoteService remoteFunc=new RemoteService();
		// The request is built by string formatting; the login name and password go through
		// JSONObject.quote so quotes and backslashes in them are escaped. The keys are unquoted and
		// rely on a lenient server parser.
		String jsonRequestBody=String.format("{LoginName:%1$s,Password:%2$s,DeviceName:\"%3$s\",DeviceType:\"%4$s\",SoftVersion:\"%5$s\",IsShortPass:True}",JSONObject.quote(loginName),JSONObject.quote(Password),context.getDeviceName(),ObmevexContext.DeviceType,"V"+Util.getVersionName(context));
		String jsonResponse = remoteFunc.Call("UserJService.TUserJService", "UserLogin",
				jsonRequestBody);	
		try {
		 
			if (!Util.IsEmpty(jsonResponse)) {
				JSONObject jsonObj = new JSONObject(jsonResponse);
				// A reply without a Success key throws here and ends in the catch block with
				// ErrType "L".
				if (jsonObj.getBoolean("Success")) {
					JSONObject DataSoO=jsonObj.getJSONObject("DataValue");
                    String userLoginID=DataSoO.optString("UserLoginID");
                    String userName=DataSoO.optString("UserName");
                    String posSiteID=DataSoO.optString("PosSiteID");
                    // Unlike the three optString reads above, which fall back to an empty string,
                    // a missing PosSiteName throws. Because all four reads come before the
                    // setters, the context is left unchanged.
                    String posSiteName=DataSoO.getString("PosSiteName");
                    
                    ObmevexContext appContext=ObmevexContext.getcurrentContext();
                    appContext.setUserLoginID(userLoginID);
                    appContext.setUserName(userName);
                    appContext.setPosSiteID(posSiteID);
                    appContext.setPosSiteName(posSiteName);
                    
                    ((ObmevexAppContext)appContext).setSaveUserLoginID(userLoginID);
                    ((ObmevexAppContext)appContext).setSaveUserName(userName);
                    //保存最后一次登录id
                    SharedPreferences sp=appContext.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=sp.edit();
                    // Stores the ID so a later start can offer the last login; commit writes
                    // synchronously before returning.
                    editor.putString("obmevex.pad.setting.last.userlogoinid", userLoginID);
                    editor.commit();

				} else {
				
					// errValue must be non-null. A missing ErrType defaults to "L", the same code
					// used below for network and parse failures.
					if(jsonObj.has("ErrType"))
						errValue.put("ErrType", jsonObj.getString("ErrType"));
					else
						errValue.put("ErrType", "L");
					
					if(jsonObj.has("ErrCode"))
					    errValue.put("ErrCode", jsonObj.getString("ErrCode"));
					else
						errValue.put("ErrCode", "");
					
					if (jsonObj.has("SoftVersion"))
						errValue.put("SoftVersion", jsonObj.getString("SoftVersion"));	
						
					if(jsonObj.has("ErrMessage"))
						errValue.put("ErrMessage", jsonObj.getString("ErrMessage"));
						
					// If the reply has no ErrMessage this throws, and the catch block returns the
					// exception text instead.
					resultstr=jsonObj.getString("ErrMessage");
					
				}

			} else {
		  	 	// An empty reply is treated as a network failure rather than a server rejection.
		  	 	errValue.put("ErrType", "L");
			    errValue.put("ErrMessage","网络错误，请检查Wifi信号是否正常");
			    resultstr="网络错误，请检查Wifi信号是否正常";
				
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		 	// This path sets only ErrType; ErrMessage stays unset, and the message is returned
		 	// prefixed with "错误：".
		 	errValue.put("ErrType", "L");
	        resultstr="错误："+ex.getMessage();
		}
		return resultstr;
	}
	
	/***
	 * 以默认就餐客户身份登录
	 */
	public String DefualtDiningCustomerUserLoginIn(HashMap<String, String> errValue) 
	{
        String errMsg="";
		ObmevexContext context = ObmevexContext.getcurrentContext();
		RemoteService remoteFunc = new RemoteService();
		String jsonRequestBody = String
				.format("{DeviceName:\"%1$s\",DeviceType:\"%2$s\",SoftVersion:\"%3$s\"}",
						context.getDeviceName(), ObmevexContext.DeviceType,
						"V" + Util.getVersionName(context));
		// Takes no credentials; the server chooses the default dining customer account.
		String jsonResponse = remoteFunc.Call("UserJService.TUserJService", "GetDiningCustomerUserLogin",
				jsonRequestBody);
		// Returns early without writing anything to errValue.
		if(Util.IsEmpty(jsonResponse)){
		    errMsg="错误：网络连接错误，请检查Wifi信息是否正常！";	
			return errMsg;
			}
		
		try {
			JSONObject jsonObj = new JSONObject(jsonResponse);
			if (jsonObj.getBoolean("Success"))
			{
				JSONObject DataSoO=jsonObj.getJSONObject("DataValue");
				// All four fields are required here; if any is missing, the throw reaches the
				// catch before the context is changed.
				String userLoginID=DataSoO.getString("UserLoginID");
				String userName=DataSoO.getString("UserName");
				String posSiteID=DataSoO.getString("PosSiteID");
				String posSiteName=DataSoO.getString("PosSiteName");
				ObmevexContext appContext=ObmevexContext.getcurrentContext();
			    appContext.setUserLoginID(userLoginID);
			    appContext.setUserName(userName);
				appContext.setPosSiteID(posSiteID);
				appContext.setPosSiteName(posSiteName);
			}
			else
			{
				if(jsonObj.has("ErrType"))
					errValue.put("ErrType", jsonObj.getString("ErrType"));
				else
					errValue.put("ErrType", "L");
				
				if(jsonObj.has("ErrCode"))
				 	errValue.put("ErrCode", jsonObj.getString("ErrCode"));
				else
					errValue.put("ErrCode", "");
				if (jsonObj.has("SoftVersion"))
					errValue.put("SoftVersion", jsonObj.getString("SoftVersion"));
				if (jsonObj.has("ErrMessage"))
                    errValue.put("ErrMessage", jsonObj.getString("ErrMessage"));
				errMsg=jsonObj.getString("ErrMessage");
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			errMsg="错误 ："+ex.getMessage();
		}
		
		return errMsg;
	}
	
	public List<EmployeeDb> GetEmployees(){

		// An empty DataValue array yields an empty list, which is distinct from the null returned
		// on failure.
		List<EmployeeDb> employees=Collections.synchronizedList(new ArrayList<EmployeeDb>());
		
		RemoteService remoteFunc = new RemoteService();
		
		// The reply is not checked for emptiness; an empty or malformed reply makes the parser
		// throw, and the method returns null.
		String jsonR = remoteFunc.Call("UserJService.TUserJService", "GetWaiters", "{}");
		
		try{
			JSONObject jsonResult=new JSONObject(jsonR);
			if(!jsonResult.getBoolean("Success"))
				return null;
			JSONArray jemployees=jsonResult.getJSONArray("DataValue");
			for(int i=0;i<jemployees.length();i++)
			{
				// If any entry lacks EmployeeID, Code or Name, the whole list is dropped and null
				// is returned.
				JSONObject obj=jemployees.getJSONObject(i);
				EmployeeDb employee=new EmployeeDb();
				employee.EmployeeID=obj.getString("EmployeeID");
				employee.Code=obj.getString("Code");
				employee.Name=obj.getString("Name");
				employees.add(employee);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return employees;
	}
	
public ServiceValue CheckWireClientVersion()
{
		String jsonR=new RemoteService().Call("UserJService.TUserJService", "CheckWireClientVersion", "{}");
		ServiceValue value = new ServiceValue();
		try {
			if(!Util.IsEmpty(jsonR)){
				JSONObject jsonResult=new JSONObject(jsonR);
				if(jsonResult.getBoolean("Success")){
					value.Success=true;
				}
			else{
				value.Success=false;
				// ErrCode is filled from the reply's ErrType key, not from an ErrCode key.
				value.ErrCode=jsonResult.optString("ErrType");
				value.ErrMessage=jsonResult.getString("ErrMessage");
			}
		}
		else{
			// "N" marks a network failure, while server-side failures carry the server's ErrType.
			value.ErrCode="N";
			value.ErrMessage="网络连接错误，请检查网络是否正常！";
		}
		}catch(Exception e){
			// After a parse failure the value is returned with whatever fields were set before the
			// exception.
			e.printStackTrace();
		}
		return value;
	}	
	
}
