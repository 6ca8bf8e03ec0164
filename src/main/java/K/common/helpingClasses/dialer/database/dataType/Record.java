/*
 * A phone book entry of plain text fields plus nested Telephone, Address and WebAddress parts,
 * flattened into one string and parsed back. getEntire writes the 20 fields in a fixed order split
 * by the character with code 4; setEntire reads them back in that same order and hands each nested
 * part to its own setEntire, which splits on code 2. toString is that flattened form, so equality
 * means identical serialized content, while ordering uses only the display name.
 */
package K.common.helpingClasses.dialer.database.dataType;

public class Record implements Comparable {
   /*  Entry definition    */     
      String mVisualizzato = "";   
      String mSocieta = "";   
      String mCSID = "";
      String mCognome = "";   
      String mNome = "";   
      String mTitolo = "";   
      String mAlternativo = "";  
      String mIVA = "";  
      String mCodiceFiscale = "";  
      /**
       * The nested parts start as empty objects, so getEntire works before any setter is called,
       * and setEntire fills these same objects in place.
       */
      Telephone mWorkTel = new Telephone();
      Telephone mHomeTel =  new Telephone();
      Address mWorkAddress =  new Address();
      Address mHomeAddress =  new Address();
      String mNote = "";
      String mCoverPageNotes = "";
      String mCompleanno = "";
      String mOnomastico = "";
      WebAddress mWorkWeb = new WebAddress();
      WebAddress mHomeWeb = new WebAddress();
      String mCategoria = "";
   /*  Mutator definition  */  
      /** sets mVisualizzato     */  
      public void setmVisualizzato(String newmVisualizzato) {
         mVisualizzato = newmVisualizzato;  
      }  
      /** sets mSocieta     */  
      public void setmSocieta(String newmSocieta) {  
         mSocieta = newmSocieta;  
      }  
      /** sets mCSID     */
      public void setmCSID(String newmCSID) {
          mCSID = newmCSID;
       }        
      /** sets mCognome     */  
      public void setmCognome(String newmCognome) {  
         mCognome = newmCognome;  
      }   
      /** sets mNome     */    
      public void setmNome(String newmNome) {  
         mNome = newmNome;  
      }  
      /** sets mTitolo     */  
      public void setmTitolo(String newmTitolo) {  
         mTitolo = newmTitolo;  
      }  
      /** sets mAlternativo     */  
      public void setmAlternativo(String newmAlternativo) {  
         mAlternativo = newmAlternativo;
      }
      /** sets mIVA     */  
      public void setmIVA(String newmIVA) {  
         mIVA = newmIVA;  
      }
      /** sets mCodiceFiscale     */  
      public void setmCodiceFiscale(String newmCodiceFiscale) {  
         mCodiceFiscale = newmCodiceFiscale;  
      }
      /** sets mWorkTel     */  
      public void setmWorkTel(Telephone newmWorkTel) {  
         mWorkTel = newmWorkTel;  
      }   
      /** sets mHomeTel     */    
      public void setmHomeTel(Telephone newmHomeTel) {  
         mHomeTel = newmHomeTel;  
      }  
      /** sets mWorkAddress     */  
      public void setmWorkAddress(Address newmWorkAddress) {  
         mWorkAddress = newmWorkAddress;  
      }  
      /** sets mHomeAddress     */  
      public void setmHomeAddress(Address newmHomeAddress) {  
         mHomeAddress = newmHomeAddress;
      }
      /** sets mNote     */  
      public void setmNote(String newmNote) {  
         // Line breaks are stored as "<NEWLINE>" markers, so the held note never contains a real
         // line break; getmNote turns them back.
         mNote = newmNote.replaceAll("\n","<NEWLINE>");
      }
      /** sets mCoverPageNotes     */  
      public void setmCoverPageNotes(String newmCoverPageNotes) {  
         mCoverPageNotes = newmCoverPageNotes;  
      }
      /** sets mCompleanno     */  
      public void setmCompleanno(String newmCompleanno) {  
         mCompleanno = newmCompleanno;  
      }   
      /** sets mOnomastico     */    
      public void setmOnomastico(String newmOnomastico) {  
         mOnomastico = newmOnomastico;  
      }  
      /** sets mWorkWeb     */  
      public void setmWorkWeb(WebAddress newmWorkWeb) {  
         mWorkWeb = newmWorkWeb;  
      }  
      /** sets mHomeWeb     */  
      public void setmHomeWeb(WebAddress newmHomeWeb) {  
         mHomeWeb = newmHomeWeb;  
      }   
      /** sets mCategoria     */  
      public void setmCategoria(String newmCategoria) {  
         mCategoria = newmCategoria;  
      } 
    /*  Accessor definition  */  
     /** returns mVisualizzato     */  
      public String getmVisualizzato() {  
         return mVisualizzato;  
      }   
     /** returns mSocieta     */  
      public String getmSocieta() {  
         return mSocieta;  
      }   
      /** returns mCSID	     */
      public String getmCSID() {
          return mCSID;
       }		   	        
     /** returns mCognome     */  
      public String getmCognome() {  
         return mCognome;  
      }  
     /** returns mNome     */  
      public String getmNome() {  
         return mNome;  
      }  
      /** returns mTitolo     */  
      public String getmTitolo() {  
         return mTitolo;  
      }  
      /** returns mAlternativo     */  
       public String getmAlternativo() {  
          return mAlternativo;  
       }
      /** returns mIVA     */  
      public String getmIVA() {  
         return mIVA;  
      }
      /** returns mCodiceFiscale     */  
      public String getmCodiceFiscale() {  
         return mCodiceFiscale;  
      }
      /** returns mWorkTel     */  
      public Telephone getmWorkTel() {  
         return mWorkTel;  
      }   
      /** returns mHomeTel     */    
      public Telephone getmHomeTel() {  
         return mHomeTel;  
      }  
      /** returns mWorkAddress     */  
      public Address getmWorkAddress() {  
         return mWorkAddress;  
      }  
      /** returns mHomeAddress     */  
      public Address getmHomeAddress() {  
         return mHomeAddress;
      }
      /** returns mNote     */  
      public String getmNote() {  
         // Reverses the marker encoding, so code that wants the raw stored form must read mNote
         // directly rather than through this getter.
         return mNote.replaceAll("<NEWLINE>","\n");  
      }
      /** returns mCoverPageNotes     */  
      public String getmCoverPageNotes() {  
         return mCoverPageNotes;  
      }
      /** returns mCompleanno     */  
      public String getmCompleanno() {  
         return mCompleanno;  
      }   
      /** returns mOnomastico     */    
      public String getmOnomastico() {  
         return mOnomastico;  
      }  
      /** returns mWorkWeb     */  
      public WebAddress getmWorkWeb() {  
         return mWorkWeb;  
      }  
      /** returns mHomeWeb     */  
      public WebAddress getmHomeWeb() {  
         return mHomeWeb;  
      }   
      /** returns mCategoria     */  
      public String getmCategoria() {  
         return mCategoria;  
      }   
      /** returns whole entry */  
         public String getEntire() {  
            // Code 4 differs from the code 2 used inside the nested types, so their flattened text
            // can be embedded whole without being split at this level.
            char separator = 4;
          // Order is nine plain fields, work and home Telephone, work and home Address, four plain
          // fields, work and home WebAddress, then mCategoria; setEntire depends on exactly this
          // order. With every field empty the result is 41 characters: 19 code-4 separators plus
          // 4+4+5+5+2+2 code-2 separators from the nested parts.
          return mVisualizzato+separator+mSocieta+separator+mCSID+separator+mCognome+separator+mNome+separator+
          mTitolo+separator+mAlternativo+separator+mIVA+separator+mCodiceFiscale+separator+
          mWorkTel.getEntire()+separator+mHomeTel.getEntire()+separator+mWorkAddress.getEntire()+separator+
          mHomeAddress.getEntire()+separator+mNote+separator+mCoverPageNotes+
          separator+mCompleanno+separator+mOnomastico+separator+mWorkWeb.getEntire()+separator+mHomeWeb.getEntire()+separator+mCategoria;
         }
	/**
	 * Needs at least 19 code-4 characters, otherwise indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException partway through, leaving the earlier fields already
	 * overwritten.
	 */
	public void setEntire(String Indirizzo) {  
	    char separator = 4;
		// The same scan as Address.setEntire: sep marks the end of the previous field and sep1 the
		// end of the current one.
		int sep = Indirizzo.indexOf(separator);
		mVisualizzato = Indirizzo.substring(0,sep);  
		int sep1 = Indirizzo.indexOf(separator,sep+1);	
	    mSocieta = Indirizzo.substring(sep+1,sep1);
	    sep = sep1;
	    sep1 = Indirizzo.indexOf(separator,sep+1);	
	    mCSID = Indirizzo.substring(sep+1,sep1);
	    sep = sep1;
	    sep1 = Indirizzo.indexOf(separator,sep+1);
	    mCognome = Indirizzo.substring(sep+1,sep1);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mNome = Indirizzo.substring(sep+1,sep1);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mTitolo = Indirizzo.substring(sep+1,sep1);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mAlternativo = Indirizzo.substring(sep+1,sep1);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mIVA = Indirizzo.substring(sep+1,sep1);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mCodiceFiscale = Indirizzo.substring(sep+1,sep1);
        sep = sep1;
	    sep1 = Indirizzo.indexOf(separator,sep+1);
	    // The nested text keeps its code-2 separators, and Telephone.setEntire splits it into its
	    // five parts.
	    String t = Indirizzo.substring(sep+1,sep1);
	    mWorkTel.setEntire(t);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mHomeTel.setEntire(Indirizzo.substring(sep+1,sep1));
	    sep = sep1;
	    sep1 = Indirizzo.indexOf(separator,sep+1);
	    t = Indirizzo.substring(sep+1,sep1);
	    mWorkAddress.setEntire(t);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mHomeAddress.setEntire(Indirizzo.substring(sep+1,sep1));
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        // Assigned directly, so any "<NEWLINE>" markers in the text stay encoded, matching what
        // setmNote stores.
        mNote = Indirizzo.substring(sep+1,sep1);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mCoverPageNotes = Indirizzo.substring(sep+1,sep1);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mCompleanno = Indirizzo.substring(sep+1,sep1);
        sep = sep1;
        sep1 = Indirizzo.indexOf(separator,sep+1);	
        mOnomastico = Indirizzo.substring(sep+1,sep1);
	    sep = sep1;
	    sep1 = Indirizzo.indexOf(separator,sep+1);
	    t = Indirizzo.substring(sep+1,sep1);		
		mWorkWeb.setEntire(t);
	    sep = sep1;
	    sep1 = Indirizzo.indexOf(separator,sep+1);
	    t = Indirizzo.substring(sep+1,sep1);
        mHomeWeb.setEntire(t);
         // The last field is everything after the 19th separator.
         mCategoria = Indirizzo.substring((sep1+1));
	}  
	
	/**
	 * Gives the full serialized entry, which equals relies on.
	 */
	public String toString(){
		  return getEntire();
	  }

	public boolean equals(Object object){
		// Two records are equal when their serialized forms match, so every field, nested ones
		// included, must be the same; any object whose toString yields the same text also counts.
		return object.toString().equals(toString());
	}
	
	/**
	 * Sorts by display name only, so two records can compare as 0 without being equal.
	 */
	public int compareTo(Object other) throws IllegalArgumentException 
	  {
	    if (!(other instanceof Record)) {
	      throw new IllegalArgumentException("Must compare records");
	    }
	    final Record record = (Record)other;
	    return getmVisualizzato().compareTo(record.getmVisualizzato());
	  }
}
