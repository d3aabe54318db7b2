package obmevex.pad.db.entity;

import java.util.Date;

/**
 * One ordered item on a bill; Discount uses a ten-point scale where 10 means no discount.
 */
public class DiningBillLineDb {
	
    public String BillLineID="";
    public String BillID="";
    public String ProductID="";
    public double Discount=0;
    public double Quantity=0;
    public double QtyOrigMin=0;
    public double GiveQty=0;
    public double ReturnQty=0;
    public double Amount=0;
    public double Price=0;
    public double AddPrice=0;
    public double AddAmount=0;
    public String DiningNotes=""; 
    public String ReturnNotes=""; 
    public String UnitID=""; 
    public String StatusID="";
    public String TempProductName="";
    public boolean IsNeedWeight=false;
    public boolean IsCheckout=false;
    public Date DiningTime;
}
