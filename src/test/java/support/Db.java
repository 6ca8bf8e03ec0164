package support;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Random;

/** The tests' own connection to the demo database (another user of it, as the program sees it), read and written with plain JDBC. */
public class Db {

	/** Tells the rows, logins and texts of this run from those of other runs (letters and digits). */
	public static final String SUFFIX = Long.toString(new Random().nextInt(1 << 30), 36).toUpperCase();

	private static Connection db;

	/** The one connection of the test JVM, in auto-commit mode. */
	public static Connection db() throws Exception {
		if (db == null)
			db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo?zeroDateTimeBehavior=convertToNull&characterEncoding=utf8", "DEMO", "demo");
		return db;
	}

	static PreparedStatement prepare(String sql, int keys, Object... params) throws Exception {
		PreparedStatement st = db().prepareStatement(sql, keys);
		for (int i = 0; i < params.length; i++)
			st.setObject(i + 1, params[i]);
		return st;
	}

	/** The first column of the first row of a query, or null. */
	public static Object value(String sql, Object... params) throws Exception {
		try (PreparedStatement st = prepare(sql, Statement.NO_GENERATED_KEYS, params); ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** As value, read as a string. */
	public static String one(String sql, Object... params) throws Exception {
		try (PreparedStatement st = prepare(sql, Statement.NO_GENERATED_KEYS, params); ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Runs an insert, update or other statement; returns the generated key if there is one, else the update count. */
	public static long exec(String sql, Object... params) throws Exception {
		try (PreparedStatement st = prepare(sql, Statement.RETURN_GENERATED_KEYS, params)) {
			int n = st.executeUpdate();
			ResultSet rs = st.getGeneratedKeys();
			return rs.next() ? rs.getLong(1) : n;
		}
	}
}
