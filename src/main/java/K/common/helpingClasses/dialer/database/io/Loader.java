package K.common.helpingClasses.dialer.database.io;

import K.common.helpingClasses.dialer.database.GUI;
import K.common.helpingClasses.dialer.database.dataType.Record;
import K.common.helpingClasses.dialer.database.utils.Sorter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JComboBox;

/**
 * Loads data in file
 */
public class Loader {
	/**
	 * load data in memory
	 * @param cmb			JComboBox in which to put data
	 * @param filename		name of the file to load in memory
	 */
	public static void loadTitle(JComboBox cmb,File filename){
		try (BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(filename),"UTF-8"))) {
			// The titles file is decoded as UTF-8. Each line read becomes one combo item, in file
			// order, and blank lines are included.
			String Param;
			while(br.ready()){
				Param=br.readLine();
				cmb.addItem(Param);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * load data in memory
	 * @param cmb			JComboBox in which to put data
	 */
	public static void loadTitle(JComboBox cmb){
		// The path is relative to the working directory.
		File f=new File("titoli.txt");
		loadTitle(cmb,f);
	}
	/**
	 * load data in memory
	 */
	public static Record[] loadData(JComboBox cmb){
		// The path is relative to the working directory.
		File f=new File("phonebook.pbk");
		return loadData(cmb,f);
	}
	/**
	 * load data in memory
	 * @param gui			GUI receiving the loaded records
	 * @param filename		name of the file to load in memory
	 */
	public static void loadData(GUI gui,File filename){
		// A null file is ignored, and nothing is added to the GUI.
		if(filename==null)return;
		Record recEmpty=new Record();
		try (BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(filename),"UTF-8"))) {
			String item=br.readLine();
			// An empty file holds no records, like a file saved with none.
			if(item==null)item="U0";
			char firstRow[]=item.toCharArray();
			// A first line starting with 'U' marks the UTF-8 format. Any other first line is
			// handed to the old-format reader, which reopens the file from the start.
			if(firstRow[0]!='U'){
				System.out.println("Old file found");
				oldLoadData(gui,filename);
				return;
			}
			// The record count follows the marker letter, so "U12" means 12 record lines follow.
			int count=Integer.parseInt(item.substring(1));
			Record[] items=new Record[count];
			for(int c=0;c<count;c++){
				items[c]=new Record();
			}
			// Each following line holds one whole record, parsed by setEntire.
			for(int c=0;c<count;c++){
				item=br.readLine();
				items[c].setEntire(item);
			}
			// Records are sorted by displayed name before they reach the GUI.
			items=Sorter.sort(items);
			for(int c=0;c<count;c++){
				gui.AddNewItem(items[c]);
			}
			return;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Record[] recE=new Record[1];
		recE[0]=recEmpty;
		System.out.println("No records");
	}
	
	/**
	 * load data of old file type in memory
	 * @param gui			GUI receiving the loaded records
	 * @param filename		name of the file to load in memory
	 */
	public static void oldLoadData(GUI gui,File filename){
		if(filename==null)return;
		Record recEmpty=new Record();
		try (BufferedReader br=new BufferedReader(new FileReader(filename))) {
			// The old format has no marker: the first line is the bare count, and the file is read
			// with the platform default charset.
			String item=br.readLine();
			int count=Integer.parseInt(item);
			Record[] items=new Record[count];
			for(int c=0;c<count;c++){
				items[c]=new Record();
			}
			for(int c=0;c<count;c++){
				item=br.readLine();
				items[c].setEntire(item);
			}
			items=Sorter.sort(items);
			for(int c=0;c<count;c++){
				gui.AddNewItem(items[c]);
			}
			return;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Record[] recE=new Record[1];
		recE[0]=recEmpty;
		System.out.println("No records");
	}

	/**
	 * load data in memory
	 */
	public static Record[] loadData(JComboBox cmb,File filename){
		// This works like the GUI variant, but fills the combo with display names and returns the
		// sorted records. On an I/O error it returns a one-element array holding a blank Record.
		Record recEmpty=new Record();
		try (BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(filename),"UTF-8"))) {
			String item=br.readLine();
			if(item==null)item="U0";
			char firstRow[]=item.toCharArray();
			if(firstRow[0]!='U'){
				System.out.println("Old file found");
				return oldLoadData(cmb,filename);
			}
			int count=Integer.parseInt(item.substring(1));
			Record[] items=new Record[count];
			for(int c=0;c<count;c++){
				items[c]=new Record();
			}
			for(int c=0;c<count;c++){
				item=br.readLine();
				items[c].setEntire(item);
			}
			items=Sorter.sort(items);
			for(int c=0;c<count;c++){
				// Combo index c matches index c of the returned array, since both come from the
				// same sorted array.
				cmb.addItem(items[c].getmVisualizzato());
			}
			return items;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Record[] recE=new Record[1];
		recE[0]=recEmpty;
		System.out.println("No records");
		return recE;
	}
	
	/**
	 * load data of old file type in memory
	 */
	public static Record[] oldLoadData(JComboBox cmb,File filename){
		// This is the old-format counterpart of loadData(cmb, file), with the same return rules.
		Record recEmpty=new Record();
		try (BufferedReader br=new BufferedReader(new FileReader(filename))) {
			String item=br.readLine();
			int count=Integer.parseInt(item);
			Record[] items=new Record[count];
			for(int c=0;c<count;c++){
				items[c]=new Record();
			}
			for(int c=0;c<count;c++){
				item=br.readLine();
				items[c].setEntire(item);
			}
			items=Sorter.sort(items);
			for(int c=0;c<count;c++){
				cmb.addItem(items[c].getmVisualizzato());
			}
			return items;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Record[] recE=new Record[1];
		recE[0]=recEmpty;
		System.out.println("No records");
		return recE;
	}
}
