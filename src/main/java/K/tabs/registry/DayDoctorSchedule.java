/*
 * Lets the mouse mark rows of one doctor schedule day busy or free for the selected doctor, and
 * saves the result. A press records the button and the start row. Dragging writes that button
 * number into the hidden column iSelection for the rows between the start row and the pointer.
 * Releasing copies the marks into busy column 11 and rewrites the doctor's doctor_schedule records
 * for this date. Leaving the table clears the marks. ColorTableDoctorSchedule previews the marks
 * during the drag, and column 11 is the same busy column that the registry renderers and
 * DoctorSchedule read and write.
 */
package K.tabs.registry;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.JTableWithHighlightedRow;
import K.common.helpingClasses.KDate;

import connection.MyCon;
import connection.Mysql;
import connection.ValuePair;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class DayDoctorSchedule extends Day {

	/**
	 * Столбец с текущим выделением мышью
	 */
	public static final int iSelection = 13;
	/**
	 * Нажатая кнопка мыши
	 * 
	 * 1 - новая выборка, другая кнопка - удалить выборку
	 */
	int buttonPressed=-1;
	/**
	 * Номер строки с которой началось выделение
	 */
	int rowStartedFrom=-1; 



	public DayDoctorSchedule (int typeOfDay, float x, float y,
			float widthOfTable, float heightOfTable,int dayOfWeek, KDate date,
			Tab_Registry tabRegistry) {

		super( typeOfDay,  x,  y,
				 widthOfTable,  heightOfTable,dayOfWeek,  date,
				 tabRegistry);
		C.hideColumn(jtDay, iSelection);
		jtDay.addMouseMotionListener(getMouseMotionListener());
	}
	
	public AnythingTableModel getAnythingTableModel(){
		
		AnythingTableModel dtm=getAnythingTableModelStatic();
		// The appended column has to land at index iSelection, because every mark read and write
		// goes to that index.
		dtm.addColumn(Integer.class,
				"selected by chief doctor"
				);
		return dtm;
	}
	
	@Override
	public JTableWithHighlightedRow getTbl(AnythingTableModel dtm,int dayId,
			Tab_Registry tabRegistry) {
		JTableWithHighlightedRow tbl = new ColorTableDoctorSchedule(dtm,dayId,
				tabRegistry);
		insertRowsIntoModel(dtm);
		brushTableUp(tbl);
		return tbl;
	}
	
	protected MouseListener getMouseListenerForTable(){
		return new MouseListener() {

			public void mouseExited(MouseEvent e) {
				clearSelection();
			}
			
			public void mouseEntered(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				
				// getButton gives 1 for the left button, so a left drag makes rows busy when
				// released and any other button makes them free.
				buttonPressed = e.getButton();
				rowStartedFrom=jtDay.rowAtPoint(e.getPoint());
			}

			public void mouseClicked(MouseEvent e) {

			}

			public void mouseReleased(MouseEvent e) {

				setAndSaveSelection();
				
			}
		};

	}
	
	MouseMotionListener getMouseMotionListener() {
		return new MouseMotionListener() {
			public void mouseMoved(MouseEvent e) {
			
			}
			public void mouseDragged(MouseEvent e) {
				showCurrentSelection(jtDay.rowAtPoint(e.getPoint()));
			}
		};
	}
	/**
	 * 1) applies the current mouse selection to the schedule column
	 * 2) saves this selection to db
	 * @return OPERATION SUCCESS
	 */
	boolean setAndSaveSelection(){
		
		if(!checkIsDoctorSelected()) return false;
		//разглядываем строки с buttonPressed
		for(int row=0; row<dtmDay.getRowCount();row++){
			
			// Only marked rows change: a mark of 1 sets column 11 to 1, any other mark clears it,
			// and unmarked rows keep their value.
			Integer isSelected=(Integer) dtmDay.getValueAt(row,iSelection);
			if(isSelected!=null)
				dtmDay.setValueAt((isSelected.intValue() == 1)?1:null,row,11);
		}
		//дополнительно - сохранить
		boolean result = true;
		// Column 11 keeps the new values even when the save is rolled back. The connection gets
		// back the auto-commit it had, after the commit or the rollback.
		boolean autoCommit = MyCon.getAutoCommit();
		if (!saveSelection()) { 
			MyCon.rollback(false);
			result = false;
		}
		MyCon.setAutoCommit(autoCommit);
		return result;
	}

	/**
	 * @return DOCTOR IS SELECTED
	 */
	boolean checkIsDoctorSelected(){
		Integer doctorId = C.leftPanel.getDoctorIdSelected();
		if (doctorId == null) {
			JOptionPane.showMessageDialog(C.mainFrame,
					Lang.getCaption("KdoctorIsNotSelected"), "",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
	/**
	 * @return SAVING WAS SUCCESSFULLY
	 */
	boolean saveSelection() {
		
		if(!checkIsDoctorSelected()) return false;
		
		// disable autocommit
		if (!MyCon.setAutoCommit(false)) {
			return false;
		}
		//1
		//get all non-null rows, put each sequence of 
		//non-null elements correspond sequential rows as a separate
		//record to the table doctor currently

		Integer doctorId = C.leftPanel.getDoctorIdSelected();
		// The delete and the inserts share the transaction opened by setAutoCommit(false); an
		// early false leaves the work uncommitted, and setAndSaveSelection then rolls it back.
		if (!deleteBusySelectionsForDoctor(doctorId)) {
			return false;
		}
		if (!insertBusySelectionsForDoctor(doctorId)) {
			return false;
		}

		// ok
		if (!MyCon.commit()) {
			return false;
		}
		return true;
	}


	/**
	 * Groups consecutive rows of column 11 into runs and inserts one record per run. A run starts
	 * only on a value other than null and -1, but it ends only at the next null, so -1 rows inside
	 * a run stay in it. For example, null,1,1,-1,1,null gives one record for rows 1 to 4. A run
	 * still open after the last row is closed at the final row.
	 */
	public boolean insertBusySelectionsForDoctor(Integer doctorId) {
		int rowBusyBegan = -1;

		for (int row = 0; row < dtmDay.getRowCount(); row++) {

			// если закончилась - нет
			// начинается - да
			Integer isBusy = (Integer) dtmDay.getValueAt(row, 11);
			if ((rowBusyBegan >= 0) || isBusy != null&& isBusy != -1 ) {


			}else{continue;}


			if (rowBusyBegan < 0 && isBusy != null)
				rowBusyBegan = row;
			else if (rowBusyBegan > -1 && isBusy == null) {

				if (!insertBusySelection(doctorId, date.date, rowBusyBegan, row - 1)) {
					return false;
				}
				rowBusyBegan = -1;
			}
		}
		if (rowBusyBegan > -1) {
			// closing item added into table
			if (!insertBusySelection(doctorId, date.date, rowBusyBegan, dtmDay.getRowCount() - 1	)) {
				return false;
			}
			rowBusyBegan = -1;
		}
		return true;
	}
	
	/**
	 * Stores the column 9 values of the run's first and last rows. DoctorSchedule.loadAllSchedules
	 * walks that range as row indices, so a reload marks the same rows only if column 9 equals the
	 * row index.
	 */
	boolean insertBusySelection(Integer doctorId, Date date, int rowBusyBegan, int rowBusyEnd) {

		// SELECTING TABLE CELL VALUE
		int timeFrom = (Integer) dtmDay
				.getValueAt(rowBusyBegan, 9);
		int timeTo = (Integer) dtmDay.getValueAt(rowBusyEnd, 9);
		return insertBusySelectionByTime(doctorId, date, timeFrom, timeTo);
	}

	public boolean insertBusySelectionByTime(Integer doctorId, Date date,
			int timeFrom, int timeTo) {
		ValuePair[] valuesInsert = { new ValuePair("doctor_id", doctorId),
				new ValuePair("date", date), new ValuePair("time_from", timeFrom),
				new ValuePair("time_to", timeTo) };
		if (!Mysql.makeInsert("doctor_schedule", valuesInsert		)) {
			return false;
		}
		return true;
	}

	/**
	 * Removes every record of the doctor on this day's date, so the inserts that follow replace
	 * the whole day.
	 */
	boolean deleteBusySelectionsForDoctor(Integer doctorId) {
		ValuePair[] valuesWhere = { new ValuePair("doctor_id", doctorId),
				new ValuePair("date", date.date) };
		if (!Mysql.makeDelete("doctor_schedule", valuesWhere)) {
			return false;
		}
		return true;
	}

	class ColorTableDoctorSchedule extends ColorTableRegistry {

		private static final long serialVersionUID = 1L;

		public ColorTableDoctorSchedule(DefaultTableModel dtm,int dayId,
				Tab_Registry tabRegistry) {
			super(dtm,dayId,tabRegistry);
		}
	
		/**
		 * Unmarked rows show busy or free from column 11; marked rows preview the release, white
		 * for a left-button mark and rowColor for any other.
		 */
		protected void useSpecialRendering(Component cmp,int row, int column) {
			Integer isSelected=(Integer) getValueAt(row, convertColumnIndexToView(iSelection));
			if(isSelected==null)
			super.setBackgroundToRenderer(cmp,row);
			else{
				cmp.setBackground((isSelected.intValue() == 1)?Color.white:
				rowColor);
			}
		}
	
	}
	
	/**
	 * @param currentRow Is being dragged over now.
	 */
	void showCurrentSelection(int currentRow) {
		// Nothing happens unless a press started on a row. An upward drag is swapped, so dragging
		// from row 5 to row 2 marks rows 2 to 5 and clears the mark on every other row.
		if(rowStartedFrom<0)return;
		int rowFrom=rowStartedFrom;
		int rowTo=currentRow;
		if(rowFrom>rowTo){int temp=rowFrom;rowFrom=rowTo;rowTo=temp;}
		
		int columnSelection=jtDay.convertColumnIndexToView(iSelection);
		for(int row=0;row<jtDay.getRowCount();row++){
			jtDay.setValueAt((row>=rowFrom&&row<=rowTo)?buttonPressed:null
					,row, columnSelection);
		}
		jtDay.repaint();
	}
	/**
	 * Resets the press state, so drags paint nothing until the next press, and removes every mark
	 * from the model.
	 */
	void clearSelection(){
		rowStartedFrom=-1;
		clearButtonPressed();
		for(int row=0;row<dtmDay.getRowCount();row++){
				dtmDay.setValueAt(null,row, iSelection);
		}
	}
	void clearButtonPressed(){
		buttonPressed=-1;
	}
}
