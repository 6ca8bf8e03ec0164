/*
 * Manages one shared JDBC connection in static fields, along with a shared Statement, ResultSet
 * and PreparedStatement. Query and update helpers reset or recreate the shared statement before
 * running SQL. On failure they first call restoreConnection, which handles lost-connection SQL
 * states by asking the user, dropping every shared handle and reopening the connection. Other
 * failures go to showError, which prints, appends to a log file and shows dialogs. Because the
 * handles are shared, each executeQuery closes the previous result set, so a caller must finish
 * reading one before starting another. Nested classes hold case-normalised strings and a separate
 * statement/result-set pair bound to a given connection.
 */
package connection;

import K.C;
import K.Lang;
import K.common.helpingClasses.MyIO;
import K.common.helpingClasses.YesOrNoCancelDialog;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.swing.JOptionPane;

public class MyCon {
    
    /**
     * Reopened through Mysql.openConnection whenever checkConectionAndStatement finds it null.
     */
    public static Connection connection1;
    public static Statement statement1;
    /**
     * Result of the last shared query. It stays usable only until the next
     * checkConectionAndStatement closes and clears it.
     */
    public static ResultSet resultset1;
    public static PreparedStatement preparedStatement1;
    public static final boolean CToCommit = true;
    public static final boolean CNotToCommit = false;
    
    
    public static void closeConnection(){
        if (connection1!=null)
        try {
            connection1.close();
        } catch (SQLException eclose) {
            JOptionPane.showMessageDialog(C.mainFrame, "No connection to server.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    
    /**
     * Keeps the result in resultset1 so that nextMy can step through it.
     */
    public static ResultSet executeQuery(String query){
        resultset1 = executeQuery(query, "Error. Query wasn't performed.");
        return resultset1;
    }
    
    
    public static ResultSet executeQuery(String query, String errorText){
        // Closes whatever the previous query left open and makes sure a connection and statement
        // exist.
        checkConectionAndStatement();
        try{
            resultset1 = statement1.executeQuery(query);
        }catch (SQLException eq){
            // After a reconnect the query is not rerun; the caller gets null.
            if (restoreConnection(eq)) return null;
            // showError returns CErrorConnectionRestored only when its own restoreConnection call
            // reconnects; only then is the query run again.
            if (showError(eq, errorText, query)==CErrorConnectionRestored)
                return executeQuery(query, errorText);
            else return null;
        }
        return resultset1;
    }
    
    public static boolean executeUpdate(String query, String errorText){
        // -1 marks failure, so an update that touches zero rows still counts as success.
        if (executeUpdateWithRowNumber(query, errorText)>-1) return true;
        else return false;
    }
    
    public static int executeUpdateWithRowNumber(String query, String errorText){
        try{
            // Closes and replaces the shared statement without going through
            // checkConectionAndStatement, so connection1 must already be open.
            if (statement1!=null) statement1.close();
            statement1 = connection1.createStatement();
            return statement1.executeUpdate(query);
        } catch (Exception eupd) {
            if (restoreConnection(eupd)) return -1;
            if (showError(eupd, errorText, query)==CErrorConnectionRestored)
                return executeUpdateWithRowNumber(query, errorText);
            else return -1;
        }
    }

    /**
     * Steps the shared resultset1, which must already hold the result of a successful
     * executeQuery.
     */
    public static boolean nextMy(){
        try{
            return resultset1.next();
        }catch (SQLException ne){
            if (restoreConnection(ne)) return false;
            showError(ne, null, null);
            return false;
        }
    }
    
    
    /**
     * A lost connection that gets restored returns CErrorConnectionRestored before any logging or
     * dialogs. Any other case prints, writes the error log, shows the header dialog and, if an
     * exception is present, a second dialog with its message, then returns CErrorErrorRaised.
     */
    public static int showError(Exception theException, String headerText, String  sqlStatement){
        if (headerText==null) headerText = "Error in working with data.";
        System.out.println("\n\n" + sqlStatement);
        if (theException!=null){
            if (restoreConnection(theException)) return CErrorConnectionRestored;
            System.out.println(theException.getMessage());
            System.out.println(theException.getMessage());
            if (theException instanceof SQLException)
                System.out.println(" (" + ((SQLException)theException).getErrorCode() + ")");
            theException.printStackTrace();
        }
        // Runs even when theException is null, so a plain message is logged as well.
        writeIntoErrorLog(theException, headerText, sqlStatement);
        JOptionPane.showMessageDialog(C.mainFrame, headerText, "Error", JOptionPane.ERROR_MESSAGE);
        if (theException!=null)
            JOptionPane.showMessageDialog(C.mainFrame, theException.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return CErrorErrorRaised;
    }
    
    
    /**
     * Reconnects when the SQL state reports a lost connection (08S01, 08003).
     * Exits the program if the user refuses to restore it.
     */
    public static boolean restoreConnection(Exception restEx){
        // Exceptions other than SQLException, and a null SQL state, never trigger a reconnect.
        if (restEx instanceof SQLException){
            String sqlState = ((SQLException)restEx).getSQLState();
            if (sqlState==null) return false;
            if ((sqlState.equals("08S01"))||(sqlState.equals("08003"))){
                // If the user turns down both prompts in confirmForRestore, the program exits.
                if (!confirmForRestore()) C.exitFromProgram();
                // Errors from closing are ignored because the old connection is being thrown away
                // anyway.
                try{connection1.close();}catch(Exception eclose){}
                // Clearing all the shared handles makes checkConectionAndStatement reopen the
                // connection instead of closing stale objects.
                connection1 = null;
                resultset1 = null;
                statement1 = null;
                preparedStatement1 = null;
                checkConectionAndStatement();
                // True means the connection was reopened, not that the failed operation ran.
                // Callers therefore return a failure value.
                return true;
            }
        }
        return false;
    }
    
    /**
     * A first refusal shows a warning that work is impossible without a connection, then asks once
     * more. A showIt result of 0 counts as agreement.
     */
    private static boolean confirmForRestore(){
        if (YesOrNoCancelDialog.showIt(Lang.getCaption("KconnectionLostDoYouWantToRestore"))==0){
            return true;
        } else {
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouAreNotAbleToWorkWithoutConnection"));
            if (YesOrNoCancelDialog.showIt(Lang.getCaption("KconnectionLostDoYouWantToRestore"))==0) return true;
            else return false;
        }
    }
    

    /**
     * If any close throws, the rest are skipped and their fields keep their old objects.
     */
    public static void checkConectionAndStatement(){
        try {
            if (resultset1!=null) {resultset1.close(); resultset1 = null;}
            if (statement1!=null) {statement1.close(); statement1 = null;}
            if (preparedStatement1!=null) {preparedStatement1.close(); preparedStatement1 = null;}
        } catch (SQLException ex) {
            System.out.println("K: "+ ex.getMessage());
            System.out.println("SQL state: "+ ex.getSQLState());
        }
        // In the normal case the closes above leave statement1 null. With connection1 open, this
        // step therefore creates a fresh statement.
        if (connection1==null||statement1==null){
            // When the connection has to be reopened, no statement is created by this method.
            if (connection1==null) Mysql.openConnection();
            else if (statement1==null) createStatement();
        }
    }
    
    
    public static boolean createStatement(){
        try{
            statement1 = connection1.createStatement();
            return true;
        } catch (SQLException eCrSt){
            // A connection that cannot create a statement is closed.
            closeConnection();
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorCreatingStatement"), "", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    
    public static boolean rollback(){
        return rollback(true);
    }
    /**
     * A doShowError of false suppresses the dialog, as executeUpdateWithCommit does after an error
     * has already been shown.
     */
    public static boolean rollback(boolean doShowError){
        try{
            // With auto-commit on there is nothing to roll back, as with commit; the driver would
            // report it as a closed connection.
            if (connection1.getAutoCommit()) return true;
            connection1.rollback();
            return true;
        }catch (SQLException erlback){
            // After a reconnect this returns false with no dialog.
            if (restoreConnection(erlback)) return false;
            System.out.println(erlback.getMessage());
            if (doShowError) showError(erlback, "Rollback Error", null);
            return false;
        }
    }
    
    public static boolean commit(){
        return commit(true);
    }
    
    public static boolean commit(boolean doShowError){
        try{
            // Under auto-commit every statement is already committed, so success is reported
            // without calling commit.
            if (connection1.getAutoCommit()) return true;
            connection1.commit();
            return true;
        } catch (SQLException ecommit){
            if (restoreConnection(ecommit)) return false;
            if (doShowError) showError(ecommit, "Commit Error", null);
            return false;
        }
    }
    
    
    public static boolean setAutoCommit(boolean autoCommit){
        try{
            connection1.setAutoCommit(autoCommit);
            return true;
        }catch (SQLException eac){
            if (restoreConnection(eac)) return false;
            showError(eac, "Autocommit Error", null);
            return false;
        }
    }
    
    public static boolean getAutoCommit(){
        try{
            // On error this also returns false, which callers cannot tell apart from auto-commit
            // being off.
            return connection1.getAutoCommit();
        }catch (SQLException eac){
            if (restoreConnection(eac)) return false;
            showError(eac, "Getting Autocommit Error", null);
            return false;
        }
    }

    
    /**
     * String kept in upper case (via C.getBigLetters).
     */
    public static class UpperString{
        
        protected String value;
        
        public UpperString(String value){
            setString(value);
        }
        
        public String getString(){
            return value;
        }
        
        public void setString(String value){
            this.value = C.getBigLetters(value);
        }
        
        /**
         * FirstBigString is tested before UpperString because it is a subclass and should yield
         * its view form. A LowerString falls through to getString.
         */
        public static String getStringValue(Object upperString){
            if (upperString==null) return null;
            if (upperString instanceof String) return (String)upperString;
            if (upperString instanceof FirstBigString) return ((FirstBigString)upperString).getStringForView();
            if (upperString instanceof UpperString) return ((UpperString)upperString).getString();
            // An unsupported type is printed and yields null.
            System.out.print("From UpperString: Unpredictable class: " + upperString.getClass());
            return null;
        }
        
    }
    
    /**
     * String kept in lower case (via C.getSmallLetters).
     */
    public static class LowerString extends UpperString{

        public LowerString(String value) {
            // The superclass constructor calls setString, which is overridden here, so the stored
            // value is lower-cased.
            super(value);
        }
        
        @Override
        public void setString(String value){
            this.value = C.getSmallLetters(value);
        }
        
    }
    
    /**
    * Upper-case string whose view form comes from C.getBigFirstLetters.
    */
    public static class FirstBigString extends UpperString{
        
        public FirstBigString(String value){
            super(value);
        }
        
        public String getStringForView(){
            // The stored value is upper-case, and the view form is rebuilt from it on each call.
            return getFirstBigLetters(value);
        }
        
        public static String getFirstBigLetters(String s){
            return C.getBigFirstLetters(s);
        }
        
    }

    
    /**
     * Null-safe counterpart of nextMy that works on any result set. A null set simply gives false.
     */
    public static boolean next(ResultSet aRs){
        if (aRs == null) return false;
        try{
            return aRs.next();
        }catch (SQLException ne){
            if (restoreConnection(ne)) return false;
            showError(ne, "Internal error. (Next error).", null);
            return false;
        }
    }
    
    /**
     * VP needs at least one pair, because its first field is the column selected. If a row matches
     * VpWhere, it is updated with VP; if none matches, VP and VpWhere are inserted together. The
     * result set overwrites the shared resultset1.
     */
    public static boolean insertOrUpdate(String table, ValuePair[] VP, ValuePair[] VpWhere, boolean doCommit){
        resultset1 = Mysql.makeSelect(table, new String[]{VP[0].field}, VpWhere, null);
        if (resultset1 == null) return false;
        if (next(resultset1)){
            if (Mysql.makeUpdate(table, VP, null, VpWhere)){
                if (makeCommit(doCommit)) return true;
            }
            // Any failure rolls back, even when doCommit is false.
            rollback();
            return false;
        }
        // The where pairs become columns of the new row, so the inserted row matches VpWhere.
        Object[] allVp = C.mergeArrays(VP, VpWhere);
        // mergeArrays returns Object[], so each element is cast into a ValuePair[] for makeInsert.
        ValuePair[] allVpPrimeType = new ValuePair[allVp.length];
        for (int i=0; i<allVp.length; i++) allVpPrimeType[i] = (ValuePair)allVp[i];
        if (Mysql.makeInsert(table, allVpPrimeType)){
            if (makeCommit(doCommit)) return true;
        }
        rollback();
        return false;
    }
    
    private static boolean makeCommit(boolean doCommit){
        // With doCommit false, committing is left to the caller and counts as success here.
        if (!doCommit) return true;
        return commit();
    }
    
    /**
     * Uses its own Statement, which leaves the shared statement1 and resultset1 untouched. The
     * finally block closes it even when the update fails.
     */
    public static boolean executeLocalUpdate(String queryUpdate){
        try{
            Statement statem = connection1.createStatement();
            try{
                statem.executeUpdate(queryUpdate);
            } finally {
                statem.close();
            }
            return true;
        } catch (Exception eupd) {
            if (restoreConnection(eupd)) return false;
            if (showError(eupd, "Error updating not to send field in bills table.", queryUpdate)==CErrorConnectionRestored)
                return executeLocalUpdate(queryUpdate);
            else return false;
        }
    }
    
    public static void showDefaultError(Exception ex){
        showError(ex, Lang.getCaption("KerrorWhileMakingOperation"), null);
    }
    
    /**
     * Return codes of showError.
     */
    public static final int CErrorErrorRaised = 0;
    public static final int CErrorConnectionRestored = 1;
    
    
    public static final String dirWithErrorLog = "c:/clinicum_log", 
                    fileWithErrorLog = "error.log";
    
    /**
     * Each entry holds the date, Password.userName, the text and query if given, the stack trace
     * and a blank line. Any failure, including creating the directory, returns false without
     * reporting.
     */
    public static boolean writeIntoErrorLog(Exception ex, String errText, String errQuery) {
        try {
            if (errText!=null) System.err.println(errText);
            if (ex!=null) ex.printStackTrace();
            
            MyIO.makeDirs(dirWithErrorLog);
            // The second argument opens the file in append mode, so entries add up across runs.
            FileWriter writer = new FileWriter(dirWithErrorLog+"/"+fileWithErrorLog, true);
            BufferedWriter buff = new BufferedWriter(writer); 
            PrintWriter printWriter = new PrintWriter(buff);
            buff.write((new Date()).toString()+"\n"+Password.userName+"\n");
            if (errText!=null)  buff.write(errText+"\n");
            if (errQuery!=null) buff.write(errQuery+"\n");
            if (ex!=null) ex.printStackTrace(printWriter);
            buff.write("\n\n");
            
            // Closing printWriter already closes the writers it wraps.
            printWriter.close();
            buff.close();
            writer.close();
            
            return true;
            
        } catch (Exception ioeexpon) {
            return false;
        }
    }
    
    
    
    /**
     * Works independently of the shared static fields. Each executeQuery closes the previous rs
     * and stm before creating a new statement on con. Exceptions propagate to the caller, except
     * in closeAll.
     */
    public static class StmWithRs{
        
        public Statement stm;
        public ResultSet rs;
        public Connection con;
        
        public StmWithRs(Connection conPar){
            con = conPar;
        }
        
        public void executeQuery(String qToExecute) throws Exception{
            checkConnectionAndStatement();
            rs = stm.executeQuery(qToExecute);
        }
        
        public void checkConnectionAndStatement() throws Exception{
            closeRsAndStm();
            stm = con.createStatement();
        }
        
        public void closeRsAndStm() throws Exception{
            if (rs!=null) {
                rs.close();
                rs = null;
            }
            if (stm!=null) {
                stm.close();
                stm = null;
            }
        }
        
        public boolean closeAll(){
            try{
                closeRsAndStm();
                return true;
            } catch (Exception eClose){
                MyCon.showError(eClose, "Error of closing StmWithRs.", null);
                return false;
            }
        }
        
    }

    /**
     * Rollbacks run with doShowError false because executeUpdate or commit has already shown its
     * own error.
     */
    public static boolean executeUpdateWithCommit(String updateQuery, String errorText){
        if (!executeUpdate(updateQuery, errorText)){
            rollback(false);
            return false;
        }else if (!commit()){
            rollback(false);
            return false;
        }else return true;
    }
}
