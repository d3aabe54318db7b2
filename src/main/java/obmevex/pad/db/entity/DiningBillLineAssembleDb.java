/*
 * Holds one component row of a bill line: product, unit, price, discount, given and ordered
 * quantity, amount, a needed flag and an order number.
 */
package obmevex.pad.db.entity;

public class DiningBillLineAssembleDb implements Cloneable{
	public String LineAssembleID="";
	public String BillLineID="";
	public String ProductID="";
	public String UnitID="";
	public Double Price=0.0;
	public Double Discount=0.0;
	public Double GiveQty=0.0;
	public Double Quantity=0.0;
	public Double Amount=0.0;
	public Boolean IsNeeded=true;
	public int OrderNo=0;
	
	 /**
	  * The class implements Cloneable, so super.clone does not throw here and the catch only
	  * satisfies the checked exception; the shared Double references are harmless because Double
	  * is immutable.
	  */
	 @Override 
	 public Object clone() {  
		DiningBillLineAssembleDb assemble=null;
	        try{  
	        	assemble = (DiningBillLineAssembleDb)super.clone();  
	        }catch(CloneNotSupportedException e) {  
	            e.printStackTrace();  
	        }  
	        return assemble;  
	    }  
}
