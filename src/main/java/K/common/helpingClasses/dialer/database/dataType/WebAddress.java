/*
 * Two e-mail addresses and a web address, flattened into one string split by the character with
 * code 2 and parsed back from it in the same order.
 */
package K.common.helpingClasses.dialer.database.dataType;

public class WebAddress {

   /*  Entry definition    */	
      String Email = "";   
      String Email1 = "";  
      String Web = "";
   /*  Mutator definition  */  
      /** sets Email     */  
      public void setEmail(String newEmail) {
         Email = newEmail;  
      }  
      /** sets Email1     */   
      public void setEmail1(String newEmail1) {  
         Email1 = newEmail1;  
      }  
      /** sets Web     */  
      public void setWeb(String newWeb) {  
         Web = newWeb;  
      }  
    /*  Accessor definition  */  
     /** returns Email	     */  
      public String getEmail() {  
         return Email;  
      }   
     /** returns Email1	     */  
      public String getEmail1() {  
         return Email1 ;  
      }   
     /** returns Web	     */  
      public String getWeb() {  
         return Web;  
      }   
   /** returns whole entry */  
      public String getEntire() {  
    	char separator = 2; 
        // Three fields, two separators; an empty WebAddress is two code-2 characters.
        return Email+separator+Email1+separator+Web;  
      }  
	/**
	 * Needs two code-2 characters; with fewer, indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public void setEntire(String Indirizzo) {   
	    char separator = 2;
		int sep = Indirizzo.indexOf(separator);
		this.Email = Indirizzo.substring(0,sep);
		int sep1 = Indirizzo.indexOf(separator,sep+1);	
	    Email1 = Indirizzo.substring(sep+1,sep1);
	    // Web takes the rest of the string after the second separator.
	    Web = Indirizzo.substring((sep1+1));
	}  
}
