-- Schema and start rows of the clinic program's database (MariaDB, database clinicumdemo).
-- Loaded once by db/setup.sh. Demo login: DEMO / demo (roles admin and doctor).
-- Columns are those the program's SQL reads and writes; names that the program joins without
-- table prefixes (date, time, text, kod, update_id ...) stand in one table of each join only.

CREATE DATABASE clinicumdemo CHARACTER SET utf8 COLLATE utf8_general_ci;
USE clinicumdemo;

-- ============================================================ program update, setups, rights

CREATE TABLE version_global (
  version_global INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE versions (
  ID INT NOT NULL PRIMARY KEY,
  VERSION INT NOT NULL DEFAULT 0,
  NAME VARCHAR(255) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE codes (
  PACK_ID INT NOT NULL,
  NAME VARCHAR(255) NOT NULL,
  CODE LONGBLOB,
  KEY (PACK_ID)
) ENGINE=InnoDB;

-- user_id -1: the clinic's main setups; 0: user defaults
CREATE TABLE setups (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  user_id INT NOT NULL,
  name VARCHAR(64) NOT NULL,
  value BLOB NOT NULL,
  UNIQUE KEY (user_id, name)
) ENGINE=InnoDB;

-- role_id: 1 admin, 2 doctor, 3 registrator (connection/Password.java)
CREATE TABLE grants (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  role_id INT NOT NULL,
  object VARCHAR(64) NOT NULL,
  `select` TINYINT NOT NULL DEFAULT 0,
  `insert` TINYINT NOT NULL DEFAULT 0,
  `update` TINYINT NOT NULL DEFAULT 0,
  KEY (object)
) ENGINE=InnoDB;

-- ============================================================ change counters of dictionaries

-- dic_id 0 holds the counter of all dictionaries; the others the last change of one dictionary
-- (K/dictionaries/Dic.java: 1-14 are sl_main dictionaries by id_sl, 1001-1015 the others)
CREATE TABLE dic_update_ids (
  dic_id INT NOT NULL PRIMARY KEY,
  last_id BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE dic_last_numbers (
  manual_sl_proc_last_number BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE last_number_arve (
  last_number_arve BIGINT NOT NULL DEFAULT 0,
  last_package_accepted INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- ============================================================ users

CREATE TABLE user (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  user VARCHAR(64),
  fam VARCHAR(100),
  im VARCHAR(100),
  ot VARCHAR(100),
  kod VARCHAR(20),
  birthday DATE,
  address VARCHAR(255),
  city VARCHAR(100),
  state VARCHAR(100),
  zip VARCHAR(20),
  tel_d VARCHAR(30),
  tel_r VARCHAR(30),
  tel_m VARCHAR(30),
  skype VARCHAR(100) DEFAULT '',
  email VARCHAR(100),
  spec INT,
  license VARCHAR(50),
  card VARCHAR(64),
  schedule_interval INT DEFAULT 5,
  foto LONGBLOB,
  signature LONGBLOB,
  stamp LONGBLOB,
  data_in DATETIME,
  user_id_in INT,
  data_out DATETIME,
  user_id_out INT,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (user),
  KEY (card),
  KEY (update_id)
) ENGINE=InnoDB;

CREATE TABLE user_rang (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  user_id INT NOT NULL,
  rang_id INT NOT NULL,
  KEY (user_id)
) ENGINE=InnoDB;

-- ============================================================ reference dictionaries

-- all standard dictionaries (K/W.java, DicStandard): id_sl is the dictionary, language 0 Eng,
-- 1 Est, 2 Rus (read only where a dictionary filters by language)
CREATE TABLE sl_main (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(50),
  name VARCHAR(255),
  id_sl INT NOT NULL,
  language INT NOT NULL DEFAULT 0,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (id_sl, language),
  KEY (update_id)
) ENGINE=InnoDB;

CREATE TABLE sl_spec (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  kod VARCHAR(20),
  name VARCHAR(255),
  data_in DATETIME,
  user_id_in INT,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (kod),
  KEY (update_id)
) ENGINE=InnoDB;

CREATE TABLE sl_diagnos (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  kod VARCHAR(20),
  diagnos VARCHAR(255),
  update_id BIGINT NOT NULL DEFAULT 0,
  UNIQUE KEY (kod),
  KEY (update_id)
) ENGINE=InnoDB;

-- the price list: a code may have several rows, each valid from data_open to data_close
CREATE TABLE sl_procedures (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  kod VARCHAR(20),
  proc VARCHAR(255),
  type VARCHAR(50),
  price DOUBLE DEFAULT 0,
  special_price DOUBLE DEFAULT 0,
  manually_added INT NOT NULL DEFAULT 0,
  data_open DATE,
  data_close DATE,
  data_in DATETIME,
  user_id_in INT,
  data_out DATETIME,
  user_id_out INT,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (kod),
  KEY (update_id)
) ENGINE=InnoDB;

-- source of sql.updateProcedures (reached from no menu)
CREATE TABLE temp_sl_procedures (
  kod VARCHAR(20),
  proc VARCHAR(255),
  price DOUBLE,
  type VARCHAR(50)
) ENGINE=InnoDB;

CREATE TABLE sl_nscps (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  kod VARCHAR(20),
  nscp VARCHAR(255),
  update_id BIGINT NOT NULL DEFAULT 0,
  UNIQUE KEY (kod),
  KEY (update_id)
) ENGINE=InnoDB;

CREATE TABLE sl_analise_types (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  kod VARCHAR(20),
  name VARCHAR(255),
  update_id BIGINT NOT NULL DEFAULT 0,
  UNIQUE KEY (kod),
  KEY (update_id)
) ENGINE=InnoDB;

-- s50, s75, s100: which discounts the medicine allows
CREATE TABLE sl_medicament (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  kod VARCHAR(20),
  name VARCHAR(255),
  dose VARCHAR(255),
  s50 TINYINT NOT NULL DEFAULT 0,
  s75 TINYINT NOT NULL DEFAULT 0,
  s100 TINYINT NOT NULL DEFAULT 0,
  update_id BIGINT NOT NULL DEFAULT 0,
  UNIQUE KEY (kod),
  KEY (update_id)
) ENGINE=InnoDB;

-- visit types of a doctor, per language; price is what the patient pays, proc_code the price
-- list code billed for the visit
CREATE TABLE sl_visits (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  duration INT,
  price DOUBLE,
  proc_code VARCHAR(20),
  doctor_id INT,
  language INT NOT NULL DEFAULT 0,
  data_in DATETIME,
  user_id_in INT,
  data_out DATETIME,
  user_id_out INT,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (doctor_id),
  KEY (update_id)
) ENGINE=InnoDB;

CREATE TABLE sl_rooms (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  number INT,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (update_id)
) ENGINE=InnoDB;

CREATE TABLE sl_room_descriptions (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  room_id BIGINT NOT NULL,
  language INT NOT NULL DEFAULT 0,
  description VARCHAR(255),
  KEY (room_id)
) ENGINE=InnoDB;

-- statistics reports: code is the report file data/jasper/<code>.xml
CREATE TABLE sl_reports (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(64),
  name VARCHAR(255),
  query TEXT,
  ifdoctor TINYINT NOT NULL DEFAULT 0,
  ifperiod TINYINT NOT NULL DEFAULT 0,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (update_id)
) ENGINE=InnoDB;

-- family doctors
CREATE TABLE family_doc (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  kod VARCHAR(20),
  fio VARCHAR(255),
  spec_id INT,
  address VARCHAR(255),
  email VARCHAR(100),
  phon VARCHAR(30),
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (kod),
  KEY (update_id)
) ENGINE=InnoDB;

CREATE TABLE contacts (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  fam VARCHAR(100),
  ot VARCHAR(100),
  im VARCHAR(100),
  birthday DATE,
  company VARCHAR(255),
  job_title VARCHAR(255),
  spec INT,
  address VARCHAR(255),
  tel_d VARCHAR(30),
  tel_r VARCHAR(30),
  tel_m VARCHAR(30),
  skype VARCHAR(100) DEFAULT '',
  email VARCHAR(100),
  note TEXT,
  user_id_in INT,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (update_id)
) ENGINE=InnoDB;

-- ============================================================ patients

-- id is max(id)+1 chosen by the program; phones are stored as numbers, 0 meaning none
CREATE TABLE patient (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  kod BIGINT,
  firstname VARCHAR(100),
  middlename VARCHAR(100),
  lastname VARCHAR(100),
  birthday DATE,
  address VARCHAR(255),
  city VARCHAR(100),
  state VARCHAR(100),
  zipcode INT,
  lastvisit DATE,
  homephonecode BIGINT,
  homephone BIGINT,
  businessphonecode BIGINT,
  businessphone BIGINT,
  cellular BIGINT,
  skype VARCHAR(100) DEFAULT '',
  msn VARCHAR(100),
  email VARCHAR(100),
  allergy TEXT,
  family_doc_id BIGINT,
  family_doc_date DATE,
  last_insurance_check DATE,
  vip TINYINT NOT NULL DEFAULT 0,
  language INT,
  gender INT,
  insurance INT,
  pensioneer INT,
  invalid INT,
  seakleave INT,
  title INT,
  image LONGBLOB,
  data_in DATETIME,
  user_id_in INT,
  data_edit DATETIME,
  user_id_edit INT,
  data_out DATETIME,
  user_id_out INT,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (kod),
  KEY (lastname, firstname),
  KEY (update_id)
) ENGINE=InnoDB;

-- ============================================================ registry, rooms, schedule

-- time: row of the day (Day.rowTime minutes each); visited: null, 1 visited, 2 not visited
CREATE TABLE registry (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  date DATE NOT NULL,
  time INT NOT NULL,
  row_count INT NOT NULL DEFAULT 1,
  doctor_id INT,
  patient_id BIGINT,
  visit_type INT,
  hasnote INT NOT NULL DEFAULT 0,
  visited INT,
  visit_id BIGINT,
  KEY (doctor_id, date),
  KEY (patient_id)
) ENGINE=InnoDB;

-- note_level 1-4; patient_id set: the note stays with the patient (a warning)
CREATE TABLE registry_notes (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  registry_id BIGINT,
  patient_id BIGINT,
  note TEXT,
  note_level INT NOT NULL DEFAULT 1,
  data_in DATETIME,
  user_id_in INT,
  data_edit DATETIME,
  user_id_edit INT,
  data_out DATETIME,
  user_id_out INT,
  KEY (registry_id),
  KEY (patient_id)
) ENGINE=InnoDB;

-- bookings of rooms (room_id: sl_rooms.id)
CREATE TABLE rooms (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  room_id BIGINT,
  date DATE NOT NULL,
  time INT NOT NULL,
  row_count INT NOT NULL DEFAULT 1,
  doctor_id INT,
  patient_id BIGINT,
  visit_type INT,
  hasnote INT NOT NULL DEFAULT 0,
  visited INT,
  visit_id BIGINT,
  KEY (room_id, date)
) ENGINE=InnoDB;

CREATE TABLE rooms_notes (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  rooms_id BIGINT,
  patient_id BIGINT,
  note TEXT,
  note_level INT NOT NULL DEFAULT 1,
  data_in DATETIME,
  user_id_in INT,
  data_edit DATETIME,
  user_id_edit INT,
  data_out DATETIME,
  user_id_out INT,
  KEY (rooms_id)
) ENGINE=InnoDB;

-- working time of a doctor on a date, in registry rows from time_from to time_to
CREATE TABLE doctor_schedule (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  doctor_id INT NOT NULL,
  date DATE NOT NULL,
  time_from INT NOT NULL,
  time_to INT NOT NULL,
  day_of_week INT,
  KEY (doctor_id, date)
) ENGINE=InnoDB;

CREATE TABLE cito (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  date DATE,
  id_patient BIGINT,
  id_doctor INT,
  id_visit INT,
  action TEXT,
  data_in DATETIME,
  user_id_in INT,
  data_out DATETIME,
  user_id_out INT,
  update_id BIGINT NOT NULL DEFAULT 0,
  KEY (date),
  KEY (update_id)
) ENGINE=InnoDB;

-- ============================================================ organizer and events

CREATE TABLE organizer_text (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  text TEXT
) ENGINE=InnoDB;

-- for_user: addressee; groupid: addressed role (user_rang.rang_id)
CREATE TABLE organizer (
  date DATE,
  time TIME,
  userid INT,
  for_user INT,
  groupid BIGINT,
  textid BIGINT,
  performed INT DEFAULT 0,
  shown INT DEFAULT 0,
  KEY (date),
  KEY (textid)
) ENGINE=InnoDB;

CREATE TABLE events (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  user_id INT,
  date DATE,
  text TEXT,
  deleted INT NOT NULL DEFAULT 0,
  KEY (user_id, date)
) ENGINE=InnoDB;

-- ============================================================ visits

CREATE TABLE visits (
  vis_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  patient_id BIGINT,
  doctor_id INT,
  vis_date DATE,
  vis_closing_date DATE,
  diagnose_text VARCHAR(255),
  complaints TEXT,
  treatment_plan TEXT,
  registry_id BIGINT,
  external_reason BIGINT,
  KEY (patient_id)
) ENGINE=InnoDB;

CREATE TABLE visit_diagnoses (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  visit_id BIGINT,
  d_code BIGINT,
  d_sign VARCHAR(10),
  is_final INT NOT NULL DEFAULT 0,
  KEY (visit_id)
) ENGINE=InnoDB;

-- p_code: sl_procedures.id; sum: price of one procedure on the bill
CREATE TABLE visit_procedures (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  visit_id BIGINT,
  p_code BIGINT,
  proc_time DATE,
  proc_count INT NOT NULL DEFAULT 1,
  p_text TEXT,
  sum DOUBLE,
  payed INT NOT NULL DEFAULT 0,
  billed INT NOT NULL DEFAULT 0,
  KEY (visit_id)
) ENGINE=InnoDB;

CREATE TABLE visit_nscps (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  proc_id BIGINT,
  n_code BIGINT,
  KEY (proc_id)
) ENGINE=InnoDB;

CREATE TABLE visit_coefs (
  visit_id BIGINT NOT NULL,
  p_code BIGINT NOT NULL,
  proc_time DATE,
  coef1 DOUBLE,
  coef2 DOUBLE,
  KEY (visit_id)
) ENGINE=InnoDB;

CREATE TABLE visit_analises (
  rec_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  vis_id BIGINT,
  analise_id BIGINT,
  date DATE,
  text TEXT,
  photo LONGBLOB,
  photo_exists INT NOT NULL DEFAULT 0,
  KEY (vis_id)
) ENGINE=InnoDB;

CREATE TABLE visit_seak_leave (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  visit_id BIGINT,
  began DATE,
  finished TINYINT,
  KEY (visit_id)
) ENGINE=InnoDB;

CREATE TABLE visit_prescriptions (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  visit_id BIGINT,
  date DATE,
  medicine_id BIGINT,
  KEY (visit_id)
) ENGINE=InnoDB;

-- dentist chart: diagnosis code per tooth zone
CREATE TABLE patient_teeth (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_patient BIGINT,
  id_visit BIGINT,
  n_tooth INT,
  n_tooth_zone INT,
  n_tooth_zone_number INT,
  diagnos_code VARCHAR(20),
  KEY (id_patient)
) ENGINE=InnoDB;

-- forms made for a visit (V/frames/dialogSend)
CREATE TABLE referrals (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  patient_id BIGINT,
  visit_id BIGINT,
  note TEXT,
  user_id_in INT,
  data_in DATETIME,
  KEY (visit_id)
) ENGINE=InnoDB;

-- ============================================================ typical texts of a doctor

CREATE TABLE typical_diagnose (
  id_doctor INT NOT NULL,
  diagnose_code VARCHAR(20) NOT NULL,
  text TEXT,
  level INT NOT NULL DEFAULT 0,
  UNIQUE KEY (id_doctor, diagnose_code)
) ENGINE=InnoDB;

CREATE TABLE typical_proc_remarks (
  id_doctor INT NOT NULL,
  proc_code VARCHAR(20) NOT NULL,
  text TEXT,
  level INT NOT NULL DEFAULT 0,
  UNIQUE KEY (id_doctor, proc_code)
) ENGINE=InnoDB;

CREATE TABLE typical_nscp (
  id_doctor INT NOT NULL,
  nscp_code VARCHAR(20) NOT NULL,
  level INT NOT NULL DEFAULT 0,
  UNIQUE KEY (id_doctor, nscp_code)
) ENGINE=InnoDB;

CREATE TABLE typical_analise_texts (
  id_doctor INT NOT NULL,
  id_analise BIGINT NOT NULL,
  text TEXT,
  UNIQUE KEY (id_doctor, id_analise)
) ENGINE=InnoDB;

CREATE TABLE typical_medicament (
  id_doctor INT NOT NULL,
  id_medicament BIGINT NOT NULL,
  level INT NOT NULL DEFAULT 0,
  dose VARCHAR(255),
  UNIQUE KEY (id_doctor, id_medicament)
) ENGINE=InnoDB;

-- ============================================================ bills

-- package_id -1: not sent yet; the other columns are the fields of the insurance fund's bill
CREATE TABLE bills (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_visits BIGINT,
  package_id BIGINT NOT NULL DEFAULT -1,
  flag_not_send INT NOT NULL DEFAULT 0,
  payed INT NOT NULL DEFAULT 0,
  sick_fund_dep_code VARCHAR(10),
  card_nr VARCHAR(30),
  page_type VARCHAR(10),
  health_service_invoice_serial_nr VARCHAR(20),
  health_service_invoice_nr VARCHAR(20),
  patient_ss_code VARCHAR(20),
  patient_date_of_birth DATE,
  patient_sex VARCHAR(2),
  patient_last_name VARCHAR(100),
  patient_first_name VARCHAR(100),
  patient_place_of_residence_code VARCHAR(20),
  business_registry_nr VARCHAR(30),
  spec_of_person_submitted VARCHAR(20),
  code_of_person_submitted VARCHAR(20),
  forwarding_person_spec VARCHAR(20),
  forwarding_person_code VARCHAR(20),
  unavoidable VARCHAR(10),
  health_service_type VARCHAR(20),
  issued_sick_leave_paper VARCHAR(2),
  external_reason VARCHAR(20),
  invoice_started DATE,
  invoice_ended DATE,
  forwarded VARCHAR(20),
  date_of_death DATE,
  time_of_death TIME,
  invoice_total_sum DOUBLE,
  patient_paid_sum DOUBLE,
  main_spec_code VARCHAR(20),
  country_code VARCHAR(10),
  jargavre VARCHAR(20),
  suunaja_eriala VARCHAR(20),
  KEY (id_visits),
  KEY (package_id)
) ENGINE=InnoDB;

CREATE TABLE bill_packages (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  date DATETIME,
  from_whom VARCHAR(100),
  to_whom VARCHAR(100),
  bill_count INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- ============================================================ sick leave, prescriptions

CREATE TABLE sickleave (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_patient BIGINT,
  id_doctor INT,
  id_visits BIGINT,
  disease TINYINT,
  delivery TINYINT,
  delivery_date DATE,
  nursing TINYINT,
  adopting TINYINT,
  `primary` TINYINT,
  `continue` TINYINT,
  primary_date DATE,
  nursing_code VARCHAR(20),
  nursing_im VARCHAR(100),
  nursing_fam VARCHAR(100),
  id_disability_reason BIGINT,
  therapy1 VARCHAR(255),
  therapy2 VARCHAR(255),
  therapy3 VARCHAR(255),
  disability1_begin DATE,
  disability1_end DATE,
  disability2_begin DATE,
  disability2_end DATE,
  disability3_begin DATE,
  disability3_end DATE,
  therapy_ignoring DATE,
  using_alcohol TINYINT,
  therapy_ignoring_other TINYINT,
  skip_visit TINYINT,
  disability_pension TINYINT,
  id_decision INT,
  decision_text VARCHAR(255),
  AEK_forward DATE,
  AEK_decision_date DATE,
  AEK_decision_prolong TINYINT,
  date_success_send DATE,
  is_send TINYINT NOT NULL DEFAULT 0,
  send_errors TEXT,
  data_in DATETIME,
  user_id_in INT,
  data_edit DATETIME,
  user_id_edit INT,
  data_out DATETIME,
  user_id_out INT,
  KEY (id_patient),
  KEY (id_visits)
) ENGINE=InnoDB;

CREATE TABLE recept (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_patient BIGINT,
  age VARCHAR(10),
  diagnos_id BIGINT,
  discont INT,
  pension TINYINT,
  insure_est TINYINT,
  insure_eu TINYINT,
  medicament_id BIGINT,
  dose VARCHAR(255),
  doctor_id INT,
  doctor_phon VARCHAR(30),
  date DATE,
  term INT,
  clinic_info VARCHAR(255),
  KEY (id_patient)
) ENGINE=InnoDB;

-- images by name (V/classes/VImage, no caller)
CREATE TABLE image (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  image LONGBLOB
) ENGINE=InnoDB;

-- ============================================================ views

CREATE VIEW cito_view AS
  SELECT c.id, c.date, c.id_patient, c.id_doctor, c.id_visit, c.action,
         c.data_in, c.user_id_in, c.data_out, c.user_id_out, c.update_id,
         p.lastname, p.firstname, u.fam, u.im, v.name
    FROM cito c
    LEFT JOIN patient p ON c.id_patient = p.id
    LEFT JOIN user u ON c.id_doctor = u.id
    LEFT JOIN sl_visits v ON c.id_visit = v.id;

CREATE VIEW recept_view AS
  SELECT r.id, r.id_patient AS patient_id, p.firstname, p.lastname, r.age, p.kod AS patient_kod,
         p.state, p.city, p.address, d.kod AS diagnos_kod, r.discont, r.pension, r.insure_est,
         r.insure_eu, m.name AS medicament_name, r.dose, u.im AS doc_im, u.fam AS doc_fam,
         u.kod AS doc_kod, r.doctor_phon AS doc_phon, r.date, r.term, r.clinic_info
    FROM recept r
    LEFT JOIN patient p ON r.id_patient = p.id
    LEFT JOIN sl_diagnos d ON r.diagnos_id = d.id
    LEFT JOIN sl_medicament m ON r.medicament_id = m.id
    LEFT JOIN user u ON r.doctor_id = u.id;

-- birthdays shown in the events window: VIP patients (v_tableInd 1) and contacts (2)
CREATE VIEW v_select_birthdays_of_vips AS
  SELECT birthday AS v_birthday, 1 AS v_tableInd, id AS v_id, lastname AS v_lastname,
         firstname AS v_firstname
    FROM patient WHERE vip = 1 AND data_out IS NULL AND birthday IS NOT NULL
  UNION ALL
  SELECT birthday, 2, id, fam, im
    FROM contacts WHERE birthday IS NOT NULL;

-- ============================================================ stored functions

DELIMITER //

-- price-list code (sl_procedures.kod) of the procedure with id p_code
CREATE FUNCTION get_procedure_code(p_code BIGINT) RETURNS VARCHAR(20) CHARACTER SET utf8
  READS SQL DATA
BEGIN
  RETURN (SELECT kod FROM sl_procedures WHERE id = p_code);
END//

-- what the patient pays for a procedure of a doctor: the price of the doctor's visit type billed
-- with that code and valid on the date (the type of the given language first), 0 when none
CREATE FUNCTION get_procedure_price_for_patient(p_kod VARCHAR(20), p_date DATE, p_doctor_id INT,
    p_language INT) RETURNS DOUBLE
  READS SQL DATA
BEGIN
  RETURN IFNULL((SELECT price FROM sl_visits
                  WHERE proc_code = p_kod AND doctor_id = p_doctor_id
                    AND (data_out IS NULL OR p_date IS NULL OR DATE(data_out) > p_date)
                  ORDER BY (language = p_language) DESC, id
                  LIMIT 1), 0);
END//

-- diagnosis shown for a visit: its final diagnosis, else its first one, else the stored text
CREATE FUNCTION get_visit_diagnosis_name(p_vis_id BIGINT) RETURNS VARCHAR(255) CHARACTER SET utf8
  READS SQL DATA
BEGIN
  RETURN IFNULL((SELECT d.diagnos FROM visit_diagnoses vd JOIN sl_diagnos d ON vd.d_code = d.id
                  WHERE vd.visit_id = p_vis_id
                  ORDER BY vd.is_final DESC, vd.id
                  LIMIT 1),
                (SELECT diagnose_text FROM visits WHERE vis_id = p_vis_id));
END//

-- next change number: raises the global counter (dic_id 0) and records it as the last change of
-- dictionary p_dic_id. The lock on row 0 orders the changes of all workstations.
CREATE FUNCTION next_dic_update_id(p_dic_id INT) RETURNS BIGINT
  MODIFIES SQL DATA
BEGIN
  DECLARE v BIGINT;
  UPDATE dic_update_ids SET last_id = last_id + 1 WHERE dic_id = 0;
  SELECT last_id INTO v FROM dic_update_ids WHERE dic_id = 0;
  INSERT INTO dic_update_ids (dic_id, last_id) VALUES (p_dic_id, v)
    ON DUPLICATE KEY UPDATE last_id = v;
  RETURN v;
END//

-- ============================================================ triggers stamping update_id

CREATE TRIGGER patient_bi BEFORE INSERT ON patient FOR EACH ROW SET NEW.update_id = next_dic_update_id(1001)//
CREATE TRIGGER patient_bu BEFORE UPDATE ON patient FOR EACH ROW SET NEW.update_id = next_dic_update_id(1001)//
CREATE TRIGGER sl_analise_types_bi BEFORE INSERT ON sl_analise_types FOR EACH ROW SET NEW.update_id = next_dic_update_id(1002)//
CREATE TRIGGER sl_analise_types_bu BEFORE UPDATE ON sl_analise_types FOR EACH ROW SET NEW.update_id = next_dic_update_id(1002)//
CREATE TRIGGER contacts_bi BEFORE INSERT ON contacts FOR EACH ROW SET NEW.update_id = next_dic_update_id(1003)//
CREATE TRIGGER contacts_bu BEFORE UPDATE ON contacts FOR EACH ROW SET NEW.update_id = next_dic_update_id(1003)//
CREATE TRIGGER sl_diagnos_bi BEFORE INSERT ON sl_diagnos FOR EACH ROW SET NEW.update_id = next_dic_update_id(1004)//
CREATE TRIGGER sl_diagnos_bu BEFORE UPDATE ON sl_diagnos FOR EACH ROW SET NEW.update_id = next_dic_update_id(1004)//
CREATE TRIGGER family_doc_bi BEFORE INSERT ON family_doc FOR EACH ROW SET NEW.update_id = next_dic_update_id(1005)//
CREATE TRIGGER family_doc_bu BEFORE UPDATE ON family_doc FOR EACH ROW SET NEW.update_id = next_dic_update_id(1005)//
CREATE TRIGGER sl_medicament_bi BEFORE INSERT ON sl_medicament FOR EACH ROW SET NEW.update_id = next_dic_update_id(1006)//
CREATE TRIGGER sl_medicament_bu BEFORE UPDATE ON sl_medicament FOR EACH ROW SET NEW.update_id = next_dic_update_id(1006)//
CREATE TRIGGER sl_nscps_bi BEFORE INSERT ON sl_nscps FOR EACH ROW SET NEW.update_id = next_dic_update_id(1007)//
CREATE TRIGGER sl_nscps_bu BEFORE UPDATE ON sl_nscps FOR EACH ROW SET NEW.update_id = next_dic_update_id(1007)//
CREATE TRIGGER sl_procedures_bi BEFORE INSERT ON sl_procedures FOR EACH ROW SET NEW.update_id = next_dic_update_id(1008)//
CREATE TRIGGER sl_procedures_bu BEFORE UPDATE ON sl_procedures FOR EACH ROW SET NEW.update_id = next_dic_update_id(1008)//
CREATE TRIGGER sl_reports_bi BEFORE INSERT ON sl_reports FOR EACH ROW SET NEW.update_id = next_dic_update_id(1009)//
CREATE TRIGGER sl_reports_bu BEFORE UPDATE ON sl_reports FOR EACH ROW SET NEW.update_id = next_dic_update_id(1009)//
CREATE TRIGGER sl_rooms_bi BEFORE INSERT ON sl_rooms FOR EACH ROW SET NEW.update_id = next_dic_update_id(1010)//
CREATE TRIGGER sl_rooms_bu BEFORE UPDATE ON sl_rooms FOR EACH ROW SET NEW.update_id = next_dic_update_id(1010)//
-- a changed room description is a change of its room
CREATE TRIGGER sl_room_descriptions_ai AFTER INSERT ON sl_room_descriptions FOR EACH ROW UPDATE sl_rooms SET update_id = 0 WHERE id = NEW.room_id//
CREATE TRIGGER sl_room_descriptions_au AFTER UPDATE ON sl_room_descriptions FOR EACH ROW UPDATE sl_rooms SET update_id = 0 WHERE id = NEW.room_id//
CREATE TRIGGER sl_spec_bi BEFORE INSERT ON sl_spec FOR EACH ROW SET NEW.update_id = next_dic_update_id(1011)//
CREATE TRIGGER sl_spec_bu BEFORE UPDATE ON sl_spec FOR EACH ROW SET NEW.update_id = next_dic_update_id(1011)//
CREATE TRIGGER user_bi BEFORE INSERT ON user FOR EACH ROW SET NEW.update_id = next_dic_update_id(1013)//
CREATE TRIGGER user_bu BEFORE UPDATE ON user FOR EACH ROW SET NEW.update_id = next_dic_update_id(1013)//
CREATE TRIGGER sl_visits_bi BEFORE INSERT ON sl_visits FOR EACH ROW SET NEW.update_id = next_dic_update_id(1014)//
CREATE TRIGGER sl_visits_bu BEFORE UPDATE ON sl_visits FOR EACH ROW SET NEW.update_id = next_dic_update_id(1014)//
CREATE TRIGGER cito_bi BEFORE INSERT ON cito FOR EACH ROW SET NEW.update_id = next_dic_update_id(1015)//
CREATE TRIGGER cito_bu BEFORE UPDATE ON cito FOR EACH ROW SET NEW.update_id = next_dic_update_id(1015)//
CREATE TRIGGER sl_main_bi BEFORE INSERT ON sl_main FOR EACH ROW SET NEW.update_id = next_dic_update_id(NEW.id_sl)//
CREATE TRIGGER sl_main_bu BEFORE UPDATE ON sl_main FOR EACH ROW SET NEW.update_id = next_dic_update_id(NEW.id_sl)//

DELIMITER ;

-- ============================================================ rows the start and the jobs read

INSERT INTO version_global VALUES (0);

INSERT INTO dic_update_ids (dic_id, last_id) VALUES
  (0, 0), (1, 0), (2, 0), (3, 0), (4, 0), (5, 0), (6, 0), (7, 0), (8, 0), (9, 0), (10, 0),
  (11, 0), (12, 0), (13, 0), (14, 0),
  (1001, 0), (1002, 0), (1003, 0), (1004, 0), (1005, 0), (1006, 0), (1007, 0), (1008, 0),
  (1009, 0), (1010, 0), (1011, 0), (1012, 0), (1013, 0), (1014, 0), (1015, 0);

INSERT INTO dic_last_numbers VALUES (0);
-- no bill sent yet: last_package_accepted 1 lets the first package be made
INSERT INTO last_number_arve VALUES (0, 1);

-- main setups; outside services point at this machine: the host names the code uses resolve here
-- (stubs/setup.sh), accounts as in stubs/data/services.properties, SMTP on localhost:25
INSERT INTO setups (user_id, name, value) VALUES
  (-1, 'MainURLverification', 'https://meri.haigekassa.ee/isikukontroll'),
  (-1, 'MainLoginverification', 'CLINICUM'),
  (-1, 'MainPasverification', 'kontroll2024'),
  (-1, 'MainRefreshRate', '1'),
  (-1, 'MainUrlBankImage', 'https://pildipank.kliinikum.ee/pp/login.do'),
  (-1, 'MainUserBankImage', 'clinicum'),
  (-1, 'MainPaswBankImage', 'pildid2024'),
  (-1, 'MainClinicIdentify', 'L01234'),
  (-1, 'MainClinicCode', '10000001'),
  (-1, 'MainClinicName', 'Demo Clinic'),
  (-1, 'MainClinicAddress', 'Tervise 1, Tallinn'),
  (-1, 'MainClinicPhone', '6000000'),
  (-1, 'MainClinicFax', '6000001'),
  (-1, 'MainProgramSkype', 'stubs/bin/skype'),
  (-1, 'MainMailSMTPServer', 'localhost'),
  (-1, 'MainMailFrom', 'clinic@localhost'),
  (-1, 'ScheduleWorkTimeFrom', '8'),
  (-1, 'ScheduleWorkTimeTo', '18'),
  (-1, 'ScheduleUnWorkTimeShow', '0'),
  (-1, 'PatientCity', 'Tallinn'),
  (-1, 'PatientState', 'Harjumaa'),
  (-1, 'ReceptSignature', '1'),
  (-1, 'ReceptStamp', '1'),
  (-1, 'ReceptDJ_Use', '0'),
  (-1, 'MainBillHaigekassa', '1'),
  (-1, 'MainBillUrlKassa', 'http://localhost/kassa'),
  (-1, 'MainBillSerial', 'A'),
  (-1, 'MainBillKoef', '1.0'),
  (-1, 'ServiseModemPort', 'COM1'),
  (-1, 'ServiseModemPrefix', ''),
  (-1, 'RegInfo', '');

-- rights of the roles: 1 admin, 2 doctor, 3 registrator
INSERT INTO grants (role_id, object, `select`, `insert`, `update`) VALUES
  (1, 'Admin', 1, 1, 1),
  (1, 'itemMainSetups', 1, 1, 1),
  (1, 'Management', 1, 1, 1),
  (1, 'Statistic', 1, 1, 1),
  (1, 'DoctorSchedule', 1, 1, 1),
  (1, 'ChangeDoctor', 1, 1, 1),
  (1, 'ExportSickLeave', 1, 1, 1),
  (1, 'Patient', 1, 1, 1),
  (2, 'Patient', 1, 1, 1),
  (2, 'Statistic', 1, 0, 0),
  (2, 'DoctorSchedule', 1, 0, 0),
  (2, 'ExportSickLeave', 1, 0, 0),
  (3, 'Patient', 1, 1, 1),
  (3, 'ChangeDoctor', 1, 0, 0),
  (3, 'DoctorSchedule', 1, 1, 1);

-- specialities (name DENTIST opens the dentist tab; 16 is given to family doctors read from
-- the insurance check)
INSERT INTO sl_spec (id, kod, name, data_in, user_id_in) VALUES
  (1, 'E080', 'DENTIST', '2000-01-01', 1),
  (2, 'E120', 'THERAPIST', '2000-01-01', 1),
  (3, 'E250', 'SURGEON', '2000-01-01', 1),
  (4, 'E190', 'OPHTHALMOLOGIST', '2000-01-01', 1),
  (16, 'E300', 'FAMILY DOCTOR', '2000-01-01', 1);

-- the demo account (its server account is made at the end of this file)
INSERT INTO user (id, user, fam, im, ot, kod, birthday, address, city, state, zip, tel_d, tel_r,
                  tel_m, skype, email, spec, license, schedule_interval, data_in, user_id_in) VALUES
  (1, 'DEMO', 'DEMO', 'DOCTOR', '', 'D00001', '1970-01-01', 'Tervise 1', 'Tallinn', 'Harjumaa',
   '10000', '6000000', '6000000', '3725000000', 'demo.doctor', 'demo@localhost', 1, 'L0001', 5,
   NOW(), 1);
INSERT INTO user_rang (user_id, rang_id) VALUES (1, 1), (1, 2);

INSERT INTO sl_diagnos (kod, diagnos) VALUES
  ('I10', 'ESSENTIAL (PRIMARY) HYPERTENSION'),
  ('J06.9', 'ACUTE UPPER RESPIRATORY INFECTION, UNSPECIFIED'),
  ('J20.9', 'ACUTE BRONCHITIS, UNSPECIFIED'),
  ('K02.1', 'CARIES OF DENTINE'),
  ('K04.0', 'PULPITIS'),
  ('M54.5', 'LOW BACK PAIN'),
  ('S93.4', 'SPRAIN AND STRAIN OF ANKLE');

INSERT INTO sl_procedures (kod, proc, type, price, special_price, manually_added, data_open,
                           data_in, user_id_in) VALUES
  ('3002', 'ERIARSTI ESMANE VASTUVÕTT', 'VASTUVÕTUD', 22.43, 22.43, 0, '2009-01-01', NOW(), 1),
  ('3004', 'ERIARSTI KORDUV VASTUVÕTT', 'VASTUVÕTUD', 12.48, 12.48, 0, '2009-01-01', NOW(), 1),
  ('6062', 'VERE ÜLDANALÜÜS', 'UURINGUD', 3.62, 3.62, 0, '2009-01-01', NOW(), 1),
  ('7610', 'RÖNTGENÜLESVÕTE HAMMASTEST', 'UURINGUD', 6.50, 6.50, 0, '2009-01-01', NOW(), 1),
  ('4401', 'HAMBA TÄIDIS', 'HAMBARAVI', 25.00, 25.00, 0, '2009-01-01', NOW(), 1),
  ('1Z0102', 'NAHAKASVAJA EEMALDAMINE', 'OPERATSIOONID', 48.10, 48.10, 0, '2009-01-01', NOW(), 1);

INSERT INTO sl_nscps (kod, nscp) VALUES
  ('QAB00', 'EXCISION OF LESION OF SKIN OF HEAD'),
  ('QBB00', 'EXCISION OF LESION OF SKIN OF TRUNK'),
  ('NHG00', 'REPAIR OF ANKLE LIGAMENT');

INSERT INTO sl_analise_types (kod, name) VALUES
  ('RTG', 'X-RAY'),
  ('VER', 'BLOOD TEST'),
  ('UR', 'URINE TEST'),
  ('EKG', 'ELECTROCARDIOGRAM');

INSERT INTO sl_medicament (kod, name, dose, s50, s75, s100) VALUES
  ('N02BE01', 'PARACETAMOL 500MG TBL', '1 tbl 3 times a day', 1, 0, 0),
  ('J01CA04', 'AMOXICILLIN 500MG CAPS', '1 caps 3 times a day', 1, 0, 0),
  ('M01AE01', 'IBUPROFEN 400MG TBL', '1 tbl 2 times a day', 1, 0, 0),
  ('C09AA05', 'RAMIPRIL 5MG TBL', '1 tbl a day', 1, 1, 0),
  ('A10BA02', 'METFORMIN 500MG TBL', '1 tbl 2 times a day', 1, 1, 1);

-- visit types of the demo doctor: English (ids 1-3; 2 is the secondary visit), Estonian, Russian
INSERT INTO sl_visits (id, name, duration, price, proc_code, doctor_id, language) VALUES
  (1, 'First visit', 20, 5.00, '3002', 1, 0),
  (2, 'Secondary visit', 15, 5.00, '3004', 1, 0),
  (3, 'Dental treatment', 30, 10.00, '4401', 1, 0),
  (4, 'Esmane vastuvõtt', 20, 5.00, '3002', 1, 1),
  (5, 'Korduv vastuvõtt', 15, 5.00, '3004', 1, 1),
  (6, 'Hambaravi', 30, 10.00, '4401', 1, 1),
  (7, 'Первичный приём', 20, 5.00, '3002', 1, 2),
  (8, 'Повторный приём', 15, 5.00, '3004', 1, 2),
  (9, 'Лечение зубов', 30, 10.00, '4401', 1, 2);

INSERT INTO sl_rooms (id, number) VALUES (1, 101), (2, 102), (3, 201);
INSERT INTO sl_room_descriptions (room_id, language, description) VALUES
  (1, 0, 'Consulting room'), (1, 1, 'Vastuvõtukabinet'), (1, 2, 'Кабинет приёма'),
  (2, 0, 'Dental room'), (2, 1, 'Hambaravikabinet'), (2, 2, 'Стоматологический кабинет'),
  (3, 0, 'X-ray room'), (3, 1, 'Röntgenikabinet'), (3, 2, 'Рентгеновский кабинет');

-- reports of the statistics tab (data/jasper/<code>.xml)
INSERT INTO sl_reports (code, name, ifdoctor, ifperiod) VALUES
  ('DoctorVisits', 'Visits of the doctor', 1, 1),
  ('VisitsByDoctor', 'Visits by doctor', 0, 1),
  ('Procedures', 'Procedures', 0, 1),
  ('NewPatients', 'New patients', 0, 1);

INSERT INTO family_doc (kod, fio, spec_id, address, email, phon) VALUES
  ('D10001', 'MARI MAASIKAS', 16, 'Pärna 2, Tallinn', 'mari.maasikas@localhost', '6100001'),
  ('D10002', 'JAAN TAMM', 16, 'Kase 5, Tartu', 'jaan.tamm@localhost', '7300002');

INSERT INTO contacts (fam, ot, im, birthday, company, job_title, spec, address, tel_d, tel_r,
                      tel_m, skype, email, note, user_id_in) VALUES
  ('KASK', '', 'LIIS', '1980-05-14', 'Central Laboratory', 'Laboratory manager', 2,
   'Labori 3, Tallinn', '6200000', '6200001', '3725200000', 'liis.kask', 'lab@localhost',
   'Blood tests until 14:00', 1),
  ('SAAR', '', 'PEETER', '1975-11-02', 'City Pharmacy', 'Pharmacist', NULL,
   'Apteegi 1, Tallinn', '6300000', '6300001', '3725300000', '', 'pharmacy@localhost', '', 1);

-- standard dictionaries (sl_main.id_sl, K/W.java)
INSERT INTO sl_main (code, name, id_sl, language) VALUES
  -- 1 reason of the sick leave
  ('01', 'Haigus', 1, 1),
  ('02', 'Olmevigastus', 1, 1),
  ('03', 'Liiklusvigastus', 1, 1),
  ('04', 'Tööõnnetus', 1, 1),
  ('05', 'Kutsehaigus', 1, 1),
  ('06', 'Haige lapse hooldamine', 1, 1),
  -- 2 decision when the sick leave ends (codes are numbers; 1 is back to work)
  ('1', 'Tööle', 2, 1),
  ('2', 'Jätkab ravi', 2, 1),
  ('3', 'Suunatud ekspertiisi', 2, 1),
  -- 3 code of the place of residence
  ('0784', 'Tallinn', 3, 1),
  ('0795', 'Tartu', 3, 1),
  ('0624', 'Pärnu', 3, 1),
  ('0511', 'Narva', 3, 1),
  -- 4 country
  ('EST', 'Eesti', 4, 1),
  ('LVA', 'Läti', 4, 1),
  ('LTU', 'Leedu', 4, 1),
  ('FIN', 'Soome', 4, 1),
  ('RUS', 'Venemaa', 4, 1),
  -- 5 department of the sick fund
  ('1', 'Harju osakond', 5, 1),
  ('2', 'Tartu osakond', 5, 1),
  ('3', 'Ida-Viru osakond', 5, 1),
  ('4', 'Pärnu osakond', 5, 1),
  -- 6 main payer
  ('1', 'Haigekassa', 6, 1),
  ('2', 'Patsient', 6, 1),
  ('3', 'Muu', 6, 1),
  -- 7 kind of referral
  ('1', 'Perearsti saatekiri', 7, 1),
  ('2', 'Eriarsti saatekiri', 7, 1),
  ('3', 'Saatekirjata', 7, 1),
  -- 8 external cause
  ('V89', 'Liiklusõnnetus', 8, 1),
  ('W19', 'Kukkumine', 8, 1),
  ('X59', 'Muu õnnetus', 8, 1),
  -- 9 department
  ('1', 'Ambulatoorne osakond', 9, 1),
  ('2', 'Päevaravi osakond', 9, 1),
  -- 10 type of the health service
  ('A', 'Ambulatoorne', 10, 1),
  ('P', 'Päevaravi', 10, 1),
  ('S', 'Statsionaarne', 10, 1),
  -- 12 referred to
  ('0', 'Ei suunatud', 12, 1),
  ('1', 'Perearstile', 12, 1),
  ('2', 'Eriarstile', 12, 1),
  ('3', 'Haiglasse', 12, 1);

-- 11 statistics period, per language; codes as V.tabs.Tab_Statistics / V.BarSelectPeriod compute
INSERT INTO sl_main (code, name, id_sl, language) VALUES
  ('0', 'Period', 11, 0), ('01', 'Today', 11, 0), ('02', 'Yesterday', 11, 0),
  ('03', 'This week', 11, 0), ('04', 'Last week', 11, 0), ('05', 'This month', 11, 0),
  ('06', 'Last month', 11, 0), ('07', 'This quarter', 11, 0), ('08', 'Last quarter', 11, 0),
  ('09', 'This year', 11, 0), ('10', 'Last year', 11, 0),
  ('0', 'Periood', 11, 1), ('01', 'Täna', 11, 1), ('02', 'Eile', 11, 1),
  ('03', 'See nädal', 11, 1), ('04', 'Eelmine nädal', 11, 1), ('05', 'See kuu', 11, 1),
  ('06', 'Eelmine kuu', 11, 1), ('07', 'See kvartal', 11, 1), ('08', 'Eelmine kvartal', 11, 1),
  ('09', 'See aasta', 11, 1), ('10', 'Eelmine aasta', 11, 1),
  ('0', 'Период', 11, 2), ('01', 'Сегодня', 11, 2), ('02', 'Вчера', 11, 2),
  ('03', 'Эта неделя', 11, 2), ('04', 'Прошлая неделя', 11, 2), ('05', 'Этот месяц', 11, 2),
  ('06', 'Прошлый месяц', 11, 2), ('07', 'Этот квартал', 11, 2), ('08', 'Прошлый квартал', 11, 2),
  ('09', 'Этот год', 11, 2), ('10', 'Прошлый год', 11, 2);

-- 14 tooth colour (VITA shade guide), per language
INSERT INTO sl_main (code, name, id_sl, language)
  SELECT s.code, CONCAT('VITA ', s.code), 14, l.language
    FROM (SELECT 'A1' code UNION ALL SELECT 'A2' UNION ALL SELECT 'A3' UNION ALL SELECT 'A3.5'
          UNION ALL SELECT 'A4' UNION ALL SELECT 'B1' UNION ALL SELECT 'B2' UNION ALL SELECT 'B3'
          UNION ALL SELECT 'B4' UNION ALL SELECT 'C1' UNION ALL SELECT 'C2' UNION ALL SELECT 'C3'
          UNION ALL SELECT 'C4' UNION ALL SELECT 'D2' UNION ALL SELECT 'D3' UNION ALL SELECT 'D4') s,
         (SELECT 0 language UNION ALL SELECT 1 UNION ALL SELECT 2) l
    ORDER BY l.language, s.code;

-- ============================================================ the demo's server account

-- The login is the server account: the typed name upper-cased, the password checked by the
-- server. The Management tab makes and drops accounts with GRANT ... IDENTIFIED BY / DROP USER,
-- so the admin holds every right with GRANT OPTION.
DROP USER IF EXISTS 'DEMO'@'%';
CREATE USER 'DEMO'@'%' IDENTIFIED BY 'demo';
GRANT ALL PRIVILEGES ON *.* TO 'DEMO'@'%' WITH GRANT OPTION;
FLUSH PRIVILEGES;
