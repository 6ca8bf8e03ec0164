/*
 * Parses a vCard text file into a new Record. It reads the whole file, then takes one
 * newline-terminated line at a time and matches the start of each line against known tags. A
 * matching branch copies the text after the first colon into the Record and skips to the next
 * line. Lines that match nothing only advance a counter, which drives the check that the first
 * line holds BEGIN:VCARD. Parsing stops at END:VCARD or when no newline is left.
 */
package K.common.helpingClasses.dialer.database.utils;

import K.common.helpingClasses.dialer.database.dataType.Address;
import K.common.helpingClasses.dialer.database.dataType.Record;
import K.common.helpingClasses.dialer.database.dataType.Telephone;
import K.common.helpingClasses.dialer.database.dataType.WebAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JTextArea;

/**
 * Import files
 */
public class Importer {
	
	/**
	 * Import a vCard file
	 *@param f		File to import
	 *@return		Record imported
	 */
	public static Record vCard(File f){
		// A null file gives null, just like a file rejected as invalid.
		if(f==null)return null;
		Record rec=new Record();
		String vcf="";
		// JTextArea.read turns the file's line separators into "\n", so the loop below splits only
		// on "\n". If reading fails, the text stays empty and a blank Record is returned.
		JTextArea jTextArea=new JTextArea();
		try (BufferedReader br=new BufferedReader(new FileReader(f))) {
			jTextArea.read(br,null);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		vcf=jTextArea.getText();
		int counter=0;
		int acapo;
		String row;
		while(true){
			acapo=vcf.indexOf("\n");
			// Text after the last "\n" is never examined, so a final line with no line break is
			// ignored.
			if(acapo==-1){break;}
			String primaRiga=vcf.substring(0, acapo);
			vcf=vcf.substring(acapo+"\n".length());
			row=primaRiga;
			System.out.println(rec.getEntire());
			System.out.println(row);
			if(row==null)break;
			// The counter grows only for rows that no branch takes. BEGIN:VCARD itself matches no
			// branch, so the counter becomes 1 after the first line and this check applies to that
			// line only.
			if(counter==0&&row.indexOf("BEGIN:VCARD")==-1){rec=null;System.err.println("Invalid file");break;}	//Check if the file is a vCard file
			if(row.indexOf("END:VCARD")==0)break;		//Check if the end of the card has been reached
			if(row.indexOf("FN")==0){
				rec.setmVisualizzato(row.substring(row.indexOf(":")+1));
				continue;
			}
			// Splits on the first four semicolons, for example "ADR;TYPE=home:Via Roma
			// 1;MI;20100;Milano;Italia" gives Indirizzo "Via Roma 1", Provincia "MI", CAP "20100",
			// Citta "Milano", Stato "Italia". With fewer than four semicolons, substring(0,-1)
			// throws StringIndexOutOfBoundsException, which nothing here catches.
			if(row.indexOf("ADR;TYPE=home")==0){
				Address h=rec.getmHomeAddress();
				String n=row.substring(row.indexOf(":")+1);
				h.setIndirizzo(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				h.setProvincia(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				h.setCAP(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				h.setCitta(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				h.setStato(n);
				continue;
			}
			if(row.indexOf("ADR;TYPE=work")==0){
				Address h=rec.getmWorkAddress();
				String n=row.substring(row.indexOf(":")+1);
				h.setIndirizzo(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				h.setProvincia(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				h.setCAP(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				h.setCitta(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				h.setStato(n);
				continue;
			}
			if(row.indexOf("ORG")==0){
				rec.setmSocieta(row.substring(row.indexOf(":")+1));
				continue;
			}
			if(row.indexOf("NICKNAME")==0){
				rec.setmAlternativo(row.substring(row.indexOf(":")+1));
				continue;
			}
			if(row.indexOf("NOTE")==0){
				// Turns the literal "\n" that Exporter writes back into real line breaks.
				rec.setmNote(row.substring(row.indexOf(":")+1).replace("\\n","\n"));
				continue;
			}
			// A PREF line always overwrites the work email, even one already set by a plain EMAIL
			// line.
			if(row.indexOf("EMAIL;TYPE=PREF")==0){		//Preferred email
				WebAddress web=rec.getmWorkWeb();
				web.setEmail(row.substring(row.indexOf(":")+1));
				rec.setmWorkWeb(web);
				continue;
			}
			// Once all four slots are full, the row falls through the later checks and only
			// advances the counter.
			if(row.indexOf("EMAIL:")==0){
				WebAddress web=rec.getmWorkWeb();			//First work email
				if(web.getEmail().length()==0){
					web.setEmail(row.substring(row.indexOf(":")+1));
					rec.setmWorkWeb(web);
					continue;
				}
				if(web.getEmail1().length()==0){		//second work email
					web.setEmail1(row.substring(row.indexOf(":")+1));
					rec.setmWorkWeb(web);
					continue;
				}
				web=rec.getmHomeWeb();						//First home email
				if(web.getEmail().length()==0){
					web.setEmail(row.substring(row.indexOf(":")+1));
					rec.setmHomeWeb(web);
					continue;
				}
				if(web.getEmail1().length()==0){		//second home email
					web.setEmail1(row.substring(row.indexOf(":")+1));
					rec.setmHomeWeb(web);				
					continue;
				}
			}
			// The first URL fills the work address and the second fills the home one. Any further
			// URL line falls through.
			if(row.indexOf("URL")==0){
				WebAddress web=rec.getmWorkWeb();
				if(web.getWeb().length()==0){
					web.setWeb(row.substring(row.indexOf(":")+1));		//Work web address
					rec.setmWorkWeb(web);
					continue;
				}
				web=rec.getmHomeWeb();
				if(web.getWeb().length()==0){
					web.setWeb(row.substring(row.indexOf(":")+1));		//Home web address
					rec.setmHomeWeb(web);
					continue;
				}
			}
			if(row.indexOf("TEL;TYPE=HOME")==0){
				Telephone tel=rec.getmHomeTel();
				tel.setmVoice(row.substring(row.indexOf(":")+1));		//home voice phone
				rec.setmHomeTel(tel);
				continue;
			}
			if(row.indexOf("TEL;TYPE=FAX;TYPE=HOME")==0){		//Home FAX
				Telephone tel=rec.getmHomeTel();
				tel.setmFax(row.substring(row.indexOf(":")+1));
				rec.setmHomeTel(tel);
				continue;
			}
			if(row.indexOf("TEL;TYPE=CELL")==0){		//CellPhone
				Telephone tel=rec.getmHomeTel();
				tel.setmCellular(row.substring(row.indexOf(":")+1));
				rec.setmHomeTel(tel);
				continue;
			}
			if(row.indexOf("TEL;TYPE=WORK")==0){		//Work voice phone
				Telephone tel=rec.getmWorkTel();
				tel.setmVoice(row.substring(row.indexOf(":")+1));
				rec.setmWorkTel(tel);
				continue;
			}
			if(row.indexOf("TEL;TYPE=FAX;TYPE=WORK")==0){	//Work FAX
				Telephone tel=rec.getmWorkTel();
				tel.setmFax(row.substring(row.indexOf(":")+1));
				rec.setmWorkTel(tel);
				continue;
			}
			// This bare "N" prefix also matches NICKNAME and NOTE, so those branches must stay
			// above it. For example, "N:Rossi;Mario; ;Dr" sets surname "Rossi", name "Mario",
			// alternative " " and title "Dr".
			if(row.indexOf("N")==0){
				String n=row.substring(row.indexOf(":")+1);
				rec.setmCognome(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				rec.setmNome(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				rec.setmAlternativo(n.substring(0,n.indexOf(";")));
				n=n.substring(n.indexOf(";")+1);
				rec.setmTitolo(n);
				continue;
			}
			counter++;
		}
		// Returns null if the first line lacked BEGIN:VCARD.
		return rec;
	}
}
