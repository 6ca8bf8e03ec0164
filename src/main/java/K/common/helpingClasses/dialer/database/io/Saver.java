package K.common.helpingClasses.dialer.database.io;

import K.common.helpingClasses.dialer.database.dataType.Record;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Saves data in file; the inverse of Loader
 */
public class Saver {
	/**
	 * save data in the default file
	 * @param items			records to save
	 */
	public boolean saveData(Record[] items){
		// The path is relative to the working directory, as in Loader.loadData(cmb).
		return saveData(items,new File("phonebook.pbk"));
	}

	/**
	 * save data in file
	 * @param items			records to save
	 * @param filename		name of the file to write
	 * @return				false when the file could not be written
	 */
	public boolean saveData(Record[] items,File filename){
		// A null file, for example from a cancelled dialog, is ignored.
		if(filename==null)return true;
		// The UTF-8 format that Loader reads: "U" and the record count, then one record per line.
		try (BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename),"UTF-8"))) {
			bw.write("U"+items.length);
			bw.newLine();
			for(int c=0;c<items.length;c++){
				bw.write(items[c].getEntire());
				bw.newLine();
			}
			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return false;
	}
}
