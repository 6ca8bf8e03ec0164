package K.common.helpingClasses.export;

import com.lowagie.text.Rectangle;

import javax.swing.JComponent;

/**
 * This class used by Export To Pdf and Print
 * All neeeded data stored in current constructor
 * @see K/common/helpingClasses/export/ExportPDF.java
 *
 */
public class PdfComponent {

    public JComponent component = null;
    public Rectangle  pageSize  = null;
    /**
     * Factors applied to the component's drawing by ExportPDF; 1.0 means drawn at its own size.
     */
    public float      scaleHor  = 1.0f;

    public float      scaleVert = 1.0f;


  /**
   * Construct all data needed to create PDF file
   * @param component  current component
   * @param pageSize   PDF page size
   * @param scaleHor   horisontal scale
   * @param scaleVert  vertical scale
   */
  public PdfComponent(JComponent component,Rectangle pageSize,float scaleHor,float scaleVert)
  {
    this.component = component;
    this.pageSize = pageSize;
    this.scaleHor = scaleHor;
    this.scaleVert = scaleVert;
  }

  public void doActionsBeforePrint()
  {


  }

  public void doActionsAfterPrint()
  {

  }

  /**
   * Empty hooks for subclasses; ExportPDF calls the save pair around every file write, after-save
   * even when the write failed.
   */
  public void doActionsBeforeSave()
  {

  }

  public void doActionsAfterSave()
  {

  }

}
