/*
 * Shows a dictionary entry as a read-only text field, a "..." button and, when highlight columns
 * are given, a second field with other columns of the same row. The selection is kept as a row
 * index into dic.dtm, and each setter refreshes the field from that row's code column, or from its
 * id column when there is no code column. The button seeds the dictionary from the current field
 * text, shows it, and on a pick stores the row, id and code, then notifies selection listeners.
 * Layout is absolute: widths are percentages, and relocateComponents lays out the parts left to
 * right in the order given by componentOrd.
 */
package K.common.helpingClasses;

import K.C;
import K.dictionaries.Dic;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FieldWithSelection extends KPanel {

	private static final long serialVersionUID = 1L;
	
	//settings:
	public static final int iField = 0, iButton = 1, iHighlight = 2;
	/**
	 * Maps each component kind (iField, iButton, iHighlight) to its slot in components, so the
	 * default keeps field, button and highlight left to right.
	 */
	public static final int[] standardComponentOrd;
	static{
		standardComponentOrd = new int[3];
		standardComponentOrd[iField] = 0;		
		standardComponentOrd[iButton] = 1;
		standardComponentOrd[iHighlight] = 2;
	}
	/**
	 * Indexed by component kind, valued by slot; a custom order must be a permutation of 0..2 or
	 * putComponentsOnPanel can overwrite or miss slots.
	 */
	public int[] componentOrd;
	float[] widthPercents;
	/**
	 * Filled by slot, so relocateComponents walks it left to right; the highlight slot stays null
	 * when there are no highlight columns.
	 */
	public JComponent[] components = new JComponent[standardComponentOrd.length];
	/**
	 * In pixels: relocateComponents gives the button this fixed width, whatever its percentage.
	 */
	public int buttonWidth = 20;
	
	//some elements:
	public Dic dic;
	/**
	 * -1 means no selection; getValueAt and getCodeAfterSelection return null in that case.
	 */
	private int selectedRowInModel = -1;
	public int getSelectedRowInModel() {
		return selectedRowInModel;
	}
	/**
	 * Only stores the row; callers must refresh the field, highlight, id and code themselves.
	 */
	protected void setSelectedRowInModel(int newSelectedRowInModel) {
		this.selectedRowInModel = newSelectedRowInModel;
	}
	public void setSelectedRowInModelWithUpdate(int newSelectedRowInModel) {
		setSelectedRowInModel(newSelectedRowInModel);
		updateFieldAndHighlight();
	}
	/**
	 * With no selection both the field and the highlight field become empty strings.
	 */
	public void updateFieldAndHighlight() {
		field.setText(
				getSelectedRowInModel() > -1 ?
				String.valueOf(dic.dtm.getValueAt(
						getSelectedRowInModel(), 
						dic.dtm.iColumnWithCode > -1 ? dic.dtm.iColumnWithCode : dic.dtm.iColumnWithId)) :
				"");
		updateHighlightFromSelRow();
	}
	public JTextField field, highlightField;
	private Long id;
	private String code;
	public JButton button;
	public Color buttonForeground = new Color(125,125,125);
	public int[] highlightColumnsFrom = null;
	public int highlightColumnTo = -1;
	/**
	 * Joins the highlight columns of the selected row with ", ", for example "Smith, Ljubljana"
	 * for two columns; it does nothing when no highlight columns were given.
	 */
	void updateHighlightFromSelRow(){
		if (highlightColumnsFrom !=null){				
			String highlightValue = "";
			if (getSelectedRowInModel() > -1){
				for (int i = 0; i < highlightColumnsFrom.length; i++) {
					if (i>0) highlightValue += ", ";
					highlightValue += 
							String.valueOf(dic.dtm.getValueAt(
									getSelectedRowInModel(), 
									highlightColumnsFrom[i]));
				}
			}
			highlightField.setText(highlightValue);
		}
	}
	/**
	 * Runs on each edit of the field, looking the row up from the typed text instead of the stored
	 * selection, and leaves selectedRowInModel, id and code unchanged. With no code column the
	 * text must parse as a Long, and otherwise the highlight is cleared.
	 */
	void updateHighlightFromField(){
		if (highlightColumnsFrom !=null){				
			String highlightValue = "";
			int rowInModel = -1;
			if (dic.dtm.iColumnWithCode > -1) {
				rowInModel = dic.dtm.getKeyRow(field.getText(), dic.dtm.iColumnWithCode);
			} else {
				Long id = C.getLongFromString(field.getText(), null, false);
				if (id != null){
					rowInModel = dic.dtm.getKeyRow(id, dic.dtm.iColumnWithId);
				}
			}
			if (rowInModel > -1){
				for (int i = 0; i < highlightColumnsFrom.length; i++) {
					if (i>0) highlightValue += ", ";
					highlightValue += 
							(String)dic.dtm.getValueAt(
									rowInModel, 
									highlightColumnsFrom[i]);
				}
			}
			highlightField.setText(highlightValue);
		}
	}
	private void setId(Long newId) {
		this.id = newId;
	}
	private void setCode(String newCode) {
		this.code = newCode;
	}
	/**
	 * An Integer id is widened to Long and any other type becomes null; with no selection
	 * getValueAt returns null, so both id and code end up null.
	 */
	private void updateIdAndCodeFromSelRow() {
		Object newId = getValueAt(dic.dtm.iColumnWithId);
		setId(newId instanceof Integer ? Long.valueOf((Integer)newId) : (newId instanceof Long ? (Long)newId : null));
		setCode(dic.dtm.iColumnWithCode > -1 && getSelectedRowInModel() > -1 ? (String)getValueAt(dic.dtm.iColumnWithCode) : null);
	}
	public void setSelectionByCode(String code) {
		// The dictionary must be prepared before its model is searched for the key.
		dic.prepareIfNotHasBeenPrepared();
		int rowInDic = dic.dtm.getKeyRow(code, dic.dtm.iColumnWithCode);
		setSelectedRowInModelWithUpdate(rowInDic);
		updateIdAndCodeFromSelRow();
	}
	/**
	 * Passing null clears nothing by itself; the result depends on which row getKeyRow returns for
	 * null.
	 */
	public void setSelectionById(Long id) {
		dic.prepareIfNotHasBeenPrepared();
		int rowInDic = dic.dtm.getKeyRow(id, dic.dtm.iColumnWithId);
		setSelectedRowInModelWithUpdate(rowInDic);
		updateIdAndCodeFromSelRow();
	}
	/**
	 * Only Long and String keys are handled; an Integer or other type leaves the selection
	 * unchanged.
	 */
	public void setSelection(Object idOrCode) {
		if (idOrCode == null) setSelectionById(null);;
		if (idOrCode instanceof Long) setSelectionById((Long)idOrCode);
		else if (idOrCode instanceof String) setSelectionByCode((String)idOrCode);
	}
	public Long getId() {
		return id;
	}
	public String getCode() {
		return code;
	}
	/**
	 * Returns the displayed text, i.e. the code or id string, not the stored id.
	 */
	public Object getValue(){
		return this.field.getText(); 
	}
	///////////////////// konstruktorji!
	public FieldWithSelection(Dic dic) {
		// By default the highlight shows the dictionary's name column.
		this(dic, new int[]{dic.dtm.iColumnWithName});
	}
	public FieldWithSelection(Dic dic, boolean toShowField) {
		this(dic, null);
	}
	public FieldWithSelection(Dic dic, int[] highlightColumnFrom) {
		this(dic, highlightColumnFrom, null);
	}
	public FieldWithSelection(Dic dic, int[] highlightColumnsFrom, float[] widthPercents) {
		this(dic, highlightColumnsFrom, widthPercents, standardComponentOrd) ;
	}
	public FieldWithSelection(
			Dic dic, 
			int[] highlightColumnsFrom, 
			float[] widthPercents, 
			int[] componentOrd) {
		super();
		this.dic = dic;
		this.highlightColumnsFrom = highlightColumnsFrom;
		this.componentOrd = componentOrd;
		this.widthPercents = widthPercents;

		setBackground(null);
		putComponentsOnPanel(widthPercents);
	}
	/**
	 * Field and button widths come from widthPercents, or default to 25% and 6% with a highlight
	 * and 88% and 12% without; the highlight takes the rest, e.g. 100 - 25 - 6 = 69%.
	 */
	protected void putComponentsOnPanel(float[] widthPercents) {
		setLayout(null);
		field = getTextField();
		field.setEditable(false);
		button = getButton();
		if (highlightColumnsFrom != null){
			highlightField = getHighlightField();
		}

		components[componentOrd[iField]] = field;
		components[componentOrd[iButton]] = button;
		components[componentOrd[iHighlight]] = highlightField;

		float x = 0;
		float fieldWidth = widthPercents == null ? (highlightColumnsFrom != null ? 25f : 88f) : widthPercents[iField];
		addComponent(field, 0, 0, fieldWidth, 100);
		x += fieldWidth; 
		float buttonWidth = widthPercents == null ? (highlightColumnsFrom != null ? 6f : 12f) : widthPercents[iButton];
		addComponent(button, x, 0, buttonWidth, 100);
		x += buttonWidth; 
		float highlightWidth = 100 - x;
		if (highlightField != null) addComponent(highlightField, x, 0, highlightWidth, 100);			

		relocateComponents();
	}	

	@Override
	public void relocateComponents() {
		int x = 0;
		//relocate left-to-right 
		for (int i = 0; i < components.length; i++) {
			JComponent comp = components[i];
			if (comp != null) {
				int compWidth;
				if (comp == button){
					compWidth = buttonWidth;
				} else {
					compWidth = Math.round(getCComponent(comp).cWidth * this.getWidth() / 100.0f);
				}
				comp.setBounds(
						x, 
						0,  
						compWidth,
						this.getHeight());
				x += compWidth; 
			}
		}
		//in case some rounding stuff... make corrections:
		int distinction = this.getWidth() - x;
		if (distinction != 0){				
			//from right-to-left find first not button;
			for (int i = components.length - 1; i >= 0; i--) {
				JComponent comp = components[i];
				if (comp != null && comp != button){
					//widen it:
					comp.setSize(comp.getWidth() + distinction, comp.getHeight());
					//move next by distinction:
					for (int j = i + 1; j < components.length; j++) {
						JComponent compNext = components[j];
						if (compNext != null){
							compNext.setLocation(
									compNext.getX() + distinction,
									compNext.getY());
						}
					}
					break;
				}
			}
		}
	}	
	
	/////////// get different JComponents: JTextField - field, highlight; JButton - button
	int getOrd(int componentToOrd){
		for (int i = 0; i < componentOrd.length; i++) {
			if (componentToOrd == componentOrd[i]) return i;
		}
		return -1;
	}	
	
	protected JTextField getTextField(){
		JTextField field = new JTextField();
		// Typing into the field keeps the highlight in step through updateHighlightFromField.
		field.getDocument().addDocumentListener(getDocumentListener());
		field.setFont(C.fontDefault);
		return field;
	}
	
	protected DocumentListener getDocumentListener() {
		return new DocumentListener() {			
			public void removeUpdate(DocumentEvent e) {
				updateHighlightFromField();
			}			
			public void insertUpdate(DocumentEvent e) {
				updateHighlightFromField();
			}			
			public void changedUpdate(DocumentEvent e) {}
		};
	}	
	
	protected JTextField getHighlightField(){
		JTextField field = new JTextField();
		field.setBackground(Color.white);
		field.setFont(C.font);
		field.setEditable(false);
		field.setFocusable(false);
		return field;
	}

	protected JButton getButton(){
		JButton button = new JButton("...");
		button.setForeground(getButtonForeground());
		button.setFont(C.fontDefault);
		button.setMargin(new Insets(0,0,0,0));
		button.setFocusable(false);
		button.addActionListener(getActionListener());
		return button;
	}
	
	protected Color getButtonForeground(){
		return buttonForeground;
	}

	protected ActionListener getActionListener() {
		ActionListener actionListener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selectButtonClicked();
			}
		};
		return actionListener;
	}

	/////////////////// main method: 
	/////////////////// action when select button clicked - to override, when something differs:
	protected void selectButtonClicked() { 
		//clear filter if exists:
		if (dic.filterField != null) dic.filterField.setText("");
		//if field contains selected value: reset selection and so find field value
		String code = field.getText();
		// Without a code column, the selection is first reset from the stored id, then the field
		// text, parsed as an id, preselects that row in the dictionary.
		if (dic.dtm.iColumnWithCode > -1){
			setSelectionByCode(code);
		} else {
			setSelectionById(id);
			Long id = C.getLongFromString(code, null, false);
			if (id != null){			
				dic.setSelectionById(id);
			}
		}
		
		//pop up window:
		dic.showIt(1);
		
		//no selection -> return:
		if (dic.selectedRow < 0) return;
		
		//else set selected values:
		if (dic.selectedRow > -1){
			setSelectedRowInModel(dic.selectedRow);
		}
		// Text comes from getCodeAfterSelection, which falls back to the id column when there is
		// no code column.
		field.setText(getCodeAfterSelection());
		
		updateHighlightFromSelRow();
		
		// An id of another type keeps the previous id.
		Object newId = dic.dtm.getValueAt(getSelectedRowInModel(), dic.dtm.iColumnWithId);
		if (newId instanceof Long){
			setId((Long)newId);
		} else if (newId instanceof Integer){
			setId(Long.valueOf((Integer)newId));
		}
		if (dic.dtm.iColumnWithCode > -1){			
			String newCode = (String)dic.dtm.getValueAt(getSelectedRowInModel(), dic.dtm.iColumnWithCode);
			setCode(newCode);
		}			
		
		fireSelectionListeners();
	}
	/**
	 * Returns null when neither column exists or nothing is selected.
	 */
	public String getCodeAfterSelection(){
		int column = dic.dtm.iColumnWithCode > -1 ? dic.dtm.iColumnWithCode : dic.dtm.iColumnWithId;
		return (column < 0 || getSelectedRowInModel() < 0) ? 
				null : 
				dic.dtm.getValuesAsString(
						getSelectedRowInModel(),
						column);
	}
	public Object getValueAt(int column) {
		if (getSelectedRowInModel() < 0) return null;
		return dic.dtm.getValueAt(getSelectedRowInModel(), column);
	}
	
	
	//////////////////////// selection listeners
	
	private ArrayList<SelectionListener> selectionListeners;
	
	/**
	 * The list is created on first add; a listener added twice is called twice.
	 */
	public void addSelectionListener(SelectionListener newListener){
		if(selectionListeners == null){
            selectionListeners = new ArrayList<SelectionListener>();
        }
		selectionListeners.add(newListener);
	}
	public void removeSelectionListener(SelectionListener listenerToRemove){
		if (selectionListeners == null) return;
		selectionListeners.remove(listenerToRemove);
	}

	/**
	 * Listeners are called in order of registration with the model row, which may be -1.
	 */
	public void fireSelectionListeners(){
		if (selectionListeners == null) return;
		for (int i = 0; i < selectionListeners.size(); i++) {
			selectionListeners.get(i).selectionChanged(selectedRowInModel);
		}
	}
	
}
