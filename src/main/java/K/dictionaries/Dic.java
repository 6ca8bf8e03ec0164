package K.dictionaries;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.ButtonWithActionListener;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.JTableWithToolTip;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.YesOrNoCancelDialog;

import V.Setups;

import connection.MyCon;
import connection.Password;
import connection.ValuePair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * Modal dictionary dialog over the main frame: a filter field, a sortable table over dtm, and
 * buttons chosen by mode. Instances are meant to be kept and refreshed incrementally by update_id
 * rather than re-read.
 */
public class Dic extends JDialog {

	private static final long serialVersionUID = 1L;
	
	public int dictionaryId=-1; //номер словаря (для изменяемых словарей позволяет обновлять таблицу, если другой пользователь внес в нее изменения)
	/**
	 * dic_id values for dic_update_ids. CIDDicGlobal is the dic_id whose row holds the counter for
	 * all dictionaries.
	 */
	public static final int CIDDicGlobal=0,
	   				 	    CIDDicPatients=1001,
	   				 	    CIDDicAnaliseTypes=1002,
							CIDDicContacts=1003,//контакты
							CIDDicDiagnosis=1004,//диагнозы
							CIDDicDoctors=1005,//лечащие врачи
							CIDDicMedicine=1006,//лекарство
							CIDDicNscp=1007,//нозоценоз
							CIDDicProcedures=1008,//процедуры и действия
							CIDDicReports=1009,//протоколы исследований и процедур
							CIDDicRooms=1010,//комнаты в больнице
							CIDDicSpec=1011,//типы специалистов (врач-офтальмолог, эхокардиограф и пр.)
							CIDDicSpecOfUsers=1012,//типы специалистов для пользователей (не для медицинских доукментов)
							CIDDicUsers=1013,
							CIDDicVisits=1014,
							CIDDicCITO=1015;
	
	public long dicLastUpdateId=-1;//последний известный update_id, при котором словарь был обновлен       
	public static long globalDictionaryLastUpdateId=-1;//последний известный update_id любых изменений в словарях
	public static Timer timerForDicRefreshing=null;
	public static boolean flagForDicRefreshingStarted=false;
	
	//допустимые значения dicSelectionOrEdition
	public static final int dicSelection=1;//выбор значения словаря
	public static final int dicEdition=2;//редактирование словаря
	public static final int dicSelectionWithEdition=3;//выбор значения словаря с возможностью редактирования словаря
	public static final int dicNotSelectionNotEdition=4;//только выход из словаря
	
	/**
	 * One of dicSelection, dicEdition, dicSelectionWithEdition or dicNotSelectionNotEdition. Any
	 * other value leaves the button list empty.
	 */
	protected int dicSelectionOrEdition=dicSelection;//режим работы с окном - выбор или редактирование
	
	//этот флаг позволит оптимизировать заполнение словарей - не после каждого showIt, а только тогда, когда что-то изменилось
	private boolean dicHasBeenPrepared=false; //флаг подготовки словаря
	protected void setDicHasBeenPrepared(boolean dicHasBeenPrepared) {
		this.dicHasBeenPrepared = dicHasBeenPrepared;
	}
	public boolean getDicHasBeenPrepared() {
		return dicHasBeenPrepared;
	}
	
	public FieldWithSelection[] fieldsWithSelection;//список объектов с выбором - для правильного задания языка словарей

	//Фильтр
	public int CFilterFieldHeight=6; //высота полей для фильтра в процентах от высоты окна
	public int CButtonHeight=6; //высота кнопок в процентах от высоты окна
	public int selectedRow=-1; //выбранная строка таблицы - нужен для того, чтобы ее можно было восстановить после изменении фильтра
	public boolean selectedButtonWasClicked=false; //флаг того, что была нажата "Ok" - если false значит нажата "Cancel" (нужен при вызове словарей из формы пациента)
	 
	//components
	public JLabel welcome;
	public KPanel mainPanel;
	public int[] rowCountsInFields;//массив из числа строчек полей, которые расположены на форме словаря
	public AnythingTableModelWithSqlAndSorting dtm;
	public JTableWithToolTip tbl;
	public JLabel filterLabel; //надпись над фильтром (смысл поиска)
	public JTextField filterField;//поле для ввода фильтра
	public int[] headerWidths;
	public KScrollPane scroll;
	
	public StringBuffer querySt;//строковое поле для sql-запроса к БД
	
	//надо задать позицию окна относительно главного окна
	Rectangle coords;
	
	public ArrayList<JButton> buttons;//список кнопок, отображенных на панели со словарями
	public ArrayList<ImageIcon> buttonsIcon;//список иконок, необходимых для рисования кнопок
	public ButtonWithActionListener selectButton;
	public ButtonWithActionListener cancelButton;
	public ButtonWithActionListener addNewButton;
	public ButtonWithActionListener editButton;
	public ButtonWithActionListener deleteButton;
	public ButtonWithActionListener exitButton;
	
	AddingEntry addingEntry;//для добавления/редактирования записи
	
	DocumentListener filterFieldDocumentListener;
	
	//constructor
	public Dic(String title, Rectangle coords){
		super(C.mainFrame,title, true);
		if (coords==null){
			// Default position and size in percent of the main frame: x, y, width, height.
			this.coords=new Rectangle(30,25,40,50);
		}else{
			this.coords=coords;
		}
		
		// Runs before mainPanel exists, so nothing is placed yet. putComponentsOnPanel draws the
		// buttons later through drawButtons.
		remakeButtons();
	}
	
	//************************************************************************************************************	
	//настраиваем словарь на работу в определенном расширении (вызов или запись)
	public void setDicSelectionOrEdition(int dicSelectionOrEdition) {
	  // The 1L cast makes the argument a Long. An int literal would box to Integer, which never
	  // equals a Long element, so contains would always be false. Rank 1 silently widens plain
	  // selection to selection with edition.
	  if(Password.userRang.contains((Long)1L) && dicSelectionOrEdition==dicSelection){
		  dicSelectionOrEdition=dicSelectionWithEdition;
	  }  
	  // Buttons are rebuilt and redrawn only when the mode actually changes, so repeated showIt
	  // calls in one mode leave the panel as is.
	  if(dicSelectionOrEdition!=this.dicSelectionOrEdition){
		 this.dicSelectionOrEdition = dicSelectionOrEdition;
		 remakeButtons();
		 drawButtons();
	  }
	}
	
	//устанавливает значения словаря - кроме режима редактирования
	public void removeDicEdition(int dicSelectionOrEdition) {
	  // Same widening as in setDicSelectionOrEdition. The next line narrows it back to
	  // dicSelection, so rank 1 gains nothing here.
	  if(Password.userRang.contains((Long)1L) && dicSelectionOrEdition==dicSelection){
		  dicSelectionOrEdition=dicSelectionWithEdition;
	  }  
	  // Strips editing. Selection with edition becomes plain selection, and edition becomes
	  // exit-only. The other modes pass through unchanged.
	  if (dicSelectionOrEdition==dicSelectionWithEdition) dicSelectionOrEdition=dicSelection;
	  if (dicSelectionOrEdition==dicEdition) dicSelectionOrEdition=dicNotSelectionNotEdition;
	  if(dicSelectionOrEdition!=this.dicSelectionOrEdition){
		 this.dicSelectionOrEdition = dicSelectionOrEdition;
		 remakeButtons();
		 drawButtons();
	  }
	}
	
	//************************************************************************************************************	
	/**Настройка набора отображаемых кнопок по режиму использования словаря*/
	public void remakeButtons(){
		if(buttons==null){
			buttons = new ArrayList<JButton>();
		}else{
			// Old buttons must be taken off the panel before the list is cleared. Otherwise they
			// stay on screen with no reference left to remove them.
			removeButtonsFromPanel();
			buttons.clear();
		}
		
		switch(dicSelectionOrEdition){
   	 	case dicSelection:
			   buttons.add(getSelectButton());
			   buttons.add(getCancelButton());
			   break;
   	 	case dicEdition:
			   buttons.add(getAddNewButton());
			   buttons.add(getEditButton());
			   buttons.add(getDeleteButton());
			   buttons.add(getExitButton());
			   break;
   	 	case dicSelectionWithEdition:
			   buttons.add(getSelectButton());
			   buttons.add(getAddNewButton());
			   buttons.add(getEditButton());
			   buttons.add(getDeleteButton());
			   buttons.add(getExitButton());
			   break;
   	 	case dicNotSelectionNotEdition:
		       buttons.add(getExitButton());
		       break;
		default:
			break;
		}
	}
	
	public void removeButtonsFromPanel(){
		if (mainPanel!=null){
			for(int i=0; i<buttons.size(); i++){mainPanel.removeComponent( buttons.get(i));
			}
		}
	}
	//************************************************************************************************************	
	/**Предварительная настройка окна, когда оно создается*/
	public void prepare(){
		putComponentsOnPanel(); //создаем компоненты для размещения на форме
		fillTableWithData(); //заполняем таблицу
		setDicHasBeenPrepared(true);
	}
	
	/**Подготовка словаря, если еще не была произведена*/
	public void prepareIfNotHasBeenPrepared(){
		if(!getDicHasBeenPrepared()){
			prepare();
		}
	}
	
	//************************************************************************************************************
	//заполнение таблицы данными и считывание dicLastUpdateId для возможного последующего обновления
	public boolean fillTableWithData(){
		// dtm must be assigned before prepare is called. The update id that later incremental
		// refreshes start from is read first, then the table.
		if (!readDicLastUpdateId()) return false;
		if (!(dtm.readTable())) return false;
		return true;
	}
	
	//************************************************************************************************************	
	/**считывает dicLastUpdateId*/
	public boolean readDicLastUpdateId(){
		// A negative dictionaryId marks a dictionary without change tracking. Nothing is read,
		// dicLastUpdateId stays -1, and the call still counts as success.
		if(dictionaryId<0) return true;
		MyCon.StmWithRs sr=new MyCon.StmWithRs(MyCon.connection1);
		dicLastUpdateId = getDicLastUpdateId(sr);
		sr.closeAll();
		// 0 is a valid id. Only -1 from getDicLastUpdateId signals failure.
		if(dicLastUpdateId>-1){
			return true;
		}else{
			return false;
		}
	}
	
	//************************************************************************************************************	
	//узнает последний update_id этого словаря
	protected long getDicLastUpdateId(MyCon.StmWithRs sr){
		return getDicLastUpdateId(this.dictionaryId, sr);
	}
	
	//************************************************************************************************************	
	/**получает значение глобального общего числа изменений в словарях */
	public static long getGlobalDicLastUpdateId(MyCon.StmWithRs sr){
		return getDicLastUpdateId(CIDDicGlobal, sr);
	}
	
	//************************************************************************************************************	
	/**считывает глобальный общий номер изменений в словарях */
	public static boolean readGlobalDicLastUpdateId(){
		MyCon.StmWithRs sr=new MyCon.StmWithRs(MyCon.connection1);
		globalDictionaryLastUpdateId = getDicLastUpdateId(CIDDicGlobal, sr);
		sr.closeAll();
		if (globalDictionaryLastUpdateId>-1){
			return true;
		}else{
			return false;
		}
	}
	
	//************************************************************************************************************	
	/**запускает процедуру обновления все словарей - если глобальный последний номер изменения в них изменилось */
	public static boolean refreshAllDics(){
		// Guards against re-entry. The timer fires on the event thread, and an error dialog shown
		// during a refresh is modal, so it keeps dispatching events. A second tick could then
		// start a nested refresh. The flag turns that tick into a no-op that reports success.
		if (flagForDicRefreshingStarted) return true;
		flagForDicRefreshingStarted=true;
			boolean refreshResult=false;
			MyCon.StmWithRs sr=new MyCon.StmWithRs(MyCon.connection1);
			try {
				refreshResult=refreshAllDicsReal(sr);
			} catch (Exception e) {
				MyCon.showError(e, "Error of refreshing dictionaries.", null);
				refreshResult=false;
			}finally{
				sr.closeAll();
			}
			flagForDicRefreshingStarted=false;
			return refreshResult;
	
	}
	
	//************************************************************************************************************	
	//обновляет все словари, если глобальный номер изменения изменился
	private static boolean refreshAllDicsReal(MyCon.StmWithRs sr){
		long newGlobalLastUpdateId = getGlobalDicLastUpdateId(sr);
		// An unchanged global counter means no dictionary changed, so the per-dictionary queries
		// are skipped.
		if (newGlobalLastUpdateId==globalDictionaryLastUpdateId) return true;

		Dic[] dicsToRefresh=W.getDicsToRefresh();
		for (int idic=0; idic<dicsToRefresh.length; idic++){
			System.out.println("Start refreshing "+idic);
			if (dicsToRefresh[idic]!=null){//пропускаем пустые ссылки на словари
				if (!dicsToRefresh[idic].refreshDic(sr))
					return false;
			}
		}
		// Stored only after every dictionary refreshed. If one fails at the loop above, the old
		// global id stays, and the next tick walks all dictionaries again. Each of them skips
		// itself if its own id is current.
		globalDictionaryLastUpdateId=newGlobalLastUpdateId;
		System.out.println("ALL Finishd refreshing: "+new Date());
		return true;
	}
	//************************************************************************************************************	
	/**задаем таймер для обновления словарей по настройке MainRefreshRate (в минутах)*/
	public static void setTimerForDicRefreshing(){
		int min=5;
		// The setting must parse as an integer number of minutes, otherwise NumberFormatException
		// is thrown.
		min=new Integer(Setups.getMainSetupByName("MainRefreshRate", "String").toString()).intValue();
		setTimerForDicRefreshing(min);
	}

	//************************************************************************************************************	
	/**задаем таймер для обновления словарей*/
	public static void setTimerForDicRefreshing(int min){
		ActionListener listenerForTimer=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				refreshAllDics();
			}};
		// Minutes to milliseconds. Example: 5 gives 300000. The int product overflows above 35791
		// minutes.
		timerForDicRefreshing=new Timer(min*60*1000, listenerForTimer);
		timerForDicRefreshing.start();
		timerForDicRefreshing.setRepeats(true);
	}

	//************************************************************************************************************	
	//считывает значение last_id из таблицы dic_update_ids
	protected static long getDicLastUpdateId(int dicId, MyCon.StmWithRs sr){
		try {
			// A missing row shows an error dialog and returns -1, and any exception also returns
			// -1. So -1 always means the id is unknown, and callers treat only values above -1 as
			// valid.
			sr.executeQuery("select last_id from dic_update_ids where dic_id = "+dicId);
			
			if(sr.rs.next()){	
				return sr.rs.getLong(1);
			}else{
				JOptionPane.showMessageDialog(C.mainFrame, "Error. dictionary last update id not found ("+dicId+").", "", JOptionPane.ERROR_MESSAGE);
				return -1;
			}
		} catch (Exception e) {
			MyCon.showError(e, "Error reading dictionary last update id.", null);
			return -1;
		}

	}

	//************************************************************************************************************	
	//фоновая задача синхронизации таблицы (пока пустая)
	class RefreshDicWorker extends SwingWorker{

		public RefreshDicWorker(MyCon.StmWithRs sr) {
			super();
		}

		@Override
		protected Object doInBackground() throws Exception {
			return null;
		}
		
	}
	
	//************************************************************************************************************	
	//выполняет синхронизацию таблицы
	public boolean refreshDic(MyCon.StmWithRs sr){
		System.out.println("Start refreshing "+dtm.tableName+" "+new Date());
		long newLastUpdateId=getDicLastUpdateId(sr);
		// A dictionary whose id cannot be read is treated as success, so one missing
		// dic_update_ids row does not abort the refresh of the others.
		if(newLastUpdateId<0) return true;//нужно сделать этот словарь не обновляемым
		
		// Local copy is already at or past the stored id, so there is nothing to fetch.
		if(dicLastUpdateId>=newLastUpdateId) return true;
		
		String query="";

		query=dtm.getSelectPartOfQuery();
		query+=" from "+dtm.tableName;
		String queryWhere = dtm.getWhereForQuery();
		query+=queryWhere;
		// The where/and choice relies on getWhereForQuery returning an empty string, not null,
		// when there is no filter. A null would throw here.
		if(queryWhere.equals("")) query+=" where ";
		else query+=" and ";
		// Fetches only rows changed in the half-open range (old, new]. Example: with
		// dicLastUpdateId=10 and newLastUpdateId=14, rows with update_id 11..14 are read. A row
		// stamped 10 was already loaded by the previous read.
		query+=" update_id >"+dicLastUpdateId+" and update_id <="+newLastUpdateId;
		
		try {
			sr.executeQuery(query);
			
			while (sr.rs.next()) {
				Object[] values=dtm.readRow(sr.rs);
				Object id=values[dtm.iColumnWithId];
				// Upsert by id. An unknown id is appended, and a known one has every column except
				// the id overwritten. This loop only adds or updates rows; it never removes one.
				int rowWithRecord=dtm.getKeyRow(id, dtm.iColumnWithId);
				if (rowWithRecord<0){
					dtm.addRow(values);//Добавляем запись
				}else{
					for (int col=0; col<values.length; col++){
						if (col!=dtm.iColumnWithId)
							dtm.setValueAt(values[col], rowWithRecord, col);
					}
				}
			}
			// Advanced only after every row has been applied. If the query or any row throws, the
			// old id stays and the next refresh re-reads the whole range. Re-applying is harmless
			// because rows are matched by id.
			dicLastUpdateId=newLastUpdateId;
		}catch(Exception e){
			MyCon.showError(e, "Error refreshing dic ("+dictionaryId+")", query);
			System.out.println("Error refreshing dic ("+dictionaryId+") - "+query+" - "+new Date());
			return false;
		}
		System.out.println("Finish refreshing "+dtm.tableName+" "+new Date());
		return true;
	}
	
	//************************************************************************************************************	
	/**задаем размеры окна, кнопок и полей*/
	public void putComponentsOnPanel(){
		// Hiding keeps the instance and its loaded table, so the next showIt reuses them instead
		// of reading again.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		mainPanel=new KPanel();
		// Null layout. addComponent places children by percentages of the panel, as in the filter
		// label at 0,0,20,CFilterFieldHeight.
		mainPanel.setLayout(null);
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(mainPanel);
		
		filterLabel=new JLabel(Lang.getCaption("Ksearch"));
		mainPanel.addComponent(filterLabel, 0, 0, 20, CFilterFieldHeight);
		filterField = getFilterField();
		
		mainPanel.addComponent(filterField, 20, 0, 80, CFilterFieldHeight);
		
		/**компонент - таблица*/ 

		//подготовка и заполнение данными
		makeTbl();
		
		//Сортировка
		tbl.setRowSorter(new TableRowSorter<DefaultTableModel>((DefaultTableModel) tbl.getModel()));

		tbl.addMouseListener(new MouseAdapter(){
			 public void mouseClicked(MouseEvent me) {
				 if ((me.getButton()==MouseEvent.BUTTON1)&&(me.getClickCount()==2)){
					 selectButtonClicked();
				 }else if(me.getButton()==MouseEvent.BUTTON3){
					 // Right-click first selects the row under the mouse, so the popup's Edit or
					 // Delete acts on that row.
					 int row=C.rowAtMouse(tbl);if (row>-1) tbl.setRowSelectionInterval(row, row);
					 showPopupMenu(me.getPoint());
				 }
			}}
		); 
		
		scroll=new KScrollPane(tbl);
		// The table fills the band between filter and buttons: 100-6-6 = 88 percent of the height
		// with the default sizes.
		mainPanel.addComponent(scroll, 0, CFilterFieldHeight, 100, 100-CFilterFieldHeight-CButtonHeight);
		

		drawButtons();
	}
	
	//************************************************************************************************************	
	/**отображение popupMenu*/
	protected void showPopupMenu(Point point){
		JPopupMenu popupMenu=getPopupMenu();
		if (popupMenu!=null)
			popupMenu.show(tbl, point.x, point.y);
	}
	
	protected JPopupMenu getPopupMenu(){
		ActionListener actionListenerForPopup=getActionListenerForPopup();
		JPopupMenu popupMenu=new JPopupMenu();
		for(int i=0;i<buttons.size();i++){
			JButton button=buttons.get(i);
			if ((button==null)||(!button.isVisible())||(!button.isEnabled()))
				continue;
			JMenuItem item = new JMenuItem(button.getText());
			// The action command is the button's index in buttons. The menu is rebuilt on every
			// show, so indices match the current list. Hidden or disabled buttons are skipped but
			// keep their index.
			item.setActionCommand(String.valueOf(i));
			item.addActionListener(actionListenerForPopup);
			item.setIcon(button.getIcon());
			popupMenu.add(item);
		}
		return popupMenu;
	}
	
	protected ActionListener getActionListenerForPopup(){
		return new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Integer actionCommand=C.getIntegerFromString(e.getActionCommand(), "Error Cl-1001. Internal error. Not integer value.");
				if (actionCommand==null) return;
				if ((actionCommand<0)||(actionCommand>=buttons.size())) return;
				// The cast requires every entry in buttons to be a ButtonWithActionListener, as
				// all the button getters return.
				ButtonWithActionListener button=(ButtonWithActionListener)buttons.get(actionCommand);			
				if (button==null) return; 
				button.doActionPerformed();
			}};
	}
	
	//************************************************************************************************************	
	/**создаем tbl - таблица, которая составляет основу данного окна*/
	protected void makeTbl(){
		tbl=new JTableWithToolTipDic(dtm);
	}

	//************************************************************************************************************	
	/**размещаем созданные кнопки на нижней панели окна*/
	public void drawButtons(){
		if(mainPanel==null) return;
		// Buttons occupy the bottom CButtonHeight percent, starting at 94 with the default 6.
		C.drawButtons(buttons, mainPanel, 100-CButtonHeight, CButtonHeight);
	}

	//************************************************************************************************************	
	/**задаем кнопку для выбора объекта из таблицы*/
	public ButtonWithActionListener getSelectButton(){	
		if(selectButton==null){
			selectButton=new ButtonWithActionListener(Lang.getCaption("Kselect"), C.imageOK, getSelectButtonListener());
			selectButton.setToolTipText(Lang.getCaption("Kselect"));
		}
		return selectButton;
	}
	//************************************************************************************************************	
	/**действие, которое выполняется при нажатии кнопки*/
	public ActionListener getSelectButtonListener(){
		return new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selectButtonClicked();
			}};
	}
	
	//************************************************************************************************************	
	//действие при нажатии кнопки
	public void selectButtonClicked(){
		int selRowInTable=tbl.getSelectedRow();
		if(selRowInTable<0){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidNotSelectARow"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}
		selectedButtonWasClicked=true;
		// Stores the model index, not the view index, because filtering and sorting change view
		// positions while the model row stays fixed. In edition mode a double-click or Select
		// opens the edit dialog instead.
		if(dicSelectionOrEdition==dicSelection||dicSelectionOrEdition==dicSelectionWithEdition){
			selectedRow=tbl.convertRowIndexToModel(selRowInTable);
			setVisible(false);
		}else if(dicSelectionOrEdition==dicEdition){
			editButtonClicked();
		}
	}
	
	//************************************************************************************************************	
/*	 * Кнопка CANCEL */	public ButtonWithActionListener getCancelButton(){
		if(cancelButton==null){			
			cancelButton=new ButtonWithActionListener(Lang.getCaption("Kcancel"), C.imageExit, getCancelButtonListener());
			cancelButton.setToolTipText(Lang.getCaption("Kcancel"));
		}
		return cancelButton;
	}
	
	//************************************************************************************************************	
	public ActionListener getCancelButtonListener(){
		return new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				cancelButtonClicked();
			}};
	}
	
	//************************************************************************************************************	
	//действие при нажатии кнопки
	public void cancelButtonClicked(){
		selectedButtonWasClicked=false;
		setVisible(false);
	}
	
	//************************************************************************************************************	
	//кнопка добавления записи
	public ButtonWithActionListener getAddNewButton(){
		if(addNewButton==null){
			addNewButton=new ButtonWithActionListener(Lang.getCaption("Kadd"), C.imageAdd, getAddNewButtonListener());
			addNewButton.setToolTipText(Lang.getCaption("Kadd"));
		}
		return addNewButton;
	}
	
	//************************************************************************************************************	
	public ActionListener getAddNewButtonListener(){
		return new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				addNewButtonClicked();
			}};
	}
	
	//************************************************************************************************************	
	//действие при нажатии кнопки
	public void addNewButtonClicked(){
		showAddingEntryDialog(false);
	}
	
	//************************************************************************************************************	
	/**
	 * кнопка вызова окна для редактирования
	 * */
	public ButtonWithActionListener getEditButton(){
		if(editButton==null){
			editButton=new ButtonWithActionListener(Lang.getCaption("Kedit"), C.imageEdit, getEditButtonListener());
			editButton.setToolTipText(Lang.getCaption("Kedit"));
		}
		return editButton;
	}
	
	//************************************************************************************************************	
	public ActionListener getEditButtonListener(){
		return new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				editButtonClicked();
			}};
	}
	
	//************************************************************************************************************	
	/**действие при нажатии кнопки*/
	public void editButtonClicked(){
		if (!checkForRowSelected()) return;
		showAddingEntryDialog(true);
	}

	//************************************************************************************************************	
//	проверка, что строка выбрана
	protected boolean checkForRowSelected(){
		if(tbl.getSelectedRow()<0){
			JOptionPane.showMessageDialog(this, Lang.getCaption("KeditedRowIsNotDetermined"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		}else{
			return true;
		}
	}

	//************************************************************************************************************	
	/**кнопка удаления записи из словаря*/
	public ButtonWithActionListener getDeleteButton(){
		if(deleteButton==null){
			deleteButton=new ButtonWithActionListener(Lang.getCaption("Kdelete"), C.imageDelete, getDeleteButtonListener());
			deleteButton.setToolTipText(Lang.getCaption("Kdelete"));
		}
		return deleteButton;
	}
	
	//************************************************************************************************************	
	public ActionListener getDeleteButtonListener(){
		return new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				deleteButtonClicked();
			}};
	}

	//************************************************************************************************************	
	//действие при нажатии кнопки удаления записи
	public void deleteButtonClicked(){
		if (!checkForRowSelected()) return;
		// Any answer other than 0 cancels the delete.
		if(YesOrNoCancelDialog.showIt(this, Lang.getCaption("KdeleteEntry")+"?", 3, 1)!=0){
			return; //удаление не подтверждено
		}
		if(!deleteSelectedRecord()) return; //не удалось удалить запись
		// The row leaves the model only after the database delete succeeded. The view index is
		// converted because the table is sorted and filtered.
		dtm.removeRow(tbl.convertRowIndexToModel(tbl.getSelectedRow()));
	}

	//************************************************************************************************************	
	//удаление записи (как из таблички, так и из БД)
	protected boolean deleteSelectedRecord(){
		return dtm.deleteRecord(tbl.convertRowIndexToModel(tbl.getSelectedRow()));
	}
	
	//************************************************************************************************************	
	/**кнопка закрытия окна*/
	public ButtonWithActionListener getExitButton(){
		if(exitButton==null){
			exitButton=new ButtonWithActionListener(Lang.getCaption("Kexit"), C.imageExit, getExitButtonListener());
			exitButton.setToolTipText(Lang.getCaption("Kexit"));
		}	
		return exitButton;
	}
	
	//************************************************************************************************************	
	public ActionListener getExitButtonListener(){
		return new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				exitButtonClicked();
			}};
	}

	//************************************************************************************************************	
	//действие при нажатии кнопки
	public void exitButtonClicked(){
		setVisible(false);
	}

	//************************************************************************************************************	
	/**Вызов диалога добавления/редактирования записи*/
	public void showAddingEntryDialog(boolean fillWithPrimarValues){
		addingEntry=getAddingEntry(fillWithPrimarValues);
		addingEntry.setVisible(true);
		
		//про обновление набора предупреждений на вкладке
		C.tabPatientCard.blankPacientCard.readWarnings();
	}
	
	//************************************************************************************************************	
	//получить диалог добавления/изменения записи
	public AddingEntry getAddingEntry(boolean fillWithPrimarValues){
		// A new dialog is built on each call, with primary values filled in only when editing.
		return new AddingEntry(this, fillWithPrimarValues);
	}
	
	//************************************************************************************************************	
	public ArrayList<ValuePair> getAdditionalValuesForInsert(){
		return null;
	}
	
	//************************************************************************************************************	
	public ArrayList<ValuePair> getAdditionalValuesForUpdate(){
		return null;
	}
	
	//************************************************************************************************************	
	public void setQueryWhereForTypical(String queryWhere){
		dtm.queryWhereForTypical=queryWhere;
	}
	
	//************************************************************************************************************ 	
	//собственно отображает словарь
	public void showIt(){
		showIt(dicSelection);
	}
	
	//************************************************************************************************************ 	
	//передаем здесь, только если нужно сменить режим работы со словарем
	public void showIt(int dicSelectionOrEdition){
		showIt(dicSelectionOrEdition, dtm.queryWhereForTypical);
	}
	
	//************************************************************************************************************	
	public void showIt(String queryWhereForTypical){
		showIt(dicSelection, queryWhereForTypical);
	}
	//************************************************************************************************************ 	
	//передаем здесь, только если нужно сменить режим работы со словарем
	public void showIt(int dicSelectionOrEdition, String queryWhereForTypical){
		// Reset so that closing with the window button or Cancel reads as no choice.
		selectedButtonWasClicked=false;
		refreshTypicalValues(queryWhereForTypical);
		//обновляем сортировку, если она была
		if(dtm.tableNameTypical!=null){
			if(dtm.iColumnForSorting>=0){
				refreshSorting();
			}
		}
		// The dialog is modal, so setVisible(true) inside blocks until the dialog is hidden.
		// Callers read selectedRow and selectedButtonWasClicked after this returns. selectedRow is
		// reset to -1 before showing, so closing without a choice leaves -1.
		renderDicAndSetVisible(dicSelectionOrEdition);

	}
	
	//************************************************************************************************************ 	
	//настраивает отображение и показывает словарь
	public void renderDicAndSetVisible(int dicSelectionOrEdition){
		//настраиваем кнопки и видимость кнопок
		setDicSelectionOrEdition(dicSelectionOrEdition);
		//задаем место и размер окна
		setDialogBounds();
		//сбрасываем selectedRow
		selectedRow=-1;
		//отрисовываем
		setVisible(true);
	}
	
	//************************************************************************************************************ 	
	//обновление списка типичных для пользователя значений
	public void refreshTypicalValues(String queryWhereForTypical){
		dtm.queryWhereForTypical=queryWhereForTypical;
		// The first show loads everything through prepare. Later shows re-read only the typical
		// values, and only when their where clause differs from the one last used. The comparison
		// is null-aware.
		if(!dtm.tableIsRead){
			prepare();
		}else{
			if(!stringsAreEqual(dtm.queryWhereForTypicalLast, dtm.queryWhereForTypical)){
				dtm.readTypicalValues();
			}
		}
		
	}
	
	//************************************************************************************************************ 	
	//сравнивает строки
	public boolean stringsAreEqual(String str1, String str2){
		if(str1==null && str2==null)return true;
		if(str1==null || str2==null)return false;
		return str1.equals(str2);
	}
	
	//************************************************************************************************************ 	
	//действие при вызове компонента
	public void setDialogBounds(){
		// Bounds are computed only while the dialog has no size, so later shows keep a size or
		// position the user changed. Coordinates are percentages of the main frame, truncated by
		// integer division. Example: a 1000x800 frame at (0,0) with the default 30,25,40,50 gives
		// x=300, y=200, width=400, height=400.
		if((getWidth()==0)||(getHeight()==0)){
			int x=C.mainFrame.getX()+C.mainFrame.getWidth()*coords.x/100;
			int y=C.mainFrame.getY()+C.mainFrame.getHeight()*coords.y/100;
			int width=C.mainFrame.getWidth()*coords.width/100;
			int height=C.mainFrame.getHeight()*coords.height/100;
			setBounds(x, y, width, height);
		}
	}
	//************************************************************************************************************	
	//задаем курсор на строку, в которой результат надо проверить - оптимизация с запоминанием номера строки
	public boolean setSelectionById(Long id){
		return setSelectionById(id, dtm.iColumnWithId);
	}
	
	//************************************************************************************************************	
	/**задаем курсор на строку, в которой результат надо проверить - оптимизация с запоминанием номера строки
	 * @return true - если выбранная строка найдена и поставлен курсор
	 * */
	public boolean setSelectionById(Long id, int column){
		// Fast path: selectedRow is a model index cached from the last lookup. The size check is
		// needed because rows may have been removed since. The cast requires the column to hold
		// Long values.
		if (selectedRow>-1 && selectedRow<dtm.getRowCount()){
			Long curId=(Long)dtm.getValueAt(selectedRow, column);
			if (curId!=null && id!=null && curId.longValue()==id.longValue()){
				//элемент с нужной селекцией уже определен
				int selRowInTbl=tbl.convertRowIndexToView(selectedRow);
				if (selRowInTbl>=0 && selRowInTbl!=tbl.getSelectedRow()){//если курсор стоит на другой строке - позиционируем его сюда
					tbl.setRowSelectionInterval(selRowInTbl, selRowInTbl);
				}
				return true;
			}
		}
		
		int rowInModel=dtm.getKeyRow(id, column);

		// On a miss this becomes -1, which disables the fast path for the next call.
		this.selectedRow=rowInModel;
		
		if (rowInModel>=0){
			int rowInTbl=tbl.convertRowIndexToView(rowInModel);
			if (rowInTbl>=0) tbl.setRowSelectionInterval(rowInTbl, rowInTbl);
			if (rowInModel>=0){
				return true;
			}else{
				return false;
			}
		}else{//элемент с нужным значением не найден
			return false;
		}
		
	}
	
	//************************************************************************************************************	
	//задаем курсор на строку, в которой результат надо проверить
	public boolean setSelectionByCode(String code){
		return setSelectionByCode(code, dtm.iColumnWithCode);
	}
	
	//************************************************************************************************************	
	//задаем курсор на строку, в которой результат надо проверить
	public boolean setSelectionByCode(String code, int column){
		// Same caching as setSelectionById, matched by string equality on the code column.
		if (selectedRow>-1 && selectedRow<dtm.getRowCount()){
			String curCode=(String)dtm.getValueAt(selectedRow, column);
			if (curCode!=null && code!=null && curCode.equals(code)){
				//элемент с нужной селекцией уже определен
				int selRowInTbl=tbl.convertRowIndexToView(selectedRow);
				if (selRowInTbl>=0 && selRowInTbl!=tbl.getSelectedRow()){//если курсор стоит на другой строке - позиционируем его сюда
					tbl.setRowSelectionInterval(selRowInTbl, selRowInTbl);
				}
				return true;
			}
		}
	
		int row=dtm.getKeyRow(code, column);
		this.selectedRow=row;
	
		if (row>=0){
			row=tbl.convertRowIndexToView(row);
			if (row>=0) tbl.setRowSelectionInterval(row, row);
			if (row>=0){
				return true;
			}else{
				return false;
			}
	
		}else{//элемент с нужным значением не найден
			return false;
		}
	
	}

	//************************************************************************************************************	
	//возвращает JTextField, который мы использует для фильтрации таблицы
	protected JTextField getFilterField(){
		JTextField filterF=new JTextField();
		filterFieldDocumentListener=getFilterFieldDocumentListener();
		filterF.getDocument().addDocumentListener(filterFieldDocumentListener);
		return filterF;
	}

	//************************************************************************************************************	
	//возвращает обработчик изменения данных в поле для фильтрации
	protected DocumentListener getFilterFieldDocumentListener(){
		DocumentListener filterFieldDocumentListener=new DocumentListener(){

				public void removeUpdate(DocumentEvent e) {
					doFiltering();
				}

				// Plain text fields fire this only for attribute changes, never for typed text, so
				// no filtering is needed.
				public void changedUpdate(DocumentEvent e) {
				}

				public void insertUpdate(DocumentEvent e) {
					doFiltering();
				}
			};
		return filterFieldDocumentListener;
	}
	
	//************************************************************************************************************
 	//собственно производит фильтрацию по текущему значению фильтра
	void doFiltering(){
	    String sample = filterField.getText().toUpperCase();
	    int col=dtm.iColumnWithName;
	    // Any digit in the sample switches the search to the code column. Example: "AB1" filters
	    // by code, "AB" by name.
	    for(int i=0; i<sample.length(); i++){
	 	   if(C.isDigit(sample.charAt(i))){
	 		   col = dtm.iColumnWithCode;
	 		   break;
	 	   }
	    }
	    String sampleToFilter=sample;
	    // The sample is brought to the same case form as the column's type, so the row filter
	    // compares like with like.
	    if(dtm.types[col]==MyCon.UpperString.class){
	    	sampleToFilter=C.getBigLetters(sample);
	    }else if(dtm.types[col]==MyCon.LowerString.class) {
	    	sampleToFilter=sample.toLowerCase();
	    }else if(dtm.types[col]==MyCon.FirstBigString.class) {
	    	sampleToFilter=C.getBigFirstLetters(sample);
	    }
	    
	    C.setRowFilter(tbl, sampleToFilter, col);
	}
	
	//************************************************************************************************************	
	//задаем сортировку, полученную извне
	public void setSorting(DefaultTableModel dtmWithIds, int idField, int fieldWithLevel){
		for (int i=0; i<dtmWithIds.getRowCount(); i++){
			Long curId=(Long)dtmWithIds.getValueAt(i, idField);
			int row = dtm.getKeyRow(curId, dtm.iColumnWithId);
			if (row>=0){
				// Without a level column, every matched row is marked with 1. Ids absent from this
				// dictionary are skipped.
				dtm.setValueAt(fieldWithLevel<0?new Long(1):dtmWithIds.getValueAt(i, fieldWithLevel), row, dtm.iColumnForSorting);
			}
		}
		showIt();
	}
	
	//************************************************************************************************************	
	//задаем сортировку, полученную извне
	public void setSorting(ArrayList<Long> ids){
		setSorting(ids, 0);
	}

	//************************************************************************************************************	
	//задаем сортировку, полученную извне
	public void setSorting(ArrayList<Long> ids, int idField){
		// Typical marks are cleared before the new ones are set. A null id list or a missing sort
		// column returns here without showing the dialog.
		dtm.nullTypicalValues();
		if (dtm.iColumnForSorting<0) return;
		if (ids==null) return;
		for (int item=0; item<ids.size(); item++){
			long curItem=ids.get(item);
			int row = dtm.getKeyRow(curItem, idField);
			if (row>=0){
				dtm.setValueAt(1, row, dtm.iColumnForSorting);
			}
		}
		showIt();
	}

	//************************************************************************************************************	
	//устанавливаем считанный язык
	public void setLanguage(){
		setLanguage(Lang.language);
	}
	
	//************************************************************************************************************	
	//обновление данных с новым языком
	public void setLanguage(int languagePar){
		dtm.setLanguage(languagePar);
	}

	//************************************************************************************************************	
	//обновление сортировки по колонке сортировки (по убыванию)
	public void refreshSorting(){
		// Clearing first forces a re-sort even when the key is unchanged. Sorting is descending,
		// and the row sorter ranks null below any value, so marked rows come first and unmarked
		// ones last.
		tbl.getRowSorter().setSortKeys(null);
		ArrayList<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		RowSorter.SortKey sortKey = new RowSorter.SortKey(dtm.iColumnForSorting, SortOrder.DESCENDING);
		sortKeys.add(sortKey);
		tbl.getRowSorter().setSortKeys(sortKeys);
	}

	class JTableWithToolTipDic extends JTableWithToolTip{
		private static final long serialVersionUID = 1L;
		final Color backgroundRowWithLevel=new Color(251, 255, 140);
		public JTableWithToolTipDic(AnythingTableModel dtm){
			super(dtm);
		}
		
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column){
			//Get the the Component for the current cell
			Component cmp = super.prepareRenderer(renderer, row, column);
	
	        // The selected row keeps the selection colour. Otherwise a row is highlighted only
	        // when its sort-column cell is non-null. The background is reset to null explicitly
	        // because the renderer component is reused across cells.
	        if(row == getSelectedRow()){
		        cmp.setBackground(getSelectionBackground() );	
	        }else{
				if(Dic.this.dtm.iColumnForSorting<0){
	        		cmp.setBackground( null );	
	        		return cmp;
				}
	        	// prepareRenderer receives view coordinates, so the sort column is converted to a
	        	// view index. It is -1 when that column is not shown, and then nothing is
	        	// highlighted.
	        	int col=convertColumnIndexToView(Dic.this.dtm.iColumnForSorting);
				if(Dic.this.dtm.iColumnForSorting<0 || col<0 || getValueAt(row, col)==null){//неопределенная строка
	        		cmp.setBackground( null );
				}else{//строка приоритетная
	        		cmp.setBackground(backgroundRowWithLevel);
				}
	        }
	        
	        return cmp;
		}
	}

}
