package support;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/** Helpers of the management tests: the database accounts that the Management tab makes. */
public class Mgmt {

	/** The grants of a database account joined in one string, or "" when it has none. */
	public static String grants(String account) throws Exception {
		StringBuilder all = new StringBuilder();
		try (ResultSet rs = Db.db().createStatement().executeQuery("show grants for '" + account + "'")) {
			while (rs.next())
				all.append(rs.getString(1)).append('\n');
		} catch (java.sql.SQLException noSuchAccount) {
		}
		return all.toString();
	}

	/** Whether the account logs in to the database with the password. */
	public static boolean logsIn(String account, String password) {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo", account, password)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
