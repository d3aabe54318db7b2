/*
 * Extends the shared ObmevexContext with the tablet's in-memory state: the customer's cart bill,
 * its quantity totals, temporary service bill lines, notification messages, settings, a saved
 * login and license info. Settings load lazily from the SQLite database on first request, and each
 * read or write of them copies their SynDbID into the inherited dbID. The saved login is kept
 * apart from the inherited current login, which restoreUserLogin refills from it and
 * clearUserLogin blanks. The cart totals change only when calcluateDiningDishSum is called.
 */
package obmevex.pad.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obmevex.common.ObmevexContext;
import obmevex.common.service.notify.NotifyMessageList;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.SettingDbService;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.service.LicenseService;

/*
* 应用环境信息
 */
public class ObmevexAppContext extends ObmevexContext {
    /**
     * Shared-preference keys; pref_key_first_start is read and written by UtilHelper.isFirstStart.
     */
    public  final static String pref_key_first_start = "obmevex.pad.first_start";

    /// <summary>
    /// 自动数据同步标志
    /// </summary>
    public static final String pref_key_auto_datasyn = "obmevex.pad.setting.auto.datasyn";
    public static final String pref_key_last_user_loginid = "obmevex.pad.setting.last.userlogoinid";
    public static final String pref_key_front_light = "obmevex.pad.setting.front.light";
    public static final String pref_key_datasyn_password = "obmevex.pad.setting.datasyn_password";
    public static final String pref_key_screen_saver = "obmevex.pad.setting.screensaver";


    /// <summary>
    /// 当前顾客点菜单
    /// </summary>
    private DiningBillViewDb shopCartBill = null;

    private DiningDishSum diningDishSum = null;

    private List<DiningBillLineViewDb> mServiceTempDiningBillLines = new ArrayList<DiningBillLineViewDb>();
    /// <summary>
    /// 通知消息列表
    /// </summary>
    private NotifyMessageList notifyMessageList = new NotifyMessageList();

    /// <summary>
    /// 应用设置
    /// </summary>
    private AppSetting appSetting = null;
    /// <summary>
    /// 当前登录用户名称
    /// </summary>
    private String saveUserName = "";
    /// <summary>
    /// 当前登录用户ID，用于保持当前用户的登录状态
    /// </summary>
    private String saveUserLoginID = "";
    /// <summary>
    /// 最后进入顾客自助点餐的就餐单ID
    /// </summary>
    private String lastCustomerDiningBillID = "";
    /// <summary>
    /// 授权信息
    /// </summary>
    private LicenseService.LicenseInfo mLicenseInfo = null;


    /**
     * Marks this client type for the shared ObmevexContext.
     */
    public ObmevexAppContext()
    {
        DeviceType = "POS_PAD";
    }


    /**
     * A null cart, whether never set or stored through setShopCartBill(null), is replaced here by
     * a new empty bill, so this getter never returns null.
     */
    public DiningBillViewDb getShopCartBill() {
        if(shopCartBill == null)
            shopCartBill = new DiningBillViewDb();
        return shopCartBill;
    }

    public void setShopCartBill( DiningBillViewDb value)
    {
        shopCartBill = value;
    }

    /**
     * 获取通知消息列表
     * @return 通知消息列表
     */
    public NotifyMessageList getNotifyMessageList()
    {
        return notifyMessageList;
    }

    public AppSetting getAppSetting() {

        // The second null test inside the lock stops a thread that waited on the lock from loading
        // the settings again after another thread already did.
        if(appSetting == null) {
            synchronized (this) {
                if(appSetting == null) {
                    // 加载应用设置
                    ObmevexDbHelper helper = new ObmevexDbHelper(this);
                    // A helper and readable database are opened just for this one read and the
                    // database is closed once the settings are built.
                    SQLiteDatabase db = helper.getReadableDatabase();
                    SettingDbService dbService = new SettingDbService((db));
                    appSetting = dbService.GetAppSetting();
                    db.close();
                }
            }
        }
        // dbID is refreshed on every call, not only on first load, so it follows whichever
        // settings object is current.
        dbID = appSetting.SynDbID;
        return appSetting;
    }

    public void setAppSetting(AppSetting value) {
        this.appSetting = value;
        // value must not be null, because its SynDbID is read at once.
        dbID = appSetting.SynDbID;
    }

    public String getSaveUserName() {
        return saveUserName;
    }

    public void setSaveUserName(String value) {
        this.saveUserName = value;
    }

    public String getSaveUserLoginID() {
        return saveUserLoginID;
    }

    public void setSaveUserLoginID(String value) {
        this.saveUserLoginID = value;
    }

    /**
     * Copies the saved login back into the inherited current user; since clearUserLogin leaves the
     * saved copy alone, a clear followed by a restore brings the same user back.
     */
    public void restoreUserLogin() {
        setUserLoginID(saveUserLoginID);
        setUserName(saveUserName);
    }

    public void clearUserLogin()
    {
        setUserLoginID("");
        setUserName("");
    }


    public DiningDishSum getDiningDishSum() {
        if(diningDishSum == null)
            diningDishSum = new DiningDishSum();
        return diningDishSum;
    }

    /**
     * Creates the totals object and an empty cart if either is missing, then recomputes both maps
     * from the cart; call it after changing cart lines, since nothing else refreshes the totals.
     */
    public void calcluateDiningDishSum(){
        DiningDishSum sum = getDiningDishSum();
        DiningBillViewDb diningBill = getShopCartBill();
        sum.calculateDining(diningBill);
    }

    /**
     * Returns the live list, so callers add and remove lines on it directly; this class never
     * replaces it.
     */
    public List<DiningBillLineViewDb> getServiceTempDiningBillLines() {
        return mServiceTempDiningBillLines;
    }

    public String getLastCustomerDiningBillID() {
        return lastCustomerDiningBillID;
    }

    public void setLastCustomerDiningBillID(final String lastCustomerDiningBillID) {
        this.lastCustomerDiningBillID = lastCustomerDiningBillID;
    }

    /**
     * Null until setLicenseInfo is called.
     */
    public LicenseService.LicenseInfo getLicenseInfo() {
        return mLicenseInfo;
    }

    public void setLicenseInfo(LicenseService.LicenseInfo mLicense) {
        this.mLicenseInfo = mLicense;
    }
}
