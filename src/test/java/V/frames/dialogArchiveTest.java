/*
 * Runs the archive export twice. First it runs with a wrong user password, so the dump fails and
 * only the error message appears. Then it runs with the real password, and the dump file must be
 * non-empty. The dump is loaded with the mariadb client into a fresh database. Its table list must
 * equal the demo schema's and it must contain a user row for the demo login. The fresh database is
 * dropped in finally.
 */
package V.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import connection.Password;
import support.Archive;
import support.Db;
import support.Gui;
import support.Program;

/** Management → archive copy writes a dump of the database that loads into an empty one. */
public class dialogArchiveTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
	}

	@Test
	public void failedDumpIsReportedThenTheDumpLoadsIntoAnEmptyDatabase() throws Exception {
		File dump = new File("data/exportBase/cliniqum.sql");
		// Removes a dump left by an earlier run, so the length check sees only this run's output.
		dump.delete();

		// A password the server no longer takes: mysqldump fails, and no success is shown.
		String password = Password.userPassword;
		// The export reads the global Password.userPassword; it is restored right after the error
		// is answered, so the second run uses the real one.
		Password.userPassword = "not-the-password";
		Archive.run();
		Gui.answerMessage("Errors while creating dump.");
		Password.userPassword = password;
		// Waits until no dialog with the OK icon is left before the second export starts.
		Gui.waitFor(() -> Gui.dialogWith(JButton.class, b -> b.getIcon() == C.imageOK) == null, 10000);

		Archive.run();
		Gui.answerMessage(Lang.getCaption("VexportBaseOk"));
		assertTrue(dump.length() > 0);

		// nanoTime gives a database name that no other run uses.
		String db = "archive" + System.nanoTime();
		Db.exec("create database " + db);
		try {
			Process load = new ProcessBuilder("mariadb", "-h127.0.0.1", "-P3307", "-uDEMO", "-pdemo", db)
					.redirectInput(dump).redirectErrorStream(true).start();
			// All output is read before waitFor, so the client cannot block on a full pipe; the
			// text also becomes the failure message on a non-zero exit code.
			String out = new String(load.getInputStream().readAllBytes());
			assertEquals(out, 0, load.waitFor());
			assertEquals(tables("clinicumdemo"), tables(db));
			assertTrue(((Number) Db.value("select count(*) from " + db + ".user where user = 'DEMO'")).intValue() > 0);
		} finally {
			Db.exec("drop database " + db);
		}
	}

	/**
	 * Collects "name type" per table in name order, so base tables and views must match one for
	 * one; db is concatenated into the SQL as a schema name.
	 */
	private static List<String> tables(String db) throws Exception {
		List<String> names = new ArrayList<String>();
		ResultSet r = Db.db().createStatement().executeQuery("select concat(table_name, ' ', table_type) from information_schema.tables"
				+ " where table_schema = '" + db + "' order by table_name");
		while (r.next())
			names.add(r.getString(1));
		return names;
	}
}
