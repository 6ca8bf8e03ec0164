/*
 * Keeps rows of the setups database table in static table models: admin rows (user_id '-1') with
 * the value column held as Blob bytes, and user defaults (user_id '0') with values held as
 * strings. loadSetupAdmin has to run before the getters and setters by name, because they read
 * tableModelSetupsAdmin, which is null until makeTableAdmin creates it. The setters change only
 * the model, and saveSetupAdmin writes every admin row back by id. Each load call replaces the
 * model and its JTable with new instances.
 */
package V;

import K.C;
import K.common.helpingClasses.AnythingTableModel;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/*
 * Работа с настройками
 *   
 */
public class Setups {

	/**
	 * Shared static state: columns 0 to 3 are id, user_id, name and value, as set in the make
	 * methods.
	 */
	public static AnythingTableModel tableModelSetupsAdmin;
	public static AnythingTableModel tableModelSetupsUser;
	public static JTable tableSetupsAdmin;
	public static JTable tableSetupsUser;

	/*
	 * Load data to table from Mysql database
	 */
	public static void loadSetupAdmin() {
		makeTableAdmin();
		loadTableAdmin();
	}

	/*
	 * Save data to database from the table
	 */
	public static void saveSetupAdmin() {
		// One update is issued per model row, keyed by the id in column 0, so edits made through
		// the setters reach the database only here.
		int row = tableModelSetupsAdmin.getRowCount();

		for (int i = 0; i < row; i ++) {
			Mysql.makeUpdate("setups",
					new ValuePair[] {
					new ValuePair("user_id", tableModelSetupsAdmin.getValueAt(i, 1)),
					new ValuePair("name", tableModelSetupsAdmin.getValueAt(i, 2)),
					new ValuePair("value", tableModelSetupsAdmin.getValueAt(i, 3))},
					null,
					new ValuePair[] {
					new ValuePair("id", tableModelSetupsAdmin.getValueAt(i, 0))
					} );
		}
	}

	public static void loadSetupUser() {
		makeTableUser();
		loadTableUserDefault();
		loadTableUser(Password.userid);
	}

	public static void saveSetupUser() {

	}

	private static void makeTableAdmin() {
		tableModelSetupsAdmin = new AnythingTableModel(new String[] {"id",  "user_id", "name", "value"});
		tableSetupsAdmin = new JTable(tableModelSetupsAdmin);
	}

	private static void makeTableUser() {
		tableModelSetupsUser = new AnythingTableModel(new String[] {"id",  "user_id", "name", "value"});
		tableSetupsUser = new JTable(tableModelSetupsUser);
	}

	private static void loadTableAdmin() {
		// If the query returns null, a dialog is shown and the freshly made model stays empty.
		ResultSet resultSet = MyCon.executeQuery("select id, user_id, name, value from setups where user_id='-1'");
		if (resultSet == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error loading SETUPS table");
			return;
		}
		try {
			while (resultSet.next()) {
				int row = tableModelSetupsAdmin.getRowCount();
				// Grows the model by one row and fills it; the new row's index is the old count,
				// so 3 rows give index 3.
				tableModelSetupsAdmin.setRowCount(row+1);
				tableModelSetupsAdmin.setValueAt(resultSet.getString(1), row, 0);
				tableModelSetupsAdmin.setValueAt(resultSet.getString(2), row, 1);
				tableModelSetupsAdmin.setValueAt(resultSet.getString(3), row, 2);
				Blob blob = resultSet.getBlob(4);
				// Blob offsets start at 1, so a 5-byte value is read as getBytes(1, 5) and stored
				// as a byte array.
				tableModelSetupsAdmin.setValueAt(blob.getBytes(1, (int)blob.length()), row, 3);
			}

		} catch (SQLException e) {
			// An SQLException during the loop keeps the rows already copied.
			JOptionPane.showMessageDialog(C.mainFrame, "Error extracting data from SETUPS table");   
		}
	} 

	private static void loadTableUserDefault() {
		ResultSet resultSet = MyCon.executeQuery("select id, user_id, name, value from setups where user_id='0'");
		if (resultSet == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error loading SETUPS table");
			return;
		}
		try {
			while (resultSet.next()) {
				int row = tableModelSetupsUser.getRowCount();
				tableModelSetupsUser.setRowCount(row+1);
				tableModelSetupsUser.setValueAt(resultSet.getString(1), row, 0);
				tableModelSetupsUser.setValueAt(resultSet.getString(2), row, 1);
				tableModelSetupsUser.setValueAt(resultSet.getString(3), row, 2);
				// User defaults store the value column as a string, not as bytes.
				tableModelSetupsUser.setValueAt(resultSet.getString(4), row, 3);
			}

		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error extracting data from SETUPS table");   
		}
	} 

	private static void loadTableUser(int level) {

	}
	
	/**
	 * Looks up the name in column 2; for "String" it decodes the bytes as UTF-8, giving "" when
	 * the name is missing and null after a decode error; for any other type it returns the raw
	 * value or null. Example: stored bytes {49} with "String" return "1".
	 */
	public static Object getMainSetupByName(String Name, String type) {
		int row = tableModelSetupsAdmin.getRowByValue(Name, 2);
		if (type.equals("String")) {
			if (row < 0) return "";
			String st = null;
			try {
				st = new String((byte[])tableModelSetupsAdmin.getValueAt(row, 3), "utf8");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(C.mainFrame, e.getMessage() + " Error convert Blob to String");
			}
			return st;
		} else {
			if (row < 0) return null;
			return tableModelSetupsAdmin.getValueAt(row, 3);
		}
	}
	
	public static void setMainSetupByName(String Name, String Value) {
		int row = tableModelSetupsAdmin.getRowByValue(Name, 2);
		try {
			// The value is encoded as UTF-8 bytes so that getMainSetupByName(name, "String")
			// decodes it back.
			tableModelSetupsAdmin.setValueAt(Value.getBytes("utf8"), row, 3);
		} catch (Exception e) {
	        JOptionPane.showMessageDialog(C.mainFrame, "Error getting bytes.", "", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void setMainSetupByName(String Name, char[] Value) {
		int row = tableModelSetupsAdmin.getRowByValue(Name, 2);
		// Stores the char array itself rather than bytes; the non-"String" branch of
		// getMainSetupByName returns it unchanged.
		tableModelSetupsAdmin.setValueAt(Value, row, 3);
	}

	public static void setMainSetupByName(String Name, boolean Value) {
		int row = tableModelSetupsAdmin.getRowByValue(Name, 2);
		String v  = null ;
		// The boolean is stored as the UTF-8 bytes of "1" or "0", which the "String" getter reads
		// back as "1" or "0".
		if (Value) {
			v = "1";
		} else {
			v = "0";
		}
		try {
			tableModelSetupsAdmin.setValueAt(v.getBytes("utf8"), row, 3);
		} catch (Exception e) {
	        JOptionPane.showMessageDialog(C.mainFrame, "Error getting bytes.", "", JOptionPane.ERROR_MESSAGE);
		}
	}
}
