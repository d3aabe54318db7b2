/*
 * Holds the tablet's application settings as public mutable fields: the dining mode, a locked
 * table, waiter checks, a whole-bill discount, the store name and the sync database ID. The dining
 * mode is kept as an enum but read and written as text through getDiningTypeName and
 * setDiningTypeName, which map Select, Fix and Only2d to SELECT, FIX and 2D.
 */
package obmevex.pad.common;

import obmevex.common.Util;

/*
* 应用设置信息
 */
public class AppSetting {
    /**
     * 点菜方式
     */
     public enum CustomerDiningType
     {
         /// <summary>
         /// 普通台选择台方式
         /// </summary>
         Select,
         /// <summary>
         /// 固定就餐台方式
         /// </summary>
         Fix,
         /// <summary>
         /// 不需点就餐台，只需要就餐人数
         /// </summary>
         Only2d,
     }
     public CustomerDiningType DiningType = CustomerDiningType.Select;
     /// <summary>
     /// 锁台ID
     /// </summary>	 
     public String LockTableID = "";
     /// <summary>
     /// 是否服务员查询，设置
     /// </summary>
     public boolean IsServiceCheck = true;
     /// <summary>
     /// 是否下单时核查服务员
     /// </summary>
     public boolean IsWaiterCheck = true;
     /// <summary>
     /// 是否折扣
     /// </summary>
     public boolean IsAllDiscount = false;
     public double AllDiscount = 10;
     /// <summary>
     /// 店名
     /// </summary>
     public String StoreName = "[店名]";
     /// <summary>
     /// 同步数据库ID
     /// </summary>
     public String SynDbID = "";
     /// <summary>
     /// 构造函数
     /// </summary>
     public AppSetting()
     {
     }

     public String getDiningTypeName()
     {
         // Every enum value is matched before the last branch, so the final fallback to SELECT is
         // reached only when DiningType is null.
         return DiningType == CustomerDiningType.Select ? "SELECT" : (DiningType == CustomerDiningType.Fix ? "FIX" : (DiningType == CustomerDiningType.Only2d ? "2D" : "SELECT"));
     }

     public void setDiningTypeName( String value)
     {
         // Matching ignores case, so "fix" and "Fix" both select Fix; null, empty or unknown text
         // falls through to Select.
         if ("SELECT".equalsIgnoreCase(value))
         {
             DiningType = CustomerDiningType.Select;
         }
         else if ("FIX".equalsIgnoreCase(value))
         {
             DiningType = CustomerDiningType.Fix;
         }
         else if ("2D".equalsIgnoreCase(value))
         {
             DiningType = CustomerDiningType.Only2d;
         }
         else
         {
             DiningType = CustomerDiningType.Select;
         }
     }
     /// <summary>
     /// 是否有锁台
     /// </summary>
     /// 是否锁台，锁台则下单就必须在选择的台上下单。
     public  boolean isLockTable()
     {
         // A lock applies only in Fix mode with a LockTableID that Util.IsEmpty does not report as
         // empty; a stored ID has no effect in Select or Only2d mode.
         return !Util.IsEmpty( LockTableID) && DiningType == CustomerDiningType.Fix;
     }

}
