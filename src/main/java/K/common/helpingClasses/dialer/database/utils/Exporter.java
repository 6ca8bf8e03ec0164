/*
 * Writes one Record as a vCard 2.1 text file, line by line, using the tags and field order that
 * Importer.vCard parses back. The txtFile methods instead hand Records to TextExporterWizard. I/O
 * errors are printed and not thrown, so callers get no sign of a failed write.
 */
package K.common.helpingClasses.dialer.database.utils;

import K.common.helpingClasses.dialer.database.dataType.Address;
import K.common.helpingClasses.dialer.database.dataType.Record;
import K.common.helpingClasses.dialer.database.dataType.Telephone;
import K.common.helpingClasses.dialer.database.dataType.WebAddress;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Export files
 */
public class Exporter {
	
	/**
	 * Each getter result is appended directly. The Telephone, Address and WebAddress parts are
	 * dereferenced, so the Record must have all of them set.
	 */
	public static void vCard(Record item, File file) {
		// FileWriter uses the platform default charset and replaces any existing file.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
			System.out.println("Writing VCard file");
			// BEGIN:VCARD must be the first line: Importer rejects a file whose first line lacks it.
			bw.write("BEGIN:VCARD");
			bw.newLine();
			bw.write("VERSION:2.1");
			bw.newLine();
			bw.write("EXPORTED:Sample Phonebook");
			bw.newLine();
			bw.write("ExportingCode: J.Doe");
			bw.newLine();
			bw.write("ProducerWebPage:www.vendor.example");
			bw.newLine();
			// Writes surname;given name; ;title. Importer stores the third field (here a single
			// space) as the alternative name. NICKNAME is written after N, so on import its value
			// overwrites that space.
			bw.write(new StringBuilder().append("N:").append(item.getmCognome())
					.append(";").append(item.getmNome()).append("; ;")
					.append(item.getmTitolo()).toString());
			bw.newLine();
			bw.write(new StringBuilder().append("FN:")
					.append(item.getmVisualizzato()).toString());
			bw.newLine();
			bw.write(new StringBuilder().append("NICKNAME:")
					.append(item.getmAlternativo()).toString());
			bw.newLine();
			bw.write(new StringBuilder().append("ORG:")
					.append(item.getmSocieta()).toString());
			bw.newLine();
			// line breaks inside the note are written as a literal "\n"
			bw.write(new StringBuilder().append("NOTE:")
					.append(item.getmNote().replace("\n", "\\n"))
					.toString());
			bw.newLine();
			Telephone homeTel = item.getmHomeTel();
			Telephone workTel = item.getmWorkTel();
			// Cellular and pager numbers are taken only from the home Telephone. The TEL tags are
			// those Importer reads (the pager has none there).
			bw.write(new StringBuilder().append("TEL;TYPE=WORK:")
					.append(workTel.getmVoice()).toString());
			bw.newLine();
			bw.write(new StringBuilder().append("TEL;TYPE=HOME:")
					.append(homeTel.getmVoice()).toString());
			bw.newLine();
			bw.write(new StringBuilder().append("TEL;TYPE=CELL:")
					.append(homeTel.getmCellular()).toString());
			bw.newLine();
			bw.write(new StringBuilder().append("TEL;PAGER;VOICE:")
					.append(homeTel.getmCercapersone()).toString());
			bw.newLine();
			bw.write(new StringBuilder().append("TEL;TYPE=FAX;TYPE=WORK:")
					.append(workTel.getmFax()).toString());
			bw.newLine();
			bw.write(new StringBuilder().append("TEL;TYPE=FAX;TYPE=HOME:")
					.append(homeTel.getmFax()).toString());
			bw.newLine();
			Address home = item.getmHomeAddress();
			Address work = item.getmWorkAddress();
			// The tags and the field order Indirizzo;Provincia;CAP;Citta;Stato are those Importer reads.
			bw.write(new StringBuilder().append("ADR;TYPE=work:")
					.append(work.getIndirizzo()).append(";")
					.append(work.getProvincia()).append(";")
					.append(work.getCAP()).append(";").append(work.getCitta())
					.append(";").append(work.getStato()).toString());
			bw.newLine();
			bw.write(new StringBuilder().append("ADR;TYPE=home:")
					.append(home.getIndirizzo()).append(";")
					.append(home.getProvincia()).append(";")
					.append(home.getCAP()).append(";").append(home.getCitta())
					.append(";").append(home.getStato()).toString());
			bw.newLine();
			WebAddress work1 = item.getmWorkWeb();
			WebAddress home1 = item.getmHomeWeb();
			// Importer assigns the first URL line to the work web address and the second to the
			// home one.
			bw.write(new StringBuilder().append("URL:").append(home1.getWeb())
					.toString());
			bw.newLine();
			bw.write(new StringBuilder().append("URL:").append(work1.getWeb())
					.toString());
			bw.newLine();
			// An email line is written only when its address is non-empty. On import, the PREF
			// line sets the work email, and each plain EMAIL line fills the first empty slot in
			// the order: work email, work email1, home email, home email1.
			if (work1.getEmail().length() != 0) {
				bw.write(new StringBuilder().append("EMAIL;TYPE=PREF:")
						.append(work1.getEmail()).toString());
				bw.newLine();
			}
			if (work1.getEmail1().length() != 0) {
				bw.write(new StringBuilder().append("EMAIL:")
						.append(work1.getEmail1()).toString());
				bw.newLine();
			}
			if (home1.getEmail1().length() != 0) {
				bw.write(new StringBuilder().append("EMAIL:")
						.append(home1.getEmail1()).toString());
				bw.newLine();
			}
			if (home1.getEmail().length() != 0) {
				bw.write(new StringBuilder().append("EMAIL:")
						.append(home1.getEmail()).toString());
				bw.newLine();
			}
			bw.write(new StringBuilder().append("BDAY:")
					.append(item.getmCompleanno()).toString());
			bw.newLine();
			bw.write("END:VCARD");
			bw.newLine();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Wraps the single Record in a one-element array so both forms go through the same wizard.
	 */
	public static void txtFile(Record item,File file){
		if(file==null)return;
		Record[] r=new Record[1];
		r[0]=item;
		txtFile(r,file);
	}
	/**
	 * Opens the text export wizard, where the fields, separators and quoting are chosen before the
	 * file is written.
	 */
	public static void txtFile(Record[] item,File file){
		// A null file returns without opening the wizard.
		if(file==null)return;
		new TextExporterWizard(item,file);
	}
}
