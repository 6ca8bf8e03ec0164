-- Statistics reports (V.tabs.Tab_Statistics via K.dictionaries.DicReports, dictionary 1009).
-- code = file name data/jasper/<code>.xml; ifdoctor 1 = a doctor must be selected in the left
-- panel (the report takes doctor_id); ifperiod 1 = the report counts rows of the chosen period.
-- Loaded by db/setup.sh after clinicumdemo.sql.
USE clinicumdemo;
INSERT INTO sl_reports (id, code, name, ifdoctor, ifperiod) VALUES
 (1, 'VisitsByDoctor', 'Visits by doctor', 0, 1),
 (2, 'DoctorVisits', 'Visits of the doctor', 1, 1),
 (3, 'Procedures', 'Procedures and income', 0, 1),
 (4, 'NewPatients', 'Patients registered', 0, 1);
