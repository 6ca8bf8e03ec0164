/*
 * A group of five phone numbers, flattened into one string in a fixed order with the character
 * with code 2 between fields and parsed back from that same form. Record embeds this string as one
 * of its own fields.
 */
package K.common.helpingClasses.dialer.database.dataType;

public class Telephone {
   /*  Entry definition    */  
      String mFax = ""; 
      String mCercapersone = "";  
      String mVoice = "";  
      String mVoice1 = "";  
      String mCellular = "";  
   /*  Mutator definition  */  
      /** sets mFax     */ 
      public void setmFax(String newmFax) {  
         mFax = newmFax;  
      }  
      /** sets mCercapersone     */  
      public void setmCercapersone(String newmCercapersone) {  
         mCercapersone = newmCercapersone;  
      }  
      /** sets mVoice     */    
      public void setmVoice(String newmVoice) {  
         mVoice = newmVoice;  
      }  
      /** sets mVoice1     */  
      public void setmVoice1(String newmVoice1) {  
         mVoice1 = newmVoice1;  
      }  
      /** sets mCellular     */  
      public void setmCellular(String newmCellular) {  
         mCellular = newmCellular;  
      }  
    /*  Accessor definition  */  
     /** returns mFax     */  
      public String getmFax() {  
         return mFax;  
      } 
     /** returns mCercapersone     */  
      public String getmCercapersone() {  
         return mCercapersone;  
      }  
     /** returns mVoice     */  
      public String getmVoice() {  
         return mVoice;  
      }  
      /** returns mVoice1     */  
      public String getmVoice1() {  
         return mVoice1;  
      }  
      /** returns mCellular     */  
      public String getmCellular() {  
         return mCellular;  
      }  
   /** returns telephone */  
      public String getEntire() {  
    	  // Must match the separator in setEntire, and no number may contain this character.
    	  char separator = 2;
        // Five fields give four separators, so an empty Telephone is four code-2 characters.
        return mFax+separator+mCercapersone+separator+mVoice+separator+mVoice1+separator+mCellular;  
      }  
	/**
	 * The input needs at least four code-2 characters, otherwise indexOf returns -1 and substring
	 * throws; for "f|p|v|w|c", with | standing for code 2, the separators sit at 1, 3, 5 and 7.
	 */
	public void setEntire(String Indirizzo) {   
	    char separator = 2;
	    int sep = Indirizzo.indexOf(separator);
		mFax = Indirizzo.substring(0,sep);
		int sep1 = Indirizzo.indexOf(separator,sep+1);	
	    mCercapersone = Indirizzo.substring(sep+1,sep1);
	    sep = sep1;
	    sep1 = Indirizzo.indexOf(separator,sep+1);	
	    mVoice = Indirizzo.substring(sep+1,sep1);
	    sep = sep1;
	    sep1 = Indirizzo.indexOf(separator,sep+1);	
	    mVoice1 = Indirizzo.substring(sep+1,sep1);
	    // The cellular number takes the remainder of the string, so extra separators end up in it.
	    mCellular = Indirizzo.substring(sep1+1);
	}   
}
