/*
 * Paints the rows of one registry day table and supplies its note tooltips. prepareRenderer picks
 * a background in a fixed order. The highlighted row keeps the superclass colours, and a table
 * with line rendering switched off is painted white. The tab's highlighted time span on this day
 * gets nearestTimeColor, and every other cell goes to useSpecialRendering, which subclasses
 * replace. Hovering over the note column makes getToolTipText query the row's current note and
 * return it as HTML.
 */
package K.tabs.registry;

import K.C;
import K.common.helpingClasses.JTableWithHighlightedRow;
import K.tabs.rooms.TabRooms;

import connection.MyCon;
import connection.Mysql;

import java.awt.Color;
import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class ColorTableRegistry extends JTableWithHighlightedRow {

	private static final long serialVersionUID = 1L;
	/**
	 * Background of free rows in setBackgroundToRenderer, and of rows carrying a non-left-button
	 * mark in the doctor schedule preview.
	 */
	public static final Color rowColor=new Color(210, 212, 214);
	public final Color nearestTimeColor=new Color(210, 230, 255);
	
	
	boolean coloredHeaders = false;

	public Color colorOfSelectedElement = Color.red;

	public int dayId;
	public boolean useRenderingForLines = true;
	Tab_Registry tabRegistry;

	public ColorTableRegistry(DefaultTableModel dtm, int dayId, Tab_Registry tabRegistry) {
		super(dtm);
		this.dayId = dayId;
		this.tabRegistry = tabRegistry;
	}

	/**
	 * Only stores the colour in colorOfSelectedElement; nothing is passed on to JTable's own
	 * selection background.
	 */
	public void setSelectionBackground(Color color) {
		this.colorOfSelectedElement = color;
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {


		Component cmp = super.prepareRenderer(renderer, row, column);
		if (row == highlightedRow)
			return cmp;
		if (!this.useRenderingForLines) {

			cmp.setBackground(Color.white);
			return cmp;
		}
		// The span is inclusive at both ends and counts view rows on the day whose id equals
		// highlightDay.
		if (this.dayId == this.tabRegistry.highlightDay && row >= this.tabRegistry.
				highlightTimeFrom&&row<=this.tabRegistry.
				hightlightTimeTo){
			cmp.setBackground(this.nearestTimeColor);
		}
		else useSpecialRendering(cmp, row, column);

		return cmp;
	}

	/**
	 * Этот метод переопределяется в DayDoctorSchedule чтобы настроить цвета на
	 * закрашивание ячеек выбранной кнопкой мыши
	 * 
	 * @param cmp
	 *            - Значение ячейки
	 * @param row
	 *            - Номер строки
	 * @param column
	 *            - Номер столбца
	 */
	protected void useSpecialRendering(Component cmp, int row, int column) {

		// Finds the visit's row in the left panel's visit model by matching column 0, then reads
		// that row's column 4 as procCode; 3002 and 3004 pick the first and second entry of
		// visitColors.
		Integer visitType = (Integer) getValueAt(row, convertColumnIndexToView(6));
		Integer visitRow = C.leftPanel.tableModelVisit.getRowByValue(visitType, 0);
		// Any failure, such as a missing visit row or a column 4 value that is not a number, is
		// swallowed, and the cell keeps the background it already has.
		try{
			Integer procCode = new Integer(C.leftPanel.tableModelVisit.getValueAt(visitRow, 4).toString());
			if(procCode == 3002)cmp.setBackground(visitColors[0]);
			if(procCode == 3004)cmp.setBackground(visitColors[1]);
		}catch(Exception e){		
		}
	}

	protected void setBackgroundToRenderer(Component cmp, int row) {
		if(isBusy(row)) cmp.setBackground(Color.white);
		else cmp.setBackground(ColorTableRegistry.rowColor);
	}

	/**
	 * Any non-null value in model column 11 counts as busy, including the -1 that
	 * DoctorSchedule.setBusyTimeInDay writes.
	 */
	protected boolean isBusy(int row) {
		Integer busyOrFree = (Integer) getValueAt(row, convertColumnIndexToView(11));
		if (busyOrFree != null) {
			return true;
		}
		return false;

	}
	
	
	public String getToolTipText() {
		int column=convertColumnIndexToModel(C.columnAtMouse(this));
		// The rooms grid keeps its note flag in column 1.
		if(column==(tabRegistry instanceof TabRooms ? 1 : 2))
		return readNote();
		return super.getToolTipText();
	}
	
	
	/**
	 * Returns the first note without data_out for the id in column 8, or an empty string when
	 * there is none or the query fails. Breaks become <br>, with \r\n tried first so that a\r\nb
	 * gives <html>a<br>b</html>.
	 */
	String readNote() {
		int rowInModel=C.rowAtMouse(this);
		Long registryId=(Long) this.getValueAt(rowInModel, 8);
		ResultSet rs=MyCon.executeQuery(tabRegistry instanceof TabRooms ?
				"select note from rooms_notes where rooms_id ="+registryId+" and data_out is null" :
				"select note from registry_notes where registry_id ="+
				registryId+" and data_out is null");
		String noteBody="";
		try {
			if(rs.next())
				noteBody=rs.getString(1);
		} catch (SQLException e) {
			MyCon.showError(e,"Error loading note.", null);
		}finally{Mysql.close(rs);}
		noteBody = noteBody.replaceAll("(\r\n|\r|\n|\n\r)", "<br>");
		noteBody="<html>"+noteBody+"</html>";
		return noteBody;
		}
	
}
