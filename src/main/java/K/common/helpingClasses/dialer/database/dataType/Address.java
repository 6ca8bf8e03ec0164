/*
 * A postal address of six text fields that can be flattened into one string and rebuilt from it.
 * getEntire and setEntire use the same order and the control character with code 2 as the
 * separator, so a field must not contain that character.
 */
package K.common.helpingClasses.dialer.database.dataType;

public class Address {
   /*  Entry definition    */     
      String m_Indirizzo = "";   
      String m_Frazione = "";   
      String m_Citta = "";   
      String m_CAP = "";  
      String m_Provincia = "";  
      String m_Stato = "";  
   /*  Mutator definition  */  
      /** sets m_Indirizzo     */  
      public void setIndirizzo(String newIndirizzo) {  
         m_Indirizzo = newIndirizzo;  
      }  
      /** sets m_Frazione     */  
      public void setFrazione(String newFrazione) {  
         m_Frazione = newFrazione;  
      }  
      /** sets m_Citta     */  
      public void setCitta(String newCitta) {  
         m_Citta = newCitta;  
      }   
      /** sets m_CAP     */    
      public void setCAP(String newCAP) {  
         m_CAP = newCAP;  
      }  
      /** sets m_Provincia     */  
      public void setProvincia(String newProvincia) {  
         m_Provincia = newProvincia;  
      }  
      /** sets m_Stato     */  
      public void setStato(String newStato) {  
         m_Stato = newStato;  
      }  
    /*  Accessor definition  */  
     /** returns m_Indirizzo     */  
      public String getIndirizzo() {  
         return m_Indirizzo;  }   
     /** returns m_Frazione     */  
      public String getFrazione() {  
         return m_Frazione;  
      }   
      /** returns m_Citta     */  
      public String getCitta() {  
         return m_Citta;  
      }  
     /** returns m_CAP     */  
      public String getCAP() {  
         return m_CAP;  
      }  
     /** returns m_Provincia     */  
      public String getProvincia() {  
         return m_Provincia;  
      }  
      /** returns m_Stato     */  
      public String getStato() {  
         return m_Stato;  
      }  
   /** returns whole address */  
      public String getEntire() {  
    	// The character with code 2, not the digit '2'; Telephone and WebAddress use the same
    	// separator, and Record wraps all three with code 4.
    	char separator = 2; 
        // Six fields give five separators; an empty address is just those five characters.
        return m_Indirizzo+separator+m_Frazione+separator+m_Citta+separator+m_CAP+separator+m_Provincia+separator+m_Stato;  
      }
	/**
	 * The input must hold at least five code-2 characters, otherwise indexOf returns -1 and
	 * substring throws StringIndexOutOfBoundsException.
	 */
	public void setEntire(String Indirizzo) {  
	    char separator = 2;
		// Each step reads the field between the previous separator (sep) and the next one (sep1),
		// then moves sep forward; for "a|b|c|d|e|f", with | standing for code 2, sep=1 and sep1=3
		// give "b".
		int sep = Indirizzo.indexOf(separator);
		m_Indirizzo = Indirizzo.substring(0,sep);
		int sep1 = Indirizzo.indexOf(separator,sep+1);	
		m_Frazione = Indirizzo.substring(sep+1,sep1);
		sep = sep1;
		sep1 = Indirizzo.indexOf(separator,sep+1);
		m_Citta = Indirizzo.substring(sep+1,sep1);
		sep = sep1;
		sep1 = Indirizzo.indexOf(separator,sep+1);
		m_CAP = Indirizzo.substring(sep+1,sep1);
		sep = sep1;
		sep1 = Indirizzo.indexOf(separator,sep+1);
		m_Provincia = Indirizzo.substring(sep+1,sep1);
		// The last field takes the rest of the string, so any extra separators end up inside
		// m_Stato.
		m_Stato = Indirizzo.substring((sep1+1));
	}  
    }
