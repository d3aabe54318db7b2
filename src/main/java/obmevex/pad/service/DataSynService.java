/*
 * Pulls the pad's setup and menu data from a remote data-sync service and turns each JSON reply
 * into local entity objects. Every public method creates its own RemoteService and calls one
 * operation on the same remote service name with a small JSON body. Each reply is an envelope
 * whose boolean Success decides whether DataValue is read. The methods share no state, so they can
 * be called in any order. List methods return an empty list for an empty DataValue array, and null
 * when Success is false or any parse step throws.
 */
package obmevex.pad.service;

import java.util.ArrayList;
import java.util.List;

import obmevex.common.Util;
import obmevex.common.service.RemoteService;
import obmevex.common.service.ServiceValue;
import obmevex.pad.common.AppSetting;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can be reused across calls or a new one made per call.
 */
public class DataSynService {

    /**
     * Asks the server to accept the given sync password, and reports one of three outcomes.
     * Success is true when the server accepts it. ErrCode "E" comes with the server's ErrMessage
     * when the server answers Success false. ErrCode "N" means the reply could not be parsed or
     * had no Success key; in that case Success is left as ServiceValue's constructor set it.
     */
    public ServiceValue AuthDataSyn(String synPassword) {
        ServiceValue serviceValue = new ServiceValue();
        RemoteService remoteFunc = new RemoteService();
        // quote() escapes the password so quotes or backslashes in it keep the request valid JSON
        String jsonRequestBody = String.format("{SynPassword:%1$s}", JSONObject.quote(String.valueOf(synPassword)));
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","AuthDataSyn",jsonRequestBody);
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            if (jsonObj.getBoolean("Success")) {
                serviceValue.Success = true;
            } else {
                serviceValue.Success = false;
                // optString gives an empty string when the server omits ErrMessage, so this field
                // is never null on the "E" path.
                serviceValue.ErrMessage = jsonObj.optString("ErrMessage");
                serviceValue.ErrCode="E";
            }
        }catch (Exception e){
            e.printStackTrace();
            serviceValue.ErrCode="N";
        }
        return serviceValue;
    }


    /**
     * Reads store-wide settings from the remote "GetSystting" operation. It returns null both when
     * the server reports failure and when the reply or its DataValue object is unusable, so
     * callers cannot tell those cases apart.
     */
    public AppSetting GetAppSetting() {
        AppSetting setting;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetSystting","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            if (jsonObj.getBoolean("Success")) {
                setting=new AppSetting();
                // getJSONObject throws if DataValue is absent or not an object, so even a
                // successful reply without settings ends in the catch and returns null.
                JSONObject settingJson = jsonObj.getJSONObject("DataValue");
                // These defaults apply only when a key is absent: "PASS" for the dining type, true
                // for both check flags and false for IsAllDiscount.
                setting.setDiningTypeName(settingJson.optString("DiningType","PASS"));
                setting.IsServiceCheck = settingJson.optBoolean("IsServiceCheck",true);
                setting.IsWaiterCheck = settingJson.optBoolean("IsWaiterCheck",true);
                setting.IsAllDiscount= settingJson.optBoolean("IsAllDiscount",false);
                // optDouble with no default returns NaN when AllDiscount is missing, so a missing
                // discount shows up as NaN, not 0.
                setting.AllDiscount = settingJson.optDouble("AllDiscount");
                // StoreName falls back to an empty string when absent.
                setting.StoreName=settingJson.optString("StoreName");
            } else {
                setting=null;
            }
        }catch (Exception e){
            e.printStackTrace();
            setting=null;
        }
        return setting;
    }

    /**
     * Returns the DataValue object of the "GetDataSynContent" reply as raw JSON and leaves its
     * meaning to the caller. Null covers every failure: Success false, an unparsable reply, or a
     * DataValue that is not an object.
     */
    public JSONObject GetDataSynContent() {
        JSONObject object=null;
        RemoteService service = new RemoteService();
        String jsonResponse = service.Call("DataSynJService.TDataSynJService","GetDataSynContent","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            if (jsonObj.getBoolean("Success")) {
                object = jsonObj.getJSONObject("DataValue");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Fetches all product categories. Each field is read with getString, so one category missing
     * any of its four keys aborts the loop, and the whole result becomes null rather than a
     * partial list. An empty DataValue array yields an empty list, which is distinct from the null
     * failure value.
     */
    public List<ProductCategoryDb> GetCategorys() {
        List<ProductCategoryDb> categorys =new ArrayList<ProductCategoryDb>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetCategorys","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            ProductCategoryDb categoryDb;
            if (jsonObj.getBoolean("Success")) {
                // getJSONArray throws when DataValue is missing or not an array, which sends
                // control to the catch below.
                JSONArray jsonCates = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonCates.length(); i++) {
                    JSONObject obj = jsonCates.getJSONObject(i);
                    categoryDb=new ProductCategoryDb();
                    categoryDb.CategoryID=obj.getString("CategoryID");
                    categoryDb.Name=obj.getString("Name");
                    categoryDb.Code=obj.getString("Code");
                    categoryDb.MenuTypeSet= obj.getString("MenuTypeSet");
                    categorys.add(categoryDb);
                }
            } else {
                // Replacing the prepared list with null makes a server-reported failure look the
                // same as a parse error to the caller.
                categorys=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            categorys=null;
        }
        return categorys;
    }

    /**
     * Fetches the products of one category. The ID is formatted into the request inside quotes, so
     * "C01" becomes {CategoryID:"C01"}.
     */
    public List<ProductDb> GetProducts(String categoryID) {
        List<ProductDb> products =new ArrayList<ProductDb>();
        String jsonRequestBody = String.format("{CategoryID:\"%1$s\"}", categoryID);
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetProductByCategoryID",jsonRequestBody);
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            ProductDb productDb;
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonProducts = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonProducts.length(); i++) {
                    JSONObject obj = jsonProducts.getJSONObject(i);
                    productDb=new ProductDb();
                    productDb.ProductID=obj.getString("ProductID");
                    // CategoryID comes from the argument rather than the reply, so every returned
                    // product carries the ID it was requested with.
                    productDb.CategoryID=categoryID;
                    productDb.Name=obj.getString("Name");
                    productDb.Code=obj.getString("Code");
                    productDb.ProductProp=obj.getString("ProductProp");
                    productDb.ShortCode=obj.getString("ShortCode");
                    // PinyinName and IsWeight use opt reads, so when absent they become "" and
                    // false. Every other field is required, and one missing key in any product
                    // nulls the whole list.
                    productDb.PinyinName=obj.optString("PinyinName");
                    productDb.RetailPrice=obj.getDouble("RetailPrice");
                    productDb.IsCurrentPrice=obj.getBoolean("IsCurrentPrice");
                    productDb.IsTempProduct=obj.getBoolean("IsTempProduct");
                    productDb.IsMultilUnit=obj.getBoolean("IsMultilUnit");
                    productDb.DefaultUnitID=obj.getString("DefaultUnitID");
                    productDb.MinUnitID=obj.getString("MinUnitID");
                    productDb.IsPackage=obj.getBoolean("IsPackage");
                    productDb.IsDiscount=obj.getBoolean("IsDiscount");
                    productDb.Discount=obj.getDouble("Discount");
                    productDb.IsWeight=obj.optBoolean("IsWeight");
                    productDb.WeightUnitName = obj.getString("WeightUnitName");
                    productDb.ImageID=obj.getString("ImageID");
                    products.add(productDb);
                }
            } else {
                products=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            products=null;
        }
        return products;
    }


    /**
     * Fetches package component rows across all products. Each row copies nine keys, all read with
     * get methods. Any row missing one of them makes the method return null.
     */
    public List<ProductAssembleDb> GetProductAssembles() {
        List<ProductAssembleDb> assembles =new ArrayList<ProductAssembleDb>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetProductAssembles","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            ProductAssembleDb assembleDb;
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonAssembless = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonAssembless.length(); i++) {
                    JSONObject obj = jsonAssembless.getJSONObject(i);
                    assembleDb=new ProductAssembleDb();
                    assembleDb.AssembleID=obj.getString("AssembleID");
                    assembleDb.AssembleProductID=obj.getString("AssembleProductID");
                    assembleDb.ProductID=obj.getString("ProductID");
                    assembleDb.UnitID=obj.getString("UnitID");
                    assembleDb.Price=obj.getDouble("Price");
                    assembleDb.Quantity=obj.getDouble("Quantity");
                    assembleDb.Amount= obj.getDouble("Amount");
                    assembleDb.IsNeeded= obj.getBoolean("IsNeeded");
                    // OrderNo is read with getInt, so a missing or non-numeric value ends the loop
                    // in the catch.
                    assembleDb.OrderNo= obj.getInt("OrderNo");
                    assembles.add(assembleDb);
                }
            } else {
                assembles=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            assembles=null;
        }
        return assembles;
    }

    /**
     * Fetches product properties as flat rows of ProductID, PropertyKey and PropertyValue. Nothing
     * here groups rows by product, so a product with several keys arrives as several separate
     * entries.
     */
    public List<ProductPropertyDb> GetProductPropertys() {
        List<ProductPropertyDb> Propertys =new ArrayList<ProductPropertyDb>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetProductPropertys","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            ProductPropertyDb PropertyDb;
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonPropertyss = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonPropertyss.length(); i++) {
                    JSONObject obj = jsonPropertyss.getJSONObject(i);
                    PropertyDb=new ProductPropertyDb();
                    PropertyDb.ProductID = obj.getString("ProductID");
                    PropertyDb.PropertyKey = obj.getString("PropertyKey");
                    PropertyDb.PropertyValue = obj.getString("PropertyValue");
                    Propertys.add(PropertyDb);
                }
            } else {
                Propertys=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Propertys=null;
        }
        return Propertys;
    }

    /**
     * Fetches units for all products. Each unit is tied to a ProductID and carries its Factor,
     * RetailPrice and the IsDefault and IsMin flags; all seven keys are required.
     */
    public List<UnitDb> GetUnits() {
        List<UnitDb> units =new ArrayList<UnitDb>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetUnits","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            UnitDb unitDb;
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonUnits = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonUnits.length(); i++) {
                    JSONObject obj = jsonUnits.getJSONObject(i);
                    unitDb=new UnitDb();
                    unitDb.UnitID=obj.getString("UnitID");
                    unitDb.ProductID = obj.getString("ProductID");
                    unitDb.Name = obj.getString("Name");
                    // Factor is read with getInt, so it is stored as a whole number.
                    unitDb.Factor = obj.getInt("Factor");
                    unitDb.RetailPrice = obj.getDouble("RetailPrice");
                    unitDb.IsDefault = obj.getBoolean("IsDefault");
                    unitDb.IsMin = obj.getBoolean("IsMin");
                    units.add(unitDb);
                }
            } else {
                units=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            units=null;
        }
        return units;
    }


    /**
     * Fetches user login records from the "GetUserLogin" operation. The Password value is stored
     * exactly as the server sends it, with no change made here.
     */
    public List<UserLoginDb> GetUserLogins() {
        List<UserLoginDb> userLogins =new ArrayList<UserLoginDb>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetUserLogin","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            UserLoginDb userLogin;
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonUserLoginss = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonUserLoginss.length(); i++) {
                    JSONObject obj = jsonUserLoginss.getJSONObject(i);
                    userLogin=new UserLoginDb();
                    userLogin.UserLoginID=obj.getString("UserLoginID");
                    userLogin.LoginName=obj.getString("LoginName");
                    userLogin.Name=obj.getString("Name");
                    userLogin.Password=obj.getString("Password");
                    userLogin.UserImageID=obj.getString("UserImageID");
                    userLogins.add(userLogin);
                }
            } else {
                userLogins=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            userLogins=null;
        }
        return userLogins;
    }

    /**
     * Fetches cooking notes. IsAddPrice is optional and defaults to false, but AddPrice is
     * required, so a note without AddPrice nulls the whole list even when IsAddPrice is false.
     */
    public List<CookNoteDb> GetCookNotes() {
        List<CookNoteDb> cooks =new ArrayList<CookNoteDb>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetCookNotes","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            CookNoteDb cookDb;
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonCookNotes = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonCookNotes.length(); i++) {
                    JSONObject obj = jsonCookNotes.getJSONObject(i);
                    cookDb = new CookNoteDb();
                    cookDb.NoteID=obj.getString("NoteID");
                    cookDb.TypeID=obj.getString("TypeID");
                    cookDb.TypeName=obj.getString("TypeName");
                    cookDb.CategoryID=obj.getString("CategoryID");
                    cookDb.Note = obj.getString("Note");
                    cookDb.IsAddPrice = obj.optBoolean("IsAddPrice");
                    cookDb.AddPrice = obj.getDouble("AddPrice");
                    cookDb.ShortCode = obj.getString("ShortCode");
                    cooks.add(cookDb);
                }
            } else {
                cooks=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cooks=null;
        }
        return cooks;
    }


    /**
     * Fetches dining tables. Unlike most fetchers here, each field uses an opt read, so rows with
     * missing keys still load, with "" for strings and 0 for Capability. Only a bad envelope or an
     * array element that is not an object yields null.
     */
    public List<DiningTableDb> getDiningTables() {
        List<DiningTableDb> tables =new ArrayList<DiningTableDb>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetDiningTable","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            DiningTableDb tableDb;
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonTables = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonTables.length(); i++) {
                    JSONObject obj = jsonTables.getJSONObject(i);
                    tableDb=new DiningTableDb();
                    tableDb.TableID=obj.optString("TableID");
                    tableDb.TableTypeID=obj.optString("TableTypeID");
                    tableDb.Code=obj.optString("Code");
                    tableDb.Name=obj.optString("Name");
                    tableDb.Capability=obj.optInt("Capability");
                    tables.add(tableDb);
                }
            } else {
                tables=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            tables=null;
        }
        return tables;
    }

    /**
     * Fetches dining table types with the same tolerant opt reads as getDiningTables. A missing
     * MinFee or FixFee becomes NaN rather than 0, because optDouble without a default returns NaN.
     */
    public List<DiningTableTypeDb> getDiningTableTypes() {
        List<DiningTableTypeDb>  types =new ArrayList<DiningTableTypeDb>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetDiningTableType","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            DiningTableTypeDb typeDb;
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonTypes = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonTypes.length(); i++) {
                    JSONObject obj = jsonTypes.getJSONObject(i);
                    typeDb=new DiningTableTypeDb();
                    typeDb.TableTypeID=obj.optString("TableTypeID");
                    typeDb.Name=obj.optString("Name");
                    typeDb.Code=obj.optString("Code");
                    typeDb.Capability=obj.optInt("Capability");
                    typeDb.MinFee=obj.optDouble("MinFee");
                    typeDb.IsFixfee=obj.optBoolean("IsFixfee");
                    typeDb.FixFee=obj.optDouble("FixFee");
                    types.add(typeDb);
                }
            } else {
                types=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            types=null;
        }
        return types;
    }


    /**
     * Fetches the IDs of all menu layouts as plain strings, in the same form as the layoutID
     * argument that GetMenuLayout takes.
     */
    public List<String> GetMenuLayoutIDs() {
        List<String> layoutIDs =new ArrayList<String>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetMenuLayoutIDs","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonIDs = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonIDs.length(); i++) {
                    // optString by index does not throw on elements that are not strings, so a
                    // numeric ID is kept in its text form instead of failing the loop.
                    String id = jsonIDs.optString(i);
                    layoutIDs.add(id);
                }
            } else {
                layoutIDs=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            layoutIDs=null;
        }
        return layoutIDs;
    }


    /**
     * Fetches one menu layout by ID, building the request the same way as GetProducts. DataValue
     * must be an object. Its fields all use opt reads, so missing ones come back as "", 0, or NaN
     * for ScreenInch. Returns null on server failure or on any parse error.
     */
    public MenuLayoutDb GetMenuLayout(String layoutID) {
        MenuLayoutDb db;
        String jsonRequestBody = String.format("{LayoutID:\"%1$s\"}", layoutID);
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetMenuLayout",jsonRequestBody);
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            if (jsonObj.getBoolean("Success")) {
                JSONObject jsonLayout = jsonObj.getJSONObject("DataValue");
                db=new MenuLayoutDb();
                db.LayoutID = jsonLayout.optString("LayoutID");
                db.CategoryID = jsonLayout.optString("CategoryID");
                db.MenuTypeSet = jsonLayout.optString("MenuTypeSet");
                db.ScreenInch = jsonLayout.optDouble("ScreenInch");
                db.ScreenWidthPix = jsonLayout.optInt("ScreenWidthPix");
                db.ScreenHeigthPix = jsonLayout.optInt("ScreenHeigthPix");
                db.PageWidthDip = jsonLayout.optInt("PageWidthDip");
                db.PageHeigthDip = jsonLayout.optInt("PageHeigthDip");
                db.LayoutType = jsonLayout.optString("LayoutType");
                // FontStyleJSON and LayoutStyleJSON are kept as raw strings and are not parsed
                // here.
                db.FontStyleJSON = jsonLayout.optString("FontStyleJSON");
                db.LayoutStyleJSON = jsonLayout.optString("LayoutStyleJSON");
                db.PageNo = jsonLayout.optInt("PageNo");
                db.LayoutBGImageID = jsonLayout.optString("LayoutBGImageID");
            } else {
                db = null;
            }
        }catch (Exception e){
            db = null;
            e.printStackTrace();
        }
        return db;
    }


    /**
     * Fetches metadata for all images, but not their bytes, which GetImageData retrieves by
     * ImageID. All eight fields are required per image.
     */
    public List<ImageDb> GetImageInfoList() {
        List<ImageDb> images =new ArrayList<ImageDb>();;
        RemoteService remoteFunc = new RemoteService();
        String jsonResponse = remoteFunc.Call("DataSynJService.TDataSynJService","GetImageInfoList","{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            ImageDb imageDb;
            if (jsonObj.getBoolean("Success")) {
                JSONArray jsonImages = jsonObj.getJSONArray("DataValue");
                for (int i = 0; i < jsonImages.length(); i++) {
                    JSONObject obj = jsonImages.getJSONObject(i);
                    imageDb=new ImageDb();
                    imageDb.ImageID = obj.getString("ImageID");
                    imageDb.FileType = obj.getString("FileType");
                    imageDb.FileSuffix = obj.getString("FileSuffix");
                    imageDb.FileSize = obj.getInt("FileSize");
                    imageDb.ImageType = obj.getString("ImageType");
                    // The timestamp text is passed to Util.parseDateTime. If that call throws, the
                    // catch turns the whole result into null.
                    imageDb.UpdateTime = Util.parseDateTime(obj.getString("UpdateTime"));
                    imageDb.Description = obj.getString("Description");
                    // DataVersion is upper-cased, so version strings from this list never differ
                    // only in letter case.
                    imageDb.DataVersion = obj.getString("DataVersion").toUpperCase();
                    images.add(imageDb);
                }
            } else {
                images=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            images=null;
        }
        return images;
    }

    /**
     * Downloads the raw bytes of one image through CallData rather than Call. No Success envelope
     * is read and no exception is caught here; the result is whatever CallData returns for this
     * request.
     */
    public byte[] GetImageData(String imageID) {
        String jsonRequestBody = String.format("{ImageID:\"%1$s\"}", imageID);
        RemoteService remoteFunc = new RemoteService();
        return remoteFunc.CallData("DataSynJService.TDataSynJService","GetImageData",jsonRequestBody);
    }

}
