package K.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.KDateChooser;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;

public class BlankPacientCard extends TabWithChanges {
    
    public Long registryIdForNewVisit;

    boolean complaintsChangedByUser = false;  //флажок изменения жалоб
    String complaintsPrimarText = ""; //первичный текст жалоб

    /**
     * These ids are collected while rows are deleted in the grid. Each list is cleared only after
     * its commit succeeds, so a failed save keeps them for the next try.
     */
    Vector<Long> vectorDeletedProcedures = new Vector(); // procedures that are clicked on "delete" cell and then "save" button
    Vector<Long> vectorDeletedDiagnoses = new Vector(); // visit_diagnoses that are clicked on "delete" cell and then "save" button
    Vector<Long> vectorDeletedSeakLeave = new Vector(); // visit_seak_leave
    Vector<Long> vectorDeletedPrescription = new Vector(); // visit_prescriptions
    
    public Long lastPatientId = null;
    KDateChooser dcVisitClosingDate;
    
    public AnythingTableModelWithListener dtmProcedures;
    public AnythingTableModelWithListener dtmNSCP;
    public AnythingTableModelWithListener dtmDiagnoses;
    public AnythingTableModelWithListener dtmSeakLeave;
    public AnythingTableModelWithListener dtmPrescription;
    public JTableWithLastRow jtVisits;
    public JTextPane jtfTreatment;
    public JTextPaneComplaints jtfComplaints;
    
    /**
     * Maps one database field to a table model column. A negative fromField means the fixed value
     * is used for every row instead, as with visit_id.
     */
    class Column {
        Class type; 
        String fieldName; 
        int fromField;
        Object value;
        public Column(Class _type, String _fieldName, int _fromField){
            this(_type, _fieldName, _fromField, null);
        }
        public Column(Class _type, String _fieldName, int _fromField, Object _value){
            type = _type; fieldName = _fieldName; fromField = _fromField; value = _value; 
        }
    }
    

    
    
    /**
     * Returns -1 when no visit row is selected or the row has no doctor. Column indexes are model
     * indexes converted to view order, so moved columns are still read correctly.
     */
    int getDoctorId(){
        int row = jtVisits.lastRow;
        if (row < 0) return -1;
        Integer iDoctorId = (Integer) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(5));
        return iDoctorId == null ? -1 : iDoctorId;
    }


    /**
     * A null flag means unchanged in saveTable, so this marks every row as saved.
     */
    void nullAllFlagsChanged(DefaultTableModel dtm, int fieldWithFlag){
        for (int i=0; i < dtm.getRowCount(); i++) dtm.setValueAt(null, i, fieldWithFlag);
    }

    /**
     * A new visit needs a non-null, non-zero registryIdForNewVisit. An existing visit needs a
     * registry id in column 6. Every visit needs at least one diagnosis row.
     */
    boolean checkValuesBeforeSaving(){
           Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(0));
           Long registryId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(6));
           if (visitId == null){
               if (registryIdForNewVisit == null || registryIdForNewVisit == 0L){
                   JOptionPane.showMessageDialog(C.mainFrame, 
                           Lang.getCaption("KregistryIdCannotBeBlank"), "", JOptionPane.WARNING_MESSAGE);
                   return false;          
               }
           }else{
               if (registryId == null) {
                   JOptionPane.showMessageDialog(C.mainFrame, "Error: Registry id is null.", "", JOptionPane.ERROR_MESSAGE);
                   return false;                   
               }
           }
           if (dtmDiagnoses.getRowCount() < 1){        
                JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KdiagnosisCannotBeBlank"), "", JOptionPane.WARNING_MESSAGE);
                return false;          
            }
           return true;
    }

    /**
     * Inserts the visit when column 0 has no id, otherwise updates it. The insert binds 7
     * parameters, adding the current user as doctor_id. The update binds 6 parameters and keeps
     * the existing doctor.
     */
    boolean saveJustVisit(){
           boolean result = true;
           Date visitDate = (Date) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(2));
           Long visitId = getVisitId(); 
           String diagnoseText = (String) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(3));

           PreparedStatement stm = null;
           String query = null;
           if (visitId == null){
                query = "insert into visits (patient_id, vis_date, diagnose_text, complaints, treatment_plan, vis_closing_date, doctor_id, registry_id) VALUES(?, ?, ?, ?, ?, ?, ?, "+registryIdForNewVisit+")";           
           }else{
                query = "UPDATE visits set patient_id = ?, vis_date = ?, diagnose_text = ?, complaints = ?, treatment_plan = ?, vis_closing_date = ? WHERE vis_id = "+ visitId;
           }

           try {
               stm = MyCon.connection1.prepareStatement(query);
               if(!Mysql.putValue(stm, lastPatientId, 1))  result = false;
               if(!Mysql.putValue(stm, visitDate, 2)) result = false;
               if(!Mysql.putValue(stm, diagnoseText, 3)) result = false;
               // The complaints text from the pane is written only after the user has changed it.
               // Otherwise the text first loaded is kept.
               if(!Mysql.putValue(stm, complaintsChangedByUser ? jtfComplaints.getText() : complaintsPrimarText, 4)) result = false;
               if(!Mysql.putValue(stm, jtfTreatment.getText(), 5)) result = false;

               if(!Mysql.putValue(stm, dcVisitClosingDate.getDate(), 6)) result = false;
               if (visitId == null) if(!Mysql.putValue(stm, Password.userid, 7)) result = false;
               if(stm.executeUpdate() < 1) {
                     result = false;
                     MyCon.rollback();
               }
               // The new id and registry id are written back into the visit row. Later detail
               // saves then read a visit id, and the next save of this visit becomes an update.
               if (visitId == null){
                   //определяем новый индекс последнего вставленного значения
                    query = "select LAST_INSERT_ID() from visits";
                    MyCon.executeQuery(query);
                    MyCon.resultset1.next();
                    Long newVisitId = MyCon.resultset1.getLong(1);
                    jtVisits.setValueAt(newVisitId, jtVisits.lastRow, jtVisits.convertColumnIndexToView(0));
                    jtVisits.setValueAt(registryIdForNewVisit, jtVisits.lastRow, jtVisits.convertColumnIndexToView(6));
               }
            } catch (SQLException e) {
                MyCon.showError(e, "Error inserting visit data.", query);
                result = false;
                MyCon.rollback();
                return result;
            } finally{
                Mysql.close(stm);
          }
          return result;
    }


    boolean saveDiagnoses(){
        if (!deleteDeletedRows(vectorDeletedDiagnoses, "visit_diagnoses" , null, null)) return false;
        Long visitId = getCurrentVisitId();
        Column[] columns = new Column[]{
                   new Column(Long.class, "id", 0, null), new Column(Long.class, "d_code", 1, null), 
                   new Column(Long.class, "visit_id", -1, visitId), new Column(String.class, "d_sign", 3, null)
            };
            // Must run before saveTable, because saveTable nulls column 6, which is also the flag
            // read here to mark a diagnosis as typical.
            if (!saveTypicalDiagnoses()) return false;
            if (!saveTable("visit_diagnoses", dtmDiagnoses, columns, 6)) return false;
            // The deleted ids are cleared only after the commit, so a failed commit keeps them for
            // the next save.
            if (!MyCon.commit()) return false;
            vectorDeletedDiagnoses.clear();
            dtmDiagnoses.changesAreSaved = true;
            return true;
    }

    
    /**
     * Any failure, for example no current row, gives null instead of an exception.
     */
    public Long getCurrentVisitId(){
        try{
            return (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(0));         
        }catch(Exception e){
            return null;
        }
    }
    
        public java.sql.Date getCurrentVisitDate(){        
        try{
            return (java.sql.Date) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(2));         
        }catch(Exception e){
            System.out.println("Error "+e.getMessage());
            return null;
        }
    }
        
    boolean saveTypicalDiagnoses(){
           for (int i=0; i < dtmDiagnoses.getRowCount(); i++){
               if (dtmDiagnoses.getBooleanValue(i, 6)){
                   String diagnoseCode = (String) dtmDiagnoses.getValueAt(i, 2);
                   if (diagnoseCode == null) {
                        JOptionPane.showMessageDialog(C.mainFrame, "Error saving typical diagnoses for visit. Diagnose code is not determined.", "", JOptionPane.ERROR_MESSAGE);
                        return false;
                   }
                   if (!W.dicDiagnoses.dtm.increaseTypicalLevel(Password.userid, diagnoseCode)) return false;
               }
           }
           if (W.dicDiagnoses != null) W.dicDiagnoses.refreshSorting(); //обновить сортировку для того, чтобы сразу увидеть, если запись стала типичной
           return true;
    }

 
    boolean saveSeakLeave(){
          // delete rows
          if (!deleteDeletedRows(vectorDeletedSeakLeave, "visit_seak_leave" , null, null)) return false;
          Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(0));
          Column[] columns = new Column[]{
                   new Column(Long.class, "id", 0), new Column(Long.class, "visit_id", -1, visitId), 
                   new Column(Date.class, "began", 1), new Column(Boolean.class, "finished", 3)
            };
            if (!saveTable("visit_seak_leave", dtmSeakLeave, columns, 4)) return false;
            if (!MyCon.commit()) return false;
            vectorDeletedSeakLeave.clear();
            dtmSeakLeave.changesAreSaved = true;
            nullAllFlagsChanged(dtmSeakLeave, 4);
            return true;
    }


    boolean savePrescriptions(){
          // delete rows
          if (!deleteDeletedRows(vectorDeletedPrescription, "visit_prescriptions" , null, null)) return false;
          Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(0));
          Column[] columns = new Column[] { 
                  new Column(Long.class, "id", 0), new Column(Long.class, "visit_id", -1, visitId), 
                  new Column(Date.class, "date", 1), new Column(Long.class, "medicine_id", 2) };
            if (!saveTable("visit_prescriptions", dtmPrescription, columns, 5)) return false;
            if (!MyCon.commit()) return false;
            vectorDeletedPrescription.clear();
            dtmPrescription.changesAreSaved = true;
            nullAllFlagsChanged(dtmPrescription, 5);
            return true;
    }

    /**
     * Deletes each listed id from tableName and, when secondTable is given, also the secondTable
     * rows whose secondTableField equals that id. Null ids are skipped. An empty vector returns
     * true without touching the database. The caller commits and clears the vector.
     */
    boolean deleteDeletedRows(Vector<Long> vector, String tableName, String secondTable, String secondTableField){
            boolean result = true; PreparedStatement stmDelete = null;PreparedStatement stmDeleteSecond = null;
            if (vector.size() > 0){
                String query = "delete from "+tableName+" where id = ?";
                try {
                        stmDelete = MyCon.connection1.prepareStatement(query);
                        if (secondTable != null) 
                            stmDeleteSecond = MyCon.connection1.prepareStatement("delete from "+secondTable+" where "+ 
                                    secondTableField+" = ?");
                        for (int i=0; i < vector.size(); i++){
                            Long idToDelete = vector.get(i);
                            if (idToDelete != null) {
                                stmDelete.setLong(1, idToDelete);
                                stmDelete.executeUpdate(); 
                                if (secondTable != null) {
                                    stmDeleteSecond.setLong(1, idToDelete);
                                    stmDeleteSecond.executeUpdate(); 
                                }
                            }
                        }
                } catch (SQLException e) {
                    MyCon.showError(e, Lang.getCaption("KerrorSavingProcedureTable"), query);
                    result = false;
                } finally{
                    Mysql.close(stmDelete); Mysql.close(stmDeleteSecond);
                }
            }
            return result;
    }

    boolean saveProcedures(){
            // Runs before any delete or insert, so a failed check leaves the database untouched.
            if (!checkForNscpCodesExisting()) return false;
            
            //delete deleted procedures
            if (!deleteDeletedRows(vectorDeletedProcedures, "visit_procedures" , "visit_nscps", "proc_id")) return false;
            
            //procedures in visit
            if (!saveTypicalProcedures()) return false;
            Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(0));
            Column[] columns = new Column[]{
                   new Column(Long.class, "id", 0, null), new Column(Long.class, "visit_id", -1, visitId), 
                   new Column(Long.class, "p_code", 4, null), new Column(Long.class, "proc_time", 9, null)
                    ,new Column(Integer.class, "proc_count", 11, null)
                    };
            if (!checkOnProcedureDates()) return false;
            if (!saveTable("visit_procedures", dtmProcedures, columns, 3)) return false;
            // Runs after saveTable because rows that were new only get their database id in column
            // 0 there. An unsaved row would fail the Long id cast.
            if (!saveProcedureTexts()) return false;
            if (!saveTypicalRemark()) return false;
            if (!MyCon.commit()) return false;
            nullAllChangeFlagsInProcedures();
            return true;
    }


    boolean checkOnProcedureDates(){
            for (int row=0; row  < dtmProcedures.getRowCount(); row++){
                 if (dtmProcedures.getValueAt(row, 9) == null){
                    JOptionPane.showMessageDialog(C.mainFrame, 
                            Lang.getCaption("KyouDidCellProcedureTime")+(row+1), "", JOptionPane.WARNING_MESSAGE);
                    return false;
                 }
            }
            return true;
    }

     void nullAllChangeFlagsInProcedures(){
        vectorDeletedProcedures.clear();
        // Flag 3 marks changed or typical procedure rows and flag 6 marks changed remark texts.
        // Both are reset only after the commit.
        dtmNSCP.changesAreSaved = false; //We need always save the table to delete useless rows if they exists
        nullAllFlagsChanged(dtmProcedures, 3);
        nullAllFlagsChanged(dtmProcedures, 6);
    }
     
     boolean saveProcedureTexts(){
         PreparedStatement stm = null;
         boolean result = true;
         String query = null;
         try {
            for (int i = 0; i < dtmProcedures.getRowCount(); i++) {
                if (dtmProcedures.getBooleanValue(i, 6)){
                    //there is a new value or the old value was changed
                    if (stm == null) {
                        query = "update visit_procedures set p_text = ? where id = ?";
                        stm = MyCon.connection1.prepareStatement(query);
                    }
                    stm.setString(1, (String) dtmProcedures.getValueAt(i, 5));
                    stm.setLong(2, (Long) dtmProcedures.getValueAt(i, 0));
                    stm.executeUpdate();                         
                }
            }
         } catch (SQLException e) {
            MyCon.showError(e, "Error saving procedures remarks.", query);
            result = false;
        } finally {
            Mysql.close(stm); 
        }
         return result;
     }
     

    /**
     * Every procedure row needs an id, and a negative temporary id is accepted. A procedure whose
     * dictionary type is OPERATSIOONID also needs at least one NSCP row whose column 4 holds that
     * id.
     */
    boolean checkForNscpCodesExisting(){
        for (int i=0; i < dtmProcedures.getRowCount(); i++){
            Long procedureId = (Long) dtmProcedures.getValueAt(i, 0);
            if (procedureId == null) {
                JOptionPane.showMessageDialog(C.mainFrame, 
                        "Procedure id is not determined. "+dtmProcedures.getValueAt(i, 2), "", JOptionPane.ERROR_MESSAGE);
                return false;                
            }
            String procType = (String) W.dicProcedures.dtm.getKeyValue((Long) dtmProcedures.getValueAt(i, 4), 3);
             if (procType != null && procType.equals("OPERATSIOONID")) {
                if (dtmNSCP.getKeyRow(procedureId, 4) < 0) {
                    JOptionPane.showMessageDialog(C.mainFrame, 
                            Lang.getCaption("KyouDidNotDeterminedNSCPForProcedure")+
                            dtmProcedures.getValueAt(i, 2), "", JOptionPane.WARNING_MESSAGE);   
                    return false;
                }
             }
        }
        return true;
    }
    
    
    /**
     * For each row flagged in column 10, this stores the row's remark text as the typical remark
     * for the current doctor and procedure code. It updates the row if one exists and inserts one
     * otherwise. Failures are reported in a dialog and do not stop the save, so this always
     * returns true.
     */
    boolean saveTypicalRemark(){
        for (int i=0; i < dtmProcedures.getRowCount(); i++){
            if (dtmProcedures.getBooleanValue(i, 10)){
                Integer doctorId = C.leftPanel.getDoctorId();
                String procedureCode = (String) dtmProcedures.getValueAt(i, 1);
                if (procedureCode != null) {
                    // escaped for use inside SQL string literals
                    String escapedProcedureCode = procedureCode.replace("\\", "\\\\").replace("'", "''");
                    String query = "select id_doctor from typical_proc_remarks where id_doctor = "+doctorId+" and proc_code = '"+escapedProcedureCode+"'";
                    MyCon.resultset1 = MyCon.executeQuery(query);
                    if (MyCon.resultset1 != null){
                            if(MyCon.next(MyCon.resultset1)){//there is already this record in table
                                query = "update typical_proc_remarks set text = ? where id_doctor = "+doctorId+" and proc_code = '"+escapedProcedureCode+"'";
                            }else{
                                query = "insert into typical_proc_remarks (id_doctor, proc_code, text) values("+doctorId+", '"+escapedProcedureCode+"', ?)";
                            }
                            try{
                                MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query);
                                MyCon.preparedStatement1.setString(1, (String) dtmProcedures.getValueAt(i, 5));
                                MyCon.preparedStatement1.executeUpdate();
                            }catch(SQLException e){
                                MyCon.showError(e, "Error saving typical procedure remark", query);
                            }
                    }
                }
            }
        }
         return true;
    }
    
    boolean saveTypicalProcedures(){
        for (int i=0; i < dtmProcedures.getRowCount(); i++){
            if (dtmProcedures.getBooleanValue(i, 3)){
                String procedureCode = (String) dtmProcedures.getValueAt(i, 1);
                if (procedureCode == null) {
                    JOptionPane.showMessageDialog(C.mainFrame, 
                                "Error saving typical procedure for visit. Procedure code is not determined.", "", JOptionPane.ERROR_MESSAGE);
                    return false;
                }                
                if (!W.dicProcedures.dtm.increaseTypicalLevel(Password.userid, procedureCode)) return false;
            }
        }
        if (W.dicProcedures != null) W.dicProcedures.refreshSorting(); //обновить сортировку для того, чтобы сразу увидеть, если запись стала типичной
        return true;        
    }
    
    /**
     * Writes the changed rows of one table model. The whole table is skipped while changesAreSaved
     * is true. columns[0] is the primary key. A null or negative key inserts a row, and any other
     * key updates the row only when its flagChangedColumn cell is non-null. Nothing is committed
     * here, and on failure the flags and changesAreSaved stay as they were so the next save tries
     * again.
     */
    boolean saveTable(String tableName, AnythingTableModelWithListener dtm, Column[] columns, int flagChangedColumn){
        boolean result = true;
         if (!dtm.changesAreSaved) { //то есть что-нибудь да изменилось
            PreparedStatement stmInsert = null, stmSelect = null, stmUpdate = null;
            ResultSet rs = null;
            try {
                for(int i = 0; i < dtm.getRowCount(); i++){
                    Long primarId = (Long) dtm.getValueAt(i, columns[0].fromField);
                    if (primarId == null || primarId < 0L) { //insert rows
                        if (stmInsert == null) {
                            stmInsert = MyCon.connection1.prepareStatement(getQueryInsert(tableName, columns));
                            stmSelect = MyCon.connection1.prepareStatement("select LAST_INSERT_ID() from "+tableName);                               
                        }
                        for(int j = 1; j < columns.length; j++ ){
                            int col = columns[j].fromField;
                            Object value = col < 0 ? columns[j].value : dtm.getValueAt(i, col);  //column 0 is the primary key
                            if (!Mysql.putValue(stmInsert, value, j)) return false;   
                        }
                        if (stmInsert.executeUpdate() < 1) {
                            result = false;
                            break;
                        }
                        //determine new last inserted id
                        rs = stmSelect.executeQuery();
                        rs.next();
                        Long newId = rs.getLong(1);                                       
                        dtm.setValueAt(newId, i, columns[0].fromField);
                        //NSCP rows that referred to the temporary negative procedure id get the new id
                        if (dtm == dtmProcedures && primarId != null && primarId < 0L) {
                            long primarIdValue = primarId.longValue();
                            for(int j = 0; j < dtmNSCP.getRowCount(); j++){
                                if ( ((Long)dtmNSCP.getValueAt(j, 4)).longValue() == primarIdValue) dtmNSCP.setValueAt(newId, j, 4);
                            }
                        }
                        Mysql.close(rs);                        
                    }else{ //update
                        //check if row have been changed
                        if (dtm.getValueAt(i, flagChangedColumn) != null) {
                            if (stmUpdate == null) stmUpdate = MyCon.connection1.prepareStatement(getQueryUpdate(tableName, columns));
                            // Values are bound in column order starting at 1, and the key is bound
                            // last as the condition value. The update query has to list its
                            // placeholders in that same order.
                            int sqlColumn = 1;
                            for (int j = 1; j < columns.length; j++) {
                                    int col = columns[j].fromField;
                                    Object value = col < 0 ? columns[j].value : dtm.getValueAt(i, col); //column 0 is the primary key
                                    if (!Mysql.putValue(stmUpdate, value, sqlColumn++)) return false;                                    
                            }
                            int col = columns[0].fromField;
                            Object value = col < 0 ? columns[0].value : dtm.getValueAt(i, col);   //condition value 
                            Mysql.putValue(stmUpdate, value, sqlColumn++);
                            stmUpdate.executeUpdate();
                        }
                    }
                }
            } catch (SQLException e) {
                MyCon.showError(e, Lang.getCaption("KerrorSavingProcedureTable"), null);
                result = false;
            } finally{
                Mysql.close(stmInsert);    Mysql.close(stmSelect);    Mysql.close(stmUpdate);
                Mysql.close(rs);
            }
            if (!result) return false;
            nullAllFlagsChanged(dtm, flagChangedColumn);
            dtm.changesAreSaved = true;
        }
        return result;        
    }
    
      
     /**
      * For id, visit_id, began and finished this builds "insert into visit_seak_leave (visit_id,
      * began, finished) values (?, ?, ?)". The key is left for the database to assign.
      */
     String getQueryInsert(String tableName, Column[] columns){
         StringBuffer queryInsert = new StringBuffer("insert into "+tableName+" (");
         for(int j = 1; j < columns.length; j++ ){//0-th column is id
              if (j > 1) queryInsert.append(", ");
              queryInsert.append(columns[j].fieldName);
          }
          queryInsert.append(") values (");
          for(int j = 1; j < columns.length; j++ ){//0-th column is id
              if (j > 1) queryInsert.append(", ");
              queryInsert.append("?");
          }
          queryInsert.append(")");
         return queryInsert.toString();
     }

      

}
