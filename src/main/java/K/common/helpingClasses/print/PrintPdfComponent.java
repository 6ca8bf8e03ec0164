package K.common.helpingClasses.print;

import K.Lang;
import K.common.helpingClasses.export.PdfComponent;

import connection.MyCon;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints one Swing component on one page, drawn as ExportPDF.sendToPdf draws it into a PDF page:
 * a page of pageSize points, the component from the page's top-left corner, scaled by
 * scaleHor/scaleVert.
 */
public class PrintPdfComponent {

  public static void printComponent(final PdfComponent pdfComponent)
  {
    pdfComponent.doActionsBeforePrint();
    try
    {
      PrinterJob job = PrinterJob.getPrinterJob();
      float width = pdfComponent.pageSize.getWidth();
      float height = pdfComponent.pageSize.getHeight();
      // The whole page is printable, as on the PDF page; a page wider than high is printed
      // across a portrait sheet.
      Paper paper = new Paper();
      PageFormat pageFormat = new PageFormat();
      if (width > height)
      {
        paper.setSize(height, width);
        paper.setImageableArea(0, 0, height, width);
        pageFormat.setOrientation(PageFormat.LANDSCAPE);
      }
      else
      {
        paper.setSize(width, height);
        paper.setImageableArea(0, 0, width, height);
      }
      pageFormat.setPaper(paper);

      job.setPrintable(new Printable() {
        public int print(Graphics graphics, PageFormat pf, int pageIndex)
        {
          if (pageIndex > 0) return NO_SUCH_PAGE;
          Graphics2D g2 = (Graphics2D) graphics;
          g2.scale(pdfComponent.scaleHor, pdfComponent.scaleVert);
          pdfComponent.component.print(g2);
          return PAGE_EXISTS;
        }
      }, pageFormat);

      if (job.printDialog()) job.print();
    }
    catch (PrinterException e)
    {
      MyCon.showError(e, Lang.getCaption("Kprint"), null);
    }
    finally
    {
      pdfComponent.doActionsAfterPrint();
    }
  }

}
