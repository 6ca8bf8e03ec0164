package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import support.Db;

/** The stored functions and the update_id triggers of db/clinicumdemo.sql, on rows made here. */
public class StoredFunctionsTest {

	@Test
	public void functionsAnswerFromTheRows() throws Exception {
		String kod = "T" + System.nanoTime() % 100000000L;
		long procId = Db.exec("insert into sl_procedures (kod, proc, price) values (?, 'test', 10)", kod);
		assertEquals(kod, Db.value("select get_procedure_code(?)", procId));

		// the doctor's visit type billed with the code: its language first, closed ones only before their end
		int doctor = 900000 + (int) (System.nanoTime() % 1000);
		Db.exec("insert into sl_visits (name, price, proc_code, doctor_id, language) values ('en', 12.5, ?, ?, 0)", kod, doctor);
		Db.exec("insert into sl_visits (name, price, proc_code, doctor_id, language) values ('et', 13.5, ?, ?, 1)", kod, doctor);
		Db.exec("insert into sl_visits (name, price, proc_code, doctor_id, language, data_out) values ('old', 99, ?, ?, 1, '2020-01-01')", kod, doctor + 1);
		assertEquals(12.5, Db.value("select get_procedure_price_for_patient(?, '2024-05-05', ?, 0)", kod, doctor));
		assertEquals(13.5, Db.value("select get_procedure_price_for_patient(?, '2024-05-05', ?, 1)", kod, doctor));
		assertEquals(99.0, Db.value("select get_procedure_price_for_patient(?, '2019-05-05', ?, 1)", kod, doctor + 1));
		assertEquals(0.0, Db.value("select get_procedure_price_for_patient(?, '2024-05-05', ?, 1)", kod, doctor + 1));

		// a visit's diagnosis: the final one, else the first, else the stored text
		long visit = Db.exec("insert into visits (patient_id, doctor_id, vis_date, diagnose_text) values (0, ?, '2024-05-05', 'text')", doctor);
		assertEquals("text", Db.value("select get_visit_diagnosis_name(?)", visit));
		long d1 = Db.exec("insert into sl_diagnos (kod, diagnos) values (?, 'first')", kod + "a");
		long d2 = Db.exec("insert into sl_diagnos (kod, diagnos) values (?, 'final')", kod + "b");
		Db.exec("insert into visit_diagnoses (visit_id, d_code, is_final) values (?, ?, 0)", visit, d1);
		assertEquals("first", Db.value("select get_visit_diagnosis_name(?)", visit));
		Db.exec("insert into visit_diagnoses (visit_id, d_code, is_final) values (?, ?, 1)", visit, d2);
		assertEquals("final", Db.value("select get_visit_diagnosis_name(?)", visit));

		// a dictionary change is stamped with a new global change number, recorded for its dictionary
		long before = ((Number) Db.value("select last_id from dic_update_ids where dic_id = 0")).longValue();
		Db.exec("update sl_procedures set proc = 'changed' where id = ?", procId);
		long stamp = ((Number) Db.value("select update_id from sl_procedures where id = ?", procId)).longValue();
		assertTrue(stamp > before);
		assertEquals(stamp, ((Number) Db.value("select last_id from dic_update_ids where dic_id = 1008")).longValue());
	}
}
