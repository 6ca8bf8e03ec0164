/*
 * Presents the bill of the visit selected on the Patient card in a fixed-size form inside a scroll
 * pane, with a toolbar that walks through visits, saves, sends and prints. Saving writes the bill
 * row, the procedure prices and the procedure coefficients of the current visit in one transaction
 * on MyCon's shared connection. Sending opens a dialog that lists unpaid bills of insured patients
 * and writes them into four DAT files plus a header and an item-count file. It then packs these
 * with an external program and records a package whose state must be resolved before the next send
 * is allowed.
 */
package K.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.ColorTable;
import K.common.helpingClasses.CurrencyTableCellRenderer;
import K.common.helpingClasses.JDialogForInput;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.KDialog;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.MyIO;
import K.common.helpingClasses.StreamGobbler;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.dictionaries.DicSpecialities;
import K.dictionaries.DicUsers;

import V.TableManager;
import V.frames.dialogBill;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Overrides KPanel's button hooks; the navigation and save hooks wrap their work so that an
 * exception is shown through MyCon.showDefaultError instead of being thrown further.
 */
public class TabBill extends KPanel
{

	private static final long serialVersionUID = 1L;
	
	public BlankBill blankBill;
	JPanel panelForBill;
	public JScrollPane scrollBill;
	/**
	 * One size is set as preferred, minimum and maximum on the form and as the preferred size of
	 * its holder panel, so the scroll pane scrolls instead of shrinking the 800 by 620 form.
	 */
	final Dimension size = new Dimension(800, 620);
	
	/**
	 * Indices into exportFileList, exportFileCaptions and every rowCounts array; exportRowCount
	 * writes one record per index in this order, so these arrays must stay parallel.
	 */
	final static int exportFileOrdBill = 0;
	final static int exportFileOrdDiagnosis = 1;
	final static int exportFileOrdProc = 2;
	final static int exportFileOrdNscp = 3;
	final static String[] exportFileList = {"LEHED.DAT", "DGN.DAT", "ARVED.DAT", "NSCP.DAT"};
	final static String[] exportFileCaptions = {"Lehed", "Diagn", "Arveread", "NCSP"};
	/**
	 * Base name shared by the header (.HDR), the item list (.ITM) and the archive (.ARJ) that are
	 * written next to the DAT files.
	 */
	final static String fileNameForWholeExport = "SAADETIS";
	/**
	 * Relative path, so the export files and the archiver executable are resolved against the
	 * working directory of the running process.
	 */
	final static String pathForExportBill = "data/exportBill/";
	
	/**
	 * Toolbar at the bottom of the tab; its File and Mail buttons are relabelled and given new
	 * icons to act as save and send.
	 */
	TableManager managerBill;
	
	private TimerWithExportResults timer;
	
	/**
	 * Wraps the fixed-size form in a holder panel and a scroll pane, and puts the toolbar below
	 * it.
	 */
	public TabBill()
	{
		blankBill = new BlankBill();
		blankBill.setSize(size);
		blankBill.setPreferredSize(size);
		blankBill.setMaximumSize(size);
		blankBill.setMinimumSize(size);
		blankBill.setLocation(0, 0);
		blankBill.setAutoscrolls(true);
		
		scrollBill = new JScrollPane();
	
		panelForBill = new JPanel();
		// A null layout keeps the form at its fixed location 0,0; the holder's own preferred size
		// is what gives the scroll pane its extent.
		panelForBill.setLayout(null);
		panelForBill.add(blankBill);
		panelForBill.setPreferredSize(size);
		panelForBill.setBackground(blankBill.getBackground());
		
		scrollBill.setViewportView(panelForBill);
		scrollBill.setAutoscrolls(true);
		
		setLayout(new BorderLayout());
		add(scrollBill, BorderLayout.CENTER);
		
		managerBill = new TableManager();
		managerBill.setButtons("first,prev,next,last,file,mail,print,edit");
		managerBill.File.setText(Lang.getCaption("Ksave"));
		managerBill.File.setIcon(C.imageSave);
		managerBill.Mail.setText(Lang.getCaption("Ksend"));
		managerBill.Mail.setIcon(C.imageSend);
		// Only the height of 20 matters here: the scroll pane has not been laid out yet, so its
		// width reads as 0, and BorderLayout.SOUTH stretches the toolbar across anyway.
		managerBill.setPreferredSize(new Dimension(scrollBill.getWidth(), 20));
		
		add(managerBill, BorderLayout.SOUTH);
		// Each time the tab is shown it reads the bill of the visit that the Patient card shows,
		// unless the bill has changes of its own.
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				if (blankBill.getChangesAreSaved()) blankBill.readBills();
			}
			public void ancestorRemoved(AncestorEvent event) {}
			public void ancestorMoved(AncestorEvent event) {}
		});
	}
	


	/**
	 * Save; an exception from the transaction has already been rolled back by saveBill and is only
	 * shown here.
	 */
	@Override
	public void fileButton() {
		try
		{
			saveBillButtonPressed();
		}
		catch (Exception exc)
		{
			MyCon.showDefaultError(exc);
		}	
	}


	/**
	 * Runs the database save. Only when this returns a bill id does it hand the id to the Patient
	 * card, lock the form against further editing and mark its changes as saved. A null id means a
	 * check failed or the transaction was rolled back, and the form then stays editable with its
	 * changes pending.
	 */
	public void saveBillButtonPressed() 
	{

		Long billId = saveBill(true);
		if(billId == null)
		{
			return;
		}
		C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.addNewBillFromInvoiceBlank(billId);
		blankBill.editionOfBillIsAllowed = false;
		blankBill.setChangesAreSaved();
		
	}


	@Override
	public void prevButton() {
		try
		{
			// Row 0 and no selection (-1) both return, so Previous never wraps around and never
			// starts from nothing.
			int rowVisit = C.tabPatientCard.blankPacientCard.jtVisits.getSelectedRow();
			if(rowVisit < 1)
			{
				return;
			}	
			moveInVisits(rowVisit - 1);
		}
		catch (Exception exc)
		{
			MyCon.showDefaultError(exc);
		}	
	}


	@Override
	public void nextButton() {
		try
		{
			// With no selection the row is -1, which passes this check when there are visits, so
			// Next then selects the first visit. With an empty visit table, -1 equals rowCount - 1
			// and nothing happens.
			int rowVisit = C.tabPatientCard.blankPacientCard.jtVisits.getSelectedRow();
			if(rowVisit >= C.tabPatientCard.blankPacientCard.jtVisits.getRowCount() -1)
			{
				return;
			}	
			moveInVisits(rowVisit + 1);
		}
		catch (Exception exc)
		{
			MyCon.showDefaultError(exc);
		}	
		
	}


	@Override
	public void firstButton() {
		try
		{
			// Moves only when the first row isn't already selected, which saves a needless
			// readBills. On an empty visit table the selection call in moveInVisits throws, and
			// the error is shown there.
			if(C.tabPatientCard.blankPacientCard.jtVisits.getSelectedRow() != 0)
			{
				moveInVisits(0);
			}
		}
		catch (Exception exc)
		{
			MyCon.showDefaultError(exc);
		}	
		
	}

	
	@Override
	public void lastButton() {
		try
		{
			// With no visits lastRow is -1 and the selection (-1) is not below it, so nothing is
			// moved.
			int lastRow = C.tabPatientCard.blankPacientCard.jtVisits.getRowCount() -1;
			if(C.tabPatientCard.blankPacientCard.jtVisits.getSelectedRow() < lastRow)
			{
				moveInVisits(lastRow);
			}	
		}
		catch (Exception exc)
		{
			MyCon.showDefaultError(exc);
		}		
	}


	/**
	 * Changes the visit selection on the Patient card first, because readBills loads the bill of
	 * the visit selected there; every navigation button goes through these two steps in this
	 * order.
	 */
	void moveInVisits(int newRow)
	{
		try
		{
			C.tabPatientCard.blankPacientCard.jtVisits.setRowSelectionInterval( newRow, newRow);
			blankBill.readBills();
		}
		catch (Exception exc)
		{
			MyCon.showDefaultError(exc);
		}			
		
	}

	@Override
	public void editButton() 
	{
		editSentPackageState();
	}
	
	
	/**
	 * Opened both by the Edit button and by the unresolved-package warning; in the second case the
	 * caller reads the package state again after the dialog to decide whether sending may go on.
	 */
	void editSentPackageState()
	{
		try
		{
			JDialogForInput dialog = new JDialogForInputPackageState();
			dialog.setVisible(true);
		}
		catch (Exception exc)
		{
			MyCon.showDefaultError(exc);
		}
	}
	
	/**
	 * Returns the id of the saved bill row, or null when any check or step failed.
	 */
	Long saveBill(boolean toShowMessage)
	{
		// The connection gets back the auto-commit it had, after the commit or the rollback; a
		// save that ends in an exception is rolled back first.
		boolean autoCommit = MyCon.getAutoCommit();
		try
		{
			return saveBillInTransaction(toShowMessage);
		}
		catch (RuntimeException exc)
		{
			MyCon.rollback(false);
			throw exc;
		}
		finally
		{
			MyCon.setAutoCommit(autoCommit);
		}
	}

	/**
	 * Both closed-state checks run before auto-commit is switched off, so a refusal leaves the
	 * connection untouched. Each later failure rolls back everything written so far: the bill row,
	 * the visit_coefs rows written through exportProcedures, and any price already updated.
	 */
	Long saveBillInTransaction(boolean toShowMessage)
	{
		if(!blankBill.checkOnCaseClosed())
		{
			return null;
		}
		
		if(!blankBill.checkOnBillClosed())
		{
			return null;
		}
		
		if (!MyCon.setAutoCommit(false))
		{
			return null;
		}

		// Ends any edit still open in the bill table so the value being typed reaches dtmBill
		// before rows are read for saving.
		C.stopCellEditing(blankBill.tblBill);		
		
		// Both flags false: saves to the database only and writes no DAT file; the coefficients
		// are still stored through exportProcedures.
		Long billId = saveBillReal(false, false);
		if(billId == null)
		{
			MyCon.rollback(false);
			JOptionPane.showMessageDialog(C.mainFrame, "Main bill wasn't exported.", "", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		if(!saveProcedurePrices())
		{
			MyCon.rollback(false);
			JOptionPane.showMessageDialog(C.mainFrame, "Procedure prices weren't saved.", "", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		if (!MyCon.commit())
		{
			MyCon.rollback(false);
			JOptionPane.showMessageDialog(C.mainFrame, "Commit error.", "", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KbillSaved"), "", JOptionPane.INFORMATION_MESSAGE, C.imageOKAction);
		
		return billId;
	}
	
	/**
	 * Uses the visit id of the Patient card's current visit; a null id is reported and counted as
	 * failure, which makes the caller roll back.
	 */
	boolean saveProcedurePrices()
	{
		Long visitId = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.getVisitId();
		if(visitId == null)
		{
			JOptionPane.showMessageDialog(C.mainFrame, "Internal error. Visit ID is null.", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return saveProcedurePrices(visitId);
	}

	public boolean saveProcedurePrices(Long visitId)
	{
		// The last model row is left out because it is the totals row that getTotalSum and
		// getPatientPaidSum read. A table holding only that row updates nothing and returns true.
		for(int row = 0; row < blankBill.dtmBill.getRowCount() - 1; row++)
		{
			if(!saveProcedurePrice(visitId, row))
			{
				return false;
			}
		}
		
		return true;
	}

	
	/**
	 * Stops at the first null id, code or price, with an error dialog. Example: a row with code X
	 * and price 12.5 sets sum = 12.5 on every visit_procedures row of this visit whose p_code maps
	 * to code X in sl_procedures, so repeated entries of one procedure all get the same price.
	 */
	private boolean saveProcedurePrice(Long visitId, int row)
	{
		Long procId = (Long) blankBill.dtmBill.getValueAt(row, BlankBill.TableModelBill.iProcedureId);
		if(procId == null)
		{
			JOptionPane.showMessageDialog(C.mainFrame, "Internal error. Procedure ID is null.", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String procCode = (String) blankBill.dtmBill.getValueAt(row, BlankBill.TableModelBill.iProcedureCode);
		if(procCode == null)
		{
			JOptionPane.showMessageDialog(C.mainFrame, "Internal error. Procedure code is null.", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		Double price = (Double) blankBill.dtmBill.getValueAt(row, BlankBill.TableModelBill.iProcedurePrice);
		if(price == null)
		{
			JOptionPane.showMessageDialog(C.mainFrame, "Internal error. Procedure price is null.", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	
		String query = "update visit_procedures set sum = ?" +
						" where visit_id = " + visitId + " and p_code in (select id from sl_procedures where kod = ?)";
	
		try
		{
			// Uses the static MyCon.preparedStatement1 slot on connection1, which the finally
			// block closes, so no other code may hold that slot across this call.
			MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query);
			MyCon.preparedStatement1.setDouble(1, price);
			MyCon.preparedStatement1.setString(2, procCode);
			int updatedRows = MyCon.preparedStatement1.executeUpdate();
			// Zero updated rows counts as failure, so a bill row whose procedure isn't recorded
			// for this visit stops the whole save.
			if(updatedRows < 1)
			{
				JOptionPane.showMessageDialog(C.mainFrame, "Procedure prices weren't updated.", "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		catch (Exception exc)
		{
			MyCon.showError(exc, "Internal error while updating procedure price.", query);
			return false;
		}
		finally
		{
			Mysql.close(MyCon.preparedStatement1);
		}
		
		return true;
	}

	
	
	/**
	 * Writes the main bill, then its diagnosis, then its procedures. Each step returns a count, or
	 * -1 on failure, which goes into rowCounts at its exportFileOrd index. Only a file export goes
	 * on to the NSCP rows, the item-count file and the header; the header comes last and carries
	 * no package id.
	 */
	Long saveBillReal(boolean toAppendIntoFile, boolean toExportIntoFile)
	{
		BlankPacientCard blankPC = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard;
		// The visits table's lastRow, not getSelectedRow, locates the visit. It is converted to a
		// model index because the view may be sorted or filtered.
		int rowOfVisitInTbl = blankPC.jtVisits.lastRow;
		if(rowOfVisitInTbl < 0)
		{
			JOptionPane.showMessageDialog(C.mainFrame, "Visit is not selected on Patient Card.", "", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		
		int rowOfVisitInModel = blankPC.jtVisits.convertRowIndexToModel(rowOfVisitInTbl);
		
		
		int[] rowCounts = new int[exportFileList.length];
		
		Long billId = saveMainBill(rowOfVisitInModel, toAppendIntoFile, toExportIntoFile);
		if(billId == null)
		{
			return null;
		}
		// Once saved, the main bill always counts as one row.
		rowCounts[exportFileOrdBill] = 1;
		
		rowCounts[exportFileOrdDiagnosis] = exportDiagnosis(billId, toAppendIntoFile, toExportIntoFile);
		if(rowCounts[exportFileOrdDiagnosis] < 0)
		{
			return null;
		}
		
		// Passed on so that exportProcedures can store each row's coefficients under this visit in
		// visit_coefs.
		Long visitId = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.getVisitId();
		rowCounts[exportFileOrdProc] = exportProcedures(exportFileOrdProc, billId, toAppendIntoFile, toExportIntoFile, visitId);
		if(rowCounts[exportFileOrdProc] < 0)
		{
			return null;
		}
		
		
		if(toExportIntoFile)
		{
			rowCounts[exportFileOrdNscp] = exportNscps(exportFileOrdNscp, billId, toAppendIntoFile);
			if(rowCounts[exportFileOrdNscp] < 0)
			{
				return null;
			}
			
			if (!exportRowCount(rowCounts, toAppendIntoFile))
			{
				return null;
			}
			
			if(!exportHeader(toAppendIntoFile, null))
			{
				return null;
			}		
		}
		
		// For a file export this message is shown here; a database save shows it after its commit.
		if(toExportIntoFile)
		{
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KbillSaved"), "", JOptionPane.INFORMATION_MESSAGE, C.imageOKAction);
		}
		
		return billId;
	}
	
	void showExportSuccessful()
	{
		JOptionPane.showMessageDialog(C.mainFrame, "<html><font color = green>" + Lang.getCaption("KBillSucessfullyExported"), "", JOptionPane.INFORMATION_MESSAGE, C.imageOKAction);
	}
	
	
	boolean fileToExportExists()
	{
		try
		{
			File file = new File(pathForExportBill + exportFileList[0]);
			return file.exists();
		}
		catch (Exception exc) 
		{
			// treated as still existing
		}
		return true;
	}
	
	
	
	/**
	 * Returns true when no archive exists or it was deleted, so the archiver always starts without
	 * an old target. A file that exists but can't be deleted is reported and stops the send.
	 */
	static boolean deletePreviousArchive(String archiveFileFullName)
	{
		try
		{
			File prevArchive = new File(archiveFileFullName);
			if(!prevArchive.exists())
			{
				return true;
			}
			
			if(prevArchive.delete())
			{
				return true;
			}
			
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpreviousArchiveWasn'tDeleted"), "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		catch (Exception exc)
		{
			MyCon.showError(exc, "Internal Error. Error deleting previous last archive.", null);
			return false;
		}
	}
	
	
	/**
	 * Writes the .HDR file: a type, the package id, the current date, the sender and receiver
	 * codes, and a description of the single packed file named after fileNameForWholeExport.
	 * packageId == null goes in as the code pair's third argument, the flag that
	 * exportMainBillReal later clears through the ignore field. The stream is closed on both
	 * paths.
	 */
	public static boolean exportHeader(boolean toAppendIntoFile, Long packageId)
	{
		FileOutputStream out = MyIO.getFileOutputStream(pathForExportBill + fileNameForWholeExport + ".HDR", toAppendIntoFile);
		if(out == null)
		{
			return false;
		}

		ValuePair[] values = {
				new ValuePair("type", "Lehed"), 
				new ValuePair("code", packageId, packageId == null), 
				new ValuePair("date", new Date()), 
				new ValuePair("from_whom", getFromWhom()), 
				new ValuePair("to_whom", getToWhom()),
				new ValuePair("method_of_packing", "ARJ"),
				new ValuePair("packed_components", "1"),
				new ValuePair("name_of_packed_file", fileNameForWholeExport + ".ARJ"),
				};
		if(!MyIO.writeIntoStream(out, values))
		{
			MyIO.flushAndClose(out);
			return false;
		}
		
		if(!MyIO.flushAndClose(out))
		{
			return false;
		}
		
		return true;
	}

	
	/**
	 * Shared by the header and insertEmptyPackage, so a package row and its header carry the same
	 * sender code.
	 */
	public static String getFromWhom()
	{
		return "10121041"; // код отправителя
		
	}


	/**
	 * Also written into bill_packages by insertEmptyPackage; saveMainBill and
	 * exportBillFromBillInfo write the same literal for sick_fund_dep_code without calling this
	 * method.
	 */
	public static String getToWhom()
	{
		return "05"; // код больничной кассы-получателя
	}
	
	
	/**
	 * Writes the .ITM file with one record per export file: its file name, its caption and its row
	 * count, all under empty keys. Example: counts {2, 3, 5, 0} give LEHED.DAT Lehed 2, DGN.DAT
	 * Diagn 3, ARVED.DAT Arveread 5 and NSCP.DAT NCSP 0.
	 */
	public static boolean exportRowCount(int[] rowCounts, boolean toAppendIntoFile)
	{
		FileOutputStream out = MyIO.getFileOutputStream(pathForExportBill + fileNameForWholeExport + ".ITM", toAppendIntoFile);
		if(out == null)
		{
			return false;
		}
		
		for(int i = 0; i < exportFileList.length; i++)
		{
			ValuePair[] values = {
					new ValuePair("", exportFileList[i]),	
					new ValuePair("", exportFileCaptions[i]),
					new ValuePair("", rowCounts[i]),	
			};			
			
			if(!MyIO.writeIntoStream(out, values))
			{
				return false;
			}
		}
		
		if(!MyIO.flushAndClose(out))
		{
			return false;
		}
		
		return true;
	}

	
	/**
	 * Writes NSCP rows for every unpaid procedure of the patient chosen in the left panel, across
	 * all of that patient's visits, each tagged with billId. Returns how many were written, or -1.
	 */
	int exportNscps(int exportFileOrd, Long billId, boolean toAppendIntoFile)
	{
		FileOutputStream out = MyIO.getFileOutputStream(getFileNameNscps(), toAppendIntoFile);
		if(out == null)
		{
			return -1;
		}
		
		String query = 
				"select vn.id, s_n.kod, vp.proc_time from visit_nscps vn " +
				" left join sl_nscps s_n on vn.n_code = s_n.id " +
				" join visit_procedures vp on vn.proc_id = vp.id " +
				" left join sl_procedures p on vp.p_code = p.id " +
				" join visits v on vp.visit_id = v.vis_id " +
				" where v.patient_id = " + C.leftPanel.getPatientId() + 
				" and vp.payed = 0";
		// The result is held in MyCon's shared resultset1 field, which saveCoefs, viewCase and
		// selectBillsForPeriod also fill, so these calls must not be nested.
		MyCon.resultset1 = MyCon.executeQuery(query);
		if(MyCon.resultset1 == null)
		{
			return -1;
		}
		
		int counterNscp = 0;
		try
		{
			while (MyCon.resultset1.next())
			{
				ValuePair[] values = {
						new ValuePair("bill_id", billId),
						new ValuePair("id", MyCon.resultset1.getLong(1)),
						new ValuePair("code", MyCon.resultset1.getString(2)),
						new ValuePair("date", MyCon.resultset1.getDate(3)),
						};
				
				if(!MyIO.writeIntoStream(out, values))
				{
					return -1;
				}
				
				counterNscp++;			
			}
		}		
		catch (SQLException exc)
		{
			MyCon.showError(exc, "Internal error while exporting nscps for bill.", query);
			return -1;
		}
		
		if(!MyIO.flushAndClose(out))
		{
			return -1;
		}
		
		return counterNscp;
	}
	
	
	/**
	 * Goes through every bill row except the totals row. With toExportIntoFile false no stream is
	 * opened and out stays null, so exportProcedure only stores coefficients. Returns the row
	 * count (for example 4 for a model of 5 rows), or -1 at the first failure.
	 */
	int exportProcedures(int exportFileOrd, Long billId, boolean toAppendIntoFile, boolean toExportIntoFile, Long visitId)
	{	
		FileOutputStream out = null;		
		if(toExportIntoFile)
		{
			out = MyIO.getFileOutputStream(getFileNameProcedures(), toAppendIntoFile);
			if(out == null)
			{
				return -1;
			}
		}
		
		int counterProc = 0;
		for(int row = 0; row < blankBill.dtmBill.getRowCount() - 1; row++)
		{
			if(!exportProcedure(billId, row, out, toExportIntoFile, visitId))
			{
				return -1;
			}
			counterProc++;
		}
		
		if(toExportIntoFile)
		{
			if(!MyIO.flushAndClose(out))
			{
				return -1;		
			}
		}
		
		return counterProc;
	}

	/**
	 * Static, so it reaches the form through C.mainFrame instead of this tab's field. Builds one
	 * ARVED record from the given model row, writes it when exporting, then saves the row's two
	 * coefficients; a failed write skips the coefficient save.
	 */
	public static boolean exportProcedure(Long billId, int row, OutputStream out, boolean toExportIntoFile, Long visitId)
	{
		BlankBill blankBill = C.mainFrame.rightPanel.tabBill.blankBill;
		
		// Columns 5 and 6 are read by position, not through TableModelBill constants, so the two
		// coefficient columns must stay at these places.
		double coef1 = blankBill.dtmBill.getDoubleValue(row, 5);
		double coef2 = blankBill.dtmBill.getDoubleValue(row, 6);
		
		Long procId = (Long) blankBill.dtmBill.getValueAt(row, BlankBill.TableModelBill.iProcedureId);
		Date procDate = (Date) blankBill.dtmBill.getValueAt(row, BlankBill.TableModelBill.iProcedureTime);
		
		ValuePair[] values = {
				new ValuePair("bill_id", billId), 
				new ValuePair("id", procId),
				new ValuePair("structural_unit", blankBill.getProcedureStructuralUnit()), 
				new ValuePair("price_list_code", blankBill.dtmBill.getValueAt(row, BlankBill.TableModelBill.iProcedureCode)),
				new ValuePair("amount", blankBill.dtmBill.getValueAt(row, BlankBill.TableModelBill.iProcedureCount)),
				
				new ValuePair("coefficient", coef1),
				new ValuePair("total", blankBill.dtmBill.getValueAt(row, BlankBill.TableModelBill.iProcedureSum)),
				new ValuePair("date_of_service", procDate),
				new ValuePair("tooth_formula", null),
				new ValuePair("coeficient2", coef2),
		};

		if(!exportProcedure(values, out, toExportIntoFile))
		{
			return false;
		}
		
		Long procDicId = (Long) blankBill.dtmBill.getValueAt(row, BlankBill.TableModelBill.iProcedureDicId);
		if(!saveCoefs(visitId, procDicId, procDate, coef1, coef2))
		{
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Upserts a visit_coefs row keyed by visit, procedure dictionary id and procedure time: an
	 * existing row gets coef1 and coef2 updated, otherwise the key and the values are inserted.
	 * The send query LEFT JOINs visit_coefs on the same three columns, so these values replace the
	 * defaults when the bill is sent.
	 */
	private static boolean saveCoefs(Long visitId, Long procDicId, Date procDate, double coef1, double coef2)
	{
		String tableName = "visit_coefs";
		ValuePair[] valuesWhere = {
				new ValuePair("visit_id", visitId), 
				new ValuePair("p_code", procDicId), 
				new ValuePair("proc_time", procDate)};
			
		ArrayList<ValuePair> valuesToUpdate = new ArrayList<ValuePair>();
		valuesToUpdate.add(new ValuePair("coef1", coef1));
		valuesToUpdate.add(new ValuePair("coef2", coef2));
	
		MyCon.resultset1 = Mysql.makeSelect(tableName, new String[]{"coef1", "coef2"}, valuesWhere, null);
		
		try
		{
			// Reads the shared resultset1 that makeSelect filled just above; if makeSelect gave no
			// result set, the call here throws and is reported as a failure.
			if(MyCon.resultset1.next())
			{
				if(!Mysql.makeUpdate(tableName, ValuePair.toArray(valuesToUpdate), null, valuesWhere))
				{
					return false;
				}
			}
			else
			{
				if(!Mysql.makeInsert(tableName, valuesWhere, valuesToUpdate, true))
				{
					return false;				
				}
			}
		}
		catch (Exception exc)
		{
			MyCon.showDefaultError(exc);
			return false;
		}
		
		return true;
	}

	
	/**
	 * Writes nothing when toExportIntoFile is false and still returns true, so a database-only
	 * save passes with a null stream.
	 */
	public static boolean exportProcedure(ValuePair[] values, OutputStream out, boolean toExportIntoFile)
	{		
		if(toExportIntoFile)
		{
			if (!MyIO.writeIntoStream(out, values))
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Builds the single diagnosis record of a one-bill export from the form's diagnosis field;
	 * that diagnosis is always numbered 1 and first_or_recurrent is fixed at 0.
	 */
	static int exportDiagnosis(Long billId, boolean toAppendIntoFile, boolean toExportIntoFile)
	{
		ValuePair[] values = {
				new ValuePair("bill_id", billId),
				new ValuePair("id", "1"), // порядковый номер диагноза внутри счета
				new ValuePair("diagnosis_code", C.mainFrame.rightPanel.tabBill.blankBill.fwsDiagnose.field.getText()), 
				new ValuePair("first_or_recurrent", 0),
				};
		
		return exportDiagnosis(values, toAppendIntoFile,  toExportIntoFile);
	}
	
	
	/**
	 * Returns 1, the number of diagnosis records, on success and -1 on failure; without file
	 * export no stream is opened and the result is still 1.
	 */
	public static int exportDiagnosis(ValuePair[] values, boolean toAppendIntoFile, boolean toExportIntoFile)
	{
		OutputStream outDiag = null;
		if(toExportIntoFile)
		{
			outDiag = MyIO.getFileOutputStream(getFileNameDiagnosis(), toAppendIntoFile);
		}
		if(!exportDiagnosis(values, outDiag, toExportIntoFile))
		{
			return -1;
		}
		
		if(toExportIntoFile)
		{
			if(!MyIO.flushAndClose(outDiag))
			{
				return -1;					
			}
		}
		
		return 1;
	}
	
	/**
	 * Like exportProcedure: true without writing when toExportIntoFile is false; the send loop
	 * calls it with true for each diagnosis row.
	 */
	public static boolean exportDiagnosis(ValuePair[] values, OutputStream out, boolean toExportIntoFile)
	{
		if (toExportIntoFile)
		{
			if (!MyIO.writeIntoStream(out, values))
			{
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Each of these names is the export folder plus the exportFileList entry at the matching
	 * exportFileOrd index.
	 */
	public static String getFileNameNscps()
	{
		return pathForExportBill + exportFileList[3];
	}
	
	
	public static String getFileNameProcedures()
	{
		return pathForExportBill + exportFileList[2];
	}

	public static String getFileNameDiagnosis()
	{
		return pathForExportBill + exportFileList[1];
	}
	
	
	public static String getFileNameBill()
	{
		return pathForExportBill + exportFileList[0];
	}

	
	
	/**
	 * Gathers the bill fields from the bill form, the Patient tab and the logged-in user, then
	 * saves or writes them through exportMainBillReal. id_visits goes separately as an additional
	 * value because it also keys the update of an existing bill.
	 */
	Long saveMainBill(int rowOfVisitInModel, boolean toAppendIntoFile, boolean toExportIntoFile)
	{		
		Tab_Patient tabPatient = C.mainFrame.rightPanel.tab_Patient; 
		BlankPacientCard blankPC = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard;
		
	
		// getUserRowInDicUsers() is -1 when the user has no dictionary row, and code and
		// speciality then stay null. The speciality is stored as Integer in the users model and
		// widened to Long for getUserSpecCode.
		String userCode = (Password.getUserRowInDicUsers() > -1) ? 
				(String) W.dicUsers.dtm.getValueAt(Password.getUserRowInDicUsers(), DicUsers.iCode) :
				null; 
		
		Integer userSpecInt = (Password.getUserRowInDicUsers() > -1) ? 
						(Integer) W.dicUsers.dtm.getValueAt(Password.getUserRowInDicUsers(), DicUsers.iSpec) :
						null;
		Long userSpecId = (userSpecInt == null) ? null : new Long(userSpecInt);
		
		// ------------------ next arve number ----------------------
		Long nextArveNumber = blankBill.jtfArveNumber.getText().equals("") ? 
				blankBill.writeNextArveNumber() :
				C.getLong(blankBill.jtfArveNumber, "Error. Wrong arve number!", true);
		// An empty bill-number field takes the next number through writeNextArveNumber; otherwise
		// the typed text is parsed, and a non-numeric entry yields null and stops the save here.
		if(nextArveNumber == null)
		{
			JOptionPane.showMessageDialog(C.mainFrame, "Next sequence number wasn't written.", "", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		
		// The visit id comes from the model row found through the visits table, the visit the bill
		// belongs to.
		Long visitId = blankPC.getVisitId(rowOfVisitInModel);
		
		// The id pair starts null with its third argument true, so an insert leaves the id to the
		// database and exportMainBillReal fills it in afterwards. Patient data comes from the
		// Patient tab's fields by position: fields[0] first name, fields[2] last name, fields[3]
		// birth date.
		ValuePair[] billValues = {
				new ValuePair("id", null, true), // Id
				new ValuePair("sick_fund_dep_code", "05"), // Код отделения больничной кассы
				new ValuePair("card_nr", ""), // Номер идентификационной карты. Может быть пустой
				new ValuePair("page_type", BlankBill.getDefaultPageType()), // Тип страницы
				new ValuePair("health_service_invoice_serial_nr", blankBill.jtfArveSeria.getText()), // Серия счета
				new ValuePair("health_service_invoice_nr", blankBill.jtfArveNumber.getText()), // Номер счета
				new ValuePair("patient_ss_code", blankBill.jlPatientCode.getText()), // СОЦ код
				new ValuePair("patient_date_of_birth", ((JDateChooser) tabPatient.fields[3].jfield).getDate()), // Дата рождения пациента
				new ValuePair("patient_sex", C.getGenderAsString(tabPatient.bgroupGender.getValue())), // Пол пациента
				new ValuePair("patient_last_name", ((JTextField) tabPatient.fields[2].jfield).getText()), // Фамилия пациента
				new ValuePair("patient_first_name", ((JTextField) tabPatient.fields[0].jfield).getText()), // Имя пациента
				new ValuePair("patient_place_of_residence_code", blankBill.fwsElukohaKood.field.getText()), // Место проживания пациента
				new ValuePair("business_registry_nr", BlankBill.getRegistryNr()), // Номер бизнес-регистра
				new ValuePair("spec_of_person_submitted", BlankBill.getUserSpecCode(userSpecId)), // Специальность пользователя, подавшего счет
				new ValuePair("code_of_person_submitted", userCode), // Код пользователя, подавшего счет
				new ValuePair("forwarding_person_spec", blankBill.fwsSuunamiseLiik.field.getText()), // Специальность направившего
				new ValuePair("forwarding_person_code", blankBill.fwsSuunaja.field.getText()), // Код направившего		
				new ValuePair("unavoidable", BlankBill.getUnavoidable()),
				new ValuePair("health_service_type", blankBill.fwsRaviteenuseTuup.field.getText()), // Тип медицинской услуги
				new ValuePair("issued_sick_leave_paper", blankBill.getSickLeaveYesNo(visitId)), // J - да, Е - нет
				new ValuePair("external_reason", blankBill.fwsValispohjus.field.getText()), // Внешняя причина
				new ValuePair("invoice_started", blankBill.jtfArveAalustatud.getDate()), // Период с
				new ValuePair("invoice_ended", blankBill.jtfArveLopetatud.getDate()), // Период по
				new ValuePair("forwarded", blankBill.fwsSuunatud.field.getText()), // Направлен
				new ValuePair("date_of_death", null), // Дата смерти
				new ValuePair("time_of_death", null), // Время смерти
				new ValuePair("invoice_total_sum", getTotalSum()), // Сумма счета
				new ValuePair("patient_paid_sum", getPatientPaidSum()), // Сумма, оплаченная пациентом
				new ValuePair("main_spec_code", blankBill.fwsOsakond.field.getText()), // Код основной специальности
				new ValuePair("country_code", BlankBill.getCountryCode()), // Код страны
				new ValuePair("jargavre", BlankBill.getJargavre()),
				new ValuePair("suunaja_eriala", blankBill.fwsSuunajaEriala.field.getText()),
				
		};
		
		
		// Kept apart from billValues: on insert it is stored with them, but on update it is the
		// where clause that finds this visit's bill.
		ArrayList<ValuePair> additionalValues = new ArrayList<ValuePair>();
		additionalValues.add(new ValuePair("id_visits", visitId)); // Ссылка на посещение
		
		return exportMainBillReal(billValues, additionalValues, toAppendIntoFile, toExportIntoFile);
	}

	
	/**
	 * Opens the LEHED file only when exporting, appending when toAppendIntoFile is set, and closes
	 * it after writing. Returns the bill id from the stream version, or null if opening, writing
	 * or closing failed.
	 */
	public Long exportMainBillReal(ValuePair[] billValues, ArrayList<ValuePair> additionalValues, boolean toAppendIntoFile,
			boolean toExportIntoFile)
	{
		OutputStream out = null;
		if(toExportIntoFile)
		{
			out = MyIO.getFileOutputStream(getFileNameBill(), toAppendIntoFile);
			if(out == null)
			{
				return null;
			}
		}
		

		Long billId = exportMainBillReal(billValues, additionalValues, out, toExportIntoFile);
	
		
		if(toExportIntoFile)
		{
			if(!MyIO.flushAndClose(out))
			{
				return null;		
			}
		}
		
		return billId;
	}


	/**
	 * Returns the bill id: in a file export the id already in billValues[0]; otherwise the saved
	 * id from billInfo, or a newly inserted one.
	 */
	public Long exportMainBillReal(ValuePair[] billValues, 
			ArrayList<ValuePair> additionalValues, 
			OutputStream out, boolean toExportIntoFile)
	{
		// A bill read into the form carries its saved id in billInfo; a new bill has none.
		Long billId = null;
		if(blankBill.billInfo != null)
		{
			billId = blankBill.billInfo.savedBillId;
		}
		
		// A file export takes its id from the values, where the send loop numbers bills 1, 2, 3
		// within the package.
		if(toExportIntoFile)
		{
			billId = (Long) billValues[0].value;
		}
		else
		{
			if(billId == null)
			{
				// No saved id: inserts a new bills row together with the additional values and
				// reads back the generated id.
				if(!Mysql.makeInsert("bills", billValues, additionalValues, true))
				{
					return null;
				}
				
				billId = Mysql.getLastInsertedId();
				if(billId == null)
				{
					JOptionPane.showMessageDialog(C.mainFrame, "Last id of bill isn't determined.", "", JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}
			else
			{
				// An existing bill is updated through the where values, that is id_visits = visit
				// id, not through its own id.
				if(!Mysql.makeUpdate("bills", billValues, null, additionalValues.toArray(new ValuePair[additionalValues.size()])))
				{
					return null;
				}
			}
			// After a database save the id pair is filled and no longer ignored, so the same array
			// written later carries the real id.
			billValues[0].value = billId;
			billValues[0].ignore = false;
		}

		
		if(toExportIntoFile)
		{
			if (!MyIO.writeIntoStream(out, billValues))
			{
				return null;
			}
		}
		
		return billId;
	}

	
	String getYesNo(boolean bool){return bool? "J" : "E";}
	
	/**
	 * Reads the sum cell of the last model row, the totals row that the save loops skip.
	 */
	public double getTotalSum()
	{
		return (Double) blankBill.dtmBill.getValueAt(blankBill.dtmBill.getRowCount() - 1, BlankBill.TableModelBill.iProcedureSum);
	}

	
	/**
	 * Returns Integer 0 when the totals row's patient sum is null or zero, and the Double
	 * otherwise; BillInfo.getPatientPaidSum follows the same rule for sent bills.
	 */
	public Object getPatientPaidSum()
	{
		Double result = (Double) blankBill.dtmBill.getValueAt(blankBill.dtmBill.getRowCount() -1, BlankBill.TableModelBill.iPatientSum);
		if(result == null || result == 0)
		{
			return 0;
		}
		
		return result;
	}
	
	
	@Override
	public void mailButton()
	{
		exportAllUnpayedSavedBills();
	}
	
	
	
	/**
	 * The first check warns and opens the state dialog; the second, silent check reads the state
	 * again and stops only if it is still unresolved. Unsaved form changes are then saved, and a
	 * failed save keeps the send dialog from opening.
	 */
	void exportAllUnpayedSavedBills()
	{
		if(!checkForPreviousPackageNotResolved(true))
		{
			if(!checkForPreviousPackageNotResolved(false))
			{
				return;
			}
		}
		
		if ((!blankBill.getChangesAreSaved() && !blankBill.saveForm())) 
		{
			return;
		}
		
		KDialogSendUnpayedSavedBills kDialog = new KDialogSendUnpayedSavedBills();
		kDialog.setVisible(true);
	}
	
	
	
	boolean checkForPreviousPackageNotResolved(boolean toShowDialog)
	{
		int solvingResult = getLastPackageState();
		if(!checkForPreviousPackageNotResolved(solvingResult, toShowDialog))
		{
			return false;
		}
		return true;
	}
	
	
	/**
	 * State 0 and the error value -2 both block sending; any other value, such as -1 from a new
	 * state row, lets it go on. Example: once savePackageReal has set 0, the next send warns and
	 * opens the state dialog until the state is changed.
	 */
	boolean checkForPreviousPackageNotResolved(int solvingResult, boolean toShowDialog)
	{
		if(solvingResult == 0 || solvingResult == -2)
		{
			if(toShowDialog)
			{
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KlastPackageIsStillUnresolved"), "", JOptionPane.WARNING_MESSAGE);
				editSentPackageState();
			}
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Returns the last_package_accepted value, or -2 when the state row couldn't be ensured or
	 * read.
	 */
	int getLastPackageState()
	{
		if(!checkForRowExistsInTable())
		{
			return  -2;
		}
		
		String query = "select last_package_accepted from last_number_arve";
		Integer solvingResult = (Integer) Mysql.getOneValue(query, Integer.class);
		if(solvingResult == null)
		{
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorWhileDetermineLastPackageState"), "", JOptionPane.ERROR_MESSAGE);
			return -2;
		}
		
		return solvingResult;
	}
	
	
	/**
	 * Makes sure the single state row exists, inserting last_number_arve 1 with state -1 and
	 * committing it at once. A failed count or insert returns false, which getLastPackageState
	 * turns into -2.
	 */
	boolean checkForRowExistsInTable()
	{
	
		String query = "select count(*) from last_number_arve";
		Integer solvingResult = (Integer) Mysql.getOneValue(query, Integer.class);
		if(solvingResult == null)
		{
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorWhileDetermineLastPackageState"), "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(solvingResult < 1)
		{
			query = "insert into last_number_arve (last_number_arve, last_package_accepted) values (1, -1)";
			if (!MyCon.executeUpdate(query, "Error insering row into last package state."))
			{
				MyCon.rollback();
				return false;
			}
			if (!MyCon.commit())
			{
				MyCon.rollback();
				return false;
			}
		}
		
		
		
		return true;
	}
	
	
	
	
	/**
	 * SQL max over an empty bill_packages table is NULL.
	 */
	Long getLastSentPackageId()
	{
		String query = "select max(id) from bill_packages";
		return (Long) Mysql.getOneValue(query, Long.class);
	}

	
	@Override
	public boolean saveForm()
	{
		return blankBill.saveForm();
	}
	
	
	/**
	 * Lists bills chosen by date range or by package number, lets the user mark bills not to send,
	 * and sends the rest as one package; its model columns follow the select list of
	 * selectBillsForPeriod one for one.
	 */
	class KDialogSendUnpayedSavedBills extends KDialog 
	{
		/**
		 * Column indices in selectBillsForPeriod's select order. iUserName and iUserSpecName are
		 * loaded as ids and later overwritten with names, so iUserId and iUserSpecId keep the same
		 * ids for the export.
		 */
		final static int iNotToSend = 0;
		/**
		 * Holds the flag as it was loaded, so the send loop can tell which not-to-send flags the
		 * user changed.
		 */
		final static int iNotToSendPrimar = 1;
		final static int iVisId = 2;
		final static int iBillNumber = 3;
		final static int iPackageNumber = 4;
		final static int iUserName = 5;
		final static int iUserSpecName = 6;
		final static int iPatientLastName = 7;
		final static int iPatientFirstName = 8;
		final static int iDiagnosis = 9;
		final static int iSickLeave = 10;
		final static int iProcedureCount = 11;
		final static int iNscpCount = 12;
		final static int iTotalSum = 13;
		final static int iVisitOpenDate = 14;
		final static int iBillClosingDate = 15;
		final static int iPatientSocSecNumber = 16;
		final static int iPatientBirthday = 17;
		final static int iPatientGender = 18;
		final static int iPatientFamilyDocId = 19;
		final static int iExternalReason = 20;
		final static int iBillId = 21;
		final static int iUserId = 22;
		final static int iUserSpecId = 23;
		
		final static int iHealthServiceType = 24;
		final static int iPatientPlaceResidenceCode = 25;
		final static int iForwarded = 26;
		final static int iMainSpecCode = 27;
		final static int iForwardingPersonSpec = 28;
		final static int iForwardingPersonCode = 29;
		final static int iPatientPaidSum = 30;
		
		KDateChooser dcBegin;
		KDateChooser dcEnd;
		JTextField jtfPackageNumber;
		JButton jbOk;
		JTable tableWithSelectedBills;
		AnythingTableModel dtmWithSelectedBills;
		
		
		public KDialogSendUnpayedSavedBills()
		{
			// Positions go to mainPanel.addComponent as x, y, width and height floats; each x step
			// adds the width just placed plus a gap of 1.
			super(Lang.getCaption("KsendingAllUnpayedBills"), 80, 80);
			
			float xBegin = 1;
			float yBegin = 1;
			float x = xBegin;
			float y = yBegin;
			
			float rowHeight = 4.5f;
			float fieldHeight = 3f; 
			int jlWidth = 8;
			int jdcWidth = 12;
			int jlWithPackageNumber = jlWidth + 3;
			
			
			JLabel jlPeriodBegin =  new JLabel(Lang.getCaption("KperiodBegin")); 
			jlPeriodBegin.setHorizontalAlignment(JLabel.RIGHT);
			mainPanel.addComponent(jlPeriodBegin, x, y, jlWidth, fieldHeight);
			x += jlWidth + 1;
			
			
			// The start date defaults to one month before the date KDate.getPeriod gives, and the
			// end date to one day before it.
			KDate dateBegin = new KDate().getPeriod();
			dateBegin.decreaseMonth();
			dcBegin = new KDateChooser();
			dcBegin.setDate(dateBegin.date);
			mainPanel.addComponent(dcBegin, x, y, jdcWidth, fieldHeight);
			x += jdcWidth + 1;
			
			JLabel jlPeriodEnd =  new JLabel(Lang.getCaption("KperiodEnd")); 
			jlPeriodEnd.setHorizontalAlignment(JLabel.RIGHT);
			mainPanel.addComponent(jlPeriodEnd, x, y, jlWidth, fieldHeight);
			x += jlWidth + 1;
			
			dcEnd = new KDateChooser();
			KDate dateEnd = new KDate().getPeriod();
			dateEnd.decreaseDate();
			dcEnd.setDate(dateEnd.date);
			mainPanel.addComponent(dcEnd, x, y, jdcWidth, fieldHeight);
			x += jdcWidth + 1;
			
			JLabel jlPackageNumber =  new JLabel(Lang.getCaption("KpackageNumber") + ":"); 
			mainPanel.addComponent(jlPackageNumber, x, y, jlWithPackageNumber, fieldHeight);
			x += jlWithPackageNumber + 1;
			
			jtfPackageNumber = new JTextField();
			jtfPackageNumber.setHorizontalAlignment(SwingConstants.RIGHT);
			mainPanel.addComponent(jtfPackageNumber, x, y, jlWithPackageNumber, fieldHeight);
			x += jlWithPackageNumber + 1;
			
			JButton jbCSelectBillsForPeriod =  new JButton(Lang.getCaption("KselectBills")); 
			jbCSelectBillsForPeriod.setMargin(new Insets(0,0,0,0));
			jbCSelectBillsForPeriod.addActionListener(new ActionListener() { 
				  public void actionPerformed(ActionEvent e) { 
					  selectBillsForPeriod(); 
				  } 
			} );
			// The select button takes what is left of the row, up to 100 minus the left margin.
			mainPanel.addComponent(jbCSelectBillsForPeriod, x, y, 100 - xBegin - x, fieldHeight);
			x += 8 * 2;
			
			y += rowHeight;
			
			// Each of the two buttons takes just under half of the row; Cancel starts at 50.5.
			float jButtonWidth = (50 - xBegin) - 0.5f;
			

			jbOk = new JButton(Lang.getCaption("Ksend"), C.imageOK);
			jbOk.addActionListener(new ActionListener() { 
				  public void actionPerformed(ActionEvent e) { 
					  sendAllSelectedBillsFromTable(); 
				  } 
			} );
			// Send stays disabled until a selection has run with no package number.
			jbOk.setEnabled(false);
			mainPanel.addComponent(jbOk, xBegin, y, jButtonWidth, fieldHeight);
			
			JButton jbCancel = new JButton(Lang.getCaption("cancel"), C.imageDelete);
			jbCancel.addActionListener(new ActionListener() { 
			  public void actionPerformed(ActionEvent e) { 
				  dispose();
			  } 
			} );
			mainPanel.addComponent(jbCancel, 50.5f, y, jButtonWidth, fieldHeight);
			
			y += rowHeight;
			
			dtmWithSelectedBills = getDtmForSelectedBills();
			tableWithSelectedBills = getTableForCheckingExportedBills(dtmWithSelectedBills);
			KScrollPane scroll = new KScrollPane(tableWithSelectedBills);
			mainPanel.addComponent(scroll, xBegin, y, 100 - xBegin*2, 99 - y);
		}


		
		
		
		/**
		 * Bound to the Send button. A false result leaves the dialog open with an error shown; a
		 * true one follows the results dialog and dispose.
		 */
		boolean sendAllSelectedBillsFromTable()
		{
			// The connection gets back the auto-commit it had; what a failed send left is rolled
			// back first.
			boolean autoCommit = MyCon.getAutoCommit();
			boolean sent = sendAllSelectedBillsFromTableReal();
			if(!sent) MyCon.rollback(false);
			MyCon.setAutoCommit(autoCommit);
			if(!sent)
			{
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KbillsWeren'tSent"), "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
		
		
		/**
		 * Checks the package state, chooses or creates the package id and starts the four DAT
		 * files empty. For each bill to send it writes the bill, diagnoses, procedures and NSCPs
		 * and stamps the bill's package_id. After all streams are closed it writes header and item
		 * list, archives, updates the package and commits.
		 */
		boolean sendAllSelectedBillsFromTableReal()
		{
			if(!MyCon.setAutoCommit(false))
			{
				return false;
			}
			
			boolean result = true;

			PreparedStatement prepStDiagnosis = null;
			PreparedStatement prepStProcedures = null;
			PreparedStatement prepStNscps = null;
			
			ResultSet rsDiagnosis = null;
			ResultSet rsProcedures = null;
			ResultSet rsNscps = null;
			
			FileOutputStream outBill = null;
			FileOutputStream outDiagnosis = null;
			FileOutputStream outProcedures = null;
			FileOutputStream outNscps = null;
			
			// 0 - LEHED.DAT
			// 1 - DGN.DAT
			// 2 - ARVED.DAT
			// 3 - NSCP.DAT
			int[] rowCounts = new int[4];
			
			// Running sum of all written procedure totals, shown in the results dialog.
			double totalProceduresSum = 0;
		
			//  Get last package state
			int lastPackageState = getLastPackageState();
			// Same two-step check as exportAllUnpayedSavedBills: warn and open the state dialog,
			// then read again. lastPackageState keeps the value that was finally accepted.
			if(!checkForPreviousPackageNotResolved(lastPackageState, true))
			{
				lastPackageState = getLastPackageState();
				if(!checkForPreviousPackageNotResolved(lastPackageState, false))
				{
					return false;
				}
			}
			

			//  Get last sent package id
			Long packageId = null;
			// Only state -1 reuses the newest package; any other accepted state leaves packageId
			// null.
			if(lastPackageState == -1)
			{
				// A null id means no package exists yet; the first bill sent inserts one.
				packageId = getLastSentPackageId();
			}
			
			
		
			try
			{

				// Creating files
				outBill = MyIO.getFileOutputStream(getFileNameBill(), false);
				outDiagnosis = MyIO.getFileOutputStream(getFileNameDiagnosis(), false);
				outProcedures = MyIO.getFileOutputStream(getFileNameProcedures(), false);
				outNscps = MyIO.getFileOutputStream(getFileNameNscps(), false);
				
				
				// Preparing diagnosis query
				String queryDiagnosis = 
						"SELECT sd.id, sd.kod, vd.d_sign FROM visit_diagnoses vd " +
						"JOIN sl_diagnos sd ON vd.d_code = sd.id WHERE visit_id = ?";

				prepStDiagnosis = MyCon.connection1.prepareStatement(queryDiagnosis);
				
				int index1 = 1;
				int index2 = 2;
				int index3 = 3;
				int index4 = 4;
				int index5 = 5;
				int index6 = 6;
				int index7 = 7;
				
				
				// Preparing procedures query
				String whereProcedures = " vp.visit_id = ? AND vp.payed = 0 AND sp.manually_added = 0";
				// Grouping by code, price and time merges repeated entries of one procedure at one
				// time into a single line with a summed count. The visit_coefs join uses the three
				// columns that saveCoefs keys on.
				String queryProcedures  = 
						"SELECT sp.kod, sp.price, vp.proc_time, sum(vp.proc_count), vp.id, vc.coef1, vc.coef2 " +
						" FROM visit_procedures vp " + 
						" JOIN sl_procedures sp ON vp.p_code = sp.id " + 
						" LEFT JOIN visit_coefs vc ON vp.visit_id = vc.visit_id AND vp.p_code = vc.p_code AND vp.proc_time = vc.proc_time " +
						" WHERE " +		whereProcedures +
						" GROUP BY sp.kod, sp.price, vp.proc_time";
				prepStProcedures = MyCon.connection1.prepareStatement(queryProcedures);			
				
				// Preparing Nscps query
				String queryNscps = 
						"SELECT vn.id, s_n.kod, vp.proc_time FROM " +
						" visit_nscps vn " +
						" LEFT JOIN sl_nscps s_n ON vn.n_code = s_n.id " +
						" JOIN visit_procedures vp ON vn.proc_id = vp.id " +
						" LEFT JOIN sl_procedures sp ON vp.p_code = sp.id " +
						" JOIN visits v ON vp.visit_id = v.vis_id " +
						" WHERE " +
						whereProcedures;
				prepStNscps = MyCon.connection1.prepareStatement(queryNscps);	

				
				
				MyCon.checkConectionAndStatement();
				
				
				int counterOfBills = 0;
				
				for (int rowBill = 0; rowBill < dtmWithSelectedBills.getRowCount(); rowBill++)
				{	
					
					int counterOfDiagnosis = 0;
					int counterOfProcedures = 0;
					int counterOfNscps = 0;
					

					// Not to send flag
					Boolean notToSend = (Boolean) dtmWithSelectedBills.getValueAt(rowBill, iNotToSend);
					if(notToSend == null)
					{
						notToSend = false;	
					}
					Boolean notToSendPrimar = (Boolean) dtmWithSelectedBills.getValueAt(rowBill, iNotToSendPrimar);
					if(notToSendPrimar == null)
					{
						notToSendPrimar = false;	
					}
					
					
					Long billNumber = (Long) dtmWithSelectedBills.getValueAt(rowBill, iBillNumber);
					Long billId = (Long) dtmWithSelectedBills.getValueAt(rowBill, iBillId);

					if(notToSend.booleanValue() != notToSendPrimar.booleanValue())
					{
						if(!updateNotToSend(billId, notToSend))
						{
							return false;
						}
					}
					// The package is created by the first bill actually sent, so a run in which
					// every bill is marked not to send inserts none.
					if(!notToSend)
					{
						if(packageId == null)
						{
							packageId = insertEmptyPackage();
							if(packageId == null)
							{
								return false;
							}
						}



						counterOfBills++;

						// Get user code
						Long userId = (Long) dtmWithSelectedBills.getValueAt(rowBill, iUserId);
						String userCode = (String) W.dicUsers.dtm.getKeyValue(userId, 1);

						// Get diagnosis code
						Long diagnosisId = (Long) dtmWithSelectedBills.getValueAt(rowBill, iDiagnosis);
						String diagnosisCode = (String) W.dicDiagnoses.dtm.getKeyValue(diagnosisId, W.dicDiagnoses.dtm.iColumnWithCode);


						BillInfo billInfo = new BillInfo();
						// In the files a bill's id is its ordinal within this package (1 for the
						// first bill sent, 2 for the next), and its diagnosis, procedure and NSCP
						// records refer to that number through bill_id.
						billInfo.billId = (long) counterOfBills;
						billInfo.billNumber = billNumber;
						billInfo.visitId = (Long) dtmWithSelectedBills.getValueAt(rowBill, iVisId);
						billInfo.patientSSCode = (Long) dtmWithSelectedBills.getValueAt(rowBill, iPatientSocSecNumber);
						billInfo.patientBirhdate = (Date) dtmWithSelectedBills.getValueAt(rowBill, iPatientBirthday);
						billInfo.patientSex = C.getGenderAsString((Integer) dtmWithSelectedBills.getValueAt(rowBill, iPatientGender));
						billInfo.patientLastName = (String) dtmWithSelectedBills.getValueAt(rowBill, iPatientLastName);
						billInfo.patientFirstName = (String) dtmWithSelectedBills.getValueAt(rowBill, iPatientFirstName);
						billInfo.userSpecId = (Long) dtmWithSelectedBills.getValueAt(rowBill, iUserSpecId);
						billInfo.userCode = userCode;
						billInfo.patientFamilyDocId = (Long) dtmWithSelectedBills.getValueAt(rowBill, iPatientFamilyDocId);
						// A positive count of sickleave rows for the visit marks the sick-leave
						// paper as issued.
						billInfo.sickLeave = (Integer) dtmWithSelectedBills.getValueAt(rowBill, iSickLeave) > 0;
						billInfo.visitStartedDate = (Date) dtmWithSelectedBills.getValueAt(rowBill, iVisitOpenDate);
						billInfo.billClosedDate = (Date) dtmWithSelectedBills.getValueAt(rowBill, iBillClosingDate);
						billInfo.diagnosisCode = diagnosisCode;
						billInfo.externalReason = (Long) dtmWithSelectedBills.getValueAt(rowBill, iExternalReason);

						billInfo.invoiceTotalSum = (Double) dtmWithSelectedBills.getValueAt(rowBill, iTotalSum);
						billInfo.patientPaydSum = (Double) dtmWithSelectedBills.getValueAt(rowBill, iPatientPaidSum);


						billInfo.packageId = packageId;
						
						
						
						billInfo.healthServiceType = (String) dtmWithSelectedBills.getValueAt(rowBill, iHealthServiceType);
						billInfo.patientPlaceResidenceCode = (String) dtmWithSelectedBills.getValueAt(rowBill, iPatientPlaceResidenceCode);
						billInfo.forwarded	= (String) dtmWithSelectedBills.getValueAt(rowBill, iForwarded);
						billInfo.forwardingPersonSpec	= (String) dtmWithSelectedBills.getValueAt(rowBill, iForwardingPersonSpec);
						billInfo.forwardingPersonCode	= (String) dtmWithSelectedBills.getValueAt(rowBill, iForwardingPersonCode);
						
						billInfo.mainSpecCode	= (String) dtmWithSelectedBills.getValueAt(rowBill, iMainSpecCode);
						
						
						// Written through exportMainBillReal with file export on, so no bills row
						// is inserted or updated here.
						if(!exportBillFromBillInfo(billInfo, outBill))
						{
							result = false;
							
							break;
						}
						rowCounts[exportFileOrdBill]++;
						
		
						// Diagnosis
						prepStDiagnosis.setLong(1, billInfo.visitId);
						rsDiagnosis = prepStDiagnosis.executeQuery();

						// One array is reused for every diagnosis of this bill; only id, code and
						// the first-or-recurrent sign change per row.
						ValuePair[] valuesDiag = null;

						while (rsDiagnosis.next())
						{
							counterOfDiagnosis++;

							if(valuesDiag == null)
							{
								valuesDiag = new ValuePair[] {
										new ValuePair("bill_id", counterOfBills), // порядковый номер счета, к которому относится диагноз
										new ValuePair("id", null), // порядковый номер диагноза внутри счета
										new ValuePair("diagnosis_code", null), // код диагноза
										new ValuePair("first_or_recurrent", null),
								};
							}	

							long rsDiagnosisId = rsDiagnosis.getLong(index1);	
							String rsDiagnosisCode = rsDiagnosis.getString(index2);
							String rsDiagnKod = rsDiagnosis.getString(3); // признак первичного/повторного

							// Diagnoses are numbered 1, 2, 3 within each bill, because
							// counterOfDiagnosis restarts for every bill.
							valuesDiag[1].value = counterOfDiagnosis;
							valuesDiag[2].value = rsDiagnosisCode;
							valuesDiag[3].value = rsDiagnKod;


							if(!exportDiagnosis(valuesDiag, outDiagnosis, true))
							{
								JOptionPane.showMessageDialog(C.mainFrame, "Internal error while exporting diagnosis. Error Cl-1003", "", JOptionPane.ERROR_MESSAGE);
								result = false;

								break;
							}
							rowCounts[exportFileOrdDiagnosis]++;
						}

		
						// Procedures
						prepStProcedures.setLong(1, billInfo.visitId);
						rsProcedures = prepStProcedures.executeQuery();

						while (rsProcedures.next())
						{
							counterOfProcedures++;

							// getDouble returns 0 for SQL NULL, so a procedure with no visit_coefs
							// row falls back to BlankBill's default coefficients.
							double procCoef1 = rsProcedures.getDouble(6);
							if(procCoef1 == 0)
							{
								procCoef1 = BlankBill.getCoefficient1();
							}									
							double procCoef2 = rsProcedures.getDouble(7);
							if(procCoef2 == 0)
							{
								procCoef2 = BlankBill.getCoefficient2();
							}								
							// Only the second coefficient scales the price; the first is just
							// written out in the coefficient field. Example: list price 10, coef2
							// 1.5 and a summed count of 2 give a price of 15 and a sum of 30.
							double procedurePrice = rsProcedures.getDouble(2) * procCoef2;
							
							int procedureCount = rsProcedures.getInt(4);
							double procedureSum = procedurePrice * procedureCount;
							
							String procedureCode = rsProcedures.getString(1);
							
							ValuePair[] valuesProc = {
									new ValuePair("bill_id", counterOfBills), 
									new ValuePair("id", counterOfProcedures),
									new ValuePair("structural_unit", blankBill.getProcedureStructuralUnit()), 
									new ValuePair("price_list_code", procedureCode),
									new ValuePair("amount", procedureCount),
									new ValuePair("coefficient", procCoef1), 
									new ValuePair("total", C.getMoneyFromDouble(procedureSum)), 
									new ValuePair("date_of_service", rsProcedures.getDate(3)),
									new ValuePair("tooth_formula", null, true),
									new ValuePair("coeficient2", procCoef2),
							};

							if(!exportProcedure(valuesProc, outProcedures, true))
							{
								JOptionPane.showMessageDialog(C.mainFrame, "Internal error while exporting procedures. Error Cl-1002", "", JOptionPane.ERROR_MESSAGE);
								result = false;

								break;
							}
							rowCounts[exportFileOrdProc]++;
							
							totalProceduresSum += procedureSum;
						}

						

						// Nscps
						prepStNscps.setLong(1, billInfo.visitId);
						rsNscps = prepStNscps.executeQuery();
						
						while (rsNscps.next())
						{
							counterOfNscps++;

							ValuePair[] valuesNscps = {
									new ValuePair("bill_id", counterOfBills),
									new ValuePair("id", counterOfNscps),
									new ValuePair("code", rsNscps.getString(2)),
									new ValuePair("date", rsNscps.getDate(3)),

							};	

							if(!MyIO.writeIntoStream(outNscps, valuesNscps))
							{
								JOptionPane.showMessageDialog(C.mainFrame, "Internal error while exporting NSCPs. Error Cl-1004", "", JOptionPane.ERROR_MESSAGE);
								result = false;

								break;
							}
							
							rowCounts[exportFileOrdNscp]++;
						}
					
						

						// Нужно обязательно проставить пакет, если дошли досюда. 
						if(!updatePackageIdOfBill(billId, packageId))
						{
							result = false;
						}
						
						// A failure in any of the inner loops only ends that loop; the remaining
						// steps for this bill still run, and the outer loop stops here.
						if(!result)
						{
							break;
						}
					}
				}


			}// try
			catch (Exception exc)
			{
				// Any exception ends the run as a failure; the finally block below still closes
				// statements, result sets and streams, and the caller rolls back.
				MyCon.showError(exc, "Error selecting unpayed bills.", null);
				result = false;
			}
			finally
			{
				Mysql.close(prepStDiagnosis);
				Mysql.close(prepStProcedures);
				Mysql.close(prepStNscps);
				Mysql.close(rsDiagnosis);
				Mysql.close(rsProcedures);
				Mysql.close(rsNscps);
				MyIO.flushAndClose(outBill);
				MyIO.flushAndClose(outDiagnosis);
				MyIO.flushAndClose(outProcedures);
				MyIO.flushAndClose(outNscps);
			}

			
			if(!result)
			{
				return false;
			}
	
			
			// The header and the item list come after all DAT files are closed. The item list
			// needs the final per-file counts; the header carries the package id, which may have
			// been created inside the loop.
			// With no bill to send no package is written; only the not-to-send flags are committed.
			if(rowCounts[exportFileOrdBill] == 0)
			{
				return MyCon.commit();
			}
			
			if(!exportHeader(false, packageId))
			{
				return false;
			}
			
			if (!exportRowCount(rowCounts, false))
			{
				return false;
			}
			
			
			if (!archiveFiles(rowCounts, totalProceduresSum))
			{
				return false;
			}
			
			
			if(!savePackage(packageId, rowCounts[exportFileOrdBill]))
			{
				return false;
			}
			
			

			if (!MyCon.commit())
			{
				MyCon.rollback();
				return false;
			}

			showExportResults(rowCounts, totalProceduresSum);
			
			
			dispose();

			return true;
		}



		/**
		 * Stamps the bill row with the package. Bills stamped with the last package drop out of
		 * the empty-package selection once the package state is positive.
		 */
		boolean updatePackageIdOfBill(Long billId, Long packageId)
		{
			String query = "update bills set package_id = " + packageId + " where id = " + billId;
			if(!MyCon.executeLocalUpdate(query))
			{
				return false;
			}
			return true;
		}
		
		
		/**
		 * Writes 1 or 0 into flag_not_send; a flagged bill stays in every empty-package selection
		 * through its flag_not_send = 1 branch.
		 */
		boolean updateNotToSend(Long billId, boolean notToSend)
		{
			String query = "update bills set flag_not_send = " + (notToSend ? "1" : "0") + " where id = " + billId;
			if(!MyCon.executeLocalUpdate(query))
			{
				return false;
			}
			return true;
		}
		
		/**
		 * Also stores the new model in dtmWithSelectedBills, the field the constructor assigns
		 * again from the return value.
		 */
		AnythingTableModel getDtmForSelectedBills()
		{
			dtmWithSelectedBills = new AnythingTableModelForSelectedBills();
			return dtmWithSelectedBills;
		}
		
		
		
		/**
		 * The 31 column classes and captions follow selectBillsForPeriod's select list, so
		 * Mysql.getValue reads each result column as its model class.
		 */
		class AnythingTableModelForSelectedBills extends AnythingTableModel
		{
			public AnythingTableModelForSelectedBills()
			{
				super(
					new Class[]{
								Boolean.class,
								Boolean.class,
								Long.class,
								Long.class,
								Long.class, 
								Long.class,
								Long.class,
								String.class, 
								String.class, 
								Long.class, 
								Integer.class, 
								Integer.class,
								Integer.class,
								Double.class,
								Date.class,
								Date.class,
								Long.class,
								Date.class,
								Integer.class,
								Long.class,
								Long.class,
								Long.class, 
								Long.class, 
								Long.class, 
								String.class, 
								String.class, 
								String.class, 
								String.class, 
								String.class, 
								String.class,
								Double.class
							},
					 new String[]{
								Lang.getCaption("KnotToSend"),
								"primar notToSend",
								Lang.getCaption("KvisitId"),
								Lang.getCaption("Knumber"),
								Lang.getCaption("Kpackage"),
								Lang.getCaption("Kuser"),
								Lang.getCaption("Kspeciality"), 
								Lang.getCaption("Ksurname"), 
								Lang.getCaption("firstName"), 
								Lang.getCaption("Kdiagnose"),
								Lang.getCaption("KsickLeave"), 
								Lang.getCaption("Kprocedures"), 
								Lang.getCaption("KNscps"), 
								Lang.getCaption("KtotalSum"),
								Lang.getCaption("KvisitDate"), 
								Lang.getCaption("KclosingDate"), 
								"patient socseccode",
								"patient birthday",
								"patient gender",
								"family doc id",
								"external reason",
								"bill id",
								"user id",
								"user spec id",
								"health_service_type",
								"patient_place_of_residence_code",
								"forwarded",
								"main_spec_code",
								"forwarding_person_spec",
								"forwarding_person_code",
								"patient_paid_sum",
					 	}, 
					 2); 
				// Only the first column, the not-to-send checkbox, is given as editable.
				cellsAreEditable = new boolean[]{true};
			}
			
		}
		
		
		/**
		 * Makes sure the users and specialities dictionaries are loaded, because
		 * selectBillsForPeriod replaces ids with their names.
		 */
		JTable getTableForCheckingExportedBills(DefaultTableModel dtm)
		{
			ColorTable table = new ColorTableSelectedBills(dtm);
			
			W.getDicUsers();
			W.makeDicSpecialities();
			return table;
		}
		
		
		/**
		 * Hides the columns that carry data for the export only. Left visible are the flag, bill
		 * number, package, user, speciality, patient names, procedure and NSCP counts, total and
		 * the two dates.
		 */
		class ColorTableSelectedBills extends ColorTable
		{
			final Color colorNotToSend = new Color(150, 150, 150);
			
			public ColorTableSelectedBills(DefaultTableModel dtm)
			{
				super(dtm);
				rowColor = Color.white;
				setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				getColumnModel().getColumn(iNotToSend).setCellRenderer(getTableCellRendererNotToSend());
				getColumnModel().getColumn(iTotalSum).setCellRenderer(new CurrencyTableCellRenderer(2, 3));
				C.hideColumn(this, iVisId);
				C.hideColumn(this, iNotToSendPrimar);
				C.hideColumn(this, iPatientSocSecNumber);
				C.hideColumn(this, iPatientBirthday);
				C.hideColumn(this, iPatientGender);
				C.hideColumn(this, iPatientFamilyDocId);
				C.hideColumn(this, iExternalReason);
				C.hideColumn(this, iBillId);
				C.hideColumn(this, iUserId);
				C.hideColumn(this, iUserSpecId);
				C.hideColumn(this, iHealthServiceType);
				C.hideColumn(this, iPatientPlaceResidenceCode);
				C.hideColumn(this, iForwarded);
				C.hideColumn(this, iForwardingPersonSpec);
				C.hideColumn(this, iForwardingPersonCode);
				C.hideColumn(this, iMainSpecCode);
				C.hideColumn(this, iPatientPaidSum);
				C.hideColumn(this, iDiagnosis);
				C.hideColumn(this, iSickLeave);
				addMouseListener(getMouseListenerForTableWithExportedBills());
			}
			
			
			MouseListener getMouseListenerForTableWithExportedBills()
			{
				return new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{	
						// A left double-click asks for confirmation, then opens the bill's visit
						// through viewCase; the view row is converted to a model row first because
						// the table may be sorted.
						if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) 
						{
							int selRow = getSelectedRow();
							if(selRow < 0)
							{
								return;
							}
							
							if(YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToViewThisCase")) != JOptionPane.YES_OPTION)
							{
								return;
							}
							
							int rowInModel = convertRowIndexToModel(selRow);
							viewCase(rowInModel);
						}
					}
				};
			}
			
			
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
			{
				Component comp = super.prepareRenderer(renderer, row, column);
				// JTable.getValueAt takes view indices, so the model column iNotToSend is
				// converted to its view position first.
				Boolean notToSend = (Boolean) getValueAt(row, convertColumnIndexToView(iNotToSend));
				if (notToSend != null && notToSend)
				{
					comp.setForeground(colorNotToSend);
				}
				return comp;
			}
		}
		
		
		/**
		 * Finds the patient of the visit and selects that patient in the left panel, clearing the
		 * search filter if it hides the row. It then switches to the Patient card, selects the
		 * visit and closes the dialog. Each failed lookup shows a message and leaves the dialog
		 * open.
		 */
		void viewCase(int rowInModel)
		{
			Long visitId = (Long) dtmWithSelectedBills.getValueAt(rowInModel, iVisId);
			
			if (visitId == null)
			{
				JOptionPane.showMessageDialog(C.mainFrame, "Error. visit id is not determined.", "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			String query =  "select patient_id from visits where vis_id = " + visitId;
			MyCon.resultset1 = MyCon.executeQuery(query);
			
			try
			{
				if (!MyCon.resultset1.next())
				{
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorVisitNotFound"), "", JOptionPane.ERROR_MESSAGE);
					return;
				}
	
				long patientId = MyCon.resultset1.getLong(1);
	
				// get row of patient in dic
				int rowWithPatient = W.dicPatients.dtm.getKeyRow(patientId, 1);
	
				if (rowWithPatient < 0)
				{
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotFoundInPatientList"), "", JOptionPane.WARNING_MESSAGE);
					return;
				}
	
				// A view index of -1 means the filter hides the patient; the search text is
				// cleared and the index is read again below.
				int rowInTbl = C.leftPanel.tablePatient.convertRowIndexToView(rowWithPatient);
				if (rowInTbl < 0)
				{
					C.leftPanel.jtfFindPatient.setText("");
					C.leftPanel.setFilterForPatient();
				}
	
				rowInTbl = C.leftPanel.tablePatient.convertRowIndexToView(rowWithPatient);
				C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.tabPatientCard);
	
				C.leftPanel.tablePatient.setRowSelectionInterval(rowInTbl, rowInTbl);
	
				// Runs before the visit lookup, which searches the visits model of the Patient
				// card for the newly selected patient.
				C.leftPanel.patientSelectionChanged();
	
				int rowInVisitDtm = C.tabPatientCard.blankPacientCard.dtmVisits.getKeyRow(visitId, 0);
				if (rowInVisitDtm < 0)
				{
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorVisitNotFound"), "", JOptionPane.WARNING_MESSAGE);
					return;
				}
				int rowWithVisitInTbl = C.tabPatientCard.blankPacientCard.jtVisits.convertRowIndexToView(rowInVisitDtm);
				C.tabPatientCard.blankPacientCard.jtVisits
						.setRowSelectionInterval(rowWithVisitInTbl, rowWithVisitInTbl);
	
				this.dispose();
			}
			catch (Exception exc)
			{
				MyCon.showError(exc, "Error determining visit", query);
			}
		}
		
		
		/**
		 * Refills the table with one row per visit that has unpaid procedures, an insured patient
		 * (p.insurance = 1) and a bill matching the package condition and the invoice_ended range.
		 * User and speciality ids in the display columns are then replaced by names from the
		 * dictionaries.
		 */
		boolean selectBillsForPeriod()
		{
			String packageWhere = getPackageWhere();
			if(packageWhere == null)
			{
				return false;
			}
			
			// The table is cleared only after the package condition is known, so a wrong package
			// number keeps the previous list.
			dtmWithSelectedBills.setRowCount(0);

			
			
			// Correlated on v.vis_id, so the procedure and NSCP counts cover only the unpaid
			// procedures of each row's visit.
			String proceduresWhere =
					"visit_id = v.vis_id and" +
					" payed = 0";
				

			
			String queryMainBill =
					"SELECT bills.flag_not_send, bills.flag_not_send, " +
					" v.vis_id, " +
					" bills.health_service_invoice_nr, " +
					" bills.package_id, " +
					" u.id, " +
					" u.spec, " +
					" p.lastname, " +
					" p.firstname, " +
					" (select count(*) from visit_diagnoses vd JOIN sl_diagnos sd ON vd.d_code = sd.id WHERE vd.visit_id = v.vis_id AND (vd.d_sign is null OR vd.d_sign <> 1))," +
					" (select count(*) from sickleave where id_visits = v.vis_id), " +
					" (select count(*) from visit_procedures where " + proceduresWhere + ")," +
					" (select count(*) from visit_nscps vn" +
							" JOIN visit_procedures vp ON vn.proc_id = vp.id" +
							" WHERE " + proceduresWhere + ")," +
					" bills.invoice_total_sum," +
					" v.vis_date, " +
					" bills.invoice_ended, " +
					" bills.patient_ss_code, " + // patientSocSecNumber
					" p.birthday," + // patientBirthday
					" p.gender," + // patientGender
					" p.family_doc_id," +
					" v.external_reason," +  // external reason
					" bills.id," +
					" u.id," +
					" u.spec," + // user Speciality
					
					" bills.health_service_type," +
					" bills.patient_place_of_residence_code," +
					" bills.forwarded," +
					" bills.main_spec_code," +
					
					" bills.forwarding_person_spec," +
					" bills.forwarding_person_code," +
					" bills.patient_paid_sum" +
					
					" FROM visits v" + 
					" JOIN bills ON v.vis_id = bills.id_visits" +
					" JOIN visit_procedures vp ON vp.visit_id = v.vis_id" +
					" JOIN sl_procedures sp ON vp.p_code = sp.id" +
					" JOIN patient p ON v.patient_id = p.id" +
					" JOIN user u ON v.doctor_id = u.id " +
					" WHERE vp.payed = 0 AND " + packageWhere +
					" and p.insurance = 1 " +
					getDateWhere() +
					" GROUP BY v.vis_id";
					
			MyCon.resultset1 = MyCon.executeQuery(queryMainBill);
			
			int columnCount = dtmWithSelectedBills.getColumnCount();
			
			try
			{
				while(MyCon.resultset1.next())
				{
					int row = dtmWithSelectedBills.getRowCount();
					// Rows are added one at a time, and each select column is read as the class of
					// the model column at the same position.
					dtmWithSelectedBills.setRowCount(row + 1); 
					for(int col = 0; col < columnCount; col++)
					{
						dtmWithSelectedBills.setValueAt(Mysql.getValue(MyCon.resultset1, dtmWithSelectedBills.getColumnClass(col), col + 1), row, col); // + 1, потому что на курсоре это нумерация с единицы
					}
				}
			}
			catch (Exception exc)
			{
				MyCon.showError(exc, "Internal error. Error while selecting bills.", null);
				return false;
			}

			
			// UserName 
			for(int row = 0; row < dtmWithSelectedBills.getRowCount(); row++)
			{
				Long userId = (Long) dtmWithSelectedBills.getValueAt(row, iUserName);
				
				if(userId != null)
				{
					int userRow = W.dicUsers.dtm.getKeyRow(userId, 0);
					// A user id not found in the dictionary keeps the id in the cell; specialities
					// below follow the same rule.
					if(userRow >= 0)
					{
						dtmWithSelectedBills.setValueAt(
								W.dicUsers.dtm.getValueAt(userRow, DicUsers.iSurname) + 
								" " + 
								W.dicUsers.dtm.getValueAt(userRow, DicUsers.iName), row, iUserName);
					}
				}

			}
			
			
			// UserSpeciality 
			for(int row = 0; row < dtmWithSelectedBills.getRowCount(); row++)
			{
				Long specId = (Long) dtmWithSelectedBills.getValueAt(row, iUserSpecName);
				
				if(specId != null)
				{
					int specRow = W.dicSpecialities.dtm.getKeyRow(specId, 0);
					if(specRow >= 0)
					{
						dtmWithSelectedBills.setValueAt(
								W.dicSpecialities.dtm.getValueAt(specRow, DicSpecialities.iText), row, iUserSpecName);
					}
				}
			}
			
			
			// Send is enabled only after an empty-package selection; listing an existing package
			// by its number only views it.
			jbOk.setEnabled(!isPackageNumberSet());
			
			return true;
		}
		

		boolean isPackageNumberSet()
		{
			return !jtfPackageNumber.getText().equals("");
		}
		

		/**
		 * An empty package field selects bills not yet in a resolved package; a number selects the
		 * bills of that package.
		 */
		String getPackageWhere()
		{
			if(!isPackageNumberSet())
			{
				return getPackageWhereForEmptyPackage();
			}
			
			return getPackageWhereForSetPackage();
		}
		
		
		String getPackageWhereForSetPackage()
		{
			Long packageNumber = C.getLong(jtfPackageNumber, Lang.getCaption("KyouEnteredWrongNumber"), true);
			if(packageNumber == null)
			{
				return null;
			}
			
			// A null from C.getLong stops the selection and keeps the current list.
			return " bills.package_id = " + packageNumber;
		}
		
		
		
		
		
		/**
		 * State 0, an unresolved package, gives null and no selection. With no package yet, the
		 * condition takes unpackaged bills (package_id below 0) and not-to-send ones. Example:
		 * last package 7 with state -1 gives package_id >= 7, while a positive state gives >= 8,
		 * leaving package 7's bills out.
		 */
		String getPackageWhereForEmptyPackage()
		{
			// A null id means no package exists yet.
			Long lastPackageId = getLastSentPackageId();
			
			Integer packageSendingResult = getLastPackageState();
			if(packageSendingResult==null || packageSendingResult == 0)
			{
				return null;
			}
			
			if(lastPackageId == null)
			{
				return " (bills.package_id < 0 OR flag_not_send = 1)";
			}
			
			if(packageSendingResult > 0)
			{
				lastPackageId++;
			}
			
			return 
				" ( (bills.package_id < 0 OR " + 
				"bills.package_id >=" + lastPackageId + ") OR flag_not_send = 1)";
		}
		
		
		
		/**
		 * Clears the cell text and shows the not-to-send flag as a centred icon, or no icon when
		 * the flag is null or false.
		 */
		TableCellRenderer getTableCellRendererNotToSend()
		{
			return new DefaultTableCellRenderer()
			{
				public Component getTableCellRendererComponent(
					JTable table, Object value, 
					boolean isSelected, boolean hasFocus, int row, int column)
				{
					JLabel comp = (JLabel) super.getTableCellRendererComponent(
							table, value, isSelected, hasFocus, row, column);
					comp.setText("");
					comp.setHorizontalAlignment(JLabel.CENTER);
					if(value != null && (Boolean) value)
					{
						comp.setIcon(C.imageRemoveSmall);
					}
					else
					{
						comp.setIcon(null);
					}
					return comp;
				}
			};
		}
		
		
		
		/**
		 * Inserts a package row with the current time and a count of 0 and returns its generated
		 * id; savePackageReal later sets the real count. On failure it rolls back and returns
		 * null.
		 */
		Long insertEmptyPackage()
		{
			String query = 
					"insert into bill_packages (date, from_whom, to_whom, bill_count) values (now(), '" + 
					TabBill.getFromWhom() + 
					"', '" +
					TabBill.getToWhom()  + "', 0)";
			if(!MyCon.executeUpdate(query, "Error inserting empty package of bills."))
			{
				MyCon.rollback(false);
				return null;
			}
			return Mysql.getLastInsertedId();
		}
		
		
		boolean savePackage(Long packageId, int billCount)
		{
			if(!savePackageReal(packageId, billCount))
			{
				MyCon.rollback();
				JOptionPane.showMessageDialog(C.mainFrame, "Error saving package with bills.", "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
		
		
		/**
		 * Sets the package's date and bill count, then sets last_package_accepted to 0, which
		 * marks the package unresolved. checkForPreviousPackageNotResolved then blocks the next
		 * send until the state is changed through the state dialog.
		 */
		boolean savePackageReal(Long packageId, int billCount)
		{
			ValuePair[] values = 
				{
					new ValuePair("date", new Date()),
					new ValuePair("bill_count", billCount),
				};
			
			ValuePair[] valuesWhere = {new ValuePair("id", packageId)};	
			if(!Mysql.makeUpdate("bill_packages", values, null, valuesWhere))
			{
				return false;
			}
			
			String query = "update last_number_arve set last_package_accepted = 0";
			if(!MyCon.executeUpdate(query, "Error updating last arve state."))
			{
				return false;
			}
			
			if (!MyCon.commit())
			{
				return false;
			}
			
			return true;
		}
		
		
		/**
		 * Removes any earlier archive first, so the new one holds only this run's files.
		 */
		boolean archiveFiles(int[] rowCounts, double totalProceduresSum)
		{
			String archiveFileFullName = pathForExportBill + fileNameForWholeExport + ".ARJ";
			if(!deletePreviousArchive(archiveFileFullName))
			{
				return false; 
			}
			
			return  archiveFilesByNewProcess(rowCounts, totalProceduresSum, archiveFileFullName);
		}
	
	
		
		boolean archiveFilesByJava(String archiveFileFullName)
		{
			boolean result = true;
			
			FileOutputStream fout = null;
			ZipOutputStream zout = null;
			FileInputStream in = null;
			try
			{
				fout = new FileOutputStream(archiveFileFullName);
				zout  = new ZipOutputStream(fout);
				for(int i = 0; i < exportFileList.length; i++)
				{
					ZipEntry ze = new ZipEntry(exportFileList[i]);
					zout.putNextEntry(ze);
					in = new FileInputStream(pathForExportBill + exportFileList[i]);
					while (true)
					{
						if(in.available() > 0)
						{
							int ch = in.read();
							zout.write(ch);
						}
						else
						{
							zout.flush();
							in.close();
							zout.closeEntry();
							break;
						}
					}
					
				}
			}
			catch (Exception exc)
			{
				MyCon.showError(exc, "Error archiving files.", null);
				result = false;
			}
			finally
			{
				try
				{
					zout.close();
					fout.close();
					if(in != null)
					{
						in.close();	
					}
				}
				catch (Exception exc)
				{
					MyCon.showError(exc, "Error closing archive file.", null);
					result = false;
				}
			}
			
			
			return result;
		}
		
		
		
		
		/**
		 * Runs the archiver executable kept in the export folder, naming the archive and then the
		 * four DAT files in exportFileList order.
		 */
		boolean archiveFilesByNewProcess(int[] rowCounts, double totalProceduresSum, String archiveFileFullName)
		{
			String commandLineArj = pathForExportBill + "ARJ32.exe m -e " + archiveFileFullName; 
			
			String commandLine = commandLineArj;
			for (int i = 0; i < exportFileList.length; i++)
			{
				commandLine += " " + pathForExportBill + exportFileList[i];
			}
			
			// The forward slashes of the relative path become the platform's separator
			// (backslashes on Windows).
			commandLine = commandLine.replace('/', File.separatorChar);
			
			Runtime r = Runtime.getRuntime();
			try
			{
				Process proc = r.exec(commandLine);
				
				// Both output streams of the child process are drained on their own threads, so
				// the archiver can't stall on a full pipe while waitFor blocks.
				StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");            
                // any output?
                StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");
                // kick them off
                errorGobbler.start();
                outputGobbler.start();
				
				// Only exit code 0 counts as success; any other code is reported and the caller
				// rolls the send back.
				int exitValue = proc.waitFor();
				if (exitValue == 0)
				{
					return true;
				}
				else
				{
					JOptionPane.showMessageDialog(C.mainFrame, "Errors while creating archive.",
							 "", JOptionPane.ERROR_MESSAGE);
					return false;
				}
					
			}
			catch (Exception exc)
			{
				MyCon.showError(exc, "Internal error. Error making archive for bill export.", null);
				return false;
			}
		}
		
	
		
		
		/**
		 * Each chosen date adds an inclusive bound on bills.invoice_ended; a cleared chooser drops
		 * that bound, and with both cleared every date matches.
		 */
		String getDateWhere()
		{
			String dateWhere = "";
			
			if (dcBegin.getDate() != null)
			{
				dateWhere += " AND bills.invoice_ended >='" + KDate.getMysqlString(dcBegin.getDate()) + "'";
			}

			if (dcEnd.getDate() != null)
			{
				dateWhere += " AND bills.invoice_ended <='" + KDate.getMysqlString(dcEnd.getDate()) + "'";
			}
			
			return dateWhere;
		}
		
		
		void startTimerForArchive(int[] rowCounts, double totalProceduresSum)
		{
			if(timer != null)
			{
				return;
			}
			timer = new TimerWithExportResults(1500, getActionListenerForTimer(), rowCounts, totalProceduresSum);
			timer.start();
			timer.setRepeats(true);
			managerBill.Mail.setEnabled(false);
		}
		
		
		
		
		ActionListener getActionListenerForTimer()
		{
			return new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if(fileToExportExists())
					{
						return;
					}
					
					timer.stop();
					managerBill.Mail.setEnabled(true);
					showExportResults(timer.rowCounts, timer.totalProceduresSum);
					timer = null;
				}
			};
		}
		
		
		public void showExportResults(int[] rowCounts, double totalSum)
		{
			new DialogResults(rowCounts, totalSum);
		}
		
		
		
		/**
		 * Lists the four row counts under captions in exportFileOrd order, with the total below.
		 * resTableColNames must match rowCounts in length, because getAnythingTableModel indexes
		 * both by row.
		 */
		class DialogResults extends KDialog
		{
			public static final int iResTableName = 0;
			public static final int iResTableCount = 1;
			String[] resTableColNames = new String[]{
					Lang.getCaption("Kbills"), Lang.getCaption("Kdiagnosis"), Lang.getCaption("Kprocedures"), Lang.getCaption("KNscps")};
			KPanel centerPanel;
			KPanel tablePanel;
			KPanel buttonPanel;
			
			public DialogResults(int[] rowCounts, double totalSum)
			{
				super(Lang.getCaption("KbillExportResults"), 35, 25);
				mainPanel.setLayout(new BorderLayout());
				
				
				centerPanel = new KPanel();
				centerPanel.setLayout(new BorderLayout());
				JLabel jlWelcome = new JLabel(Lang.getCaption("KbillsExportedSuccessfully"));
				jlWelcome.setHorizontalAlignment(JLabel.CENTER);
				centerPanel.add(jlWelcome, BorderLayout.NORTH);
				
				tablePanel = new KPanel();
				tablePanel.setLayout(new BorderLayout());
				centerPanel.add(tablePanel, BorderLayout.CENTER);
				

				JTable table = getTable(rowCounts);
				JScrollPane scroll = new JScrollPane(table);
				tablePanel.add(scroll, BorderLayout.CENTER);
				
				
				JLabel jlTotalSum = new JLabel(Lang.getCaption("KtotalSum") + ": " + C.getMoneyFromDouble(totalSum));
				tablePanel.add(jlTotalSum, BorderLayout.SOUTH);
				
				mainPanel.add(centerPanel, BorderLayout.CENTER);

				buttonPanel = new KPanel();
				buttonPanel.setLayout(new GridLayout(1, 2));
				buttonPanel.add(getViewButton());
				buttonPanel.add(getExitButton());
				mainPanel.add(buttonPanel, BorderLayout.SOUTH);
				
				setVisible(true);
			}
			
			
			JTable getTable(int[] rowCounts)
			{
				JTable table = new JTable(getAnythingTableModel(rowCounts));
				table.getColumnModel().getColumn(0).setPreferredWidth(500);
				table.getColumnModel().getColumn(1).setPreferredWidth(250);
				
				return table;
			}
			
			AnythingTableModel getAnythingTableModel(int[] rowCounts)
			{
				AnythingTableModel dtm = new AnythingTableModel(
						new Class[]{String.class, Integer.class}, 
						new String[]{Lang.getCaption("KnameNazvanie"), Lang.getCaption("count")});

				dtm.setRowCount(rowCounts.length);
				for(int row = 0; row < rowCounts.length; row++)
				{
					dtm.setValueAt(resTableColNames[row], row, iResTableName);
					dtm.setValueAt(rowCounts[row], row, iResTableCount);
				}
				
				return dtm;
			}
			
			
		}
		
		
		/**
		 * Builds the LEHED record of a sent bill from the table row's data instead of the bill
		 * form; a null billInfo returns false. id_visits and package_id go in as additional
		 * values, which exportMainBillReal uses only for a database save.
		 */
		boolean exportBillFromBillInfo(BillInfo billInfo, OutputStream out)
		{
			W.makeDicDoctors();
			
			if(billInfo == null)
			{
				return false;
			}
			
			ValuePair[] billValues = {
					new ValuePair("id", billInfo.billId), // Id
					new ValuePair("sick_fund_dep_code", "05"), // Код отделения больничной кассы
					new ValuePair("card_nr", ""), // Номер идентификационной карты. Может быть пустой
					
					new ValuePair("page_type", BlankBill.getDefaultPageType()), // Тип страницы
					new ValuePair("health_service_invoice_serial_nr", BlankBill.getArveSeria()), // Серия счета
					new ValuePair("health_service_invoice_nr", billInfo.billNumber), // Номер счета
					new ValuePair("patient_ss_code", billInfo.patientSSCode), // СОЦ код
					new ValuePair("patient_date_of_birth", billInfo.patientBirhdate), // Дата рождения пациента
					new ValuePair("patient_sex", billInfo.patientSex), // Пол пациента
					new ValuePair("patient_last_name", billInfo.patientLastName), // Фамилия пациента
					new ValuePair("patient_first_name", billInfo.patientFirstName), // Имя пациента
					
					new ValuePair("patient_place_of_residence_code", billInfo.patientPlaceResidenceCode), // Место проживания пациента
					
					new ValuePair("business_registry_nr", BlankBill.getRegistryNr()), // Номер бизнес-регистра
					new ValuePair("spec_of_person_submitted", BlankBill.getUserSpecCode(billInfo.userSpecId)), // Специальность врача посещения
					new ValuePair("code_of_person_submitted", billInfo.userCode), // Код врача посещения
		
					new ValuePair("forwarding_person_spec", billInfo.forwardingPersonSpec), // Специальность направившего
					new ValuePair("forwarding_person_code", billInfo.forwardingPersonCode), // Код направившего
					new ValuePair("unavoidable", BlankBill.getUnavoidable()),
					new ValuePair("health_service_type", billInfo.healthServiceType), // Тип медицинской услуги
					new ValuePair("issued_sick_leave_paper", C.getYesNo(billInfo.sickLeave)), // J - да, Е - нет
					new ValuePair("external_reason",
								(W.dicPohimaksjaId.dtm.getKeyValue(billInfo.externalReason, 1))), // Внешняя причина
					new ValuePair("invoice_started", billInfo.visitStartedDate), // Период с
					new ValuePair("invoice_ended", billInfo.billClosedDate), // Период по

					
					new ValuePair("forwarded", billInfo.forwarded), // Направлен
					
					new ValuePair("date_of_death", null), // Дата смерти
					new ValuePair("time_of_death", null), // Время смерти
					new ValuePair("invoice_total_sum", billInfo.invoiceTotalSum), // Сумма счета
					new ValuePair("patient_paid_sum", billInfo.getPatientPaidSum()), // Сумма, оплаченная пациентом
					
					new ValuePair("main_spec_code", billInfo.mainSpecCode), // Код основной специальности
					new ValuePair("country_code", BlankBill.getCountryCode()), // Код страны
					new ValuePair("jargavre", BlankBill.getJargavre()),
					};

			ArrayList<ValuePair> additionalValues = new ArrayList<ValuePair>();
			additionalValues.add(new ValuePair("id_visits", billInfo.visitId));
			additionalValues.add(new ValuePair("package_id", billInfo.packageId));
			
			if(TabBill.this.exportMainBillReal(billValues, additionalValues, out, true) != null)
			{
				return true;
			}
			return false;
		}
		
		
		/**
		 * Carries one selected bill's data from the table row to exportBillFromBillInfo; the
		 * numeric ids default to -1 and are overwritten by unboxing the model's Longs.
		 */
		class BillInfo
		{
			public long visitId = -1;
			public long patientSSCode = -1;
			public long userSpecId = -1;
			public long patientFamilyDocId = -1;
			public long externalReason= -1;
			public long packageId= -1;
			
			public Date patientBirhdate;
			public Date visitStartedDate;
			public Date billClosedDate;
			
			public String patientSex;
			public String patientLastName;
			public String patientFirstName;
			public String userCode;
			public String diagnosisCode;
			public boolean sickLeave = false;
			public double invoiceTotalSum = 0;
			public double patientPaydSum = 0;
			
			public Long billId;
			public Long billNumber;
			
			public String healthServiceType;
			public String patientPlaceResidenceCode;
			public String forwarded;
			public String mainSpecCode;
			public String forwardingPersonSpec;
			public String forwardingPersonCode;
			
			public Object getPatientPaidSum()
			{
				if(patientPaydSum != 0)
				{
					return patientPaydSum;
				}
				else
				{
					return 0;
				}
			}
		}
	}
	
	
	class TimerWithExportResults extends Timer
	{
		int[] rowCounts;
		double totalProceduresSum;
		
		TimerWithExportResults(int millis, ActionListener timerListener, int[] rowCounts, double totalProceduresSum)
		{
			super(millis, timerListener);
			this.rowCounts = rowCounts;
			this.totalProceduresSum = totalProceduresSum;
		}
		
		public void stopTimer(){}
	}
	
	
	@Override
	public void printButton()
	{
		dialogBill.ShowCurent();
	}
	
}
