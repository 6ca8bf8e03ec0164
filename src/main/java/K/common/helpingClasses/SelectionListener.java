/*
 * Abstract callback whose subclasses handle selectionChanged, which receives one int.
 */
package K.common.helpingClasses;

public abstract class SelectionListener {

  public abstract void selectionChanged(int i);


}
