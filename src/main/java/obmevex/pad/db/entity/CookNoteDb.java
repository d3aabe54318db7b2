/*
 * Holds one cooking note with its type, category, short code, and an added-price flag with its
 * amount.
 */
package obmevex.pad.db.entity;

public class CookNoteDb {
   public String NoteID="";
   public String TypeID="";
   public String TypeName="";
   public String CategoryID="";
   public String Note="";
   public boolean IsAddPrice=false;
   public double AddPrice=0;
   public String ShortCode="";
}
