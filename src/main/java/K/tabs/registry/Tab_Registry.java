/*
 * Shows the registry of the doctor selected in the left panel as a Swing panel of Day tables, in a
 * month, week or day layout, with buttons to switch layout, move the left-panel calendar back or
 * forward, refresh and print. drawTables rebuilds the days array for currentViewType and then
 * fillRegistry reads the database. In the week and day layouts each registry entry is written into
 * consecutive rows of the matching Day table model. In the month layout, appointment counts per
 * date become three percentage bars. The days array and currentViewType are state shared by the
 * fill, clear, label and repaint methods, so days must be rebuilt for a layout before it is
 * filled. Data is reloaded whenever the panel is shown or refreshed.
 */
package K.tabs.registry;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KInternalFrame;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.export.PdfComponent;
import K.common.helpingClasses.print.PrintPdfComponent;
import K.dictionaries.DicVisits;
import K.tabs.TabDoctorSchedule;

import V.Access;
import V.sql;

import com.lowagie.text.Rectangle;

import connection.MyCon;
import connection.Mysql;
import connection.Password;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableModel;

/**
 * Holds the control row at the top and jpRegistry below it; jpRegistry's content is replaced on
 * every layout change.
 */
public class Tab_Registry extends KPanel 
{
	private static final long serialVersionUID = 1L;


	//+++++ Variables for highlighting nearest.
	public Reschedule reschedule = new Reschedule();
	/**
	 * Index into days of the table holding the free slot found by determineNearestTime; -1 means
	 * nothing is highlighted, and nullNearestTime resets all three fields to -1.
	 */
	public int highlightDay = -1;
	/**
	 * First and last view rows of the highlighted slot, set together with highlightDay.
	 */
	public int highlightTimeFrom = -1;
	public int hightlightTimeTo = -1;
	public Color background;

	//******** VARIABLES *********
	public Day[] days;

	/**
	 * Index 0 steps backward and index 1 forward, because weekListener treats action command "0"
	 * as a negative shift.
	 */
	final String[] weekCaptions = {"<", ">"};
	JButton[] jbsWeekSkip = new JButton[weekCaptions.length];


	/**
	 * Order must match CViewMonth, CViewWeek and CViewDay, because each button's index becomes its
	 * action command and is passed to setViewType as the view type.
	 */
	final static String[] viewCaptions = {

		Lang.getCaption("Kmonth")
		,Lang.getCaption("Kweek")
		,Lang.getCaption("Kday")
	}; 

	protected JButton[] jbsView = new JButton[viewCaptions.length];
	PrintButton jbPrint;
	public static final int CViewMonth = 0;//current view types
	public static final int CViewWeek = 1;
	public static final int CViewDay = 2;
	/**
	 * The week layout is built first, by the constructor's drawTables call.
	 */
	public int currentViewType = CViewWeek; //default 
	protected JButton jbRefresh;
	public KPanel jpRegistry;
	public JLabel jlDoctorName;


	public int IdCITO = -1;
	/**
	 * The control buttons, including jbPrint, are created before drawTables so the layout is drawn
	 * into a panel that already has its button row.
	 */
	public Tab_Registry() 
	{
		setLocation(0,0);
		setLayout(null);
		drawDoctorName();
		drawControlButtons();
		setBackground(C.backgroundRegigtry);
		jpRegistry = new KPanel();
		jpRegistry.setLayout(null);
		jpRegistry.setBackground(C.backgroundRegigtry);
		// The listener reloads the registry each time the panel becomes part of a shown hierarchy,
		// so data changed elsewhere appears when the tab is opened again.
		addAncestorListener(Active);
		// jpRegistry fills the area under the control row, which sits at y 1 with a height of 2.
		addComponent(jpRegistry, 0, 3.5f, 100, 96.5f);
		drawTables();
	}

	AncestorListener Active = new AncestorListener()
	{
		@Override
		public void ancestorMoved(AncestorEvent event) {}

		@Override
		public void ancestorRemoved(AncestorEvent event)
		{
		}

		@Override
		public void ancestorAdded(AncestorEvent event) 
		{
			refreshDays();
		}	
	};

	/**
	 * The label starts empty and receives the doctor's name from DoctorSchedule.setDoctorName
	 * during fillRegistry.
	 */
	void drawDoctorName()
	{
		int x = 1;
		int y = 1;
		int width = 32;
		jlDoctorName = new JLabel();
		jlDoctorName.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(jlDoctorName, x, y, width, 2.5f,1, 14);
	}

	/**
	 * Positions follow from the arithmetic: the three view buttons land at x 46, 53 and 60, print
	 * at 67, the "<" and ">" buttons at 79 and 93, and refresh at 86, between them.
	 */
	void drawControlButtons()
	{
		int x = 39;
		int y = 1;
		int buttonWidth = 6;

		// Use buttons to switch view.
		x += buttonWidth+1;
		for (int i = 0; i<jbsView.length; i++) 
		{	
			jbsView[i] = new JButton(viewCaptions[i]);
			jbsView[i].setToolTipText(new StringBuilder(String.valueOf(Lang.getCaption("KshowBy"))).append(" ").append(viewCaptions[i]).toString());
			// The index set here is parsed back into a view type by viewListener.
			jbsView[i].setActionCommand(String.valueOf(i));
			jbsView[i].addActionListener(viewListener);
			addComponent(jbsView[i], x, y, buttonWidth, 2, 1, C.fontSize, "Arial");

			x += buttonWidth+1;
		}

		jbPrint = new PrintButton();
		addComponent(jbPrint, x, y, buttonWidth, 2, 1, C.fontSize, "Arial");

		// Use buttons to move back and forth.
		x = 79;
		for (int i = 0; i < jbsWeekSkip.length; i++) 
		{
			jbsWeekSkip[i] = new JButton(weekCaptions[i]);
			jbsWeekSkip[i].setActionCommand(String.valueOf(i));
			jbsWeekSkip[i].addActionListener(weekListener);
			addComponent(jbsWeekSkip[i], x, y, buttonWidth, 2, 1, C.fontSize, "Arial");
			x += buttonWidth*2+2;
		}

		addComponent(getRefreshButton(), 86, y, buttonWidth, 2,1, C.fontSize,"Arial");
		x += buttonWidth+2;
	}

	/**
	 * Reachable only from PrintButton, which is visible only in the day layout, so days[0] is the
	 * single shown day. An off-screen panel the size of a default PageFormat gets a two-line
	 * header and a copy of the day table cut to working hours. It is then scaled to one page and
	 * printed through a PDF rendering.
	 */
	void printRegistry()
	{
		PageFormat pageFormat = new PageFormat();

		JPanel jpPrint = new JPanel();
		int pageWidth = (int)pageFormat.getWidth();
		int pageHeight = (int)pageFormat.getHeight();
		jpPrint.setSize(pageWidth, pageHeight);
		jpPrint.setBackground(Color.white);

		JPanel jpHeader = new JPanel();
		jpHeader.setBackground(null);
		jpHeader.setLayout(new GridLayout(2,1));

		JLabel jlDate = new JLabel(days[0].jlDay.getText());
		jlDate.setFont(C.getFontBySize(11));
		jpHeader.add(jlDate);

		JLabel jlDoctor = new JLabel(C.leftPanel.getDoctorName());
		jlDoctor.setFont(C.getFontBySize(11));
		jpHeader.add(jlDoctor);

		jpPrint.setLayout(null);

		// 36 is the header height; the table is placed 36 below the imageable top so the two do
		// not overlap.
		int height = 36;
		int x = (int)pageFormat.getImageableX();
		int y = (int)pageFormat.getImageableY();
		jpHeader.setBounds(x, y, pageWidth-x*2, height);
		jpPrint.add(jpHeader);

		Day day = new Day(Tab_Registry.CViewDay, 0,0,0,0,days[0].dayOfWeek, days[0].date, new Tab_Registry());
		// Filling that throwaway tab reloads the doctor's schedule into the shown tab as well, so
		// the shown tab is filled again.
		refreshDays();

		// The copy is cell for cell by index, so the throwaway Day, also built as a day-type
		// table, must have at least the rows and columns of the shown one.
		fillDayWithValuesBeforePrint(days[0].dtmDay, day.dtmDay);

		((ColorTableRegistry)day.jtDay).useRenderingForLines = false;

		// Rows from rowEndOfWork onward are removed from the end backwards, so each removal leaves
		// the lower indices unchanged. This is done before the front is trimmed, so rowEndOfWork
		// still refers to the original rows.
		for (int i = (day.dtmDay.getRowCount()-1); i>=0; i--)
		{
			if (i>=Day.rowEndOfWork) day.dtmDay.removeRow(i);
		}
		// Each removal shifts the next row up to index 0, so removing row 0 rowBeginOfWork times
		// drops the rows before work begins; for example, with 80 rows, rowBeginOfWork 32 and
		// rowEndOfWork 72, rows 32 to 71 remain, 40 rows.
		for (int i = 0; i<Day.rowBeginOfWork; i++)
		{
			day.dtmDay.removeRow(0);
		}

		day.jtDay.setRowHeight(12);
		day.jtDay.setFont(C.getFontBySize(10));


		KScrollPane scroll = Day.getScrollPane(day.jtDay);
		// The rows, the header and 5 pixels; for example, 40 rows at 12 under a 20 header give 505.
		height = day.jtDay.getRowHeight()*day.jtDay.getRowCount()+day.jtDay.getTableHeader().getPreferredSize().height+5;
		scroll.setBounds(x, y+36, pageWidth-x*2, height);
		jpPrint.add(scroll);
		// A day longer than the page is scaled down to it, so the whole day is printed.
		jpPrint.setSize(pageWidth, Math.max(pageHeight, y*2+36+height));
		// The panel is never shorter than the page, so the scale is at most 1; for example, a 792
		// page and a 990 panel give 0.8.
		float scale = (float)pageHeight/jpPrint.getHeight();

		KInternalFrame frame = new KInternalFrame("Print preview");
		frame.setLocation(50,40);
		frame.setSize(jpPrint.getSize());
		frame.getContentPane().add(jpPrint);

		// PageFormat measures in 1/72 inch, the same unit as PDF points, so the page size carries
		// over unchanged.
		Rectangle pageSize = new Rectangle((int)pageFormat.getWidth(), (int)pageFormat.getHeight());
		PdfComponent pdfComponent = new PdfComponent(jpPrint, pageSize, scale, scale);
		PrintPdfComponent.printComponent(pdfComponent);

		// The preview frame only holds the panel while the PDF is rendered and is disposed right
		// after printing.
		frame.dispose();

	}


	/**
	 * Copies every cell of the source into the same row and column of the target, whose model must
	 * be at least as large, or DefaultTableModel.setValueAt throws on the missing index.
	 */
	static void fillDayWithValuesBeforePrint(DefaultTableModel dtmDaySource, DefaultTableModel dtmDayInto) {
		int rowCount = dtmDaySource.getRowCount();
		int colCount = dtmDaySource.getColumnCount();
		for (int iRow = 0; iRow < rowCount; iRow++) {
			for (int iCol = 0; iCol < colCount; iCol++) {
				dtmDayInto.setValueAt(dtmDaySource.getValueAt(iRow, iCol), iRow, iCol);
			}
		}

	}

	/**
	 * This listener switches between month view, week view and day view
	 */
	ActionListener viewListener = new ActionListener() 
	{
		public void actionPerformed(ActionEvent e) 
		{
			// The command is always a view-button index, so it parses to 0, 1 or 2.
			int newViewType = new Integer(e.getActionCommand());
			setViewType(newViewType);
		}
	};

	/**
	 * Choosing the current view does nothing; any other rebuilds the tables and shows the print
	 * button only for the day layout.
	 */
	public void setViewType(int newViewType) {
		if (newViewType == currentViewType) return;
		currentViewType = newViewType;
				drawTables();
				jbPrint.setVisibility();
	}

	JButton getRefreshButton() 
	{
		jbRefresh = new JButton();
		jbRefresh.setMargin(new Insets(0,0,0,0));
		jbRefresh.setToolTipText(Lang.getCaption("KrefreshDays"));
		jbRefresh.setIcon(C.imageRefresh);
		jbRefresh.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				refreshDays();
			}
		});
		return jbRefresh;
	}

	/**
	 * Reloads without highlighting the nearest time, then recolours today's table.
	 */
	public void refreshDays() 
	{
		fillRegistry(false);
		repaintDays();
	}
	/**
	 * This listener functionality control switches from day to day or from week to week... 
	 */
	ActionListener weekListener = new ActionListener() 
	{
		// Moves the left-panel calendar date by one month in the month layout, seven days in the
		// week layout or one day in the day layout. For example, in the week layout a Wednesday
		// becomes the next Wednesday on ">". The tables themselves are not rebuilt here.
		public void actionPerformed(ActionEvent e) 
		{
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(C.leftPanel.calendar.getDate());

			// These defaults give a one-week step if the view type matches none of the cases.
			int shiftType = Calendar.DATE;
			int shiftByDays = 7;
			switch (currentViewType) 
			{
			case CViewMonth:
				shiftType = Calendar.MONTH;
				shiftByDays = 1;
				break;
			case CViewWeek:
				shiftType = Calendar.DATE;
				shiftByDays = 7;
				break;
			case CViewDay:
				shiftType = Calendar.DATE;
				shiftByDays = 1;
				break;
			}
			cal.add(shiftType, (e.getActionCommand().equals("0"))?-shiftByDays:shiftByDays);
			C.leftPanel.calendar.setDate(cal.getTime());
		}
	};

	/**
	 * Old tables are removed first, because each draw method replaces the days array and adds new
	 * Day components. The layout and repaint steps run after the fill, so the new tables show
	 * current data.
	 */
	public void drawTables() 
	{

		removeTables();

		// Set new days.
		switch (currentViewType) 
		{
		case CViewMonth:
			drawMonthTables();
			break;
		case CViewWeek:
			drawWeekTables();
			refreshDays();
			break;
		case CViewDay:
			drawDayTable();
			break;
		}

		// Lays out the Day components just added to jpRegistry.
		jpRegistry.relocateComponents();

		fillRegistry(false);
		repaintDays();
		jpRegistry.repaint();
	}

	/**
	 * Builds seven tables from Monday of the selected date: Monday to Wednesday in the top row at
	 * x 1, 34 and 67, Thursday and Friday below them at y 50, and Saturday and Sunday stacked at x
	 * 67 with the shorter holidayHeight. Indices run 0 to 6, so Day.dayCaptions must have at least
	 * seven entries.
	 */
	void drawWeekTables()
	{
		days = new Day[Day.dayCaptions.length];

		// Without a main frame the current date is used.
		KDate date = new KDate(C.mainFrame!=null? C.mainFrame.getLeftPanel().calendar.getDate(): new Date()).getMonday();

		int nDay = 0;
		int x = 1, y = 0;
		for (int i = 0; i<3; i++ ) 
		{
			days[nDay] = getDay(CViewWeek, x, y, 32f, 46f, nDay, date, this);
			x += 33;
			nDay++;
			date.increaseDate();
		}	

		x = 1; y += 50;
		for (int i = 0; i<2; i++ ) 
		{
			days[nDay] = getDay(CViewWeek, x, y, 32f, 46f, nDay, date, this);
			x += 33;
			nDay++;
			date.increaseDate();
		}

		days[nDay] = getDay(CViewWeek, x, y, 32f, Day.holidayHeight, nDay, date, this);
		nDay++;
		date.increaseDate();

		y += Day.holidayHeight+3+1;
		days[nDay] = getDay(CViewWeek, x, y, 32f, Day.holidayHeight, nDay, date, this);
	}


	/**
	 * Creates day tables for the month view
	 */
	void drawMonthTables() 
	{

		// Find days.
		KDate date = new KDate(C.mainFrame.getLeftPanel().calendar.getDate()).getPeriod();

		// The calendar is moved one month past the period start and then back one day, so
		// nextMonth ends on the last date the month layout shows.
		KDate nextMonth = new KDate(date.date);	//get next month.
		nextMonth.cal.add(Calendar.MONTH,  1);
		// The calendar was changed directly, so the date field is synchronised with it before
		// decreaseDate.
		nextMonth.date.setTime(nextMonth.cal.getTimeInMillis());
		nextMonth.decreaseDate();

		// The span is rounded to whole days and the first day is added, so the result is the
		// number of days. For example, a 30-day span gives 31.
		long difference = nextMonth.cal.getTimeInMillis() - date.cal.getTimeInMillis();

		// Rounding also absorbs a span that is an hour short or long because of a daylight-saving
		// change, which plain division would truncate.
		int dayCountInMonth = (int)Math.round(difference / (24*60*60*1000.0)) + 1;

		// Calendar counts Sunday as 1 and Monday as 2, so Monday becomes 0 and Sunday, at -1, is
		// moved to 6 on the next line.
		int dayOfWeek = date.cal.get(Calendar.DAY_OF_WEEK)-2;//-2, because we want to start with 0, not 1
		if (dayOfWeek<0) dayOfWeek+=7;//mon must be first weekday
		if (dayOfWeek>=7) dayOfWeek=0;

		// For example, a month starting on Wednesday (offset 2) with 31 days needs ceil(33 / 7) =
		// 5 rows.
		int totalRowCount = (int)Math.ceil((double)(dayOfWeek + dayCountInMonth) / 7.0);//7 days in week.
		// 100 / totalRowCount is integer division done before the float conversion; with 5 rows it
		// gives 20 - 4 = 16, and each row step of 16 + 4 at the wrap brings five rows back to 100.
		float tableHeight = (100 / totalRowCount-1-3);//-1*totalRowCount - 3 because we want to have small space between tables
		//across y axis // 3 - height of bottom label
		days = new Day[dayCountInMonth];

		// The first date is indented by its weekday; a Wednesday start gives x = 1 + 2 * 14 = 29.
		float x = 1+dayOfWeek*14, y = 0;//14 -width of table x axis, 1 -start separator, dayOfWeek*14 - offset on table according to r weekday

		for (int i = 0; i<dayCountInMonth; i++) 
		{
			days[i] = getDay(CViewMonth, x, y, 13f, tableHeight, dayOfWeek, date, this);//13 -compact mode

			x += 14;
			date.increaseDate();

			dayOfWeek++;
			// After Sunday the next date starts a new row at the left edge.
			if (dayOfWeek >= 7) 
			{
				dayOfWeek = 0;
				x = 1;
				y += tableHeight+3+1;//3 - because we want to have small
				//space between tables across y axis
			}
		}
	}

	/**
	 * One full-size table for the selected date, with its weekday numbered from Monday as 0.
	 */
	void drawDayTable() 
	{
		KDate date = new KDate(C.mainFrame!=null? C.mainFrame.getLeftPanel().calendar.getDate(): new Date());
		int dayOfWeek = date.cal.get(Calendar.DAY_OF_WEEK)-2;
		if (dayOfWeek<0) dayOfWeek+=7;
		days = new Day[1];
		days[0] = getDay(CViewDay, 0, 0, 100f, 97f, dayOfWeek, date, this);
	}

	void removeTables()
	{
		jpRegistry.removeAllComponents();		
	}

	/**
	 * Every table of the three layouts is created here and linked to this tab.
	 */
	public Day getDay(int typeOfDay, float x, float y, float widthOfTable, float heightOfTable, int dayOfWeek, KDate date, Tab_Registry tabRegistry)
	{
		return new Day(typeOfDay, x, y, widthOfTable, heightOfTable, dayOfWeek, date, this);
	}


	/**
	 * Starts from the first shown date of the layout and walks the days array one date per table,
	 * writing "weekday   date" into each label and storing each table's date. Those dates are what
	 * the queries, CITO buttons and highlighting later match against.
	 */
	public void setDatesInLabels() 
	{
		// Without a main frame the labels and stored dates are left as they are.
		if (C.mainFrame == null) return;

		KDate date = null;
		switch (currentViewType) {
		case CViewMonth:
			date = new KDate(C.leftPanel.calendar.getDate()).getPeriod();
			break;
		case CViewWeek:
			date = new KDate(C.leftPanel.calendar.getDate()).getMonday();
			break;
		case CViewDay:
			date = new KDate(C.leftPanel.calendar.getDate());
			break;
		}

		for (int i = 0; i<days.length; i++)
		{
			int dayOfWeek = date.cal.get(Calendar.DAY_OF_WEEK)-2;
			// Sunday gives -1 and maps to 6, the last caption.
			if (dayOfWeek<0) dayOfWeek = 6; //7-1 -offset
			days[i].jlDay.setText(new StringBuilder(String.valueOf(Lang.getCaption(Day.dayCaptions[dayOfWeek]))).append("   ").append(date.toString()).toString()); 
			// A copy is stored because date keeps advancing for the following tables.
			days[i].date = new KDate(date.date);
			date.increaseDate();
		}
	}	

	/**
	 * Returns false when no doctor is selected or loading fails. A TabDoctorSchedule only gets its
	 * labels and dates refreshed and reports success without querying the registry.
	 */
	public boolean fillRegistry(boolean toHighlightNearestTime)
	{

		if (currentViewType==CViewWeek || currentViewType==CViewDay) 
			setDatesInLabels();
		if(this instanceof TabDoctorSchedule)
		{
			return true;
		}else{
			Integer docId = C.leftPanel.getDoctorIdSelected();
			if (docId==null) return false;

			// The doctor name is updated on both tabs on each fill.
			DoctorSchedule.setDoctorName(C.tabRegistry);
			DoctorSchedule.setDoctorName(C.tabDoctorSchedule);

			boolean result;
			if (currentViewType==CViewWeek || currentViewType==CViewDay) 
				result = fillRegistryOfWeekOrDay(docId, toHighlightNearestTime);
			else 
				result = fillRegistryOfMonth(docId);
			return result;
		}
	}

	/**
	 * Sums, for each shown date, weighted counts of all and of visited appointments and passes
	 * them to setChartsForDay. Consecutive result rows with the same date are added together and
	 * flushed when the date changes. A final flush after the loop handles the last date.
	 */
	boolean fillRegistryOfMonth(Integer docId)
	{
		clearRegistry();
		boolean result = true;


		// The range runs from the first to the last table's stored date.
		String dateWhere = new StringBuilder(" AND date>='").append(days[0].date.toMysqlString())
		.append("' AND date<='").append(days[days.length-1].date.toMysqlString()).append("'").toString();


		//todo check visits duration for visit
		String query = new StringBuilder("select date, count(*), count(visited), v.duration, visited  from registry r JOIN sl_visits v ON r.visit_type = v.id WHERE r.doctor_id=")
		.append(docId)
		.append(dateWhere).append(" group by date, visited, v.duration").toString();
		MyCon.resultset1 = MyCon.executeQuery(query);
		// A null result set stops the fill with false, leaving the charts as clearRegistry reset
		// them.
		if (MyCon.resultset1 == null) return false;	
		try 
		{	

			// lastDayOrd stays -1 in this method, so each table lookup scans days from the start.
			int lastDayOrd = -1;
			int lastWholeCount = 0;
			int lastVisitedCount = 0;
			Date lastDate = null;
			int duration;
			while (MyCon.resultset1.next()) 
			{	
				//get data
				Date date = (new KDate(MyCon.resultset1.getDate(1))).getDateWithZeroHour();
				// Integer division, so each appointment weighs duration / 15; for example, 3
				// appointments of duration 30 weigh 6, and a duration under 15 weighs 0.
				duration = MyCon.resultset1.getInt(4)/15;

				int wholeCount = MyCon.resultset1.getInt(2)*duration;
				int visitedCount = MyCon.resultset1.getInt(3)*duration;
				int visited = MyCon.resultset1.getInt(5);
				// For rows whose visited value is 2, the visited count is dropped, so they count
				// as not visited.
				if (visited==2)
				{
					visitedCount = 0;
				}


				//compare date with last date
				if ((lastDate!=null) && date.equals(lastDate))
				{
					//date is equal - adding
					lastWholeCount += wholeCount;
					lastVisitedCount += visitedCount;
					continue;
				}

				// last data were irrelevant -- set charts
				if (lastDate!=null) 
					setChartsForDay(lastDate, lastDayOrd, lastWholeCount, lastVisitedCount);

				//get current day ord
				lastDate = date;
				lastWholeCount = wholeCount;
				lastVisitedCount = visitedCount;

				continue;
			}		

			//set last set of data from query.
			if (lastDate!=null) 
				setChartsForDay(lastDate, lastDayOrd, lastWholeCount, lastVisitedCount);
		}
		catch (SQLException e) 
		{
			System.out.println(e.getStackTrace());
			JOptionPane.showMessageDialog(C.mainFrame, new StringBuilder("Error loading registry! ").append(e.getMessage()).toString(),"", JOptionPane.WARNING_MESSAGE);
			result = false;
		}

		return result;
	}

	/**
	 * Returns the index of the first table after lastDayOrd whose date equals lastDate, or -1 when
	 * that date is not shown.
	 */
	int determineCurrentDayOrd(Date lastDate, int lastDayOrd)
	{
		for (int i = lastDayOrd+1; i<days.length; i++)
		{
			if (days[i].date.date.equals(lastDate)) return i;
		}
		return -1;
	}

	/**
	 * The day's capacity is working hours times rowsInHour divided by 60 / interval, and each
	 * count becomes a whole-number percent of it. For example, 10 hours, rowsInHour 4 and an
	 * interval of 30 give 40 / 2 = 20 slots; 6 visited and 4 unvisited then show 30%, 20% and 50%
	 * free. The interval must be between 1 and 60, so that 60 / interval is not 0.
	 */
	protected void setChartsForDay(Date lastDate, int lastDayOrd, int wholeCount, int visitedCount)
	{
		int currentDayOrd = determineCurrentDayOrd(lastDate, lastDayOrd);
		if (currentDayOrd<0) return;

		//get counts 
		int rowCount = (Day.hourEndOfWork-Day.hourBeginOfWork)*Day.rowsInHour/(60/sql.getDoctorInteval(C.leftPanel.getDoctorIdSelected()));

		int unvisitedCount = wholeCount-visitedCount;

		//calculate percents
		//get visited percent
		int visitedPercent = 100*visitedCount/rowCount;

		//get unvisited percent
		int unvisitedPercent = 100*unvisitedCount/rowCount;

		//get free percent
		int freePercent = 100-visitedPercent-unvisitedPercent;

		//set captions
		days[currentDayOrd].jlPercentCaptions[0].setText(new StringBuilder(String.valueOf(visitedPercent)).append("%").toString());
		days[currentDayOrd].jlPercentCaptions[1].setText(new StringBuilder(String.valueOf(unvisitedPercent)).append("%").toString());
		days[currentDayOrd].jlPercentCaptions[2].setText(new StringBuilder(String.valueOf(freePercent)).append("%").toString());

		//set percents
		int maxPercent = ((visitedPercent>unvisitedPercent)? visitedPercent: unvisitedPercent);
		if (freePercent>maxPercent) maxPercent = freePercent;

		setChart(days[currentDayOrd], 0, visitedPercent, maxPercent);
		setChart(days[currentDayOrd], 1, unvisitedPercent, maxPercent);
		setChart(days[currentDayOrd], 2, freePercent, maxPercent);

		days[currentDayOrd].jpChart.relocateComponents();
	}

	/**
	 * Bars stand on the bottom of a 0 to 100 chart: a height of 30 is placed with its top at 70.
	 */
	void setChart(Day day, int chartI, float percent, float maxPercent)
	{
		float chartHeight = percent;
		day.jpChart.getCComponent(day.jpCharts[chartI]).cHeight = chartHeight;
		day.jpChart.getCComponent(day.jpCharts[chartI]).cY = 100-chartHeight;
	}

	/**
	 * fill registry for the week or day views
	 */
	protected boolean fillRegistryOfWeekOrDay(Integer docId, boolean toHighlightNearestTime)
	{

		clearRegistry();
		// Schedules are reloaded from the doctor-schedule tab's first shown date before registry
		// rows are written.
		if(C.tabDoctorSchedule != null)
		{
			DoctorSchedule.loadAllSchedules(C.tabDoctorSchedule.days[0].date.date);	
		}

		boolean result = true;

		KDate selectedDate = new KDate(C.leftPanel.calendar.getDate());

		KDate monday = selectedDate.getMonday();
		KDate sunday = selectedDate.getSunday();

		// The week layout reads Monday to Sunday of the selected date; the day layout reads only
		// the selected date.
		String dateWhere = (currentViewType==CViewWeek? new StringBuilder(" AND date>='").append(monday.toMysqlString())
				.append("' AND date<='").append(sunday.toMysqlString()).append("'").toString()
				: new StringBuilder(" AND date = '").append(selectedDate.toMysqlString())
				.append("'").toString());


		// The LEFT JOIN keeps entries without a matching patient; their name columns come back
		// null.
		String query = new StringBuilder("select date, time, patient_id, visit_type, lastname, firstname, hasnote, visited, registry.id, visit_id  from registry LEFT JOIN patient ON patient_id = patient.id WHERE doctor_id=")
		.append(docId)
		.append(dateWhere).toString();

		ResultSet resultSet = MyCon.executeQuery(query);
		if (resultSet == null) return false;

		// The flag is raised for the duration of the model writes and lowered in finally, so it is
		// reset even when reading fails.
		Day.flagForDtmDay = true;

		try
		{
			while (resultSet.next())
			{
				KDate date = new KDate(resultSet.getDate(1));
				int time = resultSet.getInt(2);
				long patientId = resultSet.getLong(3);
				int visitType = resultSet.getInt(4);
				int visitRow = W.dicVisits.dtm.getKeyRow(visitType, 0);
				String lastName = resultSet.getString(5);
				String firstName = resultSet.getString(6);
				Integer hasNote = resultSet.getInt(7);
				Integer visited = resultSet.getInt(8);
				Long id = resultSet.getLong(9);
				Long caseId = resultSet.getLong(10);

				//get day ordinal
				int iTable = (currentViewType==CViewWeek? date.cal.get(Calendar.DAY_OF_WEEK)-2: 0);
				if (iTable<0) iTable = 6;	//this is for sunday.

				// Finds the row whose column 9 holds this time value; clearTable keeps that column
				// so the lookup still works after clearing.
				int rowForEntry = days[iTable].dtmDay.getKeyRow(time, 9);
				if (rowForEntry<0)
				{
					JOptionPane.showMessageDialog(C.mainFrame, "Invalid time value read from table!", "", JOptionPane.ERROR_MESSAGE);
					continue;
				}	

				// A visit covers this many consecutive rows from its start; rows past the end of
				// the table are dropped by the check below.
				int rowCount = C.leftPanel.getRowCountForVisit(visitType);

				for (int i = 0; i<rowCount; i++)
				{
					int rowToCell = rowForEntry+i;
					if (rowToCell>=days[iTable].dtmDay.getRowCount()) break;

					// Column use as written here: 4 patient id, 5 visit name, 3 patient name, 11
					// doctor id, 6 visit type, 7 continuation flag, 2 note, 1 visited, 8 registry
					// id, 12 visit id.
					days[iTable].dtmDay.setValueAt(patientId, rowToCell, 4);

					if (visitRow < 0) days[iTable].dtmDay.setValueAt("Unknown", rowToCell, 5);
					else days[iTable].dtmDay.setValueAt((i==0? W.dicVisits.dtm.getValueAt(visitRow, DicVisits.iVisitName):"--------//---------"), rowToCell, 5);
					if (patientId == 0) 
					{
						days[iTable].dtmDay.setValueAt("--------//---------", rowToCell, 3);
						days[iTable].dtmDay.setValueAt("--------//---------",rowToCell,5);
					}else {
						days[iTable].dtmDay.setValueAt(i==0? new StringBuilder(String.valueOf(C.getBigFirstLetters(lastName))).append(" ").append(C.getBigFirstLetters(firstName)).toString():
							"--------//---------",rowToCell,3
						);

						days[iTable].dtmDay.setValueAt((i==0 ? docId : -1), rowToCell, 11);
					}

					days[iTable].dtmDay.setValueAt(visitType, rowToCell, 6);
					// Writing column 0 back with its own value makes DefaultTableModel fire a
					// cell-update event for that row.
					days[iTable].dtmDay.setValueAt((days[iTable].dtmDay.getValueAt(rowToCell, 0)), rowToCell, 0);
					days[iTable].dtmDay.setValueAt((i>0), rowToCell, 7);	

					if (i==0) 
					{
						days[iTable].dtmDay.setValueAt(hasNote, rowToCell, 2);
						days[iTable].dtmDay.setValueAt(visited, rowToCell, 1);
						days[iTable].dtmDay.setValueAt(id, rowToCell, 8);
					}

					days[iTable].dtmDay.setValueAt(caseId, rowToCell, 12);
				}
			}
		}
		catch (SQLException e) 
		{
			System.out.println(e.getStackTrace());
			JOptionPane.showMessageDialog(C.mainFrame, new StringBuilder("Error loading registry! ").append(e.getMessage()).toString(),"", JOptionPane.WARNING_MESSAGE);
			result = false;
		}
		finally
		{
			Mysql.close(resultSet);
			resultSet = null;
			Day.flagForDtmDay = false;
		}

		// CITO buttons and colours are refreshed after every week or day fill, whether or not
		// reading succeeded.
		setButtonsCITO();

		repaintDays();
		return result;
	}	

	/**
	 * Disables every CITO button, then enables those whose table date has a cito record with
	 * data_out null. The week layout queries the whole week; any other layout queries only the
	 * selected date. Without DoctorSchedule update access, only the current user's records are
	 * read.
	 */
	public void setButtonsCITO(){
		for(int i=0; i<days.length; i++){
			days[i].jbCito.setEnabled(false);
		}		

		String doctorIdWhere = (Access.getAccess("DoctorSchedule", "update")?" ":new StringBuilder(" id_doctor = ").append(Password.userid).append(" AND ").toString());


		KDate selectedDate = new KDate(C.leftPanel.calendar.getDate());
		KDate monday = selectedDate.getMonday();
		KDate sunday = selectedDate.getSunday();
		String dateWhere = (currentViewType==CViewWeek? new StringBuilder(" date>='").append(monday.toMysqlString())
				.append("' AND date<='").append(sunday.toMysqlString()).append("'").append(" AND data_out is null ").toString()
				: new StringBuilder(" date = '").append(selectedDate.toMysqlString())
				.append("'").append(" AND data_out is null ").toString());


		String query = new StringBuilder("SELECT cito.`date` FROM cito WHERE ").append(doctorIdWhere).append(dateWhere).append(" GROUP BY cito.`date`").toString();  


		ResultSet resultSet = MyCon.executeQuery(query);
		if(resultSet == null)return;

		try {
			while(resultSet.next()){
				Date date = resultSet.getDate(1); 
				for(int i=0; i<days.length; i++){
					// java.sql.Date.toString gives yyyy-mm-dd, so a match needs toMysqlString to
					// produce the same form.
					if(days[i].date.toMysqlString().equals(date.toString())){
						days[i].jbCito.setEnabled(true);
					}
				}
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, new StringBuilder("Error loading CITO! ").append(e.getMessage()).toString(),"", JOptionPane.WARNING_MESSAGE);
		}

	}

	/**
	 * Finds and highlights the nearest free time for the selected doctor.
	 */
	public boolean determineNearestTime()
	{
		// Returns false when no doctor is selected.
		Integer doctorId = C.leftPanel.getDoctorIdSelected();
		if (doctorId==null) return false;
		return determineNearestTime(doctorId);
	}

	/**
	 * Schedule entries from the month ahead have the form "date.NNN", with a ten-character date
	 * and a three-digit row. Entries of rows already past today are removed, and candidate starts
	 * are checked one doctor interval apart. The first start whose visit rows are all present
	 * without a gap moves the calendar to its date and highlights those rows. Returns false when
	 * nothing fits or the found date is not among the shown tables; the calendar date may already
	 * have changed by then.
	 */
	public boolean determineNearestTime(int doctorId)
	{  
		KDate currentDate = new KDate();   

		Integer visitId = C.leftPanel.getVisitType();
		if (visitId==null) return false;
		Integer rowNum = C.leftPanel.getRowCountForVisit(visitId);

		// A time outside the day gives -1, and then no rows are removed below.
		int rowFrom = getRowByTime(currentDate);

		//get string dateFrom
		String sDate1 = currentDate.toMysqlString(); 

		currentDate.increaseMonth();
		String sDate2 = currentDate.toMysqlString();
		ArrayList<String> aSchedule = sql.getDoctorMonthSchedule(doctorId, sDate1, sDate2);
		if(aSchedule == null) return false;


		String sDate = new KDate().toString();

		// drop today's rows that are already past
		for (int i = 0; i<rowFrom; i++)
		{
			String sTime = new StringBuilder().append(i).toString(); 
			if (sTime.length()==1) sTime = new StringBuilder("00").append(sTime).toString();
			if (sTime.length()==2) sTime = new StringBuilder("0").append(sTime).toString();
			aSchedule.remove(new StringBuilder(sDate).append(".").append(sTime).toString());
		}

		int  dInterval = sql.getDoctorInteval(doctorId);

		Integer iTime = null;
		String sTime, s;
		// The index steps by interval / rowTime list entries; for example, an interval of 30 with
		// rowTime 15 steps by 2.
		for (int courentIndex = 0; courentIndex<aSchedule.size(); courentIndex += dInterval/Day.rowTime) 
		{

			iTime = new Integer(aSchedule.get(courentIndex).substring(11));
			iTime += (rowNum.intValue()-1);

			sTime = new StringBuilder().append(iTime).toString();
			if (sTime.length()==1) sTime = new StringBuilder("00").append(sTime).toString();
			if (sTime.length()==2) sTime = new StringBuilder("0").append(sTime).toString();

			// free if the last row needed for the visit directly follows the first one
			s = new StringBuilder(aSchedule.get(courentIndex).substring(0, 11)).append(sTime).toString();
			// For example, with rowNum 3 and the entry "date.040" at index 10, "date.042" must sit
			// at index 12; any missing row in between shifts it and the start is skipped.
			if (aSchedule.indexOf(s)==(courentIndex+rowNum.intValue()-1))
			{

				//set date
				KDate d = new KDate(aSchedule.get(courentIndex).substring(0,10));
				C.leftPanel.calendar.setDate(d.getDate());

				for (int i = 0; i<days.length; i++)
				{
					if (days[i].date.equalsByDate(d.date)) {
						highlightDay = i;
						iTime = new Integer(aSchedule.get(courentIndex).substring(11));
						// Model rows are converted to view rows, so highlighting and scrolling
						// follow the table's sorting and filtering.
						iTime = days[i].jtDay.convertRowIndexToView(iTime);

						highlightTimeFrom = iTime.intValue(); 
						// For example, rowNum 2, rowTime 15 and interval 30 give 2 * 15 / 30 = 1,
						// so From and To are the same row.
						hightlightTimeTo = iTime-1+rowNum.intValue()*Day.rowTime/dInterval;
						days[i].jsDay.setFirstVisibleRow(iTime); 
						days[i].jtDay.repaint();
						return true;
					}
				}

				return false;
			}
		}
		return false;
	}    

	public void nullNearestTime() 
	{
		highlightDay = -1;
		highlightTimeFrom = -1;
		hightlightTimeTo = -1;
	}

	/**
	 * Row = hour * rowsInHour plus the next interval start after the current minute, in rows. For
	 * example, 10:20 with rowsInHour 4, interval 15 and rowTime 15 gives 40 + (20 / 15 + 1) * 15 /
	 * 15 = 42, so the slot in progress counts as past. Returns -1 outside 0 to rowCountInDay - 1.
	 */
	public int getRowByTime(KDate dateTime)
	{
		int rowHour = dateTime.cal.get(Calendar.HOUR_OF_DAY) * Day.rowsInHour;
		int doctorId = C.leftPanel.getDoctorIdSelected();
		int doctorInterval = sql.getDoctorInteval(doctorId);
		int rowMin = dateTime.cal.get(Calendar.MINUTE) / doctorInterval + 1;
		rowMin = rowMin * doctorInterval/ Day.rowTime;
		int row = rowHour + rowMin;
		if (row<0 || row>=Day.rowCountInDay) return -1;
		return row;
	}


	/**
	 * The flag is raised while all tables are cleared, as during filling.
	 */
	public void clearRegistry() 
	{
		Day.flagForDtmDay = true;		
		for (int iTable = 0; iTable<days.length; iTable++)
		{
			clearTable(days[iTable]);
		}
		Day.flagForDtmDay = false;
	}

	/**
	 * In the week and day layouts, rows with a value in column 10 are removed entirely, and every
	 * other row keeps only columns 0 and 9. When a removal reaches the end of the table the method
	 * returns. In the month layout the bars are reset to 0% visited, 0% unvisited and 100% free.
	 */
	public void clearTable(Day day) 
	{
		if (day==null) return;

		if (currentViewType!=CViewMonth)
		{
			for (int row = 0; row<day.dtmDay.getRowCount(); row++){	
				while(row<day.dtmDay.getRowCount() && day.dtmDay.getValueAt(row, 10) != null)
					day.dtmDay.removeRow(row);
				if ( row>= day.dtmDay.getRowCount() ) //after removing row
					return;
				for (int i = 0; i<day.dtmDay.getColumnCount(); i++) 
				{
					if (i==0 || i==9) continue; //keep ordinal and time columns
					day.dtmDay.setValueAt(null, row, i);
				}
			}
		}
		else 
		{
			setChart(day, 0, 0, 100);
			setChart(day, 1, 0, 100);
			setChart(day, 2, 100, 100);
			day.jpChart.relocateComponents();
		}
	}

	/**
	 * Today's table gets a 2-pixel border and label in C.borderSelectedTable; every other table
	 * gets a 1-pixel border in its scroll pane's foreground colour. Then week and day tables are
	 * repainted with their filters reapplied, and month tables repaint their month panel.
	 */
	public void repaintDays() 
	{
		Date today = new Date();

		for (int i = 0; i<days.length; i++)
		{
			if (days[i] != null)
			{

				days[i].jsDay.setBorder(BorderFactory.createLineBorder(days[i].date.equalsByDate(today)?C.borderSelectedTable:days[i].jsDay.getForeground(), days[i].date.equalsByDate(today)?2:1));
				days[i].jlDay.setForeground((days[i].date.equalsByDate(today)?C.borderSelectedTable:days[i].jsDay.getForeground()));

			}
		}
		for (int i = 0; i<days.length; i++)
		{
			if (days[i] != null)
			{
				if (currentViewType == CViewDay || currentViewType == CViewWeek)
				{
					days[i].jtDay.repaint();
					setFilters();
				}
				else
				{
					days[i].jpDayForMonth.repaint();					
				}
				days[i].jlDay.repaint();
			}
		}
	}

	public void setFilters() 
	{
		for (int i = 0; i<days.length; i++) Day.setFilters(days[i].jtDay);
	}

	/**
	 * Visible only in the day layout, because printRegistry prints days[0] as the single shown
	 * day.
	 */
	class PrintButton extends JButton 
	{
		private static final long serialVersionUID = 1L;

		public PrintButton() 
		{
			super("", C.imagePrint);
			setToolTipText(Lang.getCaption("Kprint"));
			setVisibility();
			addActionListener(new ActionListener() 
			{

				public void actionPerformed(ActionEvent e) 
				{
					printRegistry();
				}
			});
		}

		public void setVisibility() 
		{
			setVisible(currentViewType==CViewDay);
		}
	}

	/**
	 * Passed on to every shown table.
	 */
	public void setDefaultScheduleIfEmpty()
	{
		for (int i=0; i<days.length; i++)
		{
			days[i].setDefaultScheduleIfEmpty();			
		}
	}

	/**
	 * Returns the first table with that weekday, or -1; in the month layout several tables share a
	 * weekday, so the earliest date wins.
	 */
	int determineDayOrd(int dayOfWeek)
	{
		for (int i=0; i<days.length; i++)
		{
			if (days[i].dayOfWeek == dayOfWeek) return i;
		}

		return -1;
	}

}
