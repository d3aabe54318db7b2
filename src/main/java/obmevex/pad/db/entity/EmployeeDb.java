/*
 * Holds an employee's id, code and name.
 */
package obmevex.pad.db.entity;

public class EmployeeDb {
   public String EmployeeID="";
   public String Code="";
   public String Name="";
}
