package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** Issue 6: the stored functions and the update_id triggers of db/clinicumdemo.sql, on rows made here. */
public class StoredFunctionsTest {

	static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo?zeroDateTimeBehavior=convertToNull", "DEMO", "demo");
	}

	static long insert(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		ps.executeUpdate();
		ResultSet keys = ps.getGeneratedKeys();
		keys.next();
		return keys.getLong(1);
	}

	static Object value(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getObject(1);
	}

	@Test
	public void functionsAnswerFromTheRows() throws Exception {
		try (Connection c = connect()) {
			String kod = "T" + System.nanoTime() % 100000000L;
			long procId = insert(c, "insert into sl_procedures (kod, proc, price) values (?, 'test', 10)", kod);
			assertEquals(kod, value(c, "select get_procedure_code(?)", procId));

			// the doctor's visit type billed with the code: its language first, closed ones only before their end
			int doctor = 900000 + (int) (System.nanoTime() % 1000);
			insert(c, "insert into sl_visits (name, price, proc_code, doctor_id, language) values ('en', 12.5, ?, ?, 0)", kod, doctor);
			insert(c, "insert into sl_visits (name, price, proc_code, doctor_id, language) values ('et', 13.5, ?, ?, 1)", kod, doctor);
			insert(c, "insert into sl_visits (name, price, proc_code, doctor_id, language, data_out) values ('old', 99, ?, ?, 1, '2020-01-01')", kod, doctor + 1);
			assertEquals(12.5, value(c, "select get_procedure_price_for_patient(?, '2024-05-05', ?, 0)", kod, doctor));
			assertEquals(13.5, value(c, "select get_procedure_price_for_patient(?, '2024-05-05', ?, 1)", kod, doctor));
			assertEquals(99.0, value(c, "select get_procedure_price_for_patient(?, '2019-05-05', ?, 1)", kod, doctor + 1));
			assertEquals(0.0, value(c, "select get_procedure_price_for_patient(?, '2024-05-05', ?, 1)", kod, doctor + 1));

			// a visit's diagnosis: the final one, else the first, else the stored text
			long visit = insert(c, "insert into visits (patient_id, doctor_id, vis_date, diagnose_text) values (0, ?, '2024-05-05', 'text')", doctor);
			assertEquals("text", value(c, "select get_visit_diagnosis_name(?)", visit));
			long d1 = insert(c, "insert into sl_diagnos (kod, diagnos) values (?, 'first')", kod + "a");
			long d2 = insert(c, "insert into sl_diagnos (kod, diagnos) values (?, 'final')", kod + "b");
			insert(c, "insert into visit_diagnoses (visit_id, d_code, is_final) values (?, ?, 0)", visit, d1);
			assertEquals("first", value(c, "select get_visit_diagnosis_name(?)", visit));
			insert(c, "insert into visit_diagnoses (visit_id, d_code, is_final) values (?, ?, 1)", visit, d2);
			assertEquals("final", value(c, "select get_visit_diagnosis_name(?)", visit));

			// a dictionary change is stamped with a new global change number, recorded for its dictionary
			long before = ((Number) value(c, "select last_id from dic_update_ids where dic_id = 0")).longValue();
			PreparedStatement update = c.prepareStatement("update sl_procedures set proc = 'changed' where id = ?");
			update.setLong(1, procId);
			update.executeUpdate();
			long stamp = ((Number) value(c, "select update_id from sl_procedures where id = ?", procId)).longValue();
			assertTrue(stamp > before);
			assertEquals(stamp, ((Number) value(c, "select last_id from dic_update_ids where dic_id = 1008")).longValue());
		}
	}
}
