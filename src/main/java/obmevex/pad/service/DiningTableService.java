/*
 * Fetches dining data from the remote TDiningTableJService and maps the JSON replies onto view
 * objects. Each query method builds a JSON request string, sends it through a new RemoteService
 * under its function name, then reads a reply of the form {Success, DataValue}. DataValue is
 * turned into results only when Success is true; the table-list queries share
 * convertToTableViewDb, and getTableTypes uses convertToTableTypeViewDb. A false Success or any
 * exception while parsing makes a query return null, so callers must tell null (failed) apart from
 * an empty list (no rows).
 */
package obmevex.pad.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.service.RemoteService;
import obmevex.pad.db.entity.BizTimeView;
import obmevex.pad.db.entity.DiningTableTypeDb;
import obmevex.pad.db.entity.DiningTableViewDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 餐桌服务
 *
 */
public class DiningTableService {
	
	/**
	 * 获取餐厅时间段
	 * @return
	 */
	public BizTimeView GetBizTimeInfo(){
		String funcName = "GetBizTimeInfo";
		
		// No arguments are needed here, so an empty JSON object is sent as the request.
		String retJson = "{}"; 
		
		RemoteService resouceFunc = new RemoteService();
		
		retJson = resouceFunc.Call("DiningJService.TDiningTableJService", funcName, retJson);
		JSONObject jso = null;
		BizTimeView bizTime = null;
	
		try {
			jso = new JSONObject(retJson);
			// getBoolean throws if Success is absent, which lands in the catch and leaves bizTime
			// null.
			boolean isSuccess = jso.getBoolean("Success");
			JSONObject tjso;
			if (isSuccess) {				
				tjso=jso.getJSONObject("DataValue");
				bizTime = new BizTimeView();
				// optString yields an empty string for a missing key rather than throwing, so a
				// partial DataValue still produces a BizTimeView.
				bizTime.TimeID=tjso.optString("TimeID");
				bizTime.TimeInfo=tjso.optString("TimeInfo");
				bizTime.ServerTime=tjso.optString("ServerTime");
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null when parsing failed or Success was false; otherwise all three fields are set.
		return bizTime;
	}

	/**
	 * 从服务端返回的Json中读取所有餐桌类型信息
	 * @param tablelist
	 * @return
	 */
	public List<DiningTableTypeDb> convertToTableTypeViewDb(JSONArray tablelist){
		// Each element is mapped on its own; an element that is not a JSON object throws in
		// getJSONObject, is printed and skipped, so the result can be shorter than the input
		// array. The synchronizedList wrapper guards single calls but not iteration.
		List<DiningTableTypeDb> tableList = Collections.synchronizedList(new ArrayList<DiningTableTypeDb>());
		for(int i = 0; i< tablelist.length();i++ ){
			try {
				JSONObject o = tablelist.getJSONObject(i);
				DiningTableTypeDb tableinfo = new DiningTableTypeDb();
				tableinfo.TableTypeID = o.optString("TableTypeID");
				tableinfo.Code = o.optString("Code");
				tableinfo.Name = o.optString("Name");
				tableList.add(tableinfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tableList;
	}
	
	/**
	 * @category 获取所有餐桌类型信息
	 * @return
	 */
	public List<DiningTableTypeDb> getTableTypes(){
		String funcName = "GetTableTypeAll";
		
		String retJson = "{}"; 
		
		RemoteService resouceFunc = new RemoteService();
		
		retJson = resouceFunc.Call("DiningJService.TDiningTableJService", funcName, retJson);
		JSONObject jso = null;
		JSONArray jsonTables = null;
		List<DiningTableTypeDb> tables = null; 
	
		try {
			jso = new JSONObject(retJson);
			boolean isSuccess = jso.getBoolean("Success");
			if (isSuccess) {
				// getJSONArray throws if DataValue is missing or not an array, so tables stays
				// null in that case.
				jsonTables = jso.getJSONArray("DataValue");		
				tables=this.convertToTableTypeViewDb(jsonTables);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tables;
	}
	
	/**
	 * 从服务端返回的json中读取餐桌信息
	 * @param tablelist
	 * @return
	 */
	public List<DiningTableViewDb> convertToTableViewDb(JSONArray tablelist){
		List<DiningTableViewDb> tableList = Collections.synchronizedList(new ArrayList<DiningTableViewDb>());
		for(int i = 0; i< tablelist.length();i++ ){
			try {
				JSONObject o = tablelist.getJSONObject(i);
				DiningTableViewDb tableinfo = new DiningTableViewDb();
				tableinfo.TableID = o.optString("TableID");
				tableinfo.TableTypeID = o.optString("TableTypeID");
				tableinfo.Code = o.optString("Code");
				tableinfo.Name = o.optString("Name");
				// The reply key is BillID, while the field is DiningBillID.
				tableinfo.DiningBillID = o.optString("BillID");
				// Numeric and boolean fields default to 0 and false when absent, through optInt
				// and optBoolean.
				tableinfo.Capability = o.optInt("Capability");
				tableinfo.ReserveStatus = o.optString("ReserveStatus");
				tableinfo.DiningStatus = o.optString("DiningStatus");
				tableinfo.DataVersion = o.optString("DataVersion");		
				tableinfo.Info = o.optString("Info");
				tableinfo.Info1 = o.optString("Info1");
				tableinfo.WaiterID = o.optString("WaiterID");
				tableinfo.WaiterName = o.optString("WaiterName");
				tableinfo.CheckOutNotes = o.optString("CheckOutNotes");
				tableinfo.Persons= o.optInt("Persons");
				tableinfo.TypeName = o.optString("TypeName");
				tableinfo.IsAdvCheckout = o.optBoolean("IsAdvCheckout");
				tableinfo.IsAdvance = o.optBoolean("IsAdvance");
				tableList.add(tableinfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tableList;
	}
	
	/**
	 * @category 根据桌台类型ID获取餐桌信息
	 * @param typeID 餐桌类型ID
	 * @param tableID 餐桌ID
	 * @return
	 */
	public List<DiningTableViewDb> getTableByTypeID(String typeID,String tableID) {
		String funcName = "GetTableByTypeID";
		
		String retJson = "{}"; 
		
		RemoteService resouceFunc = new RemoteService();
		
		// The request is built by plain formatting: typeID "T1" and tableID "5" give
		// {TableTypeID:"T1",TableID:"5"}, with unquoted keys, which the org.json parser accepts.
		retJson = String.format("{TableTypeID:\"%1$s\",TableID:\"%2$s\"}",  typeID, tableID);
		
		retJson = resouceFunc.Call("DiningJService.TDiningTableJService", funcName, retJson);

		JSONObject jso = null;
		JSONArray jsonTables = null;
		List<DiningTableViewDb> tables = null; 
	
		try {
			jso = new JSONObject(retJson);
			boolean isSuccess = jso.getBoolean("Success");
			if (isSuccess) {
				jsonTables = jso.getJSONArray("DataValue");
						
				tables=this.convertToTableViewDb(jsonTables);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tables;
	}
	
	/**
	 * 获取等待分配餐桌
	 * @param TableTypeID
	 * @param excludeTableID
	 * @return
	 */
	public List<DiningTableViewDb> getWaitingTable(String TableTypeID,String excludeTableID) {
		String funcName = "GetWaitingTable";
		
		String retJson = "{}"; 
		
		RemoteService resouceFunc = new RemoteService();
		
		// Same request shape as getTableByTypeID, but the second key is ExcludeTableID.
		retJson = String.format("{TableTypeID:\"%1$s\",ExcludeTableID:\"%2$s\"}",  TableTypeID, excludeTableID);
		
		retJson = resouceFunc.Call("DiningJService.TDiningTableJService", funcName, retJson);

		JSONObject jso = null;
		JSONArray jsonTables = null;
		List<DiningTableViewDb> tables = null; 
	
		try {
			jso = new JSONObject(retJson);
			boolean isSuccess = jso.getBoolean("Success");
			if (isSuccess) {
				jsonTables = jso.getJSONArray("DataValue");
						
				tables=this.convertToTableViewDb(jsonTables);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tables;
	}
	
	/**
	 * 获取用餐中的餐桌信息
	 * @param TableTypeID
	 * @return
	 */
	public List<DiningTableViewDb> getDiningTable(String TableTypeID) {
		// The function name is sent exactly as written, including its lower-case first letter.
		String funcName = "getDiningTable";
		
		String retJson = "{}"; 
		
		RemoteService resouceFunc = new RemoteService();
		
		retJson = String.format("{TableTypeID:\"%1$s\"}",  TableTypeID);
		
		retJson = resouceFunc.Call("DiningJService.TDiningTableJService", funcName, retJson);

		JSONObject jso = null;
		JSONArray jsonTables = null;
		List<DiningTableViewDb> tables = null; 
	
		try {
			jso = new JSONObject(retJson);
			boolean isSuccess = jso.getBoolean("Success");
			if (isSuccess) {
				jsonTables = jso.getJSONArray("DataValue");
						
				tables=this.convertToTableViewDb(jsonTables);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tables;
	}
}
