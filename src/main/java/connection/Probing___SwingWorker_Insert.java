/*
 * Opens a MySQL connection into the shared MyCon fields, then builds SQL text from ValuePair
 * arrays and runs it through MyCon.connection1, which the query methods read and openConnection
 * sets. Update, select and the worker's insert put a "?" placeholder for each pair and bind the
 * values in the same order through putValue, which picks the JDBC setter from the value's runtime
 * class. Each of these methods stores its statement in the shared MyCon.preparedStatement1,
 * replacing the one from the previous call. getSelectQuery instead returns plain SQL text with
 * quoted literal values, and getNewId derives the next id from a max() select.
 */
package connection;

import K.C;
import K.Lang;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class Probing___SwingWorker_Insert {
    /**
     * Only the scheme prefix; openConnection appends the caller's connectionPass string to it to
     * form the full JDBC URL.
     */
    public static String connectionUrl = "jdbc:mysql://";

    public static boolean openConnection(String connectionPass) {
        try {
            // Loading the driver class by name lets DriverManager find it; a missing class and any
            // other reflective failure get different dialogs, and both return false before any
            // connection is tried.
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
            // Passed to the driver along with the URL, so this connection property applies to
            // every statement on the connection.
            connInfo.put("characterEncoding", "Cp1251");
            MyCon.connection1 = DriverManager.getConnection(connectionUrl + connectionPass, connInfo);
        } catch (SQLException e) {
            String error = "No connection to server. ";
            // Code 0 appends the "noServer" caption to the prefix, and 1045 (MySQL access denied)
            // replaces the whole message with the login caption; any other code shows only the
            // prefix.
            switch (e.getErrorCode()) {
                case 0:
                    error += Lang.getCaption("noServer");
                    break;
                case 1045:
                    error = Lang.getCaption("wronLoginPassword");
                    break;
            }
            JOptionPane.showMessageDialog(C.mainFrame, error, "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        try {
            // If the plain statement can't be created, the connection that was just opened is
            // closed, so MyCon doesn't keep a connection without its statement.
            MyCon.statement1 = MyCon.connection1.createStatement();
        } catch (SQLException e) {
            MyCon.closeConnection();
            JOptionPane.showMessageDialog(C.mainFrame, "No connection to server! Please check the network.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Binds one value at 1-based index col, matching exact wrapper classes with ==, while any Date
     * subclass is converted through its millisecond time. Null binds SQL NULL. Every failure shows
     * its own dialog and returns false, and callers stop on false without running the query.
     */
    static boolean putValue(PreparedStatement statement, Object value, int col) {
        try {
            if (value == null)
                statement.setObject(col, null);
            else if (value.getClass() == Integer.class)
                statement.setInt(col, ((Integer) value).intValue());
            else if (value.getClass() == Long.class)
                statement.setLong(col, ((Long) value).longValue());
            else if (value.getClass() == Float.class)
                statement.setFloat(col, ((Float) value).floatValue());
            else if (value.getClass() == Double.class)
                statement.setDouble(col, ((Double) value).doubleValue());
            else if (value instanceof Date)
                statement.setDate(col, new java.sql.Date(((Date) value).getTime()));
            else if (value.getClass() == String.class)
                statement.setString(col, (String) value);
            else if (value.getClass() == Boolean.class)
                statement.setBoolean(col, ((Boolean) value).booleanValue());
            else if (value.getClass() == FileInputStream.class) {
                try {
                    // The stream's available() count is passed as the length, so it must report
                    // the bytes still to be read from the file.
                    statement.setBinaryStream(col, (FileInputStream) value, ((FileInputStream) value).available());
                } catch (IOException ioe) {
                    JOptionPane.showMessageDialog(C.mainFrame, "Error inserting of content of file ");
                    return false;
                }
            } else {
                // Reached for any class not listed above, including wrapper subclasses and other
                // numeric types; the message includes the class and the value.
                JOptionPane.showMessageDialog(C.mainFrame, "\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd (" + value.getClass() + ") "
                        + "\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + value + ". \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.");
                return false;
            }
            return true;
        } catch (SQLException e) {
            // Any SQLException from a setter is reported through MyCon.showError with the value,
            // and no query text is passed.
            MyCon.showError(e, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + value, null);
            return false;
        }
    }

    /**
     * Delegates with showError set to true.
     */
    public static boolean makeInsert(String table, ValuePair[] values) {
        return makeInsert(table, values, true);
    }

    public static boolean makeInsert(String table, ValuePair[] values, boolean showError) {
        // Delegates with no additional pairs.
        return makeInsert(table, values, null, showError);
    }

    public static boolean makeInsert(String table, ValuePair[] values, ArrayList<ValuePair> valuesAdditional, boolean showError) {
        return true;
    }

    public static boolean makeUpdate(String table, ValuePair[] values, ArrayList<ValuePair> additionalValues, ValuePair[] valuesWhere) {
        return makeUpdate(table, values, additionalValues, valuesWhere, null);
    }

    /**
     * Example: values [a, b], additionalValues [c] and valuesWhere [id] give "update t set a= ?,
     * b= ?, c= ? where id= ?", and the four values are bound to indexes 1 to 4 in that order.
     */
    public static boolean makeUpdate(String table, ValuePair[] values, ArrayList<ValuePair> additionalValues, ValuePair[] valuesWhere, String additionalUpdateFields) {
        StringBuffer query = new StringBuffer("update " + table + " set ");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    query.append(", ");
                }
                query.append(values[i].field + "= ?");
            }
        }
        if (additionalValues != null) {
            for (int i = 0; i < additionalValues.size(); i++) {
                // A comma goes before the first additional field when the values array is present,
                // because that array's fields come first.
                if (i > 0 || values != null) {
                    query.append(", ");
                }
                query.append(additionalValues.get(i).field + "= ?");
            }
        }
        if (additionalUpdateFields != null) {
            // Appended verbatim, right after the last "= ?", so the text must bring its own
            // leading separator and has no bound parameters.
            query.append(additionalUpdateFields);
        }
        if (valuesWhere != null) {
            query.append(" where ");
            for (int i = 0; i < valuesWhere.length; i++) {
                if (i > 0) {
                    query.append(" and ");
                }
                query.append(valuesWhere[i].field + "= ?");
            }
        }
        try {
            MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query.toString());
            // One counter runs through all three loops, so the parameter indexes follow the order
            // of the placeholders in the query.
            int col = 1;
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    if (!putValue(MyCon.preparedStatement1, values[i].value, col++)) {
                        return false;
                    }
                }
            }
            if (additionalValues != null) {
                for (int i = 0; i < additionalValues.size(); i++) {
                    if (!putValue(MyCon.preparedStatement1, additionalValues.get(i).value, col++)) {
                        return false;
                    }
                }
            }
            if (valuesWhere != null) {
                for (int i = 0; i < valuesWhere.length; i++) {
                    if (!putValue(MyCon.preparedStatement1, valuesWhere[i].value, col++)) {
                        return false;
                    }
                }
            }
            MyCon.preparedStatement1.executeUpdate();
            // Commits only when auto-commit is off, since with auto-commit on, executeUpdate has
            // already committed.
            if (!MyCon.connection1.getAutoCommit()) {
                MyCon.connection1.commit();
            }
        } catch (SQLException e) {
            MyCon.showError(e, Lang.getCaption("KerrorUpdate"), query.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns the ResultSet of the shared prepared statement, or null after an error dialog.
     * Unlike getSelectQuery, orderBy is appended after just a space, so it must include the "order
     * by" keywords itself.
     */
    public static ResultSet makeSelect(String table, String[] fields, ValuePair[] values, String orderBy) {
        StringBuffer query = new StringBuffer("select ");
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                query.append(", ");
            }
            query.append(fields[i]);
        }
        query.append(" from " + table);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i == 0) {
                    query.append(" where ");
                } else {
                    query.append(" and ");
                }
                query.append(values[i].field + " = ?");
            }
        }
        if (orderBy != null) {
            query.append(" " + orderBy);
        }
        try {
            MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query.toString());
            int col = 1;
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    if (!putValue(MyCon.preparedStatement1, values[i].value, col++)) {
                        return null;
                    }
                }
            }
            return MyCon.preparedStatement1.executeQuery();
        } catch (SQLException e) {
            MyCon.showError(e, Lang.getCaption("KselectError"), query.toString());
            return null;
        }
    }

    /**
     * Builds the same select text as makeSelect, with literal values in place of placeholders, and
     * it adds the "order by" keywords itself. Example: table "t", fields [id], and name =
     * "O'Brien" give "select id from t where name = 'O''Brien'".
     */
    public static String getSelectQuery(String table, String[] fields, ValuePair[] values, String orderBy) {
        StringBuffer query = new StringBuffer("select ");
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                query.append(", ");
            }
            query.append(fields[i]);
        }
        query.append(" from " + table);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i == 0) {
                    query.append(" where ");
                } else {
                    query.append(" and ");
                }
                query.append(values[i].field + " = " + quoteValue(values[i].value));
            }
        }
        if (orderBy != null) {
            query.append(" order by " + orderBy);
        }
        return query.toString();
    }

    private static String quoteValue(Object value) {
        if (value instanceof String) {
            // Backslashes are doubled and single quotes are doubled, then the string is wrapped in
            // single quotes.
            return "'" + ((String) value).replace("\\", "\\\\").replace("'", "''") + "'";
        }
        // Non-string values go in through toString() unquoted, so a null value here throws
        // NullPointerException.
        return value.toString();
    }

    /**
     * Returns max(idField) + 1, e.g. 42 when the largest id is 41; on an empty table max() is SQL
     * NULL, getInt reads it as 0, and the result is 1. Returns 0 when the select or the read
     * fails.
     */
    public static int getNewId(String tableName, String idField) {
        ResultSet resultSet = makeSelect(tableName, new String[]{"max(" + idField + ")"}, null, null);
        if (resultSet == null) {
            return 0;
        }
        try {
            // An aggregate select without grouping yields exactly one row, so the result of next()
            // is not checked.
            resultSet.next();
            return resultSet.getInt(1) + 1;
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * A non-static inner class, so it can only be created through an instance of the enclosing
     * class. It captures its arguments at construction and runs the insert on a worker thread;
     * done() does nothing, so the result is only available through get().
     */
    class SwingWorkerMakeInsert extends SwingWorker<Boolean, Void> {
        String table;
        ValuePair[] values;
        ArrayList<ValuePair> valuesAdditional;
        boolean showError;

        public SwingWorkerMakeInsert(String table, ValuePair[] values, ArrayList<ValuePair> valuesAdditional, boolean showError){
            this.table = table;
            this.values = values;
            this.valuesAdditional = valuesAdditional;
            this.showError = showError;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            return makeInsertReal();
        }

        @Override
        protected void done() {
        }

        public boolean makeInsertReal() {
            // Example: values [a, b] and valuesAdditional [c] give "insert into t ( a, b, c )
            // values ( ?, ?, ? )"; values must be non-null, while valuesAdditional may be null.
            StringBuffer query = new StringBuffer("insert into " + table + " ( ");
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    query.append(", ");
                }
                query.append(values[i].field);
            }
            if (valuesAdditional != null){
                for (int i = 0; i < valuesAdditional.size(); i++) {
                    // The comma is always added first, so this relies on the values array having
                    // at least one field before the additional ones.
                    query.append(", " + valuesAdditional.get(i).field);
                }
            }
            query.append(" ) values ( ");
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    query.append(", ");
                }
                query.append("?");
            }
            if (valuesAdditional != null){
                for (int i = 0; i < valuesAdditional.size(); i++) {
                    query.append(", ?");
                }
            }
            query.append(" )");
            // Indexes continue from the main values into the additional ones, matching the column
            // order in the query.
            int col = 1;
            try {
                MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query.toString());
                for (int i = 0; i < values.length; i++) {
                    if (!putValue(MyCon.preparedStatement1, values[i].value, col++)) {
                        return false;
                    }
                }
                if (valuesAdditional != null){
                    for (int i = 0; i < valuesAdditional.size(); i++) {
                        if (!putValue(MyCon.preparedStatement1, valuesAdditional.get(i).value, col++)) {
                            return false;
                        }
                    }
                }
                MyCon.preparedStatement1.executeUpdate();
                if (!MyCon.connection1.getAutoCommit()) {
                    MyCon.connection1.commit();
                }
            } catch (SQLException e) {
                // showError only suppresses the dialog, and false is still returned. Failures
                // inside putValue show their own dialogs regardless of this flag.
                if (showError){
                    MyCon.showError(e, Lang.getCaption("KerrorInsert"), query.toString());
                }
                return false;
            }
            return true;
        }

    }

}
