/*
 * Defines the broadcast action string and the integer notification types, and maps type names
 * found in server messages to those integers.
 */
package obmevex.common.service.notify;

public class NotifyConst {
	public static final String BroadcastAction = "obmevex.pad.service.notify";

	//开台
	public static final int Notify_OpenTable = 0x1;
	//加菜
	public static final int Notify_AddBill = 0x1<<2;
	//结帐
	public static final int Notify_CheckBill = 0x1<<3;
	//连接恢复
	public static final int Notify_NetOnline = 0x1<<4;
	//连接断开
	public static final int Notify_NetOffline = 0x1<<5;
	//换台
	public static final int Notify_ChangeTable = 6;
	
	//错误信息
	public static final int Notify_ERRORMSG = 0xFFFFFFFF;
	
	/**
	 * Matching ignores case. Any unlisted name gives Notify_ERRORMSG, which is -1 as a Java int; a
	 * null name throws NullPointerException. Example: "NotifyAddBill" gives 0x1<<2, which is 4.
	 */
	public static int nofityTypeToEnum(String notifyType) {
		int type = NotifyConst.Notify_ERRORMSG;
		if(notifyType.equalsIgnoreCase("notifyopentable")){
			type = NotifyConst.Notify_OpenTable;
		}else if(notifyType.equalsIgnoreCase("notifyaddbill")){
			type = NotifyConst.Notify_AddBill;
		}else if(notifyType.equalsIgnoreCase("notifycheckbill")){
			type = NotifyConst.Notify_CheckBill;
		}else if(notifyType.equalsIgnoreCase("notifynetonline")){
			type = NotifyConst.Notify_NetOnline;
		}else if(notifyType.equalsIgnoreCase("notifynetoffline")){
			type = NotifyConst.Notify_NetOffline;
		}else if(notifyType.equalsIgnoreCase("notifyChangeTable")){
			type = NotifyConst.Notify_ChangeTable;
		}else if(notifyType.equalsIgnoreCase("notifyerrormsg")){
			type = NotifyConst.Notify_ERRORMSG;
		}
		return type;
	}
}
