/*
 * Restricts the specialities list to those held by users with a null data_out.
 */
package K.dictionaries;

import java.awt.Rectangle;

public class DicSpecialitiesOfUsers extends DicSpecialities {

	public DicSpecialitiesOfUsers(Rectangle coords) {
		super(coords);
		dtm.queryWhere = " WHERE sl_spec.id IN (SELECT user.spec FROM user where data_out is null) ";
	}
}
