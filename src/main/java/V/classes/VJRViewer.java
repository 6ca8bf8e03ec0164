/*
 * JasperReports viewer for a given JasperPrint that removes the tooltips from its toolbar buttons,
 * zoom box and page field and hides the status label.
 */
package V.classes;

import K.C;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

public class VJRViewer extends JRViewer {
	private static final long serialVersionUID = 1L;

	public VJRViewer(JasperPrint jasperPrint) throws JRException {
		super(jasperPrint);
		super.btnActualSize.setToolTipText(null);
		super.btnFirst.setToolTipText(null);
		super.btnFitPage.setToolTipText(null);
		super.btnFitWidth.setToolTipText(null);
		super.btnLast.setToolTipText(null);
		super.btnNext.setToolTipText(null);
		super.btnPrevious.setToolTipText(null);
		super.btnPrint.setToolTipText(null);
		super.btnReload.setToolTipText(null);
		super.btnSave.setToolTipText(null);
		super.btnZoomIn.setToolTipText(null);
		super.btnZoomOut.setToolTipText(null);
		super.cmbZoom.setToolTipText(null);
		super.txtGoTo.setToolTipText(null);
		super.lblStatus.setVisible(false);
	}

	/**
	 * Public method that only calls the inherited refreshPage.
	 */
	public void refreshPage() {
		super.refreshPage();
	}
	
	/**
	 * Stores the name in the viewer's reportFileName field and shows it in a message dialog over
	 * the main frame. A null name throws NullPointerException at toString.
	 */
	public void setReportFile(String fileName){
		super.reportFileName = fileName;
		JOptionPane.showMessageDialog(C.mainFrame, super.reportFileName.toString());
	}

}
