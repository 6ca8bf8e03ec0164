/*
 * Builds and runs SQL through JDBC against a MySQL server. The connection, the plain statement,
 * the current prepared statement and the last result set are kept in static fields of MyCon, and
 * the methods here read and overwrite them. openConnection has to succeed first. The insert,
 * update, delete and select helpers turn ValuePair arrays and lists into SQL text with one ? per
 * value, then bind each value in the same order through putValue, which picks the JDBC setter from
 * the value's runtime class; getValue does the reverse when reading a column. Failures are mostly
 * reported in Swing dialogs and returned as false, null or an error code.
 */
package connection;

import K.C;
import K.Lang;
import K.common.helpingClasses.KImage;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * All members are static and share MyCon.preparedStatement1. Insert, update and delete close that
 * statement before replacing it, and JDBC closes a statement's result set along with it, so a
 * ResultSet returned by makeSelect must be read before the next insert, update or delete.
 */
public class Mysql {

    /**
     * Returns true only after the driver loads, the connection opens and a plain Statement is
     * created on it; each failing step shows a dialog and returns false.
     */
    public static boolean openConnection() {

        try {
            // Loading the driver class registers it with DriverManager. A missing class gets its
            // own message, and any other failure here, including from newInstance, lands in the
            // second catch.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (ClassNotFoundException e) {
            JOptionPane.showMessageDialog(C.mainFrame, "Driver not loaded", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(C.mainFrame, "Exception occurred while loading driver.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            Properties connInfo = new Properties();

            // These properties go alongside the URL: text is exchanged as UTF-8, and
            // jdbcCompliantTruncation set to false keeps the driver from raising data truncation
            // as an error.
            connInfo.put("characterEncoding", "utf8");
            connInfo.put("jdbcCompliantTruncation", "false");

            // The URL tail is host, port 3307 and database name, then options.
            // zeroDateTimeBehavior=convertToNull makes all-zero dates read as null, autoReconnect
            // lets the driver reconnect a dropped link, and the user name and password are
            // appended as URL parameters.
            String connectionPass = Password.connectionHost + ":3307/" + C.connectionDatabase +
                    "?zeroDateTimeBehavior=convertToNull&autoReconnect=true&user=" + Password.userName +
                    "&password=" + Password.userPassword;

            // The full URL is C.connectionUrl followed by the tail built above; the result is
            // stored in MyCon for every other method here.
            MyCon.connection1 = DriverManager.getConnection(C.connectionUrl + connectionPass, connInfo);

        } catch (SQLException e) {
            String error = "No connection to server. ";
            // Code 1045 is MySQL's access-denied error, and 0 is handled the same way, so both
            // show the translated wrong-login caption; any other code shows the driver's own
            // message. The text assigned just above is therefore always replaced.
            switch (e.getErrorCode()) {
                case 0:
                case 1045:
                    error = Lang.getCaption("wronLoginPassword");
                    break;
                default:
                    error = e.getMessage();
                    break;
            }

            JOptionPane.showMessageDialog(C.mainFrame, error,
                    "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        try {
            // The connection is used only if a Statement can be created on it; if that fails,
            // MyCon.closeConnection is called before the dialog and false is returned.
            MyCon.statement1 = MyCon.connection1.createStatement();
            return true;
        } catch (SQLException e) {
            MyCon.closeConnection();
            JOptionPane.showMessageDialog(C.mainFrame,
                    "No connection to server! Please check the network.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    ;

//    methods for updating/inserting etc //
    public static boolean putValue(PreparedStatement statement, Object value, int col) {
        // Binds value to the 1-based parameter col. The setter is chosen by exact class (getClass
        // ==), so a subclass of a listed type matches only where instanceof is used, as for
        // UpperString and InputStream. Returns true once the value is bound and false when it
        // could not be bound. A non-SQL exception is shown and returns true.
        try {
            if (value == null) {
                // A null value is bound through setObject with null, leaving the column type to
                // the driver.
                statement.setObject(col, null);
                return true;
            }
            if (value.getClass() == Integer.class) {
                statement.setInt(col, (Integer) value);
                return true;
            }
            if (value.getClass() == Long.class) {
                statement.setLong(col, (Long) value);
                return true;
            }
            if (value.getClass() == Float.class) {
                statement.setFloat(col, (Float) value);
                return true;
            }
            if (value.getClass() == Double.class) {
                statement.setDouble(col, (Double) value);
                return true;
            }
            // A java.util.Date is wrapped as a java.sql.Date with the same millisecond value and
            // bound with setDate. Because the test is on the exact class, a java.sql.Timestamp
            // matches neither this branch nor the next one.
            if (value.getClass() == Date.class) {
                statement.setDate(col, new java.sql.Date(((Date) value).getTime()));
                return true;
            }

            if (value.getClass() == java.sql.Date.class) {
                statement.setDate(col, (java.sql.Date) value);
                return true;
            }

            if (value.getClass() == String.class) {
                statement.setString(col, (String) value);
                return true;
            }
            // An UpperString is bound as the string returned by its getString.
            if (value instanceof MyCon.UpperString) {
                statement.setString(col, ((MyCon.UpperString) value).getString());
                return true;
            }

            // Booleans are stored as the integers 1 and 0, matching getValue, which reads 1 as
            // true and anything else as false.
            if (value.getClass() == Boolean.class) {
                statement.setInt(col, ((Boolean) value) ? 1 : 0);
                return true;
            }
            if (value.getClass() == byte[].class) {
                statement.setBytes(col, (byte[]) value);
                return true;
            }
            if (value.getClass() == Time.class) {
                statement.setTime(col, (Time) value);
                return true;
            }
            if (value instanceof InputStream) {
                try {
                    // The length given to setBinaryStream is available(), the number of bytes
                    // readable without blocking; for a FileInputStream this is normally the rest
                    // of the file. Any failure here shows a file-content dialog and returns false.
                    statement.setBinaryStream(col, (InputStream) value, ((InputStream) value).available());
                    return true;
                } catch (Exception ioe) {
                    JOptionPane.showMessageDialog(C.mainFrame, "Error inserting of content of file ", "", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            if (value instanceof BufferedImage) {
                // getImageStreamForSaving returns either the encoded bytes or an Exception object.
                // An Exception result returns false with no dialog here; any other result is cast
                // to byte[].
                Object bytes = KImage.getImageStreamForSaving((BufferedImage) value);
                if (bytes instanceof Exception)
                    return false;
                statement.setBytes(col, (byte[]) bytes);
                return true;
            }

            // Any other class is rejected with a dialog that names it.
            JOptionPane.showMessageDialog(C.mainFrame, "Internal error. Unknown class: " + value.getClass(), "", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (SQLException e) {
            // If MyCon.restoreConnection accepts the exception, false is returned with no dialog;
            // otherwise the SQL error is shown together with the value that failed.
            if (MyCon.restoreConnection(e))
                return false;
            MyCon.showError(e, "Internal SQL Saving error while putting value: " + value, null);
            return false;
        } catch (Exception e) {
            MyCon.showError(e, "Internal error while saving value: " + value, null);
            return true;
        }
    }

    ;

    /**
     * Reads the 1-based column col of the current row and converts it to the requested class.
     * Primitive getters return 0 for SQL NULL, so Integer, Long, Float and Double reads never give
     * null; use Object.class to see nulls. Dates come back as java.sql.Date. An unlisted type
     * shows a dialog and returns null.
     */
    public static Object getValue(ResultSet resultSet, Class type, int col) {
        try {
            if (type == Object.class)
                return resultSet.getObject(col);
            if (type == Integer.class)
                return resultSet.getInt(col);
            if (type == Long.class)
                return resultSet.getLong(col);
            if (type == Float.class)
                return resultSet.getFloat(col);
            if (type == Double.class)
                return resultSet.getDouble(col);
            if (type == java.util.Date.class)
                return resultSet.getDate(col);
            if (type == String.class)
                return resultSet.getString(col);
            // The MyCon string wrappers are built around the column text, which is null for SQL
            // NULL.
            if (type == MyCon.FirstBigString.class)
                return new MyCon.FirstBigString(resultSet.getString(col));
            if (type == MyCon.UpperString.class)
                return new MyCon.UpperString(resultSet.getString(col));
            if (type == MyCon.LowerString.class)
                return new MyCon.LowerString(resultSet.getString(col));

            // Only the stored integer 1 means true. 0, NULL (read as 0) and any other number give
            // false. The primitive boolean.class is accepted too and still returns a boxed
            // Boolean.
            if (type == Boolean.class || type == boolean.class) {
                if (resultSet.getInt(col) == 1)
                    return true;
                else
                    return false;
            }
            // Both stream types return the driver's InputStream for the column; it should be read
            // before the result set moves on or is closed.
            if (type == FileInputStream.class || type == InputStream.class) {

                return resultSet.getBinaryStream(col);
            }
            if (type == java.sql.Blob.class) {
                return resultSet.getBlob(col);
            }
            if (type == BufferedImage.class) {
                InputStream in = resultSet.getBinaryStream(col);
                return KImage.getImageFromStream(in, null);
            }
            JOptionPane.showMessageDialog(C.mainFrame, "Data type is undetermined. (" + type + ")");
            return null;
        } catch (SQLException e) {
            // Same recovery rule as putValue: when restoreConnection accepts the exception, null
            // is returned with no dialog.
            if (MyCon.restoreConnection(e))
                return null;

            MyCon.showError(e, "Error getting value " + type, null);
            return null;
        }
    }

    ;

    /**
     * Runs query through MyCon.executeQuery and returns column 1 of the first row, converted by
     * getValue. Returns null if the query failed or found no rows. The result set is kept in
     * MyCon.resultset1 and is not closed here, so the next call that uses that field replaces it.
     */
    public static Object getOneValue(String query, Class type) {
        MyCon.resultset1 = MyCon.executeQuery(query);
        if (MyCon.resultset1 == null)
            return null;
        try {
            if (MyCon.resultset1.next() == false)
                return null;
            return getValue(MyCon.resultset1, type, 1);
        } catch (Exception e) {
            if (MyCon.restoreConnection(e))
                return null;
            MyCon.showError(e, "Internal error.", query);
            return null;
        }
    }

    ;

//==========================Statements=======================
    public static boolean makeInsertWithoutAutoCommit(String table, ValuePair[] values) {
        // autoCommit false only suppresses the explicit commit. On a connection that is already in
        // auto-commit mode, JDBC still commits the insert by itself.
        return makeInsert(table, values, null, true, false);
    }

    /**
     * Each convenience overload supplies one more default and they all end in
     * makeInsertWithErrorCode: no extra lists, errors shown, and a commit after the insert.
     */
    public static boolean makeInsert(String table, ValuePair[] values) {
        return makeInsert(table, values, true);
    }

    public static boolean makeInsert(String table, ValuePair[] values, boolean showError) {
        return makeInsert(table, values, null, showError);
    }

    ;

    public static boolean makeInsert(String table, ValuePair[] values, ArrayList<ValuePair> valuesAdditional, boolean showError) {
        return makeInsert(table, values, valuesAdditional, showError, true);
    }

    public static boolean makeInsert(String table, ValuePair[] values, ArrayList<ValuePair> valuesAdditional, boolean showError, boolean autoCommit) {
        return makeInsert(table, values, valuesAdditional, null, showError, autoCommit);
    }

    /**
     * True exactly when makeInsertWithErrorCode returns 0; the numeric error code is discarded.
     */
    public static boolean makeInsert(String table, ValuePair[] values, ArrayList<ValuePair> valuesAdditional, ArrayList<ValuePair> valuesAdditionalSetup, boolean showError, boolean autoCommit) {
        if (makeInsertWithErrorCode(table, values, valuesAdditional, valuesAdditionalSetup, showError, autoCommit) == 0)
            return true;
        else
            return false;
    }

    ;

    /**
     * Builds insert into table ( f1, f2 ) values ( ?, ? ) from three sources in a fixed order:
     * values, skipping null entries and those rejected by checkForIgnore, then valuesAdditional,
     * then valuesAdditionalSetup. The names, the placeholders and the binding use the same order
     * and the same skip test, which keeps them aligned. Example: values {a=1, b ignored, c="x"}
     * plus additional d=5 gives insert into t ( a, c, d ) values ( ?, ?, ? ) with 1, "x" and 5
     * bound as parameters 1 to 3.
     */
    public static int makeInsertWithErrorCode(String table, ValuePair[] values, ArrayList<ValuePair> valuesAdditional, ArrayList<ValuePair> valuesAdditionalSetup, boolean showError, boolean autoCommit) {
        StringBuffer query = new StringBuffer("insert into " + table + " ( ");
        // col counts the names already written, so a comma goes before every name except the
        // first. It is reset for the placeholders and then reused as the 1-based parameter index.
        int col = 0;
        if (values != null)
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || checkForIgnore(values[i]))
                    continue;
                if (col > 0)
                    query.append(", ");
                col++;
                query.append(values[i].field);
            }
        // Entries of the two extra lists are neither null-checked nor passed to checkForIgnore, so
        // each one always adds a column.
        if (valuesAdditional != null)
            for (int i = 0; i < valuesAdditional.size(); i++) {
                if (col > 0)
                    query.append(", ");
                col++;
                query.append(valuesAdditional.get(i).field);
            }
        if (valuesAdditionalSetup != null)
            for (int i = 0; i < valuesAdditionalSetup.size(); i++) {
                if (col > 0)
                    query.append(", ");
                col++;
                query.append(valuesAdditionalSetup.get(i).field);
            }

        query.append(" ) values ( ");
        col = 0;
        if (values != null)
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || checkForIgnore(values[i]))
                    continue;
                if (col > 0)
                    query.append(", ");
                col++;
                query.append("?");
            }
        if (valuesAdditional != null)
            for (int i = 0; i < valuesAdditional.size(); i++) {
                if (col > 0)
                    query.append(", ");
                col++;
                query.append("?");
            }
        if (valuesAdditionalSetup != null)
            for (int i = 0; i < valuesAdditionalSetup.size(); i++) {
                if (col > 0)
                    query.append(", ");
                col++;
                query.append("?");
            }

        query.append(" )");

        col = 1;
        try {
            // The shared statement left by any earlier helper is closed before it is replaced, and
            // that also closes any result set obtained from it.
            if (MyCon.preparedStatement1 != null)
                MyCon.preparedStatement1.close();
            MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query.toString());
            if (values != null)
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == null || checkForIgnore(values[i]))
                        continue;
                    // A false from putValue returns -1 before executeUpdate runs, so nothing is
                    // written.
                    if (!putValue(MyCon.preparedStatement1, values[i].value, col++))
                        return -1;
                }
            if (valuesAdditional != null)
                for (int i = 0; i < valuesAdditional.size(); i++) {
                    if (!putValue(MyCon.preparedStatement1, valuesAdditional.get(i).value, col++))
                        return -1;
                }
            if (valuesAdditionalSetup != null)
                for (int i = 0; i < valuesAdditionalSetup.size(); i++) {
                    if (!putValue(MyCon.preparedStatement1, valuesAdditionalSetup.get(i).value, col++))
                        return -1;
                }
            MyCon.preparedStatement1.executeUpdate();
            // An explicit commit happens only when autoCommit is requested and the connection is
            // not in auto-commit mode; under auto-commit the driver has already committed.
            if (autoCommit && !MyCon.connection1.getAutoCommit())
                MyCon.connection1.commit();
            return 0;
        } catch (SQLException e) {
            if (MyCon.restoreConnection(e))
                return -1;

            if (showError)
                MyCon.showError(e, Lang.getCaption("KerrorInsert"), query.toString());

            // Returning the vendor code lets a caller test for a specific server error. Because
            // callers read 0 as success, a zero code is turned into -1.
            int errorCode = e.getErrorCode();
            if (errorCode == 0)
                errorCode = -1;
            return errorCode;
        } catch (Exception e) {

            // Non-SQL failures always show a dialog, even when showError is false, and return -1.
            MyCon.showError(e, Lang.getCaption("KerrorInsert"), null);
            return -1;
        }
    }

    ;

    /**
     * A pair is left out of an insert when its ignore flag is set or its value is a
     * ThisFieldWithId marker. makeUpdate tests only the ignore flag, so a marker value there
     * reaches putValue, which does not accept its class.
     */
    static boolean checkForIgnore(ValuePair value) {
        if (value.ignore)
            return true;
        if (value.value != null) {
            if (value.value instanceof ThisFieldWithId)
                return true;
        }
        return false;
    }

    ;

    /**
     * Overloads pass null for the setup list and for the extra SET text.
     */
    public static boolean makeUpdate(String table, ValuePair[] values, ArrayList<ValuePair> additionalValues, ValuePair[] valuesWhere) {
        return makeUpdate(table, values, additionalValues, valuesWhere, null);
    }

    public static boolean makeUpdate(String table, ValuePair[] values, ArrayList<ValuePair> additionalValues, ValuePair[] valuesWhere, String additionalUpdateFields) {
        return makeUpdate(table, values, additionalValues, null, valuesWhere, additionalUpdateFields);
    }

    /**
     * Builds update table set f1= ?, f2= ? then the extra text, then where w1= ? and w2= ?, and
     * binds values, additionalValues, additionalValuesSetup and valuesWhere in that order.
     * additionalUpdateFields is appended exactly as given, right after the last assignment, so it
     * must bring its own leading comma if it adds assignments. Example: values {qty=3} and where
     * {id=7} give update t set qty= ? where id= ? with 3 and 7 bound.
     */
    public static boolean makeUpdate(String table, ValuePair[] values, ArrayList<ValuePair> additionalValues, ArrayList<ValuePair> additionalValuesSetup, ValuePair[] valuesWhere, String additionalUpdateFields) {
        StringBuffer query = new StringBuffer("update " + table + " set ");
        if (values != null) {
            int col = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || values[i].ignore)
                    continue;
                if (col > 0)
                    query.append(", ");
                col++;
                query.append(values[i].field + "= ?");
            }
        }
        if (additionalValues != null)
            for (int i = 0; i < additionalValues.size(); i++) {
                // The extra lists decide on a comma by checking whether the text still ends with "
                // set ", which means no assignment has been written yet.
                if (!query.toString().endsWith(" set "))
                    query.append(", ");
                query.append(additionalValues.get(i).field + "= ?");
            }
        if (additionalValuesSetup != null)
            for (int i = 0; i < additionalValuesSetup.size(); i++) {
                if (!query.toString().endsWith(" set "))
                    query.append(", ");
                query.append(additionalValuesSetup.get(i).field + "= ?");
            }
        if (additionalUpdateFields != null)
            query.append(additionalUpdateFields);
        // A null valuesWhere leaves out the where clause, so every row of the table is updated.
        if (valuesWhere != null) {
            query.append(" where ");
            // Where pairs are never skipped, so each entry must be non-null and adds both a
            // condition and a bound value. A null value binds NULL, and field = NULL matches no
            // row.
            for (int i = 0; i < valuesWhere.length; i++) {
                if (i > 0)
                    query.append(" and ");

                query.append(valuesWhere[i].field + "= ?");
            }
        }
        try {
//	    If allready opened, close!
            if (MyCon.preparedStatement1 != null)
                MyCon.preparedStatement1.close();
            MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query.toString());
            int col = 1;
            if (values != null)
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == null || values[i].ignore)
                        continue;
                    if (!putValue(MyCon.preparedStatement1, values[i].value, col++))
                        return false;
                }
            if (additionalValues != null)
                for (int i = 0; i < additionalValues.size(); i++) {
                    if (!putValue(MyCon.preparedStatement1, additionalValues.get(i).value, col++))
                        return false;
                }
            if (additionalValuesSetup != null)
                for (int i = 0; i < additionalValuesSetup.size(); i++) {
                    if (!putValue(MyCon.preparedStatement1, additionalValuesSetup.get(i).value, col++))
                        return false;
                }
            if (valuesWhere != null)
                for (int i = 0; i < valuesWhere.length; i++) {
                    if (!putValue(MyCon.preparedStatement1, valuesWhere[i].value, col++))
                        return false;
                }
            MyCon.preparedStatement1.executeUpdate();
            // Unlike inserts, there is no flag here: a connection that is not in auto-commit mode
            // is always committed.
            if (!MyCon.connection1.getAutoCommit())
                MyCon.connection1.commit();
            return true;
        } catch (SQLException e) {
            if (MyCon.restoreConnection(e))
                return false;
            MyCon.showError(e, Lang.getCaption("KerrorUpdate"), query.toString());
            return false;
        }

    }

    ;

    public static boolean makeDelete(String table, ValuePair[] valuesWhere) {
        return makeDelete(table, valuesWhere, false);
    }

    /**
     * With dataOutFieldExists true the rows are not removed but marked: data_out is set to the
     * server's now() and user_id_out to Password.userid, which is written into the SQL text as it
     * is. A null valuesWhere removes or marks every row.
     */
    public static boolean makeDelete(String table, ValuePair[] valuesWhere, boolean dataOutFieldExists) {
        StringBuffer query = new StringBuffer();
        if (!dataOutFieldExists)
            query.append("delete from " + table);
        else
            query.append("update " + table + " set data_out = now(), user_id_out = " + Password.userid);

        if (valuesWhere != null) {
            query.append(" where ");
            for (int i = 0; i < valuesWhere.length; i++) {
                if (i > 0)
                    query.append(" and ");
                query.append(valuesWhere[i].field + "= ?");
            }
        }

        try {
//	    If allready opened, close!
            if (MyCon.preparedStatement1 != null)
                MyCon.preparedStatement1.close();
            MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query.toString());
            int col = 1;
            if (valuesWhere != null)
                for (int i = 0; i < valuesWhere.length; i++) {
                    if (!putValue(MyCon.preparedStatement1, valuesWhere[i].value, col++))
                        return false;
                }
            MyCon.preparedStatement1.executeUpdate();
            if (!MyCon.connection1.getAutoCommit())
                MyCon.connection1.commit();
            return true;
        } catch (SQLException e) {
            if (MyCon.restoreConnection(e))
                return false;
            MyCon.showError(e, Lang.getCaption("KerrorDelete"), query.toString());
            return false;
        }
    }

    ;

    /**
     * Overloads pass null for additionalFields and additionalSt.
     */
    public static ResultSet makeSelect(String table, String[] fields, ValuePair[] values, String orderBy) {
        return makeSelect(table, fields, null, values, orderBy);
    }

    public static ResultSet makeSelect(String table, String[] fields, ArrayList<String> additionalFields, ValuePair[] values, String orderBy) {
        return makeSelect(table, fields, additionalFields, values, orderBy, null);
    }

    public static ResultSet makeSelect(String table, String[] fields, ArrayList<String> additionalFields, ValuePair[] values, String orderBy, String additionalSt) {
        String query = getSelectQuery(table, fields, additionalFields, values, orderBy, additionalSt);
        return makeSelectByQuery(query, values);
    }

    ;

    /**
     * Prepares query, binds values one by one starting at parameter 1 and returns the open
     * ResultSet. The new statement overwrites MyCon.preparedStatement1. Every pair is bound,
     * including ignored ones, so the placeholders in query must match values one to one.
     */
    public static ResultSet makeSelectByQuery(String query, ValuePair[] values) {
        MyCon.checkConectionAndStatement();

        try {
            MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query);
//	    If values is null the fill statement accepto null to!
            if (!fillStatementWithValues(values, MyCon.preparedStatement1))
                return null;
            return MyCon.preparedStatement1.executeQuery();
        } catch (Exception e) {
            if (MyCon.restoreConnection(e))
                return null;
            MyCon.showError(e, Lang.getCaption("KselectError"), query);
            return null;
        }

    }

    ;

    /**
     * Unlike makeSelect, the statement and result set are held in a new KStatementWithResultSet
     * instead of MyCon's shared fields, so later helper calls do not close them; the caller owns
     * both and closes them. On any failure both are closed, the error is shown and null is
     * returned.
     */
    public static KStatementWithResultSet makeStatementWithResultSet(String table, String[] fields, ArrayList<String> additionalFields, ValuePair[] values, String orderBy, String additionalSt) {
        String query = getSelectQuery(table, fields, additionalFields, values, orderBy, additionalSt);

        KStatementWithResultSet swrs = new KStatementWithResultSet();
        try {
            swrs.pStatement = MyCon.connection1.prepareStatement(query);
            if (!fillStatementWithValues(values, swrs.pStatement)) {
                close(swrs.pStatement);
                return null;
            }
            swrs.resultSet = swrs.pStatement.executeQuery();
            return swrs;
        } catch (Exception e) {
            close(swrs.pStatement);
            close(swrs.resultSet);

            MyCon.showError(e, Lang.getCaption("KselectError"), query);
            return null;
        }
    }

    /**
     * Binds every value in order from parameter 1, with no skip for null pairs or for the ignore
     * flag, and stops at the first putValue failure. A null array binds nothing and succeeds.
     */
    public static boolean fillStatementWithValues(ValuePair[] values, PreparedStatement prepSt) {
        int col = 1;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (!putValue(prepSt, values[i].value, col++))
                    return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Joins the non-null field names, adds the additional fields, then a where clause of field = ?
     * joined by and, then additionalSt and orderBy as given, each after a space. Example: table t,
     * fields {id, name} and one pair for code give select id, name from t where code = ?. orderBy
     * receives no keyword, so it must include order by itself.
     */
    public static String getSelectQuery(String table, String[] fields, ArrayList<String> additionalFields, ValuePair[] values, String orderBy, String additionalSt) {
        StringBuffer query = new StringBuffer("select ");
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == null)
                continue;
            if (i > 0)
                query.append(", ");
            query.append(fields[i]);
        }
        if (additionalFields != null)
            for (int i = 0; i < additionalFields.size(); i++)
                query.append(", " + additionalFields.get(i));
        query.append(" from " + table);
        if (values != null)
            for (int i = 0; i < values.length; i++) {
                if (i == 0)
                    query.append(" where ");
                else
                    query.append(" and ");

                query.append(values[i].field + " = ?");
            }
        if (additionalSt != null)
            query.append(" " + additionalSt);
        if (orderBy != null)
            query.append(" " + orderBy);
        return query.toString();
    }

    public static String getSelectQuery(String table, String[] fields, ValuePair[] values, String orderBy) {
        return getSelectQuery(table, fields, null, values, orderBy, null);
    }

    ;

    /**
     * Reads max(idField) and returns one more than it. On an empty table max is NULL, which
     * getLong reads as 0, so the first id is 1. Returns 0 if the select fails.
     */
    public static long getNewId(String tableName, String idField) {
        ResultSet resultSet = makeSelect(tableName, new String[]{"max(" + idField + ")"}, null, null);
        if (resultSet == null)
            return 0;
        long res;
        try {
            resultSet.next();
            res = resultSet.getLong(1);
            return res + 1;
        } catch (SQLException e) {
            return 0;
        }
    }

    ;

    /**
     * A null argument counts as already closed. A SQLException while closing is swallowed and
     * reported as false.
     */
    public static boolean close(ResultSet resultSet) {
        if (resultSet == null)
            return true;
        try {
            resultSet.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    ;

    /**
     * Same rules as close(ResultSet), applied to statements.
     */
    public static boolean close(Statement statement) {
        if (statement == null)
            return true;
        try {
            statement.close();
            return true;
        } catch (SQLException e) {
            return false;
        }

    }

    ;

    /**
     * In MySQL, LAST_INSERT_ID() reports the AUTO_INCREMENT value from the latest insert on the
     * same connection, so this belongs right after the insert and before any other insert. Returns
     * null on a failed query or a restored connection.
     */
    public static Long getLastInsertedId() {
        MyCon.checkConectionAndStatement();
        String query = "select LAST_INSERT_ID()";
        try {
            MyCon.resultset1 = MyCon.executeQuery(query);
            if (MyCon.resultset1 == null)
                return null;
            MyCon.resultset1.next();
            return MyCon.resultset1.getLong(1);
        } catch (SQLException e) {
            if (MyCon.restoreConnection(e))
                return null;
            MyCon.showError(e, "Error getting last inserted id from SQL.", query);
            return null;
        }
    }

    ;

//    Marker value: fields holding it are left out of inserts.
    public static class ThisFieldWithId {

    }

    ;

    /**
     * Gives SQL text for a Double: null becomes the literal null, and any comma in the text is
     * replaced by a dot.
     */
    public static String getStringFromDouble(Double d) {
        if (d == null)
            return "null";
        return d.toString().replace(',', '.');
    }

    /**
     * Converts the list with ValuePair.toArray and delegates to the array version.
     */
    public static Object callFunction(String functionName, ArrayList <ValuePair> parameters, Class returnType) {
        return callFunction(functionName, ValuePair.toArray(parameters), returnType);
    }

    /**
     * Runs select name(?, ...) with one placeholder per parameter, binds the parameters through
     * makeSelectByQuery and converts column 1 of the first row to Long, Integer, String or Date.
     * Numeric results read 0 for SQL NULL. Returns null on query failure, when there are no rows,
     * or when returnType is not one of the four.
     */
    public static Object callFunction(String functionName, ValuePair[] parameters, Class returnType) {
        String query = getQueryForFunction(functionName, parameters);

        MyCon.resultset1 = makeSelectByQuery(query, parameters);
        try {
            if (MyCon.resultset1 == null)
                return null;
            if (!MyCon.resultset1.next())
                return null;

            if (returnType == Long.class)
                return MyCon.resultset1.getLong(1);
            if (returnType == Integer.class)
                return MyCon.resultset1.getInt(1);
            if (returnType == String.class)
                return MyCon.resultset1.getString(1);
            if (returnType == Date.class)
                return MyCon.resultset1.getDate(1);

            MyCon.showError(null, "Error: type of function is not determined.", null);
            return null;
        } catch (Exception e) {
            MyCon.showDefaultError(e);
            return null;
        }
    }

    /**
     * Example: function f with two parameters gives select f(?, ?), and an empty array gives
     * select f(). parameters must not be null.
     */
    public static String getQueryForFunction(String functionName, ValuePair[] parameters) {
        StringBuffer query = new StringBuffer("select " + functionName + "(");
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0)
                query.append(", ");
            query.append("?");
        }
        query.append(")");

        return query.toString();
    }

    ;

}

;
