/*
 * Contacts dictionary backed by the contacts table, ordered by surname, name and middle name. Its
 * nested table model defines fourteen columns. Its getSetupValues returns the current user id as
 * user_id_in for contacts being added or edited. The static hideContactColumns leaves only surname
 * and name visible, and because it takes any JTable it can be used on other tables with the same
 * column layout.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import connection.Password;
import connection.ValuePair;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;

/**
 * Словарь контактов
 *
 */
public class DicContacts extends Dic {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Column positions; they must match the order of types, captions and fields in
	 * AnythingTableModelContacts.
	 */
	public static final int iId = 0;
	public static final int iSurname = 1;
	public static final int iMiddleName = 2;
	public static final int iName = 3;
	public static final int iBirthday = 4;
	public static final int iCompany = 5;
	public static final int iJobTitle = 6;
	public static final int iSpec = 7;
	public static final int iAddress = 8;
	public static final int iPhoneHome = 9;
	public static final int iBusinessPhone = 10;
	public static final int iMobilePhone = 11;
	public static final int iSkype = 12;
	public static final int iEMail = 13;
	
	public DicContacts() {
		super(Lang.getCaption("Kcontacts"), null);
		// The model comes from an overridable factory method, so a subclass can supply its own.
		this.dtm = getAnythingTableModelWithSqlAndSorting();
		dictionaryId = 1003;
	}
	
	@Override
	public void prepare() {
		super.prepare();
		DicContacts.hideContactColumns(tbl);
	}
	
	public AnythingTableModelWithSqlAndSorting getAnythingTableModelWithSqlAndSorting() {
		return new AnythingTableModelContacts();
	}
	
	public static void hideContactColumns(JTable tableContacts) {
		// Hides twelve of the fourteen columns, leaving surname and name. The indexes assume the
		// AnythingTableModelContacts column order.
		C.hideColumn (tableContacts, iId);
		C.hideColumn (tableContacts, iAddress);
		C.hideColumn (tableContacts, iMiddleName);
		C.hideColumn (tableContacts, iBirthday);
		C.hideColumn (tableContacts, iCompany);
		C.hideColumn (tableContacts, iJobTitle);
		C.hideColumn (tableContacts, iPhoneHome);
		C.hideColumn (tableContacts, iBusinessPhone);
		C.hideColumn (tableContacts, iMobilePhone);
		C.hideColumn (tableContacts, iSpec);
		C.hideColumn (tableContacts, iSkype);
		C.hideColumn (tableContacts, iEMail);
	}
	
	public class AnythingTableModelContacts extends AnythingTableModelWithSqlAndSorting {
		private static final long serialVersionUID = 1L;
		
		public AnythingTableModelContacts() {
			super(new Class[] { Long.class, String.class, String.class, 
					String.class, Date.class, String.class, 
					String.class, Integer.class, String.class, String.class, 
					String.class, String.class, String.class, 
					String.class }, new String[] { "id",  
					Lang.getCaption("Ksurname"), Lang.getCaption("Kmiddlename"), 
					Lang.getCaption("Kname"), Lang.getCaption("birthday"), 
					Lang.getCaption("Kcompany"), Lang.getCaption("KjobTitle"), 
					Lang.getCaption("Kspeciality"), Lang.getCaption("address"), 
					Lang.getCaption("KPhoneHome"), Lang.getCaption("KPhoneBusiness"), 
					Lang.getCaption("KPhoneMobile"), Lang.getCaption("Kskype"), 
					Lang.getCaption("KEMail") }, 
					new String[] { "id", "fam", "ot", "im", "birthday", "company", 
					"job_title", "spec", "address", "tel_d", "tel_r", 
					"tel_m", "skype", "email" });
			// Set to -1, so no column index is given for sorting.
			this.iColumnForSorting = -1;
			this.tableName = "contacts";
			this.orderField = "fam, im, ot";
		}
		
		/**
         * При добавлении/редактировании контакта выставляет пользователя, который этот контакт 
         * внёс в базу.
         *
         */
		@Override
        public ArrayList<ValuePair> getSetupValues(ValuePair[] values) {
            ArrayList<ValuePair> setUpValues = new ArrayList<ValuePair>();
            // Returns one pair holding Password.userid, whatever values are passed in.
            setUpValues.add(new ValuePair("user_id_in", Integer.valueOf(Password.userid)));
            return setUpValues;
        }
	}
 }
