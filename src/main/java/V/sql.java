/*
 * Static helpers that build SQL text, run it through MyCon or Mysql, and turn the rows into
 * strings, numbers, table-model rows or success flags. Failures are reported in JOptionPane
 * dialogs, and the helpers then fall back to empty, zero, false or null results. The groups cover
 * doctor and patient lookups, sick-leave tables for the current patient and for export with their
 * send bookkeeping, card digests mapped onto MySQL accounts and grants, free-slot search, moving a
 * cito entry into the registry, and analysis results with per-doctor typical texts. Many methods
 * call MyCon.executeQuery and then read MyCon.resultset1, so they rely on that shared field
 * holding the latest result and must not interleave with another query.
 */
package V;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.tabs.registry.Day;

import V.frames.dialogExportSickLeaves;
import V.tabs.Blank_Dentist;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.image.BufferedImage;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class sql 
{
	/**
	 * Flag for loadTableSickLeavesForExport: selects sick leaves that have no success date and no
	 * data_out, and whose disability1_begin lies between the two period strings, both ends
	 * inclusive.
	 */
	public static final int SickExportUnsendedOnPeriod = 1;
	/**
	 * Flag for loadTableSickLeavesForExport: selects open sick leaves whose send_errors is set.
	 * Any flag other than these two leaves the WHERE text empty, so every joined row is loaded.
	 */
	public static final int SickExportAllWithError = 2;
	
	/**
	 * Prefixes backslash, single quote and double quote with a backslash, so the result can sit
	 * inside either quote style in the queries below. Backslashes are handled first so the escapes
	 * added later are not doubled again; for example a'b\c becomes a\'b\\c.
	 */
	private static String quoteLiteral( String s )
	{
		if( s == null ) return null;
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}
		
	/**
	 * Joins the im and fam columns of the user row with one space, each passed through
	 * C.getBigFirstLetters. Returns an empty string when no row matches or reading fails.
	 */
	public static String getDoctorName( int doctorID )
	{
		String s="";
		ResultSet result = MyCon.executeQuery("SELECT im,fam FROM user WHERE id = "+doctorID);
		try{
			
			if (result.next()) {
				s = C.getBigFirstLetters(result.getString(1));
				s+=" " + C.getBigFirstLetters(result.getString(2));
			}
		}
		catch(SQLException e){
			Mysql.close(result);
			JOptionPane.showMessageDialog(C.mainFrame,"Error extracting USER data");
		    System.out.println(e.getMessage());
		    return "";
		}
		finally{
			Mysql.close(result);
		}
		return s;
	}
	
	/**
	 * Returns the user's kod column, which may be null when the column is NULL, or an empty string
	 * when no row matches or reading fails.
	 */
	public static String getDoctorCod( int doctorID )
	{
		String s="";
		ResultSet result = MyCon.executeQuery("SELECT kod FROM user WHERE id = "+doctorID);
		try{
			if (result.next()) {
				s = result.getString(1);
			}
		}
		catch(SQLException e){
			Mysql.close(result);
			JOptionPane.showMessageDialog(C.mainFrame,"Error extracting USER data");
		    System.out.println(e.getMessage());
		    return "";
		}
		finally{
			Mysql.close(result);
		}
		return s;
	}
	
	public static void setTypicalNote( int ref_id, String note )
	{
		// escape backslashes and quotes so the note cannot break out of the SQL literal
		String escapedNote = note == null ? null : note.replace("\\", "\\\\").replace("'", "''");
		// LIMIT 1 caps the update at one referral. A failed update shows an error dialog, and the
		// caller gets no return value to check.
		if( !MyCon.executeUpdate("UPDATE `referrals` SET `note` = '"+escapedNote+"' WHERE `id` ="+ref_id+" LIMIT 1","Error update Note for Referral"))JOptionPane.showMessageDialog(C.mainFrame,"Typical NOTE not updated: ","",JOptionPane.ERROR_MESSAGE);
	}
		
	/**
	 * Fills tm with the open sick leaves (data_out NULL) of the patient selected in C.leftPanel,
	 * ordered by id. Result column n lands in model column n-1. The inner joins drop any sick
	 * leave whose doctor or doctor's speciality row is missing. The outer join on sl_main keeps
	 * leaves without a disability reason and leaves model columns 15 and 16 null for them.
	 */
	public static void loadTableSickLeaveCurrentPatient( AnythingTableModel tm )
	{
		
		String sql = "SELECT sickleave.id,sickleave.disease,sickleave.delivery,sickleave.delivery_date,sickleave.nursing,sickleave.adopting, " + 
			"sickleave.`primary`,sickleave.continue,sickleave.primary_date,patient.kod,patient.firstname,patient.lastname,sickleave.nursing_code, "+
			"sickleave.nursing_im,sickleave.nursing_fam,s1.code,s1.name,sickleave.therapy1,sickleave.therapy2,sickleave.therapy3, "+
			"sickleave.disability1_begin,sickleave.disability2_begin,sickleave.disability3_begin,sickleave.disability1_end,sickleave.disability2_end, "+
			"sickleave.disability3_end,sickleave.therapy_ignoring,sickleave.using_alcohol,sickleave.therapy_ignoring_other,sickleave.skip_visit,sickleave.disability_pension, "+
			"sickleave.id_decision,sickleave.decision_text,sickleave.AEK_forward,sickleave.AEK_decision_date,sickleave.AEK_decision_prolong, "+
			"sl_spec.kod,user.kod,user.im,user.fam,date_success_send, is_send "+
			"FROM sickleave "+   
			"INNER JOIN patient ON (sickleave.id_patient = patient.id) "+
			"LEFT OUTER JOIN sl_main s1 ON (sickleave.id_disability_reason = s1.id) "+
			"INNER JOIN user ON (sickleave.id_doctor = user.id) "+
			"INNER JOIN sl_spec ON (user.spec = sl_spec.id) "+
			"WHERE (sickleave.id_patient = "+ C.leftPanel.getPatientId() +" AND sickleave.data_out is null)"+
			" ORDER BY sickleave.id";
		
		ResultSet resultset1 = MyCon.executeQuery( sql );		
		// A null from executeQuery means the query itself failed, and tm is left as it was.
		if( resultset1 == null) {
			JOptionPane.showMessageDialog(C.mainFrame,"Error loading SICK_LEAVE table");
			return;
		}
		
		try{
			// Clearing first means reloading replaces the rows instead of appending duplicates.
			tm.setRowCount( 0 );
			while( resultset1.next() )
			{
				// The model grows by one row before the row is filled, so the new index equals the
				// old row count.
				int row = tm.getRowCount();
				tm.setRowCount(row+1);
				// Columns read with getBoolean, getInt or getLong turn SQL NULL into false or 0.
				// Dates are wrapped in KDate and stored as strings.
				tm.setValueAt( resultset1.getInt(1), row,0 );							// id
				tm.setValueAt( resultset1.getBoolean(2), row,1 );						// disease
				tm.setValueAt( resultset1.getBoolean(3),row,2 );						// delivery
				tm.setValueAt( new KDate( resultset1.getDate(4)).toString(), row,3 );	// delivery_date
				tm.setValueAt( resultset1.getBoolean(5),row,4 );						// nursing
				tm.setValueAt( resultset1.getBoolean(6),row,5 );						// adopting
				tm.setValueAt( resultset1.getBoolean(7),row,6 );						// primary
				tm.setValueAt( resultset1.getBoolean(8),row,7 );						// continue
				tm.setValueAt( new KDate( resultset1.getDate(9)).toString(), row,8 );	// primary_date
				tm.setValueAt( resultset1.getLong(10), row,9 );							// patinet kod
				tm.setValueAt( resultset1.getString(11), row,10 );						// pattient name
				tm.setValueAt( resultset1.getString(12), row,11 );						// pattient surname
				tm.setValueAt( resultset1.getString(13), row,12 );						// nursing kod
				tm.setValueAt( resultset1.getString(14), row,13 );						// nursing name
				tm.setValueAt( resultset1.getString(15), row,14 );						// nursing surname
				tm.setValueAt( resultset1.getString(16), row,15 );						// disability reason code
				tm.setValueAt( resultset1.getString(17), row,16 );						// disability reason name
				tm.setValueAt( resultset1.getString(18), row,17 );						// therapy1
				tm.setValueAt( resultset1.getString(19), row,18 );						// therapy2
				tm.setValueAt( resultset1.getString(20), row,19 );						// therapy3
				tm.setValueAt( new KDate( resultset1.getDate(21)).toString(), row,20 );	// disability1_begin
				tm.setValueAt( new KDate( resultset1.getDate(22)).toString(), row, 21);	// disability2_begin
				tm.setValueAt( new KDate( resultset1.getDate(23)).toString(), row, 22);	// disability3_begin
				tm.setValueAt( new KDate( resultset1.getDate(24)).toString(), row, 23);	// disability1_end
				tm.setValueAt( new KDate( resultset1.getDate(25)).toString(), row, 24);	// disability2_end
				tm.setValueAt( new KDate( resultset1.getDate(26)).toString(), row, 25);	// disability3_end
				// therapy_ignoring is read as a date here, unlike the boolean flags after it.
				tm.setValueAt( new KDate( resultset1.getDate(27)).toString(), row, 26);	// therapy_ignoring
				tm.setValueAt( resultset1.getBoolean(28),row,27 );						// using_alcohol
				tm.setValueAt( resultset1.getBoolean(29),row,28 );						// therapy_ignoring_other
				tm.setValueAt( resultset1.getBoolean(30),row,29 );						// skip_visit
				tm.setValueAt( resultset1.getBoolean(31),row,30 );						// disability_pension
				tm.setValueAt( resultset1.getString(32), row,31 );						// id_decision
				tm.setValueAt( resultset1.getString(33), row,32 );						// decision_text
				tm.setValueAt( new KDate( resultset1.getDate(34)).toString(), row, 33);	// AEK_forward
				tm.setValueAt( new KDate( resultset1.getDate(35)).toString(), row, 34);	// AEK_decision_date
				tm.setValueAt( resultset1.getBoolean(36),row,35 );						// AEK_decision_prolong
				tm.setValueAt( resultset1.getString(37), row,36 );						// main speciality
				tm.setValueAt( resultset1.getString(38), row,37 );						// code doctor
				tm.setValueAt( resultset1.getString(39), row,38 );						// name doctor
				tm.setValueAt( resultset1.getString(40), row,39 );						// surname doctor
				// Unlike the other dates, date_success_send is stored as the raw java.sql.Date,
				// which is null when the leave was never sent successfully.
				tm.setValueAt( resultset1.getDate(41), row,40 );						// Data Send
				tm.setValueAt( resultset1.getBoolean(42), row,41 );						// Is Send
			}			
		}catch( SQLException e ){
			JOptionPane.showMessageDialog(C.mainFrame,"Error extracting data from SICK_LEAVE table "+e);
			return;
		}
	}
	
	/**
	 * Sets date_success_send to NULL for the given id. With data_out still NULL and a matching
	 * begin date, the row then matches the SickExportUnsendedOnPeriod filter again. Shows the
	 * KsavingUnSuscessful caption and returns false when the update fails.
	 */
	public static boolean deleteDateSuccessExportSickLeave( String iId )
	{
				
		ValuePair[] values = {
				new ValuePair("date_success_send",null)
			};
		
		ValuePair[] valuesWhere ={
				new ValuePair( "id", iId )
			};
		
		if(Mysql.makeUpdate( "sickleave", values, null, valuesWhere)) 
		{
			return true;
		}else{
			JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("KsavingUnSuscessful"));
			return false;
		}
	}
	
	/**
	 * Looks up the kod of the speciality joined through user.spec. Returns an empty string when
	 * the user has no matching speciality or reading fails.
	 */
	public static String getSpecialityCodeByIdUser( int userID )
	{
		String s="";
		ResultSet result = MyCon.executeQuery("SELECT sl_spec.kod FROM sl_spec INNER JOIN user " +
				"ON (sl_spec.id = user.spec) WHERE user.id = "+userID);
		try{
			
			if (result.next()) {
				s = result.getString(1);
			}
		}
		catch(SQLException e){
			Mysql.close(result);
			JOptionPane.showMessageDialog(C.mainFrame,"Error extracting Code of Speciality from sl_spec");
		    System.out.println(e.getMessage());
		    return "";
		}
		finally{
			Mysql.close(result);
		}
		return s;
	}
	/**
	 * The table name is concatenated into the query as given, so the caller decides which table
	 * holds the skype column. Returns an empty string on no row or an error.
	 */
	public static String getSkype( Long uid, String table )
	{
		String s="";
		ResultSet result = MyCon.executeQuery("SELECT skype FROM "+ table+" WHERE id = "+uid);
		try{
			if (result.next()) {
				s = result.getString(1);
			}
		}
		catch(SQLException e){
			Mysql.close(result);
			JOptionPane.showMessageDialog(C.mainFrame,"Error extracting Skype from "+table);
		    System.out.println(e.getMessage());
		    return "";
		}
		finally{
			Mysql.close(result);
		}
		return s;
	}
	/**
	 * Stores an organizer entry in two inserts: first the text, then the organizer row that points
	 * at it through textid, marked not performed and not shown. getLastInsertedId is read directly
	 * after the first insert, so no other insert may run between them. If the second insert fails,
	 * the text row is deleted again so no text is left without an entry.
	 */
	public static boolean setOrganizer( KDate d, String t, int uid, int gid, String s )
	{
		boolean success = Mysql.makeInsert( "organizer_text", new ValuePair[] {
				new ValuePair("text", s)
		});
		if (!success){
			JOptionPane.showMessageDialog(C.mainFrame, "Error CL-2103: "+Lang.getCaption("VerrorInsertOrganizer"));
			return false;
		}
		Long id_text = Mysql.getLastInsertedId();
		success = Mysql.makeInsert( "organizer", new ValuePair[] {
				new ValuePair("date", d.toMysqlString()),
				new ValuePair("time", t),
				new ValuePair("userid", uid),
				new ValuePair("groupid", gid),
				new ValuePair("textid", id_text),
				new ValuePair("performed", 0),
				new ValuePair("shown", 0)
		});
		if (!success){
			JOptionPane.showMessageDialog(C.mainFrame, "Error CL-2104: "+Lang.getCaption("VerrorInsertOrganizer"));
			ValuePair[] valuesWhere = {
					new ValuePair( "id", id_text )
				};
			Mysql.makeDelete( "organizer_text", valuesWhere );
			return false;
		}
		return true;
	}
	/**
	 * max() always yields one row. For a patient without visits it is NULL, which getLong reads as
	 * 0, so 0 means either no visits or a read error.
	 */
	public static Long getVisitIdLast( Long id )
	{
		Long visitID = new Long(0);
		String query = "select max(vis_id) from visits where patient_id = " + id;
		MyCon.executeQuery( query );
		try{while(MyCon.resultset1.next()){visitID = new Long(MyCon.resultset1.getLong(1));}
		}catch( SQLException e ){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingVisits"));
			return new Long(0);
		}
		return visitID;
	}
	
	/**
	 * Returns the last address read, which may be null when the column is NULL. On an SQL error it
	 * shows the message and still returns what was read so far, usually the empty string.
	 */
	public static String getPatientAddress( Long patientId )
	{
		String address = "";
		String query = "select address from patient where id = " + patientId;
		MyCon.executeQuery( query );
		try{
			while(MyCon.resultset1.next()){
				address = MyCon.resultset1.getString(1);
			}
		}catch( SQLException e ){
			JOptionPane.showMessageDialog(C.mainFrame, e.getMessage());
		}
		return address;
	}
	/**
	 * Delegates the pricing rule to the stored function get_procedure_price_for_patient, passing
	 * the procedure code, the date, the doctor and the language. A null date is replaced by new
	 * KDate(). Returns 0 when the function returns no row or reading fails, and getDouble also
	 * turns a NULL price into 0.
	 */
	public static Double getPatientPrice( String procedureKod, int doctorId, KDate d, int language )
	{
		if (d == null) d = new KDate();
		String query = "select get_procedure_price_for_patient('" + quoteLiteral(procedureKod) + "','" + KDate.getMysqlString(d.getDate()) + "'," + doctorId + "," + language + ")";
		MyCon.executeQuery( query );
		try{
			if(MyCon.resultset1.next()){
				return MyCon.resultset1.getDouble(1);
			}
		}catch( SQLException e ){
			JOptionPane.showMessageDialog(C.mainFrame, "Error getting Price for Patient");
			return new Double(0);
		}
		return new Double(0);
	}
	
	/**
	 * Registers a card as a MySQL account whose name is the first 16 characters of the hash and
	 * whose password is the whole hash, so hashes shorter than 16 characters throw
	 * StringIndexOutOfBoundsException. When a user_rang row with rang_id 1 exists for iId, the
	 * grant covers every database with grant option. Otherwise it covers only
	 * C.connectionDatabase. Returns the outcome of the GRANT update.
	 */
	public static boolean setCardToMysql( String hash, int iId )
	{	
		boolean result;
		String sCardName = quoteLiteral( hash.substring( 0, 16 ) );
		String sHash = quoteLiteral( hash );
		MyCon.executeQuery("select id from user_rang where user_id = "+iId+" and rang_id=1");
		try{
			if (MyCon.resultset1.next()){//Admin
				result = MyCon.executeUpdate("GRANT all PRIVILEGES on *.* to '"+ sCardName +"'"
						+ "@'%' IDENTIFIED by '" + sHash+"' WITH GRANT OPTION", "Error card registration in MySQL" );
			}else{
				result = MyCon.executeUpdate("GRANT all PRIVILEGES on "+C.connectionDatabase +".* to '"+ sCardName +"'"
						+ "@'%' IDENTIFIED by '" + sHash+"'", "Error card registration in MySQL" );
			}
		}catch(SQLException e){
			JOptionPane.showMessageDialog(C.mainFrame, e.getMessage());
			return false;
		}
		return result;
	}
	
	/**
	 * Writes the hash into user.card inside double quotes; quoteLiteral escapes double quotes too,
	 * so the literal stays closed. Shows the VcardErrorSavingCardDigestInBase caption and returns
	 * false on failure.
	 */
	public static boolean setCardToClinicum(String hash, int iId) 
	{
		if( !MyCon.executeUpdate("UPDATE `user` SET `card` = \""+ quoteLiteral(hash)+"\" WHERE `id` ="+iId+" LIMIT 1","Error card registration in Clinicum")){
			JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VcardErrorSavingCardDigestInBase"));
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when some user row holds this card value with a non-empty user column,
	 * including the caller's own row. Returns false when nothing matches or reading fails.
	 */
	public static boolean isOtherOwnerCard( String sDigest )
	{
		String user = "";
		String query = "select user from user where card = \"" + quoteLiteral(sDigest) + "\"";
		MyCon.executeQuery( query );
		try{
			while(MyCon.resultset1.next()){
				user = MyCon.resultset1.getString(1);
			}
		}catch( SQLException e ){
			JOptionPane.showMessageDialog(C.mainFrame, e.getMessage());
			return false;
		}
		if (user.length() > 0) return true;
		return false;
	}
	
	/**
	 * Reverses card registration in two steps: clears user.card for the login, then drops the
	 * MySQL account named by the card's first 16 characters, matching the name setCardToMysql
	 * created. If the first update fails, the account is not dropped.
	 */
	public static boolean deleteOldUserCard( String sLogin, String sCard )
	{
		if( !MyCon.executeUpdate("UPDATE `user` SET `card` = '' WHERE `user` =\"" + quoteLiteral(sLogin) + "\" LIMIT 1", "Error card delete from Clinicum"))return false;
		sCard = sCard.substring( 0, 16);
		if( !MyCon.executeUpdate("DROP USER '" + quoteLiteral(sCard) + "'", "Error delete card from MySQL"))return false;
		return true;
	}
	
	/**
	 * sUser is placed after SHOW GRANTS FOR unquoted, so the caller supplies the full account
	 * form. Only the first grant line is checked. For example, a line ending in WITH GRANT OPTION
	 * has "OPTION" far past index 1 and yields true, while a line without it gives -1 and false.
	 */
	public static boolean isAdmin( String sUser )
	{
		String sGrants = "";
		MyCon.executeQuery("show grants for " + sUser);
		try{
			if (MyCon.resultset1.next()){
				sGrants = MyCon.resultset1.getString(1);
			}
		}catch(SQLException e){
			JOptionPane.showMessageDialog(C.mainFrame, e.getMessage());
			return false;
		}
		if (sGrants.indexOf("OPTION")>1) return true;
		return false;
	}
	
	/**
	 * Revokes all privileges and then the grant option for the account at host '%'. It returns
	 * true unconditionally, so the guards in setAdminPrivileges and delAdminPrivileges always go
	 * on.
	 */
	public static boolean delAllPrivileges( String sUser )
	{
		MyCon.executeQuery("REVOKE ALL PRIVILEGES ON *.* FROM '"+ quoteLiteral(sUser) +"'@'%'");
		MyCon.executeQuery("REVOKE GRANT OPTION ON *.* FROM '"+ quoteLiteral(sUser) +"'@'%'");
		return true;
	}
	
	/**
	 * Revokes first and then grants everything on all databases with grant option.
	 */
	public static void setAdminPrivileges( String sUser )
	{
		if (!delAllPrivileges( sUser )) return;
		MyCon.executeQuery( "GRANT ALL PRIVILEGES ON *.* TO '"+ quoteLiteral(sUser) +"'@'%' WITH GRANT OPTION" );
	}
	
	/**
	 * The revoke must come first: a GRANT only adds privileges, so without it earlier global
	 * rights and the grant option would survive next to the database-only grant.
	 */
	public static void delAdminPrivileges( String sUser )
	{
		if (!delAllPrivileges( sUser )) return;
		MyCon.executeQuery( "GRANT ALL PRIVILEGES ON "+C.connectionDatabase +".* TO '"+ quoteLiteral(sUser) +"'@'%'" );
	}
	
	/**
	 * Marks the user as removed instead of deleting the row. The login is replaced by the first 16
	 * characters of Access.getDigest over the id's decimal text, and data_out and user_id_out are
	 * set to now and Password.userid. Returns the update result.
	 */
	public static boolean deleteUser( Long id )
	{
		if (Mysql.makeUpdate( "user", new ValuePair[] { 
				new ValuePair("user", Access.getDigest(id.toString().getBytes()).substring(0, 16)),
				new ValuePair("data_out", new KDate().toMysqlString()),
				new ValuePair("user_id_out", Password.userid)
				},null,new ValuePair[] {
					new ValuePair("id", id)
			})) 
		{
			return true;
		}
		else return false;
	}
	
	/**
	 * Returns 5 when the query fails, finds no row or throws. A NULL schedule_interval is read by
	 * getInt as 0 and returned as 0.
	 */
	public static int getDoctorInteval( int doctorId )
	{
		int interval = 5;
		if (MyCon.executeQuery("select schedule_interval from user where id = "+doctorId) == null) return interval;
		try{
			if (MyCon.resultset1.next()){
				interval = MyCon.resultset1.getInt(1);
			}
		}catch(SQLException e){
			JOptionPane.showMessageDialog(C.mainFrame, e.getMessage());
			return interval;
		}
		return interval;
	}
	
	/**
	 * Builds the doctor's free slots between date1 (inclusive) and date2 (exclusive) as "date.NNN"
	 * keys, with the slot number zero-padded to three digits. Every schedule slot from time_from
	 * to time_to, both inclusive, is added first. Then each registry entry removes the slots from
	 * time to time+row_count-1. For example, schedule 10..12 gives .010, .011 and .012, and a
	 * registry entry at 11 with row_count 1 leaves .010 and .012. Returns null on any read
	 * failure.
	 */
	public static ArrayList<String> getDoctorMonthSchedule( int doctorId, String date1, String date2 )
	{
		ArrayList<String> aSchedule = new ArrayList<String>();
		ResultSet resultSet = MyCon.executeQuery("SELECT date, time_from, time_to "+
				"FROM doctor_schedule "+
				"WHERE doctor_id = " + doctorId + " AND " +
				"date >= '" + quoteLiteral(date1) +"' AND date < '"+ quoteLiteral(date2) + "'" +
				"ORDER BY date ASC, time_from ASC ");
		if(resultSet == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "No free time");
			return null;
		}

		try{
			while (resultSet.next()){
				String sDate = new KDate( resultSet.getDate(1) ).toString();
				int iFrom = resultSet.getInt(2);
				int iTo = resultSet.getInt(3);
				for(int i = iFrom; i<=iTo; i++){
					String sTime = "" + i;
					// Padding to three digits keeps the added and removed keys identical. For
					// example, 7 becomes 007; numbers of three or more digits stay as they are.
					if (sTime.length()==1) sTime = "00"+sTime;
					if (sTime.length()==2) sTime = "0"+sTime;
					aSchedule.add(sDate+"."+sTime);
				}
			}
		}catch(SQLException e){
			JOptionPane.showMessageDialog(C.mainFrame, "Error extracting Doctor Schedule for search free time");
			return null;
		}
				
		resultSet = null;
		resultSet = MyCon.executeQuery("SELECT date, time, row_count " +
				"FROM registry " +
				"WHERE doctor_id = " + doctorId + " AND " +
				"date >= '" + quoteLiteral(date1) +"' AND date < '"+ quoteLiteral(date2) + "'" +
				"ORDER BY date ASC, time ASC ");
		if(resultSet == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error extracting Doctor Registry for search free time");
			return null;
		}
		try{
			while (resultSet.next()){
				String sDate = new KDate( resultSet.getDate(1) ).toString();
				int iFrom = resultSet.getInt(2);
				int iTo = iFrom + resultSet.getInt(3);
				for(int i = iFrom; i<iTo; i++){
					String sTime = "" + i;
					if (sTime.length()==1) sTime = "00"+sTime;
					if (sTime.length()==2) sTime = "0"+sTime;
					// remove(Object) drops only the first equal key, so a slot listed by two
					// overlapping schedule rows stays free once.
					aSchedule.remove(sDate+"."+sTime);
				}
			}
			return aSchedule;
		
		}catch(SQLException e){
			JOptionPane.showMessageDialog(C.mainFrame, "Error extracting Doctor Registry for search free time");
			return null;
		}
	}
	
	/**
	 * Uses new KDate() and row -1, which sends the three-argument version into its current-time
	 * branch.
	 */
	public static boolean CITOtoRegistry(int IdCITO)
	{
		return CITOtoRegistry( IdCITO, new KDate(), -1);
	}
	/**
	 * Copies a cito entry into the registry and then closes the cito row by setting data_out and
	 * user_id_out. If no cito row matches, the ids stay 0 and the check below rejects it.
	 */
	public static boolean CITOtoRegistry(int IdCITO, KDate date, int row)
	{
		int id_patient = 0, id_doctor = 0, id_visit = 0;
		MyCon.executeQuery("select id_patient, id_doctor, id_visit from cito "+ 
				"where id = "+IdCITO);
		try{
			if (MyCon.resultset1.next()){
				
				id_patient = MyCon.resultset1.getInt(1);//registry.patient_id
				id_doctor =  MyCon.resultset1.getInt(2);//registry.doctor_id
				id_visit =  MyCon.resultset1.getInt(3);//registry.visit_type
				
			}
		}catch(SQLException e){
			JOptionPane.showMessageDialog(C.mainFrame,e.getMessage());
			return false;
		}
		
		try{
			if(id_patient<=0||id_doctor<=0||id_visit<=0){
				JOptionPane.showMessageDialog(C.mainFrame, "KVV: Not fill fields");
				return false;
			}
		}catch(Exception e){
			JOptionPane.showMessageDialog(C.mainFrame,e.getMessage());
			return false;
		}
					
		// Integer division: a visit duration of 30 with Day.rowTime 15 gives 2 rows, and any
		// remainder is dropped.
		int row_count = C.leftPanel.getVisitDuration(id_visit)/Day.rowTime;//registry.row_count
		if ( row == -1 ){
			// no row given: take the row before the current time, one row long
			row = C.tabRegistry.getRowByTime(new KDate())-1;
			row_count = 1;
		}
		
		boolean result = Mysql.makeInsert( "registry", new ValuePair[] {
    			new ValuePair("date", date.toMysqlString()),
    			new ValuePair("time", row),
    			new ValuePair("doctor_id", id_doctor),
    			new ValuePair("patient_id", id_patient),
    			
    			new ValuePair("visit_type", id_visit),
    			
    			new ValuePair("row_count", row_count)			
			});
		
		if(result){
			// The cito row is closed only after the registry insert succeeds, and this update's
			// result becomes the return value.
			result = Mysql.makeUpdate( "cito", new ValuePair[] {
    			new ValuePair("data_out", new KDate().toMysqlString()),
    			new ValuePair("user_id_out", Password.userid)
			},null,new ValuePair[] {
					new ValuePair("id", IdCITO)
			});
		}
		return result;
		
	}
	/**
	 * Returns null when no cito row matches or reading fails. A NULL id_patient is read as 0.
	 */
	public static Long getIdPatientByCITO( int IdCITO )
	{
		Long patientId = null;
		MyCon.executeQuery("select id_patient from cito where id = "+IdCITO);
		try{
			if (MyCon.resultset1.next()){								
				patientId = MyCon.resultset1.getLong(1);//registry.patient_id				
			}
		}catch(SQLException e){
			JOptionPane.showMessageDialog(C.mainFrame, "ERROR 2302: "+e.getMessage());
			return null;
		}	
		return patientId;
	}
	
	/**
	 * Appends analysis rows of the visit to the model without clearing it. The model columns are 0
	 * record id, 1 date, 2 analysis id, 3 name, 4 result text and 7 photo flag. Then
	 * readTypicalResults fills empty texts.
	 */
	public static boolean readAnalise( Long visitId, Blank_Dentist.AnythingTableModelWithListener DtmResults)	{
        
        Blank_Dentist.AnythingTableModelWithListener dtmResults = DtmResults;
        W.makeDicAnaliseTypes();
        int row;
        String query = "select rec_id, analise_id, sl_analise_types.name, date, text, photo_exists from visit_analises " +
        		"LEFT JOIN sl_analise_types ON analise_id = sl_analise_types.id WHERE vis_id = "+visitId;
        MyCon.executeQuery( query, Lang.getCaption("KerrorReadingResultTable") );
        try{
            while( MyCon.resultset1.next() ){
                row = dtmResults.getRowCount();
                dtmResults.setRowCount( row+1 );
                dtmResults.setValueAt( MyCon.resultset1.getLong(1), row, 0 );//COL_ID
                dtmResults.setValueAt( MyCon.resultset1.getLong(2),  row, 2 );//ID_ANALISE
                dtmResults.setValueAt( MyCon.resultset1.getString(3), row, 3 );//ANALISE_NAME
                dtmResults.setValueAt( Mysql.getValue( MyCon.resultset1, Date.class ,4), row, 1 );//DATE
                dtmResults.setValueAt( MyCon.resultset1.getString(5), row, 4);//RESULT
                dtmResults.setValueAt( MyCon.resultset1.getInt(6), row, 7 );//PHOTO EXISTS
            }
        }catch( SQLException e ){
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingResultTable"),"",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The flag is set again after readTypicalResults because its setValueAt calls go through
        // the model. Setting it afterwards makes the filled-in default texts count as saved.
        dtmResults.changesAreSaved = true;        
        if(!readTypicalResults(dtmResults))return false;
        dtmResults.changesAreSaved = true;
        return true;
    }
	
	/**
	 * For each row whose result text in column 4 is null or empty and whose analysis id in column
	 * 2 is set, loads the current user's typical text for that analysis and puts the first match
	 * into column 4. Returns false as soon as one lookup query fails; rows filled before then keep
	 * their text.
	 */
	static boolean readTypicalResults( Blank_Dentist.AnythingTableModelWithListener DtmResults )
    {
		Blank_Dentist.AnythingTableModelWithListener dtmResults = DtmResults;
        int rowCount = dtmResults.getRowCount();
        for( int i=0; i<rowCount; i++ ){
            String text = (String) dtmResults.getValueAt( i, 4 );
            if( text == null || text.equals("") ){
                // The cast matches readAnalise, which stores column 2 from getLong as a Long.
                Long analiseId = (Long) dtmResults.getValueAt( i, 2 );
                if( analiseId == null ) continue;
                MyCon.resultset1 = MyCon.executeQuery("select text from typical_analise_texts where id_doctor = "+Password.userid+" and " +
                        "id_analise = "+analiseId,"Error reading typical analise text");
                if( MyCon.resultset1 == null ) return false;
                if( MyCon.next(MyCon.resultset1) ){
                    String readText = (String) Mysql.getValue(MyCon.resultset1, String.class ,1);
                    dtmResults.setValueAt( readText, i, 4 );
                }
            }
        }
        return true;
    }
	
	public static void updateProcedures()
	{
		// Goes on only when the dialog returns 0.
		if( YesOrNoCancelDialog.showIt("Do you want to update dictionary of Procedures ?") != 0) return;
		
		// Copies every row of temp_sl_procedures into sl_procedures with fixed opening and entry
		// dates and user_id_in 1. It stops at the first failed insert, and rows inserted before it
		// stay.
		ResultSet ResultSet1 = MyCon.executeQuery( "SELECT kod, proc, price, `type` FROM temp_sl_procedures");
		boolean result = true;
		try{
			while( ResultSet1.next() ){
				// The loop advances ResultSet1 but reads columns through MyCon.resultset1, so it
				// depends on executeQuery having left that same result set in the shared field.
				String kod = MyCon.resultset1.getString(1);
				String proc = MyCon.resultset1.getString(2);
				double price = MyCon.resultset1.getDouble(3);
				String type = MyCon.resultset1.getString(4);
				
				result = Mysql.makeInsert( "sl_procedures", new ValuePair[] {
						
						new ValuePair("kod", kod),
						new ValuePair("proc", proc),
						new ValuePair("price", price),
						new ValuePair("type", type),
						new ValuePair("data_open", "2009-07-01"),						
						new ValuePair("data_in", "2009-09-04"),
						new ValuePair("user_id_in", 1)
					});
				if(!result) break;
			}
		}catch( SQLException e ){
			// Message "2." marks a read error and message "1." marks a failed insert.
			JOptionPane.showMessageDialog(C.mainFrame, "<html><font color = red>Dictionary of Procedures wasn't updated 2.");
			JOptionPane.showMessageDialog(C.mainFrame, e.getMessage());
			return;
        }
		 
		if(!result) {
			JOptionPane.showMessageDialog(C.mainFrame, "<html><font color = red>Dictionary of Procedures wasn't updated 1.");
			return;
		}
		JOptionPane.showMessageDialog(C.mainFrame, "Dictionary of Procedures are updated.");
	}
	
	/**
	 * Returns null for a null id or when no row matches. Otherwise Mysql.getValue turns the photo
	 * column into a BufferedImage.
	 */
	public static BufferedImage readPhoto( Long resultId )
    {
		if( resultId == null ) return null;
		String query = "select photo from visit_analises where rec_id = " + resultId;
		MyCon.resultset1 = MyCon.executeQuery( query );
		if( !MyCon.next( MyCon.resultset1 ) ) return null;
		return (BufferedImage)Mysql.getValue( MyCon.resultset1, BufferedImage.class, 1);
    }
	
	/**
	 * Fills the export dialog's model. Column 0 is a choice flag preset to true, so every loaded
	 * row starts selected, and result column n lands in model column n. send_errors goes to the
	 * column given by dialogExportSickLeaves.iModelResult. Column 41 receives the end date of the
	 * last filled disability period.
	 */
	public static void loadTableSickLeavesForExport( AnythingTableModel tm, String period1, String period2, int SickExportFlag )
	{
		String WHERE = "";
		switch( SickExportFlag ) {
		case SickExportUnsendedOnPeriod: WHERE = "WHERE (sickleave.date_success_send is null AND sickleave.data_out is null AND sickleave.disability1_begin>='"+ quoteLiteral(period1) +"'" +
			" AND sickleave.disability1_begin <= '"+quoteLiteral(period2)+"')"; break;
		case SickExportAllWithError: WHERE = "WHERE (sickleave.send_errors is not null) AND sickleave.data_out is null"; break;			
		}
		
		ResultSet resultSet = MyCon.executeQuery("SELECT sickleave.id,sickleave.disease,sickleave.delivery,sickleave.delivery_date,sickleave.nursing,sickleave.adopting, " + 
			"sickleave.`primary`,sickleave.continue,sickleave.primary_date,patient.kod,patient.firstname,patient.lastname,sickleave.nursing_code, "+
			"sickleave.nursing_im,sickleave.nursing_fam,s1.code,s1.name,sickleave.therapy1,sickleave.therapy2,sickleave.therapy3, "+
			"sickleave.disability1_begin,sickleave.disability2_begin,sickleave.disability3_begin,sickleave.disability1_end,sickleave.disability2_end, "+
			"sickleave.disability3_end,sickleave.therapy_ignoring,sickleave.using_alcohol,sickleave.therapy_ignoring_other,sickleave.skip_visit,sickleave.disability_pension, "+
			"sickleave.id_decision,sickleave.decision_text,sickleave.AEK_forward,sickleave.AEK_decision_date,sickleave.AEK_decision_prolong, "+
			"sl_spec.kod,user.kod,user.im,user.fam, sickleave.send_errors "+
			"FROM sickleave "+   
			"INNER JOIN patient ON (sickleave.id_patient = patient.id) "+
			"LEFT OUTER JOIN sl_main s1 ON (sickleave.id_disability_reason = s1.id) "+
			"INNER JOIN user ON (sickleave.id_doctor = user.id) "+
			"INNER JOIN sl_spec ON (user.spec = sl_spec.id) " +
			WHERE +
			" ORDER BY sickleave.id");
		
		if( resultSet == null) {
			JOptionPane.showMessageDialog(C.mainFrame,"Error C2704: Loading SICK_LEAVE table");
			return;
		}
		
		try{
			tm.setRowCount( 0 );
			while( resultSet.next() )
			{
				int row = tm.getRowCount();
				tm.setRowCount(row+1);
				// Model columns here sit one place to the right of those in
				// loadTableSickLeaveCurrentPatient because of this choice column.
				tm.setValueAt( true, row,0 );											// choice
				tm.setValueAt( resultSet.getInt(1), row,1 );							// id				
				tm.setValueAt( resultSet.getBoolean(2), row,2 );						// disease
				tm.setValueAt( resultSet.getBoolean(3),row,3 );							// delivery
				tm.setValueAt( new KDate( resultSet.getDate(4)).toString(), row,4 );	// delivery_date
				tm.setValueAt( resultSet.getBoolean(5),row,5 );							// nursing
				tm.setValueAt( resultSet.getBoolean(6),row,6 );							// adopting
				tm.setValueAt( resultSet.getBoolean(7),row,7 );							// primary
				tm.setValueAt( resultSet.getBoolean(8),row,8 );							// continue
				tm.setValueAt( new KDate( resultSet.getDate(9)).toString(), row,9 );	// primary_date
				tm.setValueAt( resultSet.getLong(10), row,10 );							// patinet kod
				tm.setValueAt( resultSet.getString(11), row,11 );						// pattient name
				tm.setValueAt( resultSet.getString(12), row,12 );						// pattient surname
				tm.setValueAt( resultSet.getString(13), row,13 );						// nursing kod
				tm.setValueAt( resultSet.getString(14), row,14 );						// nursing name
				tm.setValueAt( resultSet.getString(15), row,15 );						// nursing surname
				tm.setValueAt( resultSet.getString(16), row,16 );						// disability reason code
				tm.setValueAt( resultSet.getString(17), row,17 );						// disability reason name
				tm.setValueAt( resultSet.getString(18), row,18 );						// therapy1
				tm.setValueAt( resultSet.getString(19), row,19 );						// therapy2
				tm.setValueAt( resultSet.getString(20), row,20 );						// therapy3
				tm.setValueAt( new KDate( resultSet.getDate(21)).toString(), row,21 );	// disability1_begin
				tm.setValueAt( new KDate( resultSet.getDate(22)).toString(), row, 22);	// disability2_begin
				tm.setValueAt( new KDate( resultSet.getDate(23)).toString(), row, 23);	// disability3_begin
				tm.setValueAt( new KDate( resultSet.getDate(24)).toString(), row, 24);	// disability1_end
				tm.setValueAt( new KDate( resultSet.getDate(25)).toString(), row, 25);	// disability2_end
				tm.setValueAt( new KDate( resultSet.getDate(26)).toString(), row, 26);	// disability3_end
				tm.setValueAt( new KDate( resultSet.getDate(27)).toString(), row, 27);	// therapy_ignoring
				tm.setValueAt( resultSet.getBoolean(28),row,28 );						// using_alcohol
				tm.setValueAt( resultSet.getBoolean(29),row,29 );						// therapy_ignoring_other
				tm.setValueAt( resultSet.getBoolean(30),row,30 );						// skip_visit
				tm.setValueAt( resultSet.getBoolean(31),row,31 );						// disability_pension
				tm.setValueAt( resultSet.getString(32), row,32 );						// id_decision
				tm.setValueAt( resultSet.getString(33), row,33 );						// decision_text
				tm.setValueAt( new KDate( resultSet.getDate(34)).toString(), row, 34);	// AEK_forward
				tm.setValueAt( new KDate( resultSet.getDate(35)).toString(), row, 35);	// AEK_decision_date
				tm.setValueAt( resultSet.getBoolean(36),row,36 );						// AEK_decision_prolong
				tm.setValueAt( resultSet.getString(37), row,37 );						// main speciality
				tm.setValueAt( resultSet.getString(38), row,38 );						// code doctor
				tm.setValueAt( resultSet.getString(39), row,39 );						// name doctor
				tm.setValueAt( resultSet.getString(40), row,40 );						// surname doctor
				tm.setValueAt( resultSet.getString(41), row,dialogExportSickLeaves.iModelResult );						// send errors
				KDate data = new KDate();
				boolean isDateSet = false;
				// A period end counts as empty when its text sorts at or before a single space,
				// for example "" or " ". The checks start with disability3_end (26), then 2 (25),
				// then 1 (24), and take the first filled one. For example, with ends 1 and 2
				// filled and 3 empty, column 25 is used. If all three are empty, column 41 is left
				// unset.
				if(tm.getValueAt( row, 26).toString().compareTo(" ")<1){
					if(tm.getValueAt( row, 25).toString().compareTo(" ")<1){
						if(tm.getValueAt( row, 24).toString().compareTo(" ")>=1){
							data  = new KDate(tm.getValueAt( row, 24).toString());
							isDateSet = true;
						}
					}else{
						data  = new KDate(tm.getValueAt( row, 25).toString());
						isDateSet = true;
					}
				}else{
					data  = new KDate(tm.getValueAt( row, 26).toString());
					isDateSet = true;
				}
				if(isDateSet)tm.setValueAt( data,  row,41);
			}
		}catch( SQLException e ){
			JOptionPane.showMessageDialog(C.mainFrame,"Error extracting data from SICK_LEAVE table: "+e);
			return;
		}
	}
	
	/**
	 * A null resultExport means the send succeeded: the success date is set to now, errors are
	 * cleared and is_send becomes true. Any other value stores the error text and clears the
	 * success date, leaving is_send as it was. That row then matches the SickExportAllWithError
	 * filter, and once send_errors is cleared again it can match SickExportUnsendedOnPeriod.
	 */
	public static boolean saveResultExportSickLeaves( String resultExport, int iId )
	{
		ValuePair[] valuesWhere = {
				new ValuePair( "id", iId )
			};
		ValuePair[] values;
		if(resultExport == null)values = new ValuePair[] {
				new ValuePair("date_success_send", new KDate().toMysqlString()),
				new ValuePair("send_errors",null),
				new ValuePair("is_send",true)
			};		
		else values = new ValuePair[] {
				new ValuePair("date_success_send",null),
				new ValuePair("send_errors",resultExport)
			};
		
		if(Mysql.makeUpdate( "sickleave", values, null, valuesWhere)) return true;
		
		JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("KsavingUnSuscessful"));
		return false;
		
	}
	
	/**
	 * Returns the speciality name of the doctor who owns the visit. It returns an empty string
	 * when nothing matches but null on an SQL error, unlike the other getters, which return an
	 * empty string on error.
	 */
	public static String getSpecNameByIdVisit( Long id_visit)
	{
		String s="";
			ResultSet result = MyCon.executeQuery(
					"SELECT sl_spec.name FROM user " +
					"INNER JOIN visits ON (user.id = visits.doctor_id) " +
					"INNER JOIN sl_spec ON (user.spec = sl_spec.id) " +
					"WHERE visits.vis_id = "+id_visit);
		try{
			
			if (result.next()) {
				s = result.getString(1);
			}
		}
		catch(SQLException e){
			Mysql.close(result);
			JOptionPane.showMessageDialog(C.mainFrame,"Error extracting Name of Speciality from sl_spec");
		    System.out.println(e.getMessage());
		    return null;
		}
		finally{
			Mysql.close(result);
		}
		return s;
	
	}
	
	
}
