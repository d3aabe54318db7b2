/*
 * Defines a table type with code, name, Capability, a minimum fee and an optional fixed fee.
 */
package obmevex.pad.db.entity;

public class DiningTableTypeDb {
	public String TableTypeID = "";
	public String Code = "";
	public String Name = "";
	public int Capability=0;
	public double MinFee = 0;
	public boolean IsFixfee = false;
	public double FixFee = 0;
}
