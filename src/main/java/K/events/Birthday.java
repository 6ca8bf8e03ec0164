/*
 * Holds one birthday entry as public fields set once by the constructor: the day of the month,
 * which table the person comes from, that person's id and their last and first name.
 */
package K.events;

public class Birthday {
	public int day; // from 1 to 31
	public int tableId; // 1 - patients, 2 - contacts
	public int id; // patient or contact id
	public String lastName, firstName;
	
	//=============================================================================================================
	
	public Birthday (int dayP, int tableIdP, int idP, String lastNameP, String firstNameP) {
		day = dayP; tableId = tableIdP;	id = idP; lastName = lastNameP; firstName = firstNameP;
	}
	
	//=============================================================================================================
	
} // class Birthday
