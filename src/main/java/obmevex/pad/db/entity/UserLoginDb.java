package obmevex.pad.db.entity;

/**
 * Holds a login user's id, login name, name, password and image id.
 */
public class UserLoginDb {
	public String  UserLoginID="";
	public String  LoginName="";
	public String  Name="";
	public String  Password="";
	public String  UserImageID="";
}
