/*
 * Validates an e-mail string purely by where its '@' characters and its last dot fall.
 */
package K.common.helpingClasses.dialer.database.validator;

public class Validate{
	
	
	/**
	 * Check is the email correct
	 * @param Email
	 * @return boolean
	 */
	public static boolean isValidEmail(String Email){
		boolean valid = true;
		int at = Email.indexOf('@');
		int point = Email.lastIndexOf('.');
		if(at == -1) valid = false;
		if(at == 0 ) valid = false;
		if((at-Email.lastIndexOf('@')) != 0 ) valid = false;
		if(point == -1 ) valid = false;
		if((Email.length() - point) < 3) valid = false;
		return valid;
	}

}
