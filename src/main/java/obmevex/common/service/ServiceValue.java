/*
 * Plain holder for a service call's value, success flag and error details.
 */
package obmevex.common.service;

public class ServiceValue {	
	public ServiceValue() {
		
	}
	
	public Object Value = null;
	
	public String ErrCode = "";
	
	public boolean Success = false;
	
	public String ErrMessage = "";
}
