/*
 * Client for a remote dining service: each public method builds a small JSON request, sends it
 * through RemoteService.Call to DiningJService.TDiningJService under a method name, and parses the
 * JSON reply. Replies are checked through their Success flag, and the payload is read from
 * DataValue. Bills travel in both directions through paired converters: bill, then lines, then
 * package assemblies, all with the same yyyy-MM-dd HH:mm:ss date text. Failures are never thrown
 * to the caller; they come back as null, as a ServiceValue carrying ErrMessage, or as false. The
 * class keeps no state between calls and creates a new RemoteService for every request.
 */
package obmevex.pad.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.common.service.RemoteService;
import obmevex.common.service.ServiceValue;
import obmevex.pad.db.entity.DiningBillLineAssembleViewDb;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.ProductCategoryDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so each method depends only on its arguments and the remote reply.
 */
public class DiningService {
	/**
	 * One product's entry in the map built by GetProductOutDiningItems. It is an inner class, so
	 * instances are created from inside a DiningService method.
	 */
	public class OutDiningItem
	{
		public String ProductID = "";
		public double OutQtyMin = 0;
		public double RestQtyMin = 0;
		/**
		 * The default of 1 applies only to items built elsewhere; GetProductOutDiningItems
		 * overwrites it with optInt, which gives 0 when UNFactor is absent.
		 */
		public int UNFactor = 1;
	}
	/**
	 * Returns DataValue only when Success is true. A false flag, a missing key or an unparsable
	 * reply all give null.
	 */
	public JSONObject GetOpenTableInfoByID(String tableId)
	{
		JSONObject dataValue = null;
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{TableID:\"%1$s\"}",
						tableId);
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"GetOpenTableInfoByID",
						requestBody);
		try {
			JSONObject jso = new JSONObject(jsonString);
			boolean result = jso.getBoolean("Success");
			if (result) {
				dataValue = jso.getJSONObject("DataValue");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataValue;
	}
	/**
	 * Returns the whole reply object rather than DataValue, so the caller must read Success
	 * itself. EditStyle is always sent as "new", and Persons is sent as quoted text.
	 */
	public JSONObject DiningOpenTable(String tableId, int persons, String checkOutNotes, String waiterId, String timeId, String operatorId, String dataVersion)
	{
		JSONObject dataValue = null;
		RemoteService remoteFunc = new RemoteService();
		// CheckOutNotes is free text, so JSONObject.quote adds its surrounding quotes and escapes
		// any quote or backslash inside it.
		String requestBody = 
				String.format(
						"{TableID:\"%1$s\",Persons:\"%2$s\",CheckOutNotes:%3$s,WaiterID:\"%4$s\",TimeID:\"%5$s\",OperatorID:\"%6$s\",EditStyle:\"%7$s\",DataVersion:\"%8$s\"}",
						tableId,persons,JSONObject.quote(checkOutNotes),waiterId,timeId,operatorId,"new",dataVersion);
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"DiningOpenTable",
						requestBody);
		try {
			dataValue = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataValue;
	}
	
	/**
	 * Success is set to true only when the server reports success. Otherwise ErrMessage holds the
	 * server's message, or the exception message if the reply could not be read.
	 */
	public ServiceValue DiningChangeTable(String sourceTableId,String targetTableId, String billId, String dataVersion)
	{
		ServiceValue serviceValue = new ServiceValue();
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{SourceTableID:\"%1$s\",TargetTableID:\"%2$s\",BillID:\"%3$s\",DataVersion:\"%4$s\"}",
						sourceTableId,targetTableId,billId,dataVersion);
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"DiningChangeTable",
						requestBody);
		try {
			JSONObject jso = new JSONObject(jsonString);
			boolean isSuccess = jso.getBoolean("Success");
			if(isSuccess)
			{
				serviceValue.Success = true;
			}
			else
			{
				serviceValue.ErrMessage = jso.optString("ErrMessage");
			}
		} catch (Exception e) {
			serviceValue.ErrMessage = e.getMessage();
		}		
		return serviceValue;
	}
	/**
	 * Always returns a list, never null; a null or empty array gives an empty list.
	 */
	public List<ProductCategoryDb> convertJsonToCategory(JSONArray jsonCates)
	{
		List<ProductCategoryDb> categorys = Collections
				.synchronizedList(new ArrayList<ProductCategoryDb>());
		if (jsonCates != null&&jsonCates.length()>0) {
			try {
				for (int i = 0; i < jsonCates.length(); i++) {
					ProductCategoryDb category = new ProductCategoryDb();					
					JSONObject obj = jsonCates.getJSONObject(i);
					category.CategoryID = obj.optString("CategoryID");
					category.Name = obj.optString("Name");
					category.Code = obj.optString("Code");					
					category.MenuTypeSet = obj.optString("MenuTypeSet");
					categorys.add(category);
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
		return categorys;
	}
	/**
	 * Returns null on failure. A successful reply with an empty DataValue array gives an empty
	 * list instead.
	 */
	public List<ProductCategoryDb> GetRootCategory()
	{		
		List<ProductCategoryDb> list = null;
		RemoteService remoteFunc = new RemoteService();
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"GetRootCategory",						
						"{}");
		try {
			JSONObject jso = new JSONObject(jsonString);
			boolean result = jso.getBoolean("Success");
			if (result) {
				// getJSONArray throws if DataValue is missing, and the outer catch then leaves the
				// result null.
				list = convertJsonToCategory(jso.getJSONArray("DataValue"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public JSONArray GetProductAllByCategoryID(String categoryId)
	{
		JSONArray dataValue = null;
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{CategoryID:\"%1$s\"}",
						categoryId);
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"GetProductAllByCategoryID",
						requestBody);
		try {
			JSONObject jso = new JSONObject(jsonString);
			boolean result = jso.getBoolean("Success");
			if (result) {
				dataValue = jso.getJSONArray("DataValue");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataValue;	
	}
	
	/**
	 * The search text is user input, so it is quoted and escaped with JSONObject.quote rather than
	 * placed between literal quotes.
	 */
	public JSONArray GetProductBySerach(String search)
	{
		JSONArray dataValue = null;
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{Search:%1$s}",
						JSONObject.quote(search));
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"GetProductBySerach",
						requestBody);
		try {
			JSONObject jso = new JSONObject(jsonString);
			boolean result = jso.getBoolean("Success");
			if (result) {
				dataValue = jso.getJSONArray("DataValue");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataValue;
	}
	
	/**
	 * Fetches a fresh copy of the bill from the server, then re-attaches the old copy's lines
	 * flagged IsNew. This keeps those lines on the bill, which the server copy would otherwise
	 * drop. diningBill must not be null.
	 */
	public DiningBillViewDb ReLoadDiningBill(DiningBillViewDb diningBill)
	{
		DiningBillViewDb newDiningBill = GetDiningBillByID(diningBill.BillID);
		if(newDiningBill!=null)
		{
			List<DiningBillLineViewDb> lines = diningBill.getBilllines();
			for(int i=0;i<lines.size();i++)
			{
				DiningBillLineViewDb line = lines.get(i);
				if(line.IsNew)
				{
					newDiningBill.AddBillline(line);
				}
			}
			// Totals are recomputed because the server amounts do not include the re-attached new
			// lines.
			newDiningBill.calculateAmount();
			return newDiningBill;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Calls the full overload with both flags false.
	 */
	public DiningBillViewDb GetDiningBillByID(String billId)
	{				
		return GetDiningBillByID(billId,false,false);
	}
	
	/**
	 * Both flags are written as bare JSON booleans by %b, which prints false for a null Boolean.
	 * For example, passing (id, null, true) sends IsUpdateTime:false,IsUnCheckoutLine:true.
	 */
	public DiningBillViewDb GetDiningBillByID(String billId,Boolean isUpdateTime,Boolean IsUnCheckoutLine)
	{		
		DiningBillViewDb diningBill = null;
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{BillID:\"%1$s\",IsUpdateTime:%2$b,IsUnCheckoutLine:%3$b}",
						billId,isUpdateTime,IsUnCheckoutLine);
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"GetDiningBillByID",
						requestBody);
		try {
			JSONObject jso = new JSONObject(jsonString);
			boolean result = jso.getBoolean("Success");
			if (result) {
				JSONObject jsonBill = jso.getJSONObject("DataValue");
				// Returns null when convertJsonToDiningBill rejects the bill, for example when a
				// date fails to parse.
				diningBill = convertJsonToDiningBill(jsonBill);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diningBill;
	}
	
	/**
	 * On success, Value holds the raw DataValue array unconverted, so callers cast it to
	 * JSONArray.
	 */
	public ServiceValue GetUnitByProductID(String productId)
	{	
		ServiceValue serviceValue = new ServiceValue();
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{ProductID:\"%1$s\"}",
						productId);
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"GetUnitByProductID",						
						requestBody);
		try {
			JSONObject jso = new JSONObject(jsonString);			
			boolean isSuccess = jso.getBoolean("Success");
			if(isSuccess)
			{
				serviceValue.Success = true;
				serviceValue.Value = jso.getJSONArray("DataValue");					
			}
			else
			{
				serviceValue.ErrMessage = jso.optString("ErrMessage");
			}
		} catch (Exception e) {
			serviceValue.ErrMessage = e.getMessage();
		}
		return serviceValue;
	}
	
	/***
	 * 添加就餐账单行
	 * @param productId
	 * @return
	 */
	public ServiceValue GetAddDiningBillLine(String productId)
	{		
		ServiceValue serviceValue = new ServiceValue();
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{ProductID:\"%1$s\"}",
						productId);
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"GetAddDiningBillLine",
						requestBody);
		try {
			JSONObject jso = new JSONObject(jsonString);			
			boolean isSuccess = jso.getBoolean("Success");
			if(isSuccess)
			{
				JSONArray jsa = jso.getJSONArray("DataValue");
				// convertJsonToDiningBillLines never returns null, so only the size check decides
				// Success.
				List<DiningBillLineViewDb> lines = convertJsonToDiningBillLines(jsa);
				if(lines!=null&&lines.size()>0){
					serviceValue.Success = true;
				}				
				// Only the first converted line is handed back as the value.
				serviceValue.Value=lines.get(0);				
			}
			else
			{
				serviceValue.ErrMessage = jso.optString("ErrMessage");
			}
		} catch (Exception e) {
			// An empty reply is read as a lost connection and reported with a fixed network
			// message. Any other failure reports the exception's own message.
			if(Util.IsEmpty(jsonString)){
				serviceValue.ErrMessage = "网络已断开，请查看Wifi信号是否正常！";
			}
			else
			{
				serviceValue.ErrMessage = e.getMessage();
			}
		}
		return serviceValue;
	}	
	
	/**
	 * A null argument gives an empty bill rather than null; only a conversion failure yields null.
	 */
	public DiningBillViewDb convertJsonToDiningBill(JSONObject jsonBill)
	{
		DiningBillViewDb bill = new DiningBillViewDb();
		if(jsonBill!=null){
			try {					
					bill.DataVersion = jsonBill.optString("DataVersion");
					bill.BillID=jsonBill.optString("BillID");
					bill.StatusID=jsonBill.optString("StatusID");
					bill.DocNo=jsonBill.optString("DocNo");
					// Both dates must match yyyy-MM-dd HH:mm:ss; a missing or malformed value
					// throws ParseException, and the bill is returned as null.
					bill.DocDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonBill.optString("DocDate"));
					bill.DiningDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonBill.optString("DiningDate"));
					bill.TableID = jsonBill.optString("TableID");
					bill.TableCode = jsonBill.optString("TableCode");
					bill.TableName=jsonBill.optString("TableName");	
					bill.Persons=jsonBill.getInt("Persons");
					bill.BillNotes=jsonBill.optString("BillNotes");
					bill.CheckOutNotes=jsonBill.optString("CheckOutNotes");
					bill.WaiterID=jsonBill.optString("WaiterID");
					bill.WaiterName=jsonBill.optString("WaiterName");
					bill.TimeID=jsonBill.optString("TimeID");
					bill.TimeName=jsonBill.optString("TimeName");
					bill.ExpendAmount=jsonBill.getDouble("ExpendAmount");
					bill.DiscountAmount=jsonBill.getDouble("DiscountAmount");
					bill.PayableAmount=jsonBill.getDouble("PayableAmount");						
					JSONArray jsonlines = jsonBill.getJSONArray("BillLines");
					// A JSONException in any required field (Persons, amounts, BillLines) also
					// makes the bill null rather than partly filled.
					List<DiningBillLineViewDb> lines = convertJsonToDiningBillLines(jsonlines);
					bill.setBilllines(lines);										
			} catch (ParseException e) {				
				e.printStackTrace();
				bill = null;
			} catch (JSONException e) {				
				e.printStackTrace();
				bill = null;
			}
		}
		 
		return bill;
	}
	
	/**
	 * 转换DiningBillLine的JSON对象为DiningBillLineViewDb对象
	 * @param jsonlines JSON的DiningBillLine集合对象
	 * @return DiningBillLineViewDb集合对象
	 */
	public List<DiningBillLineViewDb> convertJsonToDiningBillLines(JSONArray jsonlines){
		
		// The list is wrapped with Collections.synchronizedList; per that API, iterating over it
		// from several threads still needs the caller to synchronize on the list.
		List<DiningBillLineViewDb> items = Collections.synchronizedList(new ArrayList<DiningBillLineViewDb>());
		
		if(jsonlines!=null&&jsonlines.length()>0){
			
			try {
				for(int i=0;i<jsonlines.length();i++)
				{
					JSONObject obj = jsonlines.getJSONObject(i);
					DiningBillLineViewDb item = new DiningBillLineViewDb();
					item.BillLineID=obj.optString("BillLineID");
					item.BillID=obj.optString("BillID");
					item.ProductID=obj.optString("ProductID");
					item.ProductName=obj.optString("ProductName");	
					item.CategoryID=obj.optString("CategoryID");
					item.CategoryCode=obj.optString("CategoryCode");
					item.CategoryName=obj.optString("CategoryName");	
					item.IsPackage=obj.optBoolean("IsPackage");
					item.Discount=obj.getDouble("Discount");
					item.Quantity=obj.getDouble("Quantity");
					item.QtyOrigMin=obj.getDouble("QtyOrigMin");
					item.GiveQty=obj.getDouble("GiveQty");
					item.ReturnQty=obj.getDouble("ReturnQty");
					item.Amount=obj.getDouble("Amount");
					item.Price=obj.getDouble("Price");					
					// AddPrice and AddAmount may be absent and default to 0, unlike the other
					// amounts, which must be present.
					item.AddPrice=obj.optDouble("AddPrice", 0);
					item.AddAmount=obj.optDouble("AddAmount", 0);
					// An empty or unreadable DiningTime gets Util.parseDateTime's fallback date. A
					// line that still fails to parse ends the loop; lines read before it are kept
					// and later ones are dropped without notice.
					item.DiningTime=Util.parseDateTime(obj.optString("DiningTime"));
					item.DiningNotes=obj.optString("DiningNotes");
					item.ReturnNotes=obj.optString("ReturnNotes");
					item.IsCurrentPrice=obj.optBoolean("IsCurrentPrice");
					item.IsMultilUnit=obj.optBoolean("IsMultilUnit");
					item.UnitName=obj.optString("UnitName");
					item.UnitID=obj.optString("UnitID");
					item.UnitFactor = obj.getInt("UnitFactor");
					item.StatusID=obj.optString("StatusID");
					item.IsTempProduct=obj.optBoolean("IsTempProduct");
					item.TempProductName=obj.optString("TempProductName");
					item.IsNeedWeight=obj.optBoolean("IsNeedWeight");
					item.IsWeight=obj.optBoolean("IsWeight");
					item.WeightUnitName=obj.optString("WeightUnitName");
					item.IsCheckout=obj.optBoolean("IsCheckout");
					// Only package lines carry assemblies, and for them BillLineAssembles is
					// required by getJSONArray.
					if(item.IsPackage)
					{
						JSONArray jsonAssembles = obj.getJSONArray("BillLineAssembles");
						List<DiningBillLineAssembleViewDb> assembles = convertJsonToDiningBillLineAssembles(jsonAssembles);
						item.setLineAssembles(assembles);					
					}
					items.add(item);
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
		return items;
	}
	
	/**
	 * 转换DiningBillLineAssemble的JSON对象为DiningBillLineAssembleViewDb对象
	 * @param jsonlines JSON的DiningBillLineAssemble集合对象
	 * @return DiningBillLineAssembleViewDb集合对象
	 */
	public List<DiningBillLineAssembleViewDb> convertJsonToDiningBillLineAssembles(JSONArray jsonlines){
		
		List<DiningBillLineAssembleViewDb> items = Collections.synchronizedList(new ArrayList<DiningBillLineAssembleViewDb>());
		
		if(jsonlines!=null&&jsonlines.length()>0){
			
			try {
				for(int i=0;i<jsonlines.length();i++)
				{
					JSONObject obj = jsonlines.getJSONObject(i);
					DiningBillLineAssembleViewDb item = new DiningBillLineAssembleViewDb();
					item.ProductName=obj.optString("ProductName");
					item.Quantity=obj.getDouble("Quantity");					
					item.GiveQty=obj.getDouble("GiveQty");
					item.UnitName=obj.optString("UnitName");
					item.Price=obj.getDouble("Price");
					item.Discount=obj.getDouble("Discount");
					item.Amount=obj.getDouble("Amount");
					item.ProductID=obj.optString("ProductID");					
					item.UnitID=obj.optString("UnitID");
					item.BillLineID=obj.optString("BillLineID");
					item.LineAssembleID=obj.optString("LineAssembleID");
					// IsNeeded and Needed are both required booleans; a missing one ends the loop
					// at that entry.
					item.IsNeeded=obj.getBoolean("IsNeeded");	
					item.Needed=obj.getBoolean("Needed");
					items.add(item);
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
		return items;
	}
	
	/**
	 * Sends the bill with two versions. DataVersion is replaced by the table's version, and the
	 * bill's own version moves to DataVersionBill, so the server can check both.
	 */
	public JSONObject OpenAddDiningBill(DiningBillViewDb diningBill)
	{		
		JSONObject jsoBill = convertDiningBillToJson(diningBill);
		if (jsoBill == null)
			return null;
		try {
			jsoBill.put("DataVersion", diningBill.TableDataVersion);
			jsoBill.put("DataVersionBill", diningBill.DataVersion);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		JSONObject dataValue = null;
		RemoteService remoteFunc = new RemoteService();
		// The "%1$s" format adds nothing, so the body is just the bill's JSON text.
		String requestBody = 
				String.format(
						"%1$s",
						jsoBill.toString());
		
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"OpenAddDiningBill",						
						requestBody);
		try {
			dataValue = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataValue;
	}
	
	/**
	 * Unlike OpenAddDiningBill, the bill's own DataVersion is sent unchanged. Like it, the raw
	 * reply is returned for the caller to inspect.
	 */
	public JSONObject SaveDiningBill(DiningBillViewDb diningBill)
	{
		JSONObject jsoBill = convertDiningBillToJson(diningBill);		
		if (jsoBill == null)
			return null;
		JSONObject dataValue = null;
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"%1$s",
						jsoBill.toString());
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"SaveDiningBill",
						requestBody);
		try {
			dataValue = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataValue;
	}
	/**
	 * Returns an empty object for a null bill and null only on a conversion failure. DocDate and
	 * DiningDate are left out when unset rather than sent empty.
	 */
	public JSONObject convertDiningBillToJson(DiningBillViewDb diningBill)
	{
		JSONObject Jsobill = new JSONObject();
		JSONArray items = null;
		if(diningBill!=null)
		{
			try{
				Jsobill.put("DataVersion", diningBill.DataVersion);
				Jsobill.put("BillID",diningBill.BillID);
				Jsobill.put("DocNo",diningBill.DocNo);
				if(diningBill.DocDate!=null){
					Jsobill.put("DocDate",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(diningBill.DocDate));
				}
				if(diningBill.DiningDate!=null){
					Jsobill.put("DiningDate",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(diningBill.DiningDate));
				}						
				Jsobill.put("TableID", diningBill.TableID);
				Jsobill.put("TableName", diningBill.TableName);
				Jsobill.put("Persons",diningBill.Persons);
				Jsobill.put("BillNotes", diningBill.BillNotes);
				Jsobill.put("CheckOutNotes", diningBill.CheckOutNotes);
				Jsobill.put("TimeID", diningBill.TimeID);			
				Jsobill.put("WaiterID", diningBill.WaiterID);
				
				Jsobill.put("ExpendAmount", diningBill.ExpendAmount);		
				Jsobill.put("DiscountAmount", diningBill.DiscountAmount);
				Jsobill.put("PayableAmount", diningBill.PayableAmount);
				Jsobill.put("OperatorID", diningBill.OperatorID);				
                items = convertDiningBillLinesToJson(diningBill.getBilllines());				
                // A value the JSON library rejects fails the whole bill (null), so no part of it
                // is sent.
                if (items == null)
                	return null;
                Jsobill.put("BillLines",items);
					
			} catch (JSONException e) {				
				e.printStackTrace();
				Jsobill = null;
			}
		}
		 
		return Jsobill;
	}
	
	/**
	 * Returns an empty array for a null or empty list. It returns null when any line, or any
	 * package's assemblies, cannot be converted, so no partial array reaches the bill.
	 */
	public JSONArray convertDiningBillLinesToJson(List<DiningBillLineViewDb> lines)
	{
		JSONArray items = new JSONArray();
		
		if(lines!=null&&lines.size()>0){			
			try {
				for(int i=0;i<lines.size();i++)
				{
					DiningBillLineViewDb line = lines.get(i);
					JSONObject jsoLine = new JSONObject();
					jsoLine.put("BillLineID",line.BillLineID);
					jsoLine.put("BillID",line.BillID);
					jsoLine.put("ProductID",line.ProductID);
					jsoLine.put("ProductName",line.ProductName);
					jsoLine.put("IsPackage",line.IsPackage);
					jsoLine.put("Discount", line.Discount);
					jsoLine.put("Quantity", line.Quantity);
					jsoLine.put("QtyOrigMin", line.QtyOrigMin);
					jsoLine.put("GiveQty", line.GiveQty);
					jsoLine.put("ReturnQty", line.ReturnQty);
					jsoLine.put("Amount", line.Amount);
					jsoLine.put("Price", line.Price);
					jsoLine.put("AddPrice", line.AddPrice);
					jsoLine.put("AddAmount", line.AddAmount);
					// Uses the same text format that convertJsonToDiningBill parses, so dates
					// survive a round trip.
					jsoLine.put("DiningTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(line.DiningTime));
					jsoLine.put("DiningNotes",line.DiningNotes);
					jsoLine.put("ReturnNotes",line.ReturnNotes);
					jsoLine.put("UnitID",line.UnitID);
					jsoLine.put("UnitFactor",line.UnitFactor);
					jsoLine.put("StatusID", line.StatusID);
					// The temporary name is sent only for temporary products; other lines always
					// send an empty string, whatever the field holds.
					if(line.IsTempProduct)
					{
						jsoLine.put("TempProductName", line.TempProductName);
					}
					else
					{
						jsoLine.put("TempProductName", "");
					}	
					jsoLine.put("IsTempProduct",line.IsTempProduct);
					jsoLine.put("IsNeedWeight",line.IsNeedWeight);
					// Assemblies are sent only for package lines that have a list; a package with
					// a null list is sent without BillLineAssembles.
					if(line.IsPackage&&line.getLineAssembles()!=null)
					{						
						JSONArray assembles = convertDiningBillLineAssemblesToJson(line.getLineAssembles());
						if (assembles == null)
							return null;
						jsoLine.put("BillLineAssembles",assembles);
					}
					items.put(jsoLine);
				}
			} catch (JSONException e) {				
				e.printStackTrace();				
				items = null;
			}
		}
		
		return items;
	}
	
	/**
	 * Returns an empty array for a null or empty list and null on the first entry that fails to
	 * convert.
	 */
	public JSONArray convertDiningBillLineAssemblesToJson(List<DiningBillLineAssembleViewDb> lines)
	{
		JSONArray items = new JSONArray();		
		if(lines!=null&&lines.size()>0){			
			try {
				for(int i=0;i<lines.size();i++)
				{
					DiningBillLineAssembleViewDb line = lines.get(i);
					JSONObject jsoLine = new JSONObject();
					jsoLine.put("ProductName",line.ProductName);
					jsoLine.put("Quantity", line.Quantity);
					jsoLine.put("GiveQty", line.GiveQty);
					jsoLine.put("UnitName", line.UnitName);
					jsoLine.put("Price", line.Price);
					jsoLine.put("Discount",line.Discount);
					jsoLine.put("Amount",line.Amount);
					jsoLine.put("ProductID",line.ProductID);					
					jsoLine.put("UnitID",line.UnitID);
					jsoLine.put("BillLineID",line.BillLineID);
					jsoLine.put("LineAssembleID",line.LineAssembleID);
					jsoLine.put("IsNeeded", line.IsNeeded);
					jsoLine.put("Needed", line.Needed);
					items.put(jsoLine);
				}
			} catch (JSONException e) {				
				e.printStackTrace();				
				items = null;
			}
		}
		return items;
	}
	
	/**
	 * Returns null when the call fails or Success is false, with a missing flag counted as false.
	 * On success it returns the Memo text of each entry, in reply order.
	 */
	public List<String> getMemos(String memoType)
	{
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{MemoType:\"%1$s\"}",
						memoType);		
		List<String> memos = new ArrayList<String>();
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"GetMemos",
						requestBody);
		try {
			JSONObject jso = new JSONObject(jsonString);			
			boolean isSuccess = jso.optBoolean("Success");
			if(isSuccess)
			{
				JSONArray jsa = jso.getJSONArray("DataValue");
				// This inner catch keeps memos read before a bad entry and returns them, instead
				// of null as the outer catch does.
				try {
					for(int i=0;i<jsa.length();i++)
					{						
						// An entry without Memo adds an empty string rather than being skipped.
						memos.add(jsa.getJSONObject(i).optString("Memo"));
					}
				} catch (JSONException e) {				
					e.printStackTrace();					
				}				
			}
			else
			{
				memos = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			memos = null;
		}
			
		return memos;
	}
	
	/**
	 * An empty memo, as Util.IsEmpty judges it, returns null without calling the server. Otherwise
	 * the raw reply is returned.
	 */
	public JSONObject SaveMemo(String memo,String memoType)
	{		
		JSONObject dataValue = null;
		if(Util.IsEmpty(memo))
			return dataValue;
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{Memo:%1$s,MemoType:\"%2$s\"}",JSONObject.quote(memo),memoType);
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"SaveMemo",
						requestBody);
		try {
			dataValue = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataValue;
	}
	
	/**
	 * Works like getMemos with a quoted search text, but requires the Success key. A reply without
	 * it ends in the outer catch and returns null.
	 */
	public List<String> getDiningMethodMemos(String search)
	{
		RemoteService remoteFunc = new RemoteService();
		String requestBody = 
				String.format(
						"{Search:%1$s}",
						JSONObject.quote(search));		
		List<String> memos = Collections.synchronizedList(new ArrayList<String>());
		String jsonString = remoteFunc
				.Call("DiningJService.TDiningJService",
						"GetDiningMethodMemos",
						requestBody);
		try {
			JSONObject jso = new JSONObject(jsonString);			
			boolean isSuccess = jso.getBoolean("Success");
			if(isSuccess)
			{
				JSONArray jsa = jso.getJSONArray("DataValue");
				try {
					for(int i=0;i<jsa.length();i++)
					{						
						memos.add(jsa.getJSONObject(i).optString("Memo"));
					}
				} catch (JSONException e) {				
					e.printStackTrace();					
				}				
			}
			else
			{
				memos = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			memos = null;
		}
			
		return memos;
	}
	
	/**
	 * The memo is quoted and escaped with JSONObject.quote. Unlike SaveMemo there is no empty
	 * check, so any text, including an empty string, is sent.
	 */
	public JSONObject SaveDiningMethodMemo(String memo)
	{
		 
		RemoteService remoteFunc = new RemoteService();
	    String requestBody = 
				      String.format("{Memo:%1$s}",JSONObject.quote(memo));
		String jsonString = remoteFunc.Call(
				"DiningJService.TDiningJService", 
				"SaveDiningMethodMemo",
				requestBody);
		JSONObject dataValue = null;
		try {
			dataValue = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataValue;
	}
   /***
    * 叫起服务
    * @param billId
    * @param billLineId
    * @return
    */
	public boolean billPrintCall(String billId,String billLineId)
	{		
		// The initial true is always overwritten, either by the reply or by the catch.
		boolean result = true;
		RemoteService remoteFunc = new RemoteService();
	    String requestBody = 
				      String.format("{BillID:\"%1$s\",BillLineID:\"%2$s\"}",billId,billLineId);
		String jsonString = remoteFunc.Call(
				"DiningJService.TDiningJService", 
				"BillPrintCall",
				requestBody);
		
		try {
			JSONObject jso = new JSONObject(jsonString);
			result = jso.getBoolean("Success");
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns a map from ProductID to item, or null when the reply is empty, unsuccessful or
	 * unreadable. Any exception discards the whole map rather than returning part of it.
	 */
	public HashMap<String,OutDiningItem> GetProductOutDiningItems()
	{	
		String jsonString = new RemoteService().Call(
				"DiningJService.TDiningJService", 
				"GetProductOutDiningItems",
				"{}");		
		// An empty reply, as Util.IsEmpty judges it, returns null before any parsing is attempted.
		if(!Util.IsEmpty(jsonString))
		{
			try {
				JSONObject jso = new JSONObject(jsonString);
				boolean result = jso.getBoolean("Success");
				if (result) {
					HashMap<String,OutDiningItem> outDiningItems = 
							new HashMap<String,OutDiningItem>();
					JSONArray jsonItems = jso.getJSONArray("DataValue");
					for(int i=0;i<jsonItems.length();i++)
					{
						JSONObject jsonItem = jsonItems.getJSONObject(i);
						OutDiningItem item = new OutDiningItem();
						item.ProductID = jsonItem.optString("ProductID");
						// optDouble without a default yields NaN when the key is absent, so
						// missing quantities are NaN rather than 0.
						item.OutQtyMin = jsonItem.optDouble("OutQtyMin");
						item.RestQtyMin = jsonItem.optDouble("RestQtyMin");
						item.UNFactor =jsonItem.optInt("UNFactor");
						// Entries that share a ProductID keep only the last one, and entries
						// without one share the empty-string key.
						outDiningItems.put(item.ProductID, item);						
					}
					return outDiningItems;
				}
				else
				{
					return null;
				}
			} catch (Exception e) {				
				return null;
			}
		}
		else
		{
			return null;
		}	
	}
}
