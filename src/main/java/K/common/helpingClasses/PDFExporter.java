/*
 * Declares an empty public class that has no fields or methods.
 */
package K.common.helpingClasses;

public class PDFExporter {
}
