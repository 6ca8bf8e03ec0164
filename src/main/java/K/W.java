/*
 * Holds the application's dictionary objects in static fields, so callers share one instance of
 * each. The fixed DicStandardDefPair constants each pair a caption with an integer, and each
 * matching make method hands one of them to a DicStandard. The other dictionaries are built on
 * first request by make or get methods. These create the object only while the field is null and
 * then call prepare(), so later calls reuse it. getDicsToRefresh gathers most of them for a
 * refresh pass.
 */
package K;

import K.dictionaries.Dic;
import K.dictionaries.DicAnaliseTypes;
import K.dictionaries.DicCITO;
import K.dictionaries.DicChoosePhone;
import K.dictionaries.DicContacts;
import K.dictionaries.DicDiagnoses;
import K.dictionaries.DicDoctors;
import K.dictionaries.DicMedicine;
import K.dictionaries.DicNSCP;
import K.dictionaries.DicPatients;
import K.dictionaries.DicProcedures;
import K.dictionaries.DicRooms;
import K.dictionaries.DicSpecialities;
import K.dictionaries.DicSpecialitiesOfUsers;
import K.dictionaries.DicStandard;
import K.dictionaries.DicStandardDefPair;
import K.dictionaries.DicUserRangEdit;
import K.dictionaries.DicUserRangs;
import K.dictionaries.DicUsers;
import K.dictionaries.DicVisits;

import java.awt.Rectangle;

public class W {
	
	/**
	 * The integer goes to the DicStandardDefPair constructor with the caption; the constants use 1
	 * to 10 and 12.
	 */
	public final static DicStandardDefPair dicReason=new DicStandardDefPair("Tööst vabastamise põhjus",1);
	public final static DicStandardDefPair dicDecision=new DicStandardDefPair("Otsus lehe lõpetamisel",2);
	public final static DicStandardDefPair dicPairElukoha=new DicStandardDefPair("Elukoha Kood",3);
	public final static DicStandardDefPair dicPairRiik=new DicStandardDefPair("Riik",4);
	public final static DicStandardDefPair dicPairHaigeKassa=new DicStandardDefPair("Haigekassa Kood",5);
	public final static DicStandardDefPair dicPairPohimaksjaId=new DicStandardDefPair("Põhimaksja ID",6);
	public final static DicStandardDefPair dicPairSuunamiseLiik=new DicStandardDefPair("Suunamise Liik",7);
	public final static DicStandardDefPair dicPairValispohjus=new DicStandardDefPair("Välispohjus",8);
	public final static DicStandardDefPair dicPairOsakond=new DicStandardDefPair("Osakond",9);
	public final static DicStandardDefPair dicPairRaviteenuseTuup=new DicStandardDefPair("Raviteenuse tuup",10);
	public final static DicStandardDefPair dicPairSuunatud=new DicStandardDefPair("Suunatud",12);
		
	
	public static DicPatients dicPatients;
	public static DicDiagnoses dicDiagnoses;
	public static DicProcedures dicProcedures;
	public static DicMedicine dicMedicine;
	public static DicAnaliseTypes dicAnaliseTypes;
	public static DicUsers dicUsers;
	public static DicUserRangs dicUserRangs;
	public static DicUserRangEdit dicUserRangEdit;
	public static DicContacts dicContacts; //common contacts
	/**
	 * Declared as the base type Dic, so callers reaching subclass members of these dictionaries
	 * need a cast.
	 */
	public static Dic dicSpecialities;
	public static Dic dicSpecialitiesOfUsers;
	public static Dic dicDoctors;
	public static Dic dicRooms;
	public static Dic dicElukohaKood;
	public static Dic dicRiik;
	public static Dic dicHaigeKassa;
	public static Dic dicSuunamiseLiik;
	public static Dic dicValispohjus;
	public static Dic dicOsakond;
	public static Dic dicRaviteenuseTuup;
	public static Dic dicSuunatud;
	public static DicVisits dicVisits;
	public static DicStandard dicPohimaksjaId;
	public static DicChoosePhone dicChoosePhone;
	public static DicNSCP dicNSCP;
	public static DicCITO dicCITO;
	
	/**
	 * Builds a new array on each call from the current field values, so a dictionary never made
	 * appears as a null entry that callers must skip. dicUserRangs, dicUserRangEdit,
	 * dicPohimaksjaId and dicChoosePhone are left out.
	 */
	public static Dic[] getDicsToRefresh(){
		return new Dic[]	{
				dicPatients, dicAnaliseTypes, dicContacts, dicDiagnoses, dicDoctors, dicMedicine, dicNSCP,
				dicProcedures, dicRooms, dicSpecialities, dicSpecialitiesOfUsers,
				dicUsers, dicVisits, dicElukohaKood, dicRiik, dicHaigeKassa, dicSuunamiseLiik, dicValispohjus,  dicOsakond, dicRaviteenuseTuup, dicSuunatud, dicCITO
		};
	}
	
	/**
	 * While the field is non-null, later calls do nothing, so prepare() runs only on the first
	 * call.
	 */
	public static void makeDicPatients() {
		if(dicPatients == null) {
			dicPatients = new DicPatients();
			dicPatients.prepare();
		}
	}
	
	public static void makeDicDiagnoses() {
		// Diagnoses get Rectangle(25,25,50,50), while the other sized dictionaries share
		// Rectangle(30,25,40,50).
		if(dicDiagnoses == null) {dicDiagnoses = new DicDiagnoses(new Rectangle(25,25,50,50));
		dicDiagnoses.prepare();
		}
	}
	
	public static void makeDicProcedures() {
		if(dicProcedures == null) {
			dicProcedures = new DicProcedures(new Rectangle(30,25,40,50));
			dicProcedures.prepare();
		}
	}
	
	public static void makeDicNSCP() {
		if(dicNSCP == null) {
			dicNSCP = new DicNSCP(new Rectangle(30,25,40,50));
			dicNSCP.prepare();
		}
	}
	
	public static void makeDicMedicine() {
		if(dicMedicine == null) {
			dicMedicine = new DicMedicine(new Rectangle(30,25,40,50));
			dicMedicine.prepare();
		}
	}
	
	public static void makeDicAnaliseTypes() {
		if(dicAnaliseTypes == null) {
			dicAnaliseTypes = new DicAnaliseTypes(new Rectangle(30,25,40,50));
			dicAnaliseTypes.prepare();
		}
	}
	
	public static void makeDicSpecialities() {
		if(dicSpecialities == null) {
			dicSpecialities = new DicSpecialities(new Rectangle(30,25,40,50));
			dicSpecialities.prepare();
		}
	}
	
	public static void makeDicSpecialitiesOfUsers() {
		if(dicSpecialitiesOfUsers == null) {
			dicSpecialitiesOfUsers = new DicSpecialitiesOfUsers(new Rectangle(30,25,40,50));
			dicSpecialitiesOfUsers.prepare();
		}
	}
	
	public static  void makeDicDoctors() {
		if(dicDoctors == null) {
			dicDoctors = new DicDoctors(new Rectangle(30,25,40,50));
			dicDoctors.prepare();
		}
	}
	
	public static void makeDicRooms() {
		if(dicRooms == null) {
			dicRooms = new DicRooms(new Rectangle(30,25,40,50));
			dicRooms.prepare();
		}
	}
	
	/**
	 * Dictionaries built from a DicStandardDefPair are only constructed here; unlike the others,
	 * no prepare() call follows.
	 */
	public static void makeDicElukohaKood() {
		if(dicElukohaKood == null) {
			dicElukohaKood = new DicStandard(dicPairElukoha);
		}
	}
	
	public static void makeDicRiik() {
		if(dicRiik == null) {
			dicRiik = new DicStandard(dicPairRiik);
		}
	}
	
	public static void makeDicHaigeKassa() {
		if(dicHaigeKassa == null) {
			dicHaigeKassa = new DicStandard(dicPairHaigeKassa);
		}
	}
	
	/**
	 * dicPohimaksjaId keeps the DicStandard type and is not part of getDicsToRefresh.
	 */
	public static void makeDicPohimaksjaId() {
		if(dicPohimaksjaId == null) {
			dicPohimaksjaId = new DicStandard(dicPairPohimaksjaId);
		}
	}
	
	public static void makeDicSuunamiseLiik() {
		if(dicSuunamiseLiik == null) {
			dicSuunamiseLiik = new DicStandard(dicPairSuunamiseLiik);
		}
	}
	
	public static void makeDicValispohjus() {
		if(dicValispohjus == null) {
			dicValispohjus = new DicStandard(dicPairValispohjus);
		}
	}
	
	public static void makeDicOsakond() {
		if(dicOsakond == null) {
			dicOsakond = new DicStandard(dicPairOsakond);
		}
	}
	
	public static void makeDicRaviteenuseTuup() {
		if(dicRaviteenuseTuup == null) {
			dicRaviteenuseTuup = new DicStandard(dicPairRaviteenuseTuup);
		}
	}
	
	public static void makeDicSuunatud() {
		if(dicSuunatud == null) {
			dicSuunatud = new DicStandard(dicPairSuunatud);
		}
	}
	
	public static void makeDicVisits() {
		if(dicVisits == null) {
			// DicVisits receives null where the sized dictionaries receive a Rectangle.
			dicVisits = new DicVisits(null);
			dicVisits.prepare();
		}
	}
	
	/**
	 * Same create-once pattern as the make methods, but it returns the instance so callers can use
	 * it directly.
	 */
	public static Dic getDicUsers() {
		if(dicUsers == null) {
			dicUsers = new DicUsers();
			dicUsers.prepare();
		}
		return dicUsers;
	}
	
	public static DicContacts getDicContacts() {
		if(dicContacts == null) {
			dicContacts = new DicContacts();
			dicContacts.prepare();
		}
		return dicContacts;
	}
	
	/**
	 * dicUserRangs and dicUserRangEdit are created without constructor arguments and are not
	 * gathered by getDicsToRefresh.
	 */
	public static void makeDicUserRangs() {
		if(dicUserRangs == null) {
			dicUserRangs = new DicUserRangs();
			dicUserRangs.prepare();
		}
	}
	
	public static void makeDicUserRangEdit() {
		if(dicUserRangEdit == null) {
			dicUserRangEdit = new DicUserRangEdit();
			dicUserRangEdit.prepare();
		}
	}
	
	public static void makeDicChoosePhone() {
		if(dicChoosePhone == null) {
			dicChoosePhone = new DicChoosePhone();
			dicChoosePhone.prepare();
		}
	}
	
	/**
	 * dicCITO, unlike dicChoosePhone, is included in getDicsToRefresh once it exists.
	 */
	public static void makeDicCITO() {
		if(dicCITO == null) {
			dicCITO = new DicCITO();
			dicCITO.prepare();
		}
	}
	
	
}
