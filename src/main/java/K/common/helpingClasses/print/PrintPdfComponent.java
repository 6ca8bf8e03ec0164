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
 * the component from the page's top-left corner, scaled by scaleHor/scaleVert.
 */
public class PrintPdfComponent {

  public static void printComponent(final PdfComponent pdfComponent)
  {
    pdfComponent.doActionsBeforePrint();
    try
    {
      PrinterJob job = PrinterJob.getPrinterJob();
      // The printer's own sheet (a printer seldom has one of the form's size: it would take the
      // nearest it has, often smaller), all of it printable, as on the PDF page; a page wider than
      // high is printed across the sheet.
      PageFormat pageFormat = job.defaultPage();
      Paper paper = pageFormat.getPaper();
      paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
      pageFormat.setPaper(paper);
      if (pdfComponent.pageSize.getWidth() > pdfComponent.pageSize.getHeight())
        pageFormat.setOrientation(PageFormat.LANDSCAPE);

      job.setPrintable(new Printable() {
        public int print(Graphics graphics, PageFormat pf, int pageIndex)
        {
          if (pageIndex > 0) return NO_SUCH_PAGE;
          Graphics2D g2 = (Graphics2D) graphics;
          g2.translate(pf.getImageableX(), pf.getImageableY());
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
