package connection;

import java.util.ArrayList;

/**
 * The class for a pair "field in table", "value"
 * @see Probing___SwingWorker_Insert#makeInsert
 * @see Probing___SwingWorker_Insert#makeUpdate
 * @see Probing___SwingWorker_Insert#makeSelect
 *
 */
public class ValuePair {
    /** Contains name of field (needed for makeInsert and makeUpdate) */
    public String field;
    /** Contains value of field */
    public Object value;
    public boolean ignore = false;
    public boolean compulsory = false;

    /**
     * ValuePair constructor
     * @param field name of field (needed for makeInsert and makeUpdate)
     * @param value value of field
     */
    public ValuePair(String field, Object value) {
        this.field = field;
        this.value = value;
    }

    public ValuePair(String field, Object value, boolean ignore){
        this(field, value);
        this.ignore = ignore;
    }
    public ValuePair(String field, Object value, boolean ignore, boolean compulsory){
        this(field, value, ignore);
        this.compulsory = compulsory;
    }

    /**
     * Converts ArrayList<ValuePair> object to ValuePair[] array
     * @param values the object for conversion
     * @return the array of ValuePair
     */
    public static ValuePair[] toArray(ArrayList<ValuePair> values) {
        ValuePair[] valuesArray = new ValuePair[values.size()];
        return values.toArray(valuesArray);
    }

    /**
     * Adds new value pair to ValuePair ArrayList object
     * @param values the destination ValuePair object. Can be null
     * @param newValue the value for adding
     * @return ValuePair containing source ValuePair plus added value
     */
    public static ArrayList<ValuePair> addValuePair(ArrayList<ValuePair> values, ValuePair newValue) {
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(newValue);
        return values;
    }
    
    /**
     * Combines two ValuePair lists to one
     * @param first first ValuePair list
     * @param second second ValuePair list
     * @return combined ValuePair list
     */
    public static ArrayList<ValuePair> combineArrays(ArrayList<ValuePair> first, ArrayList<ValuePair> second){
        if (first == null){
            return second;
        }
        else if (second == null){
            return first;
        }
        ArrayList<ValuePair> aryCombined = new ArrayList<ValuePair>();
        aryCombined.addAll(first);
        aryCombined.addAll(second);
        return aryCombined;
    }

}
