/*
 * Stand-in for the business side of the restaurant back-office server that the pad calls
 * (UserJService, CommonJService, DataSynJService, DiningJService; see
 * src/main/java/obmevex/pad/service). Master data comes from the seed file; tables, bills,
 * memos and stock limits live in memory and change with the calls.
 */
package backoffice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BackOfficeService {

	interface Pusher {
		void push(JSONObject notice);
	}

	static final String CR_MESSAGE = "餐台/账单已被修改，请刷新后重试";

	private final JSONObject seed;
	private final File baseDir;
	private final Pusher pusher;
	private final Map<String, JSONObject> categories = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> products = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> units = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> employees = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> tableTypes = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> tables = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> images = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> outItems = new HashMap<String, JSONObject>();
	private final Map<String, List<String>> memos = new HashMap<String, List<String>>();
	private final Map<String, JSONObject> bills = new HashMap<String, JSONObject>();
	private final Map<String, String> posSites = new HashMap<String, String>();
	/** source of every version token and generated id */
	private int counter = 0;
	/** fields that bill replies leave out */
	private final List<String> omitted = new ArrayList<String>();

	BackOfficeService(File seedFile, Pusher pusher) throws IOException, JSONException {
		this.seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
		this.baseDir = seedFile.getAbsoluteFile().getParentFile();
		this.pusher = pusher;
		index("Categorys", "CategoryID", categories);
		index("Products", "ProductID", products);
		index("Units", "UnitID", units);
		index("Employees", "EmployeeID", employees);
		index("DiningTableTypes", "TableTypeID", tableTypes);
		index("DiningTables", "TableID", tables);
		index("Images", "ImageID", images);
		index("OutDiningItems", "ProductID", outItems);
		for (JSONObject t : tables.values()) {
			clearTable(t);
		}
		for (JSONObject img : images.values()) {
			File f = new File(baseDir, img.getString("File"));
			if (!f.isFile()) throw new IOException("missing image " + f);
			img.put("FileSize", (int) f.length());
		}
		JSONObject m = seed.getJSONObject("Memos");
		for (Iterator<String> it = m.keys(); it.hasNext();) {
			String type = it.next();
			List<String> list = new ArrayList<String>();
			JSONArray a = m.getJSONArray(type);
			for (int i = 0; i < a.length(); i++) list.add(a.getString(i));
			memos.put(type, list);
		}
	}

	private void index(String key, String idKey, Map<String, JSONObject> map) throws JSONException {
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			map.put(a.getJSONObject(i).getString(idKey), a.getJSONObject(i));
		}
	}

	private String next() {
		return String.valueOf(++counter);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject ok(Object dataValue) throws JSONException {
		JSONObject r = new JSONObject();
		r.put("Success", true).put("ErrCode", "").put("ErrType", "").put("ErrMessage", "");
		r.put("DataValue", dataValue == null ? new JSONObject() : dataValue);
		return r;
	}

	static JSONObject fail(String errType, String errCode, String message) throws JSONException {
		JSONObject r = new JSONObject();
		return r.put("Success", false).put("ErrType", errType).put("ErrCode", errCode).put("ErrMessage", message);
	}

	private static JSONObject cr() throws JSONException {
		return fail("", "CR", CR_MESSAGE);
	}

	/** Answers one callservice request (the envelope as the pad sends it). */
	synchronized JSONObject call(JSONObject req) throws JSONException {
		String fn = req.optString("PackageName") + "/" + req.optString("ServiceName");
		JSONObject body = req.optJSONObject("DataValue");
		if (body == null) body = new JSONObject();
		if (fn.equals("CommonJService.TJService/GetLicenseInfo")) {
			return ok(new JSONObject().put("IsValid", false).put("WireLessPADLicense", 0));
		}
		if (fn.startsWith("UserJService.TUserJService/")) return user(fn.substring(27), req, body);
		if (fn.startsWith("DataSynJService.TDataSynJService/")) return dataSyn(fn.substring(33), body);
		if (fn.startsWith("DiningJService.TDiningTableJService/")) return diningTable(fn.substring(36), body);
		if (fn.startsWith("DiningJService.TDiningJService/")) return dining(fn.substring(31), req, body);
		return fail("", "", "未知的服务: " + fn);
	}

	// ---- UserJService ----

	private JSONObject user(String fn, JSONObject req, JSONObject body) throws JSONException {
		if (fn.equals("GetWaiters")) {
			return ok(seed.getJSONArray("Employees"));
		}
		if (fn.equals("CheckWireClientVersion")) {
			return versionOk(req.optString("SoftVersion")) ? ok(null) : versionRefused();
		}
		if (fn.equals("GetDiningCustomerUserLogin")) {
			if (!versionOk(body.optString("SoftVersion"))) return versionRefused();
			return login(req, "_DINNING_CUSTOMER", "顾客");
		}
		if (fn.equals("UserLogin")) {
			if (!versionOk(body.optString("SoftVersion"))) return versionRefused();
			JSONArray users = seed.getJSONArray("UserLogins");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (!u.getString("LoginName").equals(body.optString("LoginName"))) continue;
				// as UserLoginDbService.AuthUserLogin: empty is "0000", short ones are padded with '0'
				String pass = u.getString("Password");
				if (pass.length() == 0) pass = "0000";
				while (pass.length() < 4) pass += "0";
				if (!pass.equals(body.optString("Password"))) return fail("L", "", "密码错误");
				return login(req, u.getString("UserLoginID"), u.getString("Name"));
			}
			return fail("L", "", "用户不存在");
		}
		return fail("", "", "未知的服务: " + fn);
	}

	private boolean versionOk(String softVersion) {
		String[] have = softVersion.replaceFirst("^[Vv]", "").split("\\.");
		String[] min = seed.optString("MinSoftVersion").replaceFirst("^[Vv]", "").split("\\.");
		for (int i = 0; i < min.length; i++) {
			int h, m = Integer.parseInt(min[i]);
			try {
				h = i < have.length ? Integer.parseInt(have[i]) : 0;
			} catch (NumberFormatException e) {
				return false;
			}
			if (h != m) return h > m;
		}
		return true;
	}

	private JSONObject versionRefused() throws JSONException {
		String min = seed.optString("MinSoftVersion");
		return fail("V", "", "点菜端版本过低，请升级到 " + min + " 或以上版本").put("SoftVersion", min);
	}

	/** the ordering station ("PosSite") is one per pad, numbered as pads first log in */
	private JSONObject login(JSONObject req, String userLoginId, String userName) throws JSONException {
		String device = req.optString("DeviceID");
		String site = posSites.get(device);
		if (site == null) {
			site = String.format("PS%02d", posSites.size() + 1);
			posSites.put(device, site);
		}
		return ok(new JSONObject().put("UserLoginID", userLoginId).put("UserName", userName)
				.put("PosSiteID", site).put("PosSiteName", "平板" + site.substring(2)));
	}

	// ---- DataSynJService ----

	private JSONObject dataSyn(String fn, JSONObject body) throws JSONException {
		if (fn.equals("AuthDataSyn")) {
			return seed.getString("SynPassword").equals(body.optString("SynPassword")) ? ok(null) : fail("", "", "同步密码错误");
		}
		if (fn.equals("GetSystting")) return ok(seed.getJSONObject("Setting"));
		if (fn.equals("GetDataSynContent")) {
			return ok(new JSONObject().put("Category", categories.size()).put("ProductImage", images.size())
					.put("DbID", seed.getString("DbID")).put("DataSyn", seed.getJSONObject("DataSyn")));
		}
		if (fn.equals("GetCategorys")) return ok(seed.getJSONArray("Categorys"));
		if (fn.equals("GetProductByCategoryID")) {
			JSONArray a = new JSONArray();
			JSONArray all = seed.getJSONArray("Products");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("CategoryID").equals(body.optString("CategoryID"))) a.put(all.getJSONObject(i));
			}
			return ok(a);
		}
		if (fn.equals("GetProductAssembles")) return ok(seed.getJSONArray("ProductAssembles"));
		if (fn.equals("GetProductPropertys")) return ok(seed.getJSONArray("ProductPropertys"));
		if (fn.equals("GetUnits")) return ok(seed.getJSONArray("Units"));
		if (fn.equals("GetUserLogin")) return ok(seed.getJSONArray("UserLogins"));
		if (fn.equals("GetCookNotes")) return ok(seed.getJSONArray("CookNotes"));
		if (fn.equals("GetDiningTableType")) return ok(seed.getJSONArray("DiningTableTypes"));
		if (fn.equals("GetDiningTable")) {
			JSONArray a = new JSONArray();
			for (JSONObject t : tables.values()) {
				a.put(new JSONObject().put("TableID", t.getString("TableID")).put("TableTypeID", t.getString("TableTypeID"))
						.put("Code", t.getString("Code")).put("Name", t.getString("Name")).put("Capability", t.getInt("Capability")));
			}
			return ok(a);
		}
		JSONArray layouts = seed.getJSONArray("MenuLayouts");
		if (fn.equals("GetMenuLayoutIDs")) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < layouts.length(); i++) a.put(layouts.getJSONObject(i).getString("LayoutID"));
			return ok(a);
		}
		if (fn.equals("GetMenuLayout")) {
			for (int i = 0; i < layouts.length(); i++) {
				JSONObject l = new JSONObject(layouts.getJSONObject(i).toString());
				if (!l.getString("LayoutID").equals(body.optString("LayoutID"))) continue;
				// the pad keeps these two as text holding JSON
				l.put("FontStyleJSON", l.get("FontStyleJSON").toString());
				l.put("LayoutStyleJSON", l.get("LayoutStyleJSON").toString());
				return ok(l);
			}
			return fail("", "", "菜谱布局不存在");
		}
		if (fn.equals("GetImageInfoList")) {
			JSONArray a = new JSONArray();
			for (JSONObject img : images.values()) {
				JSONObject o = new JSONObject(img.toString());
				o.remove("File");
				a.put(o);
			}
			return ok(a);
		}
		return fail("", "", "未知的服务: " + fn);
	}

	synchronized void bumpDataVersion(String name) throws JSONException {
		JSONObject versions = seed.getJSONObject("DataSyn");
		versions.put(name, String.valueOf(Integer.parseInt(versions.getString(name)) + 1));
	}

	synchronized void removeImage(String imageID) throws JSONException {
		images.remove(imageID);
		bumpDataVersion("Image");
	}

	synchronized void checkout(String billID, int line) throws JSONException {
		bills.get(billID).getJSONArray("BillLines").getJSONObject(line).put("IsCheckout", true);
	}

	synchronized void omitBillFields(String... names) {
		omitted.addAll(Arrays.asList(names));
	}

	/** GetImageData (calldataservice): the file bytes, or null for an unknown image */
	synchronized byte[] imageData(JSONObject req) throws IOException, JSONException {
		JSONObject body = req.optJSONObject("DataValue");
		JSONObject img = body == null ? null : images.get(body.optString("ImageID"));
		if (img == null || !"GetImageData".equals(req.optString("ServiceName"))) return null;
		return Files.readAllBytes(new File(baseDir, img.getString("File")).toPath());
	}

	// ---- DiningJService.TDiningTableJService ----

	private JSONObject diningTable(String fn, JSONObject body) throws JSONException {
		String typeId = body.optString("TableTypeID");
		if (fn.equals("GetBizTimeInfo")) {
			JSONObject t = bizTime();
			return ok(new JSONObject().put("TimeID", t.getString("TimeID"))
					.put("TimeInfo", t.getString("Name") + " " + t.getString("BeginTime") + "-" + t.getString("EndTime"))
					.put("ServerTime", now()));
		}
		if (fn.equals("GetTableTypeAll")) {
			JSONArray a = new JSONArray();
			JSONArray all = seed.getJSONArray("DiningTableTypes");
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				a.put(new JSONObject().put("TableTypeID", t.getString("TableTypeID")).put("Code", t.getString("Code")).put("Name", t.getString("Name")));
			}
			return ok(a);
		}
		JSONArray a = new JSONArray();
		for (JSONObject t : tables.values()) {
			boolean typeMatch = typeId.length() == 0 || typeId.equals(t.getString("TableTypeID"));
			boolean waiting = "WAITING".equals(t.getString("DiningStatus"));
			if (fn.equals("GetTableByTypeID")) {
				String tableId = body.optString("TableID");
				if (tableId.length() > 0 ? !tableId.equals(t.getString("TableID")) : !typeMatch) continue;
			} else if (fn.equals("GetWaitingTable")) {
				if (!typeMatch || !waiting || t.getString("TableID").equals(body.optString("ExcludeTableID"))) continue;
			} else if (fn.equals("getDiningTable")) {
				if (!typeMatch || waiting) continue;
			} else {
				return fail("", "", "未知的服务: " + fn);
			}
			a.put(tableView(t));
		}
		return ok(a);
	}

	/** the business period holding the current time, else the first one */
	private JSONObject bizTime() throws JSONException {
		JSONArray all = seed.getJSONArray("BizTimes");
		String hm = new SimpleDateFormat("HH:mm").format(new Date());
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			if (hm.compareTo(t.getString("BeginTime")) >= 0 && hm.compareTo(t.getString("EndTime")) <= 0) return t;
		}
		return all.getJSONObject(0);
	}

	private JSONObject tableView(JSONObject t) throws JSONException {
		JSONObject v = new JSONObject(t.toString());
		v.put("TypeName", tableTypes.get(t.getString("TableTypeID")).getString("Name"));
		v.put("IsAdvance", false).put("IsAdvCheckout", false);
		if ("DINING".equals(t.getString("DiningStatus"))) {
			JSONObject bill = bills.get(t.getString("BillID"));
			v.put("Info", t.getInt("Persons") + "人/" + t.getInt("Capability") + "座");
			v.put("Info1", String.format("¥%.2f %s", bill.getDouble("PayableAmount"), bill.getString("DiningDate").substring(11, 16)));
		} else {
			v.put("Info", t.getInt("Capability") + "座").put("Info1", "");
		}
		return v;
	}

	private void clearTable(JSONObject t) throws JSONException {
		t.put("DiningStatus", "WAITING").put("BillID", "").put("Persons", 0).put("WaiterID", "").put("WaiterName", "")
				.put("CheckOutNotes", "").put("ReserveStatus", "").put("DataVersion", next());
	}

	// ---- DiningJService.TDiningJService ----

	private JSONObject dining(String fn, JSONObject req, JSONObject body) throws JSONException {
		if (fn.equals("DiningOpenTable")) {
			JSONObject table = tables.get(body.optString("TableID"));
			if (table == null || !"WAITING".equals(table.getString("DiningStatus"))
					|| !table.getString("DataVersion").equals(body.optString("DataVersion"))) return cr();
			JSONObject bill = openBill(table, body, body.optString("CheckOutNotes"), "");
			notice(req, "notifyOpenTable", table.getString("Name") + " 开台 " + bill.getInt("Persons") + "人", table, null);
			return ok(new JSONObject().put("BillID", bill.getString("BillID")));
		}
		if (fn.equals("OpenAddDiningBill")) {
			JSONObject table = tables.get(body.optString("TableID"));
			JSONObject bill = bills.get(body.optString("BillID"));
			JSONArray lines = body.optJSONArray("BillLines");
			if (table == null) return cr();
			if (body.optString("BillID").length() == 0) {
				if (!"WAITING".equals(table.getString("DiningStatus"))
						|| !table.getString("DataVersion").equals(body.optString("DataVersion"))) return cr();
				JSONObject bad = checkLines(null, lines);
				if (bad != null) return bad;
				bill = openBill(table, body, "", body.optString("BillNotes"));
				String warn = saveLines(bill, lines);
				notice(req, "notifyOpenTable", table.getString("Name") + " 开台下单 " + bill.getInt("Persons") + "人", table, null);
				return result(bill, warn);
			}
			if (bill == null || !open(bill) || !bill.getString("TableID").equals(table.getString("TableID"))
					|| !bill.getString("DataVersion").equals(body.optString("DataVersionBill"))) return cr();
			JSONObject bad = checkLines(bill, lines);
			if (bad != null) return bad;
			if (body.optString("BillNotes").length() > 0) bill.put("BillNotes", body.getString("BillNotes"));
			String warn = saveLines(bill, lines);
			notice(req, "notifyAddBill", table.getString("Name") + " 加菜", table, null);
			return result(bill, warn);
		}
		if (fn.equals("SaveDiningBill")) {
			JSONObject bill = bills.get(body.optString("BillID"));
			if (bill == null || !open(bill) || !bill.getString("DataVersion").equals(body.optString("DataVersion"))) return cr();
			JSONArray lines = body.optJSONArray("BillLines");
			JSONObject bad = checkLines(bill, lines);
			if (bad != null) return bad;
			bill.put("BillNotes", body.optString("BillNotes", bill.getString("BillNotes")));
			String warn = saveLines(bill, lines);
			JSONObject table = tables.get(bill.getString("TableID"));
			notice(req, "notifyAddBill", table.getString("Name") + " 点菜单已修改", table, null);
			return result(bill, warn);
		}
		if (fn.equals("GetDiningBillByID")) {
			JSONObject bill = bills.get(body.optString("BillID"));
			if (bill == null) return fail("", "", "账单不存在");
			JSONObject copy = new JSONObject(bill.toString());
			if (body.optBoolean("IsUnCheckoutLine")) {
				JSONArray lines = new JSONArray();
				JSONArray all = bill.getJSONArray("BillLines");
				for (int i = 0; i < all.length(); i++) {
					if (!all.getJSONObject(i).getBoolean("IsCheckout")) lines.put(all.getJSONObject(i));
				}
				copy.put("BillLines", lines);
			}
			for (String k : omitted) {
				copy.remove(k);
				for (int i = 0; i < copy.getJSONArray("BillLines").length(); i++) copy.getJSONArray("BillLines").getJSONObject(i).remove(k);
			}
			return ok(copy);
		}
		if (fn.equals("DiningChangeTable")) {
			JSONObject src = tables.get(body.optString("SourceTableID"));
			JSONObject dst = tables.get(body.optString("TargetTableID"));
			JSONObject bill = bills.get(body.optString("BillID"));
			String version = body.optString("DataVersion");
			if (src == null || dst == null || bill == null || !open(bill) || !bill.getString("TableID").equals(src.getString("TableID"))
					|| !"WAITING".equals(dst.getString("DiningStatus"))
					|| (version.length() > 0 && !version.equals(bill.getString("DataVersion")))) return cr();
			for (String k : new String[] { "DiningStatus", "BillID", "Persons", "WaiterID", "WaiterName", "CheckOutNotes" }) {
				dst.put(k, src.get(k));
			}
			dst.put("DataVersion", next());
			clearTable(src);
			bill.put("TableID", dst.getString("TableID")).put("TableCode", dst.getString("Code")).put("TableName", dst.getString("Name"));
			bill.put("DataVersion", next());
			notice(req, "notifyChangeTable", src.getString("Name") + " 换台到 " + dst.getString("Name"), src, dst);
			return ok(null);
		}
		if (fn.equals("GetMemos")) {
			JSONArray a = new JSONArray();
			List<String> list = memos.get(body.optString("MemoType"));
			if (list != null) {
				for (String m : list) a.put(new JSONObject().put("Memo", m));
			}
			return ok(a);
		}
		if (fn.equals("SaveMemo")) {
			String memo = body.optString("Memo").trim();
			if (memo.length() == 0) return fail("", "", "备注为空");
			List<String> list = memos.get(body.optString("MemoType"));
			if (list == null) {
				list = new ArrayList<String>();
				memos.put(body.optString("MemoType"), list);
			}
			// newest first, each text once
			list.remove(memo);
			list.add(0, memo);
			return ok(null);
		}
		if (fn.equals("BillPrintCall")) {
			JSONObject bill = bills.get(body.optString("BillID"));
			if (bill == null || findLine(bill, body.optString("BillLineID")) == null) return fail("", "", "账单行不存在");
			System.out.println("backoffice: 催菜 " + bill.getString("TableName") + " " + findLine(bill, body.optString("BillLineID")).getString("ProductName"));
			return ok(null);
		}
		if (fn.equals("GetProductOutDiningItems")) {
			JSONArray a = new JSONArray();
			for (JSONObject o : outItems.values()) a.put(new JSONObject(o.toString()));
			return ok(a);
		}
		return fail("", "", "未知的服务: " + fn);
	}

	private static boolean open(JSONObject bill) throws JSONException {
		return "BILL_STATUS".equals(bill.getString("StatusID"));
	}

	private JSONObject result(JSONObject bill, String warn) throws JSONException {
		JSONObject r = ok(new JSONObject().put("BillID", bill.getString("BillID")).put("DataVersion", bill.getString("DataVersion")));
		if (warn.length() > 0) r.put("ErrCode", "W").put("ErrMessage", warn);
		return r;
	}

	private JSONObject openBill(JSONObject table, JSONObject body, String checkOutNotes, String billNotes) throws JSONException {
		String now = now();
		String seq = next();
		String billId = "B" + now.substring(0, 10).replace("-", "") + "-" + seq;
		JSONObject waiter = employees.get(body.optString("WaiterID"));
		JSONObject time = null;
		JSONArray times = seed.getJSONArray("BizTimes");
		for (int i = 0; i < times.length(); i++) {
			if (times.getJSONObject(i).getString("TimeID").equals(body.optString("TimeID"))) time = times.getJSONObject(i);
		}
		JSONObject bill = new JSONObject();
		bill.put("BillID", billId).put("DocNo", "XS" + now.substring(0, 10).replace("-", "") + String.format("%04d", Integer.parseInt(seq)))
				.put("DocDate", now).put("DiningDate", now).put("StatusID", "BILL_STATUS")
				.put("TableID", table.getString("TableID")).put("TableCode", table.getString("Code")).put("TableName", table.getString("Name"))
				.put("Persons", body.optInt("Persons")).put("BillNotes", billNotes).put("CheckOutNotes", checkOutNotes)
				.put("WaiterID", waiter == null ? "" : waiter.getString("EmployeeID")).put("WaiterName", waiter == null ? "" : waiter.getString("Name"))
				.put("TimeID", time == null ? "" : time.getString("TimeID")).put("TimeName", time == null ? "" : time.getString("Name"))
				.put("OperatorID", body.optString("OperatorID")).put("BillLines", new JSONArray());
		totals(bill);
		bill.put("DataVersion", next());
		bills.put(billId, bill);
		table.put("DiningStatus", "DINING").put("BillID", billId).put("Persons", bill.getInt("Persons"))
				.put("WaiterID", bill.getString("WaiterID")).put("WaiterName", bill.getString("WaiterName"))
				.put("CheckOutNotes", checkOutNotes).put("DataVersion", next());
		return bill;
	}

	private static JSONObject findLine(JSONObject bill, String lineId) throws JSONException {
		JSONArray all = bill.getJSONArray("BillLines");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("BillLineID").equals(lineId)) return all.getJSONObject(i);
		}
		return null;
	}

	/** refuses lines of unknown dishes, and (as CR) ids that are not lines of this bill */
	private JSONObject checkLines(JSONObject bill, JSONArray lines) throws JSONException {
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject l = lines.getJSONObject(i);
			String id = l.optString("BillLineID");
			if (id.length() == 0 && !products.containsKey(l.optString("ProductID"))) {
				return fail("", "", "菜品不存在: " + l.optString("ProductName"));
			}
			if (id.length() > 0 && (bill == null || findLine(bill, id) == null)) return cr();
		}
		return null;
	}

	/**
	 * Adds the new lines (empty BillLineID) and updates the changeable fields of the others; lines
	 * not sent stay as they are. Recomputes the totals and bumps the bill and table versions.
	 * Returns the stock warnings ("" when none).
	 */
	private String saveLines(JSONObject bill, JSONArray lines) throws JSONException {
		StringBuilder warn = new StringBuilder();
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject l = lines.getJSONObject(i);
			JSONObject line = findLine(bill, l.optString("BillLineID"));
			if (line == null) {
				line = newLine(bill, l, warn);
				bill.getJSONArray("BillLines").put(line);
			} else if (!line.getBoolean("IsCheckout")) {
				for (String k : new String[] { "Quantity", "GiveQty", "ReturnQty", "AddPrice" }) {
					line.put(k, l.optDouble(k, line.getDouble(k)));
				}
				for (String k : new String[] { "ReturnNotes", "StatusID", "DiningNotes" }) {
					line.put(k, l.optString(k, line.getString(k)));
				}
				if (l.has("BillLineAssembles")) line.put("BillLineAssembles", assembles(line, l.getJSONArray("BillLineAssembles")));
			}
			lineAmounts(line);
		}
		totals(bill);
		bill.put("DataVersion", next());
		tables.get(bill.getString("TableID")).put("DataVersion", next());
		return warn.toString();
	}

	private JSONObject newLine(JSONObject bill, JSONObject l, StringBuilder warn) throws JSONException {
		JSONObject p = products.get(l.getString("ProductID"));
		JSONObject c = categories.get(p.getString("CategoryID"));
		JSONObject u = units.get(l.optString("UnitID"));
		if (u == null) u = units.get(p.getString("DefaultUnitID"));
		String status = l.optString("StatusID");
		JSONObject n = new JSONObject();
		n.put("BillLineID", "L" + next()).put("BillID", bill.getString("BillID")).put("ProductID", p.getString("ProductID"))
				.put("ProductName", p.getString("Name")).put("CategoryID", c.getString("CategoryID"))
				.put("CategoryCode", c.getString("Code")).put("CategoryName", c.getString("Name"))
				.put("IsPackage", p.getBoolean("IsPackage")).put("Discount", l.optDouble("Discount", 10))
				.put("Quantity", l.optDouble("Quantity", 0)).put("QtyOrigMin", l.optDouble("QtyOrigMin", 0))
				.put("GiveQty", l.optDouble("GiveQty", 0)).put("ReturnQty", l.optDouble("ReturnQty", 0))
				.put("Price", l.optDouble("Price", u.getDouble("RetailPrice"))).put("AddPrice", l.optDouble("AddPrice", 0))
				.put("DiningTime", l.optString("DiningTime", now())).put("DiningNotes", l.optString("DiningNotes"))
				.put("ReturnNotes", l.optString("ReturnNotes")).put("IsCurrentPrice", p.getBoolean("IsCurrentPrice"))
				.put("IsMultilUnit", p.getBoolean("IsMultilUnit")).put("UnitID", u.getString("UnitID"))
				.put("UnitName", u.getString("Name")).put("UnitFactor", u.getInt("Factor"))
				.put("StatusID", status.length() == 0 ? "JI_QI" : status).put("IsTempProduct", l.optBoolean("IsTempProduct"))
				.put("TempProductName", l.optString("TempProductName")).put("IsNeedWeight", l.optBoolean("IsNeedWeight"))
				.put("IsWeight", p.getBoolean("IsWeight")).put("WeightUnitName", p.getString("WeightUnitName"))
				.put("IsCheckout", false);
		n.put("BillLineAssembles", assembles(n, l.optJSONArray("BillLineAssembles")));
		// stock limits are kept in minimum units
		JSONObject out = outItems.get(p.getString("ProductID"));
		if (out != null) {
			double qty = (n.getDouble("Quantity") + n.getDouble("GiveQty")) * u.getInt("Factor");
			double rest = out.getDouble("RestQtyMin") - qty;
			if (rest < 0) warn.append(warn.length() > 0 ? "；" : "").append(p.getString("Name")).append(" 库存不足");
			out.put("RestQtyMin", Math.max(0, rest)).put("OutQtyMin", out.getDouble("OutQtyMin") + qty);
		}
		return n;
	}

	private JSONArray assembles(JSONObject line, JSONArray sent) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject s = sent.getJSONObject(i);
			JSONObject p = products.get(s.optString("ProductID"));
			JSONObject u = units.get(s.optString("UnitID"));
			String id = s.optString("LineAssembleID");
			JSONObject m = new JSONObject();
			m.put("LineAssembleID", id.length() == 0 ? "LA" + next() : id).put("BillLineID", line.getString("BillLineID"))
					.put("ProductID", s.optString("ProductID")).put("ProductName", p == null ? s.optString("ProductName") : p.getString("Name"))
					.put("UnitID", s.optString("UnitID")).put("UnitName", u == null ? s.optString("UnitName") : u.getString("Name"))
					.put("Quantity", s.optDouble("Quantity", 0)).put("GiveQty", s.optDouble("GiveQty", 0))
					.put("Price", s.optDouble("Price", 0)).put("Discount", s.optDouble("Discount", 10))
					.put("IsNeeded", s.optBoolean("IsNeeded")).put("Needed", s.optBoolean("Needed", true));
			m.put("Amount", m.getDouble("Price") * m.getDouble("Quantity") * m.getDouble("Discount") / 10.0);
			a.put(m);
		}
		return a;
	}

	/** as DiningBillLineViewDb.cacluateAmount: a weighed dish takes its surcharge once */
	private static void lineAmounts(JSONObject line) throws JSONException {
		double q = line.getDouble("Quantity"), d = line.getDouble("Discount") / 10.0;
		double addQty = line.getBoolean("IsWeight") ? (q == 0 ? 0 : 1) : q;
		line.put("Amount", line.getDouble("Price") * q * d);
		line.put("AddAmount", line.getDouble("AddPrice") * addQty * d);
	}

	/** as DiningBillViewDb.calculateAmount, over the lines not checked out */
	private static void totals(JSONObject bill) throws JSONException {
		double expend = 0, payable = 0;
		JSONArray all = bill.getJSONArray("BillLines");
		for (int i = 0; i < all.length(); i++) {
			JSONObject l = all.getJSONObject(i);
			if (l.getBoolean("IsCheckout")) continue;
			double q = l.getDouble("Quantity");
			double gross = l.getDouble("Price") * q + l.getDouble("AddPrice") * (l.getBoolean("IsWeight") ? (q == 0 ? 0 : 1) : q);
			expend += gross;
			payable += gross * l.getDouble("Discount") / 10.0;
		}
		bill.put("ExpendAmount", expend).put("DiscountAmount", expend - payable).put("PayableAmount", payable);
	}

	private void notice(JSONObject req, String type, String text, JSONObject table, JSONObject table1) throws JSONException {
		JSONObject value = new JSONObject().put("TableID", table.getString("TableID")).put("TableTypeID", table.getString("TableTypeID"));
		if (table1 != null) value.put("TableID1", table1.getString("TableID"));
		String deviceType = req.optString("DeviceType");
		pusher.push(new JSONObject().put("NotifyType", type).put("PosSiteID", req.optString("PosSiteID"))
				.put("PosSiteName", req.optString("PosSiteName")).put("DeviceType", deviceType.length() == 0 ? "POS_PAD" : deviceType)
				.put("NotifyText", text).put("Time", now()).put("Value", value));
	}
}
