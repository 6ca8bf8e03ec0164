/*
 * Holder for a prepared statement paired with its result set, both exposed as public fields.
 */
package connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class KStatementWithResultSet {
    
    public PreparedStatement pStatement;
    public ResultSet resultSet;
    
}
