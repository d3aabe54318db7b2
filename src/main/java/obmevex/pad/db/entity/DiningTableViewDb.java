/*
 * Extends a table with display info strings, advance and checkout flags, waiter name, checkout
 * notes, persons and type name.
 */
package obmevex.pad.db.entity;

public class DiningTableViewDb extends  DiningTableDb{
	
	public String Info="";
	public String Info1="";
	public boolean IsAdvance;
	public boolean IsAdvCheckout;
	public String WaiterName = "";
	public String CheckOutNotes = "";
	public int Persons = 0;
	public String TypeName = "";
}
