package K.common.helpingClasses.export;

import K.Lang;
import K.common.helpingClasses.ExampleFileFilter;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import connection.MyCon;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Static helpers that draw one Swing component onto a single PDF page.
 */
public class ExportPDF {

    /**
     * Function make file *.pdf. Filename stored as String
     * @param pdfComponent    current document
     * @param fileName        name of the file
     * @return boolean        true - if file has been maked successfully otherwice false
     */
    public static boolean sendToPdf(PdfComponent pdfComponent,String fileName) {

    	boolean result = true;
  	      // do actions
  	      pdfComponent.doActionsBeforeSave();
	
  	      // The before-save hook has already run, and the after-save hook below runs whether or
  	      // not writing succeeded.
  	      try
	        {
  	          // Only failure to open the file is caught here; drawing errors are reported inside
  	          // the stream overload, which returns false.
  	          result = sendToPdf(pdfComponent,new FileOutputStream(fileName));
  	          if(!result) new File(fileName).delete();
	        }
              catch (IOException e)
	        {
                  MyCon.showError(e,Lang.getCaption("KerrorSavingFile"),null);
	          result = false;
	        }
  	
  	      // do actions
  	      pdfComponent.doActionsAfterSave();
	
  	      return result;
    }
  
    /**
     * Function make file *.pdf Filename stored in OutputStream
     * @param pdfComponent    current document
     * @param outputStream    name of the outputstream
     * @return boolean        true - if file has been maked successfully otherwice false
     */
  public static boolean sendToPdf(PdfComponent pdfComponent,OutputStream outputStream)
  {

    Document document = new Document(pdfComponent.pageSize);

    try
    {
      int i=0;
      // The whole component is painted once into a template the size of the page, so the output is
      // always exactly one page.
      PdfWriter writer = PdfWriter.getInstance(document, outputStream);
      document.open();
      PdfContentByte cb = writer.getDirectContent();
      PdfTemplate tp = cb.createTemplate(pdfComponent.pageSize.getWidth(), pdfComponent.pageSize.getHeight());
      Graphics2D g2 = tp.createGraphics(pdfComponent.pageSize.getWidth(), pdfComponent.pageSize.getHeight());
      // Scaling is set before printing, so component pixels are multiplied by these factors; e.g.
      // 0.5 fits a 1190-pixel-wide component into a 595-point A4 width.
      g2.scale(pdfComponent.scaleHor, pdfComponent.scaleVert);
      pdfComponent.component.print(g2);
      g2.dispose();
      cb.addTemplate(tp, 0, 0);
    }
    catch(Exception e)
    {
      if(document.isOpen())
      {
        try { document.close(); } catch(Exception ce) { }
      }
      try { outputStream.close(); } catch(IOException ce) { }
      MyCon.showError(e,Lang.getCaption("KerrorCreatingFile"),null);
      return false;
    }

    // Reached only when every step succeeded; closing finishes writing the PDF.
    document.close();

    return true;
  }
  
  /**
   * Function make file *.pdf. Filename choosen by JFileChooser
   * @param pdfComponent    current document
   * @param sender      calling component
   * @return boolean  true - if file has been maked successfully otherwice false
   */
  public static boolean saveToPdf(PdfComponent pdfComponent,JComponent sender)
  {
    File file = ExportPDF.choosePdfFile(sender);
    // A cancelled dialog writes nothing and reports false.
    if(file == null) return false;

    return sendToPdf(pdfComponent,file.getPath());
  }

  /**
   * Function choose Filename by dialog JFileChooser
   * @param sender	    calling component
   * @return File
   */
  public static File choosePdfFile(JComponent sender)
  {
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle(Lang.getCaption("VmenuSave"));
    ExampleFileFilter filter = new ExampleFileFilter();
    filter.addExtension("pdf");
    filter.setDescription("Adobe Acrobat Reader file");
    fc.setFileFilter(filter);

    if(fc.showSaveDialog(sender) == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      // ".pdf" is added only when the name has no dot at all, so "report.v2" is kept unchanged.
      if(file.getName().indexOf(".") < 0) file = new File(file.getPath()+".pdf");
      return file;
    }
    else return null;
  }

  /**
   * Function for sending file *.pdf via eMail (does nothing)
   * @param component       current component
   * @param scaleHor        relation horizontal scale
   * @param scaleVert       relation vertical scale
   * @param sender          calling component
   * @return boolean        always true
   */
  public static boolean sendPdf(JComponent component,double scaleHor,double scaleVert,JComponent sender)
  {
    return true;
  }

  /**
   * Function for printing the component (does nothing)
   * @param component       current component
   * @param scaleHor        relation horizontal scale
   * @param scaleVert       relation vertical scale
   * @param sender          calling component
   * @return boolean        always true
   */
  public static boolean print(JComponent component,double scaleHor,double scaleVert,JComponent sender)
  {
    return true;
  }

}
