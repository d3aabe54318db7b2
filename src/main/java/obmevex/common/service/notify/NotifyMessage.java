/*
 * Parses one notification JSON string into display fields, keeping the raw text and a viewed flag.
 * The type name is mapped through NotifyConst and the time is parsed with a fixed pattern; the
 * rest are plain accessors.
 */
package obmevex.common.service.notify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessage {
	private String posSiteID="";			// 点菜端编号
    private String posSiteName="";			//点菜端名称
    private String deviceType="";			//设备类型
    private Date time;						//生成时间
    private String notifyText="";			//通知内容	
    private int notifyType=0;				//通知类型
    private String notifyJss="";			//通知信息    
    private boolean isViewed = false;		//是否已经查看
    
	/**
	 * If the text is not valid JSON, every field keeps its default, so notifyType stays 0 and
	 * notifyJss stays empty. Missing keys become empty strings through optString, and an unknown
	 * type becomes Notify_ERRORMSG.
	 */
	public NotifyMessage(String pNotifyJss)
	{    
		try {    
			JSONObject notiyJso = new JSONObject(pNotifyJss);
			this.notifyJss = pNotifyJss;
			posSiteID=notiyJso.optString("PosSiteID");
			posSiteName=notiyJso.optString("PosSiteName");
			deviceType=notiyJso.optString("DeviceType");	
			notifyText=notiyJso.optString("NotifyText");
			notifyType=NotifyConst.nofityTypeToEnum(notiyJso.optString("NotifyType"));
			try {
				// A missing or malformed Time, read as an empty string, fails to parse and leaves
				// time null.
				time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(notiyJso.optString("Time"));
			} catch (ParseException e) {    
			}
		} catch (JSONException e) {
			e.printStackTrace();    
		}
	    
	}

	public String getPosSiteID() {
	    return posSiteID;
	}

	public void setPosSiteID(String posSiteID) {
	    this.posSiteID = posSiteID;
	}

	public String getPosSiteName() {
	    return posSiteName;
	}

	public void setPosSiteName(String posSiteName) {
	    this.posSiteName = posSiteName;
	}

	public String getDeviceType() {
	    return deviceType;
	}

	public void setDeviceType(String deviceType) {
	    this.deviceType = deviceType;
	}

	public Date getTime() {
	    return time;
	}

	public void setTime(Date time) {
	    this.time = time;
	}

	public String getNotifyText() {
	    return notifyText;
	}

	public void setNotifyText(String text) {
	    this.notifyText = text;
	}

	public int getNotifyType() {
	    return notifyType;
	}

	public void setNotifyType(int notifyType) {
	    this.notifyType = notifyType;
	}

	public String getNotifyJss() {
	    return notifyJss;
	}

	public boolean isViewed() {
	    return isViewed;
	}
	
	public void setViewed(boolean isViewed) {
	    this.isViewed = isViewed;
	}
}
