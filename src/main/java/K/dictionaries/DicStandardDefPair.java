/*
 * Holds a dictionary's title and id for DicStandard to build from.
 */
package K.dictionaries;

public class DicStandardDefPair {

	public String dicTitle;
	public int dicId;

	public DicStandardDefPair(String caption, int id) {
		dicTitle = caption;
		dicId = id;
	}
}
