/*
 * Shows one patient's visits in a dialog whose table is filled by an SQL-backed model. Each row
 * can be filtered by a date range and by visited state. The Select, Show all, Last and Next
 * buttons all call makeSelection, each with its own date bounds and order clause. makeSelection
 * rebuilds the model's where clause from scratch, swaps in the order clause for a single read, and
 * then writes the row counts into a label. The constructor does not call makeSelection, so the
 * table stays empty until a button is pressed. A nested renderer tints each row by comparing its
 * date with the moment the renderer was created.
 */
package K;

import K.common.helpingClasses.AnythingTableModelWithSql;
import K.common.helpingClasses.JDialogForInput;
import K.common.helpingClasses.JTableWithToolTip;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.VisitedCellRenderer;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class JDialogShowVisits extends JDialogForInput
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Model column positions; they must match the order of the three arrays passed to the table
    * model, and iVisited and iDate are read back in makeSelection and in the renderer.
    */
   public static final int iId = 0;
   public static final int iDate = 1;
   public static final int iVisited = 2;
   public static final int iDoctorName = 3;
   public static final int iVisitType = 4;
   
   /**
    * When this is null, makeSelection returns before touching the model.
    */
   Long patientId;
   
   JTable jtPatientVisits;
   
   JLabel labelFrom;
   JLabel labelTo;
   JDateChooser dateChooserFrom;
   JDateChooser dateChooserTo;
   JButton jbGo;
   JButton jbClose;
   JButton jbAll;
   JButton jbLast;
   JButton jbNext;
   JTableWithToolTip tbl;
   JScrollPane scroll;
   
   AnythingTableModelWithSql dtm;
   
   JPanel mainPanel;
     
   JComboBox jcomboVisitTypes;
   
   JLabel jlRowNumbers;

   public JDialogShowVisits(Long patientId)
   {
      // The dialog opens at the mouse pointer, at 560 by 520, with the caption followed by the
      // patient's name as its title text.
      super(MouseInfo.getPointerInfo().getLocation(), Lang.getCaption("KviewPatientVisits") + ": " + C.leftPanel.getPatientNameById(patientId), 560, 520);
	   this.patientId = patientId;

      // If the pointer position is more than 50 pixels below C.mainFrameLocation.y, the dialog
      // moves up 40 pixels; for example, y 300 against a reference of 100 becomes 260.
      if (getLocation().y > C.mainFrameLocation.y + 50)
         this.setLocation(getLocation().x, getLocation().y - 40);

      // welcomeLabel is taken off the content pane and put at the top of mainPanel, which has a
      // null layout, so it needs the explicit bounds set below.
      this.getContentPane().remove(welcomeLabel);
      
      mainPanel = new JPanel();
      mainPanel.setLayout(null);
      this.getContentPane().add(mainPanel, BorderLayout.CENTER);
      
      welcomeLabel.setBounds(0, 0, width, 20);
      mainPanel.add(welcomeLabel);
      
      int xbegin = 5;
      int y = welcomeLabel.getHeight()+4;
      
      {
        JLabel jlVisitTypes = C.makeLabel(Lang.getCaption("KvisitTypes") + ":", xbegin, y, 130, 20, SwingConstants.RIGHT, mainPanel);
        jlVisitTypes.setFont(C.font);

        // The item order is relied on: makeSelection maps index 1 to visited = 1 and index 2 to
        // visited = 2, while index 0 adds no filter.
        String[] items = { Lang.getCaption("Kall"), Lang.getCaption("KVisitvisited"), Lang.getCaption("Kunvisited")};
         
        jcomboVisitTypes = C.makeComboBox(jlVisitTypes.getX() + jlVisitTypes.getWidth() + 2, jlVisitTypes.getY(), 240, 20, mainPanel, items);
        jcomboVisitTypes.setFont(C.font);
      }
      
      y += 24;
      
      labelFrom = C.makeLabel(Lang.getCaption("Kfrom") + ":", xbegin, y, 40, 20, SwingConstants.RIGHT, mainPanel);
      labelFrom.setFont(C.font);
      
      dateChooserFrom = new KDateChooser();
      dateChooserFrom.setBounds(labelFrom.getX() + labelFrom.getWidth(), y, 80, 20);
      mainPanel.add(dateChooserFrom);
      
      labelTo = C.makeLabel(Lang.getCaption("Kto") + ":", dateChooserFrom.getX() + dateChooserFrom.getWidth(), y, 40, 20, SwingConstants.RIGHT, mainPanel);
      labelTo.setFont(C.font);
      
      dateChooserTo = new KDateChooser();
      dateChooserTo.setBounds(labelTo.getX() + labelTo.getWidth(), y, 80, 20);
      mainPanel.add(dateChooserTo);
      
      jbGo = C.makeButton(Lang.getCaption("Kselect"), C.imageOK, jbGoActionListener, null, mainPanel, dateChooserTo.getX() + dateChooserTo.getWidth() + 4, y, 120, 20);
      jbGo.setFont(C.font);
      
      y += 24;
      // Stays empty until makeSelection writes the total, visited and unvisited counts into it.
      jlRowNumbers = C.makeLabel("", xbegin, y, 530 - xbegin*2, 20, SwingConstants.LEFT, mainPanel, C.font);

      y += 24;
      
      // Position i in the class, header and SQL-expression arrays describes the same column; the
      // doctor column joins fam and im with a space.
      dtm = new AnythingTableModelWithSql(new Class[] { Long.class, java.util.Date.class, Integer.class, String.class, String.class }, 
                                          new String[] { "visitId", Lang.getCaption("Kdate"), Lang.getCaption("Kvisited"), Lang.getCaption("Kdoctor"), Lang.getCaption("VvisitType") },  
                                          new String[] { "registry.id", "date", "registry.visited", "CONCAT(user.fam, CONCAT(' ', user.im))", "sl_visits.name" });

      // Left joins keep registry rows that have no matching doctor or visit type; those cells come
      // back as null.
      dtm.tableName = "registry left join user on registry.doctor_id = user.id left join sl_visits on registry.visit_type = sl_visits.id";
      // This is the default order; makeSelection replaces it for a single read and then puts it
      // back.
      dtm.orderField = " date, time";
      
      tbl = new JTableWithToolTip(dtm);

		TableColumn column;
		
		C.hideColumn(tbl, 0);

		column = tbl.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
		column = tbl.getColumnModel().getColumn(2);
		column.setPreferredWidth(30);
		column = tbl.getColumnModel().getColumn(3);
		column.setPreferredWidth(200);
		column = tbl.getColumnModel().getColumn(4);
		column.setPreferredWidth(180);

	     // Every column first gets the past/future renderer, and then column 2 is replaced by a
	     // VisitedCellRenderer that wraps one; if these two steps were swapped, the loop would
	     // overwrite the visited renderer.
	     for (int i = 0; i < tbl.getColumnCount(); i++) {
	         tbl.getColumnModel().getColumn(i).setCellRenderer(new VisitInFutureOrPastCellRenderer());
	     }
	     
      tbl.getColumnModel().getColumn(2).setCellRenderer(new VisitedCellRenderer(new VisitInFutureOrPastCellRenderer()));
      
      scroll = new JScrollPane(tbl);

      // The space left for the table is the height minus y, minus 24 for the button row, minus 39;
      // at a height of 520 with y at 96, that gives 361.
      int scrollHeight = getHeight() - y - 24 - 39;
      scroll.setBounds(1, y, getWidth() - 8, scrollHeight);
      mainPanel.add(scroll);

		y = scroll.getY() + scroll.getHeight() + 5;
      
		int i = 80;
		int gap = 2;
		// At a width of 560 this gives (560 - 160) / 3 - 2 = 131 pixels per button, with 2-pixel
		// gaps starting at x 24.
		int buttonWidth = (this.getWidth() - i * 2) / 3 - gap;
		int x = 24;
		
      jbAll = C.makeButton(Lang.getCaption("KshowAll"), null, getJBAllActionListener(), null, mainPanel, x, y, buttonWidth, jbGo.getHeight());
		x += buttonWidth + gap;
		jbAll.setFont(jbGo.getFont());
		
      jbLast = C.makeButton(Lang.getCaption("KshowLast"), null, getJBLastActionListener(), null, mainPanel, x, y, buttonWidth, jbGo.getHeight());
      jbLast.setFont(jbAll.getFont());
		x += buttonWidth + gap;
      
		jbNext = C.makeButton(Lang.getCaption("Knext"), null, getJBNextActionListener(), null, mainPanel, x, y, buttonWidth, jbGo.getHeight());
		x += buttonWidth + gap;
      
      jbNext.setFont(jbGo.getFont());
      
      jbClose = C.makeButton(Lang.getCaption("Kclose"), C.imageExit, closeActionListener, null, mainPanel, x, y, buttonWidth, jbGo.getHeight());
      jbClose.setFont(C.font);
      
      this.setVisible(true);
   }
   
   ActionListener getJBNextActionListener()
   {
      return new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // The date KDate holds after increaseDate becomes the only bound; ascending order with
            // limit 1 keeps the first matching visit from that date on.
            KDate tomorrow = new KDate();
            tomorrow.increaseDate();
            
            // The limit clause rides inside the order string, which makeSelection uses only for
            // this one read.
            makeSelection(tomorrow.date, null, " date, time limit 1");
         }
      };
      
   }
   
   ActionListener getJBLastActionListener()
   {
      return new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
               // No date bounds and descending order with limit 1 leave only the latest visit,
               // which still has to pass the visit-type filter.
               makeSelection(null, null, " date desc, time desc limit 1");
         }
      };
      
   }
   
   ActionListener getJBAllActionListener()
   {
      return new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            makeSelection(null, null, null);
         }
      };
      
   }
   
   ActionListener jbGoActionListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         // Either chooser may return null, and makeSelection then leaves that bound out.
         makeSelection(dateChooserFrom.getDate(), dateChooserTo.getDate(), null);
      }
   };
 
   ActionListener closeActionListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         dispose();
      }
   };
 
   void makeSelection(Date dateFrom, Date dateTo, String orderFieldForQuery)
   {
      if (patientId == null)
         return;
      
      // The rows are cleared first so that the new read starts from an empty table.
      dtm.setRowCount(0); 
      // The where clause is rebuilt from the patient id on every call, so filters from an earlier
      // selection never pile up.
      dtm.queryWhere = " where patient_id = " + patientId;
      
      String temp;
      // For patient 7 with both dates set, the clause becomes " where patient_id = 7 and date
      // >='…' and date <='…'", with the dates formatted by KDate.getMysqlString.
      if (dateFrom != null)
      {
         temp = dtm.queryWhere;
         dtm.queryWhere = temp + " and date >='" + KDate.getMysqlString(dateFrom) + "'";
      }
      if (dateTo != null)
      {
         temp = dtm.queryWhere;
         dtm.queryWhere = temp + " and date <='" + KDate.getMysqlString(dateTo) + "'";
      }
      
      switch (jcomboVisitTypes.getSelectedIndex()) 
      {
         case 1:
         {
            temp = dtm.queryWhere;
            dtm.queryWhere = temp + " and visited = 1";
            break;
         }
         case 2:
         {
            temp = dtm.queryWhere;
            dtm.queryWhere = temp + " and visited = 2";
            break;
         }
         
      }
      
      // the order is overridden only for this query and restored afterwards
      final String orderFieldPrimar = dtm.orderField;
      if (orderFieldForQuery != null)
         dtm.orderField = orderFieldForQuery;
      
      dtm.readTable();

      // The counts come from the rows just loaded; rows whose visited value is neither 1 nor 2
      // appear only in the total.
      jlRowNumbers.setText(Lang.getCaption("Kall") + ": " + dtm.getRowCount() + "   " +
                           Lang.getCaption("Kvisited") + ": " + dtm.getRowCountWithValue(JDialogShowVisits.iVisited, 1) + "   " +
                              Lang.getCaption("Kunvisited") + ": " + dtm.getRowCountWithValue(JDialogShowVisits.iVisited, 2));
      dtm.orderField = orderFieldPrimar;
      
      // Focus goes back to the From date editor, but only when that editor is a JTextField.
      Object dateEditor = dateChooserFrom.getDateEditor();
      if (dateEditor instanceof JTextField)
         ((JTextField)dateEditor).requestFocus();  
   }

   // colours rows of past visits differently from rows of future visits
   class VisitInFutureOrPastCellRenderer extends DefaultTableCellRenderer
   {
      /**
       * rowColorBefore marks dates earlier than today; rowColorAfter marks the rest.
       */
      final Color rowColorBefore = new Color(254, 240, 240);
      final Color rowColorAfter = new Color(235, 254, 235);
      Date today;
      
      public VisitInFutureOrPastCellRenderer()
      {
         // The reference time is fixed when the renderer is built, so it does not advance while
         // the dialog stays open.
         today = new Date();
      }
      
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
      {
         JComponent label = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         
         // The model index is turned into a view index because both the column argument and
         // getValueAt work in view coordinates.
         int dateColumn = table.convertColumnIndexToView(JDialogShowVisits.iDate);
         
         Object valueDate;
         if (column == dateColumn)
            valueDate = value;
         else
            valueDate = table.getValueAt(row, dateColumn);
         
         // Selected rows keep the selection background.
         if (!isSelected && valueDate != null && valueDate instanceof Date)
         {
            label.setBackground(today.after((Date)valueDate) ? rowColorBefore : rowColorAfter);
         }
            
         JFormattedTextField field = null;
         
         // The date column is painted by a fresh formatted field on each call; the field copies
         // the label's font and background so that it matches the row.
         if (column == dateColumn) 
         {
            field = C.makeDateField();
            field.setBorder(null);
            field.setValue(value);
            field.setFont(label.getFont());
            field.setBackground(label.getBackground());
            
            return field;
         }
         else
            return label;
      }
   }
   
   /**
    * Overridden with an empty body, so JDialogForInput's version does not run for this dialog.
    */
   protected void makeBottomPanel()
   { }
   
}
