/*
 * Brings local program files up to date from the SQL server. checkProgramForUpdates compares a
 * global number kept in data/clinicum_gl.ver with the server's version_global value, and only when
 * the server is ahead does it show a splash window and ask the user. On consent, checkForUpdates
 * compares per-package versions in data/clinicum.ver with the versions table and writes each newer
 * package's files from the codes table. The global number is saved only after that succeeds, so a
 * failed run is retried next time; on failure C.exitFromProgram is called.
 */
package K;

import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.YesOrNoCancelDialog;

import connection.MyCon;
import connection.Mysql;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class Updating {
	private static boolean checkForUpdates;
	
	public static void checkProgramForUpdates(){
		int globalSql = checkForGlobalUpdate();
		if (globalSql <= -1) return;
		JWindow wUpdateing= new JWindow();
		wUpdateing.setBounds(((Toolkit.getDefaultToolkit().getScreenSize().width-400)/2),((Toolkit.getDefaultToolkit().getScreenSize().height-200)/2),400,200);
		wUpdateing.setContentPane(getContent());
		wUpdateing.setVisible(true);
		// Any answer other than 0 hides the splash window and skips updating for this run.
		if (YesOrNoCancelDialog.showIt(Lang.getCaption("updatesAvailable"), 2, 2) != 0) {
			wUpdateing.setVisible(false);
			return;
		}
		
		if (checkForUpdates()){
			updateGlobalNumberInFile(globalSql);
			wUpdateing.setVisible(false);
		}
		else C.exitFromProgram();
	}
	

	static void updateGlobalNumberInFile(int globalSql) {
		File file = new File("data/clinicum_gl.ver");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeInt(globalSql);
			out.flush();
			out.close();
			fos.close();
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error while updating program versions file. (" + ioe.getMessage()+")");
		}
	}

	/**
	 * Returns the server number when it is greater than the stored one, otherwise -1, which also
	 * covers SQL errors. Example: the file holds 5; a server value of 7 gives 7, and a server
	 * value of 5 gives -1. A missing or unreadable file is rewritten with 0 and counts as 0.
	 */
	static int checkForGlobalUpdate() {
		File file = new File("data/clinicum_gl.ver");
		FileInputStream fis;
		int idFromFile=0;
		int globalIdSql=0;
		try {
			fis = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				idFromFile = in.readInt();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			updateGlobalNumberInFile(0);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error while reading program versions file. (" + ioe.getMessage()+")");
			JOptionPane.showMessageDialog(C.mainFrame, "File with program version will be rewrited.");
			updateGlobalNumberInFile(0);
		}
		try {
			MyCon.resultset1 = Mysql.makeSelect("version_global", new String[] {"version_global"}, null, null);
			if (MyCon.resultset1 == null) {
				JOptionPane.showMessageDialog(C.mainFrame, "Error while making selection of program version.");
				return -1;
			}
			MyCon.resultset1.next();
			globalIdSql = MyCon.resultset1.getInt(1);
		} catch (SQLException sqle) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error while retrieving information about versions from SQL server."+sqle.getMessage());
			return -1;
		}
		return globalIdSql > idFromFile ? globalIdSql : -1;
	}

	/**
	 * Rows come ordered by ID, and a known package is skipped unless the server version is higher.
	 * Example: local {1→3}; row (1,3) is skipped, while row (1,4) rewrites package 1's files and
	 * records 1→4. data/clinicum.ver is rewritten only after every package succeeds, so any false
	 * return leaves it unchanged.
	 */
	static boolean checkForUpdates() {
		boolean flagVersionFileUpdated = false;
		HashMap versions = new HashMap();
		File file = new File("data/clinicum.ver");
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				// The file is an object stream header followed by id, version int pairs; a file
				// from createNewFile yields an empty map, so every server package counts as new.
				while (in.available()>0) 
					versions.put(new Integer(in.readInt()),new Integer(in.readInt()));
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			createNewFile(file);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(C.mainFrame,"Error while reading versions file. (" + ioe.getMessage()+")");
			JOptionPane.showMessageDialog(C.mainFrame,"File with versions will be rewrited.");
			createNewFile(file);
		}
			
		Statement stm = null;
		try {
			MyCon.resultset1 = Mysql.makeSelect("versions", new String[]{"ID", "VERSION", "NAME"}, null, "order by ID");
			if (MyCon.resultset1 == null) {
				JOptionPane.showMessageDialog(C.mainFrame, "Error while making selection of versions.");
				return false;
			}
			while (MyCon.resultset1.next()) {
				int id = MyCon.resultset1.getInt(1);
				int version = MyCon.resultset1.getInt(2);
				String packName = MyCon.resultset1.getString(3);
				if (versions.containsKey(id) && (version<=((Integer)versions.get(id)).intValue())) continue;
				// A package id not yet known locally needs its directory, resolved against the
				// working directory, to lie inside the program folder and to exist before its
				// files are written.
				if (!versions.containsKey(id)) {
					File newDir = new File(packName);
					if (!isInsideDirectory(new File("."), newDir)) {
						JOptionPane.showMessageDialog(C.mainFrame, "Directory "+packName+" is outside of program folder.");
						return false;
					}
					if (!newDir.exists() && !newDir.mkdirs()) {
						JOptionPane.showMessageDialog(C.mainFrame, "Directory "+packName+" was not created.");
						return false;
					}
					versions.put(id, version);
					flagVersionFileUpdated = true;
				}
				// The previous package's statement is closed before a new one is opened; the
				// finally block closes the last one.
				Mysql.close(stm);
				stm = MyCon.connection1.createStatement();
				ResultSet resultSet = stm.executeQuery("select NAME, CODE from codes where PACK_ID="+id);
				while(resultSet.next()) {
					String fileName = resultSet.getString(1);
					File targetFile = new File(packName, fileName);
					// Each file must resolve inside both the program folder and its package
					// directory, so a name that climbs out with .. segments stops the whole
					// update.
					if (!isInsideDirectory(new File("."), targetFile) || !isInsideDirectory(new File(packName), targetFile)) {
						JOptionPane.showMessageDialog(C.mainFrame, "File "+packName + '/' + fileName+" is outside of its directory.");
						return false;
					}
					Blob content = resultSet.getBlob(2);
					if (!writeContentToFile(packName + '/' + fileName, content.getBytes(1, (int) content.length()))) return false;
				}
				versions.remove(new Integer(id));
				versions.put(id, version);
				flagVersionFileUpdated = true;
			}
		} catch (Exception sqle) {
			Mysql.close(stm);
			MyCon.showError(sqle, "Error while retrieving information about versions from SQL server.", null);
			return false;
		} finally {
			Mysql.close(stm);
		}
		// The version file and success message are written only when at least one package was new
		// or changed.
		if (flagVersionFileUpdated) {
			if (!rewriteVersionFile(versions)) return false;
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("progUpdated"));
		}
		return true;
	}

	/**
	 * Canonical paths resolve . and .. segments and symbolic links. Appending the separator keeps
	 * a sibling such as /app/data2 from counting as inside /app/data.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Writes id, version int pairs in the map's iteration order; order is irrelevant because the
	 * reader rebuilds a map.
	 */
	static boolean rewriteVersionFile(HashMap versions) {
		try{
		FileOutputStream fout=new FileOutputStream("data/clinicum.ver");
		ObjectOutputStream out=new ObjectOutputStream(fout);
		Set keys = versions.keySet();
		for(Iterator it = keys.iterator();it.hasNext();) {
			Integer in=(Integer)it.next();
			out.writeInt(in.intValue());
			out.writeInt(((Integer)versions.get(in)).intValue());
		}
		out.flush();
		out.close();
		fout.close();
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error while rewriting versions file during program updating.");
			return false;
		}
		return true;
	}

	static boolean writeContentToFile(String fileFullName, byte[] bytes) {
		try {
			FileOutputStream fout = new FileOutputStream(fileFullName);
			fout.write(bytes);
			fout.flush();
			fout.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error writing to system file '"
					+ fileFullName + "'. Error:" + e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Writes only an object stream header, giving a version file with no pairs.
	 */
	static boolean createNewFile(File file) {
		try {
			FileOutputStream fout = new FileOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.flush();
			out.close();
			fout.close();
		} catch(IOException ioe) {
			JOptionPane.showMessageDialog(C.mainFrame, "data/clinicum.ver file was not created. ("+ioe.getMessage()+")");
			return false;
		}
		return true;
	}
	
	/**
	 * Splash content: a work icon and a caption from Lang on a KPanel without a layout manager.
	 */
	private static JPanel getContent() {
		KPanel ContentPan=new KPanel();
		ContentPan.setLayout(null);
		
		JLabel work=new JLabel();
		work.setIcon(C.imageWork);
		work.setHorizontalAlignment(SwingConstants.CENTER);
		ContentPan.addComponent(work,0,0,100,100);
		
		JLabel title=new JLabel(Lang.getCaption("Vupdating")+"...");
		title.setHorizontalAlignment(SwingConstants.CENTER);
		ContentPan.addComponent(title,0,0,100,20);
		
		return ContentPan;
	}
}
