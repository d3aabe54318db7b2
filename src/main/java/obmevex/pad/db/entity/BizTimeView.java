/*
 * Holds a business time period's id, display info and the server time, all as strings.
 */
package obmevex.pad.db.entity;

public class BizTimeView {
	public String TimeInfo="";
	public String TimeID="";
	public String ServerTime="";
}
