/*
 * Builds a modal settings dialog whose left side is a tree of setting sections and whose right
 * side is a stack of page panels, all placed at the same spot so that only the selected one is
 * visible. The constructor stores the access level first, and that level decides whether the admin
 * or the user tree table and page set are built. Admin pages pre-fill their fields from Setups
 * when the dialog is built. The tree selection listener maps the chosen node's caption to a page
 * code and swaps which panel is visible. Save writes every admin field back through Setups and
 * persists them only when the level is 0; otherwise Save and Cancel just hide the dialog.
 */
package V.frames;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.KPanel;
import K.tabs.registry.DoctorSchedule;

import V.Setups;
import V.sql;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The modal dialog itself. Every field component is created once during construction, so the
 * values it shows are those Setups held when the dialog was built.
 */
public class dialogSetup extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * The access level passed by the caller. 0 selects the admin tree, the admin pages and the
     * saving path; any other value selects the two user pages, and Save then stores nothing.
     */
    private int Level;
    // панели
    private KPanel ButtonSet;
    /**
     * Holds the tree on the left and every page panel on the right. All pages share one position
     * in it and differ only in which one is visible.
     */
    private KPanel ContentPaneSetup;
    /**
     * The page shown now. It starts as a blank panel that is never added to the dialog, so the
     * first tree selection only has to hide that blank panel before showing the real page.
     */
    private VsetPan CurrentSetPan; // текущая панель для настроек, для видимости
    private VsetPan setMainInfo; // информация о клинике
    private VsetPan setMainConnections; // подключения
    private VsetPan setMainProgramms; // дополнительные программы
    private VsetPan setRegistry; // регистратура
    private VsetPan setPatientInfo; // информация о пациенте
    private VsetPan setRecept; // для выбора рецептов
    private VsetPan setSickLeave; // для больничного
    private VsetPan setBill; // для счета
    private VsetPan setDictionary; // Справочники
    private VsetPan setServise; // Сервисные функции
    private VsetPan setColor; // Расцветки
    // кнопки
    private JButton buttonSave; // кнопка сохраниния
    private JButton buttonCancel; // кнопка выхода без сохраняния
    // дерево настроек
    private JTree tree;
    private DefaultMutableTreeNode root;
    private DefaultMutableTreeNode part;
    private DefaultMutableTreeNode item;
    /**
     * Rows are {kind, caption, page code}. Kind "1" starts a top-level section and "0" adds an
     * item to the last section above it. The page code picks the panel in getOptionsFromTree.
     */
    private String[][] treeAdmin;
    /**
     * Same row layout as treeAdmin, but only top-level sections for the user pages, so no row here
     * needs a preceding section.
     */
    private String[][] treeUser;
    // настройки
    private JCheckBox chekUnWorkTime,chekSign,chekStamp,chekUseDJRecept;
    private JTextField tfURL, tfURLimageBank, tfBillKassaURL, tfBillSerial, tfBillKoef;
    private JTextField tfLoginCheckPatient, tfLoginImageBank, tfSkype, tfCity, tfState;
    private JComboBox cbRate, cbPort,cbTimeFrom, cbTimeTo;
    private JTextField ClinicCode, ClinicName, ClinicAddress, ClinicPhone, ClinicFax, MailSMTPServer, MailFrom, tfModemPrefix;
    private JTextArea ClinicIdentify;
    private JPasswordField pfPasCheckPatient, pfPasCheckPatientConfirm;
    private JPasswordField pfPasImageBank, pfPasImageBankConfirm;
    private FieldWithSelection fwsHaigeKassa;
    private JTextField tfKaries, tfPulpit, tfParodontit, tfLocalParodontit, tfGeneralParodontit;

    /**
     * Панель для настройки страниц.
     */
    private class VsetPan extends KPanel { // для видимости добавлять его
        private static final long serialVersionUID = 3L;

        /**
         * Each page starts hidden and uses no layout manager. Visibility is switched only in
         * getOptionsFromTree, which keeps at most one page shown at a time.
         */
        public VsetPan() {
            setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            setLayout(null);
            setVisible(false);
        }
    }

    /**
     * Конструктор класса.
     */
    public dialogSetup(Frame owner, int level) {
        super(owner);
        // Level must be assigned before setContentPane below, because building the content pane
        // branches on it to choose the tree table and the pages.
        Level = level;
        setSize(800, 600);
        setTitle(Lang.getCaption("VframeSetupTitle"));
        setModal(true);
        setLocation(100, 100);
        // Builds the whole component hierarchy at once: getButtonSet creates the content area
        // through getContentPaneSetup, which builds the tree and every page and reads the current
        // settings into the fields.
        setContentPane(getButtonSet());
    };

    // ********************************************************************************************
    // Кнопки
    // ********************************************************************************************
    /**
     * Панель с кнопками
     */
    private JPanel getButtonSet() {
        ButtonSet = new KPanel();
        ButtonSet.setLayout(null);
        // The settings area takes the top part and the two buttons sit in a strip beneath it, with
        // Save to the left of Cancel.
        ButtonSet.addComponent(getContentPaneSetup(), 0, 0, 100, 94);
        buttonSave = new JButton();
        buttonSave.setText(Lang.getCaption("VbuttonSave"));
        // Both buttons share one listener, which tells them apart by comparing the event source
        // with these two fields.
        buttonSave.addActionListener(ActionForSetup);
        ButtonSet.addComponent(buttonSave, 60, 95, 19, 4);
        buttonCancel = new JButton();
        buttonCancel.setText(Lang.getCaption("VbuttonCancel"));
        buttonCancel.addActionListener(ActionForSetup);
        ButtonSet.addComponent(buttonCancel, 80, 95, 19, 4);
        // Applies the stored placement values now that all three children are registered with the
        // panel.
        ButtonSet.relocateComponents();
        return ButtonSet;
    }

    /**
     * Действия при нажатии кнопок.
     */
    ActionListener ActionForSetup = new ActionListener() {
        // A single handler for Save and Cancel. Any other source falls through both checks and
        // does nothing.
        public void actionPerformed(ActionEvent e) {
            // Кнопка сохранить
            if (e.getSource() == buttonSave) {
                // Настройки администратора есть только на уровне 0
                if (Level != 0) {
                    // This early return must stay ahead of everything below it. In user mode the
                    // admin fields such as tfURL were never created, so reading them would throw a
                    // NullPointerException.
                    setVisible(false);
                    return;
                }
                // --Первая страница настроек Основные-subTree1-----------------------------
                // Проверка пациентов
                Setups.setMainSetupByName("MainURLverification", tfURL	.getText());
                // Each setting is written under a fixed key. Loading in getSetPanelsAdmin reads
                // the same keys, so a key renamed in one place must be renamed in the other.
                Setups.setMainSetupByName("MainLoginverification", tfLoginCheckPatient.getText());
                // The password fields are filled with the ten-asterisk placeholder at load time.
                // If the field still holds exactly that text, the stored password is left
                // untouched, so typing the placeholder itself as a new password would never save
                // it.
                if (!new String(pfPasCheckPatient.getPassword()).equals("**********")) {
                    if (passwordConfirm(pfPasCheckPatient, pfPasCheckPatientConfirm)) {
                        Setups.setMainSetupByName("MainPasverification", new String(pfPasCheckPatient.getPassword()));
                    } else {
                        // A mismatch skips only this password. The rest of the settings are still
                        // written and saved below, and the dialog then closes.
                        JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VerrorPasswordNotConfirm")); //$NON-NLS-1$
                    }
                }
                // The combo holds Integer items 1 to 9, so the stored value is the decimal string
                // of the chosen number, for example "5".
                Setups.setMainSetupByName("MainRefreshRate", cbRate.getSelectedItem().toString());
                Setups.setMainSetupByName("MainUrlBankImage", tfURLimageBank.getText());
                Setups.setMainSetupByName("MainUserBankImage", tfLoginImageBank.getText());
                // Same placeholder and confirmation logic as the patient-check password, but
                // applied to the image bank pair of fields.
                if (!new String(pfPasImageBank.getPassword()).equals("**********")) {
                    if (passwordConfirm(pfPasImageBank, pfPasImageBankConfirm)) {
                        Setups.setMainSetupByName("MainPaswBankImage", new String(pfPasImageBank.getPassword()));
                    } else {
                        JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VerrorPasswordNotConfirm")); //$NON-NLS-1$
                    }
                }
                // Информация о клинике
                Setups.setMainSetupByName("MainClinicIdentify", ClinicIdentify.getText());
                // The clinic fields are written as raw text with no validation, so an empty field
                // stores an empty value.
                Setups.setMainSetupByName("MainClinicCode", ClinicCode.getText());
                Setups.setMainSetupByName("MainClinicName", ClinicName.getText());
                Setups.setMainSetupByName("MainClinicAddress", ClinicAddress.getText());
                Setups.setMainSetupByName("MainClinicPhone", ClinicPhone.getText());
                Setups.setMainSetupByName("MainClinicFax", ClinicFax.getText());
                // Программы
                Setups.setMainSetupByName("MainProgramSkype", tfSkype.getText());
                // The mail settings are edited on the clinic info page, although they are saved
                // here together with the program settings.
                Setups.setMainSetupByName("MainMailSMTPServer", MailSMTPServer.getText());
                Setups.setMainSetupByName("MainMailFrom", MailFrom.getText());
                // Регистратура
                Setups.setMainSetupByName("ScheduleWorkTimeFrom", cbTimeFrom.getSelectedItem().toString());
                // Both hours are stored as the toString of the selected Integer between 0 and 24.
                // The code does not check that the "from" hour is before the "to" hour.
                Setups.setMainSetupByName("ScheduleWorkTimeTo", cbTimeTo.getSelectedItem().toString());
                // Checkboxes use the boolean overload of setMainSetupByName, while loading treats
                // the stored string "1" as checked.
                Setups.setMainSetupByName("ScheduleUnWorkTimeShow", chekUnWorkTime.isSelected());
                // These calls run right after the schedule keys are written and before
                // saveSetupAdmin, so the registry tab sees the new in-memory values. The schedule
                // reload is given the date of days[0] of C.tabDoctorSchedule, so that array must
                // have at least one day with a date.
                C.tabRegistry.setFilters();
                DoctorSchedule.loadAllSchedules(C.tabDoctorSchedule.days[0].date.date);
                // Информация о пациенте
                Setups.setMainSetupByName("PatientCity", tfCity.getText());
                Setups.setMainSetupByName("PatientState", tfState.getText());
                // --Страница настроек рецепты-subTree2-----------------------------------
                Setups.setMainSetupByName("ReceptSignature",chekSign.isSelected());
				// chekUseDJRecept is disabled in the page, so its value is the one loaded from
				// ReceptDJ_Use and is written back unchanged.
				Setups.setMainSetupByName("ReceptStamp", chekStamp.isSelected());
				Setups.setMainSetupByName("ReceptDJ_Use",chekUseDJRecept.isSelected());
				// --Страница настроек счета-----------------------------------
                Setups.setMainSetupByName("MainBillHaigekassa",fwsHaigeKassa.field.getText());
                // The cash-register code comes from the text of the selection field's inner field
                // rather than from a selected entry, so whatever that field shows is what gets
                // stored.
                Setups.setMainSetupByName("MainBillUrlKassa",tfBillKassaURL.getText());
                Setups.setMainSetupByName("MainBillSerial",tfBillSerial.getText());
                Setups.setMainSetupByName("MainBillKoef",tfBillKoef.getText());
                // Модем
                Setups.setMainSetupByName("ServiseModemPort", cbPort.getSelectedItem().toString());
                // The port is stored as the selected "COMn" string. The prefix text is stored as
                // typed.
                Setups.setMainSetupByName("ServiseModemPrefix", tfModemPrefix.getText());
                // Сохранение настроек
                Setups.saveSetupAdmin();
                // --Общее--------------------------------------------
                setVisible(false);
            }
            // Кнопка отменить
            if (e.getSource() == buttonCancel) {
                // Cancel only hides the dialog. Any edits stay in the components but are not
                // written to Setups.
                setVisible(false);
            }
        }
    };

    // ********************************************************************************************
    // Содержимое панели настроек
    // ********************************************************************************************
    /**
     * Возвращает панель.
     */
    private KPanel getContentPaneSetup() {
        // No layout manager; children are placed through addComponent, with the tree on the left
        // and every page at the same right-hand position.
        ContentPaneSetup = new KPanel();
        ContentPaneSetup.setLayout(null);
        // Captions come from Lang at build time, and the same String objects become the tree node
        // labels. getOptionsFromTree relies on that when it compares them by identity.
        treeAdmin = new String[][] {
                // "1" - раздел, "0" - элемент раздела; третий столбец - номер страницы настроек
                	// Первая страница настроек для клиники
                        {"1", Lang.getCaption("VsetupMain"), "100"},
                            {"0", Lang.getCaption("VsetupMainInfo"), "101"},
                            {"0", Lang.getCaption("VsetupMainConnect"), "102"},
                            {"0", Lang.getCaption("VsetupMainProgram"), "103"},
                        // Вторая страница настроек для клиники
                        {"1", Lang.getCaption("VtabRegistratura"), "120"},
                        // Остальные страницы настроек для клиники
                        {"1", Lang.getCaption("VtabPatientInfo"), "160"},
                        {"1", Lang.getCaption("VtabRecept"), "110"},
                        {"1", Lang.getCaption("Kbill"), "130"},
                        {"1", Lang.getCaption("VmenuServise"), "150"},
                        {"1", Lang.getCaption("VsetupDesign"), "170"},
                            {"0", Lang.getCaption("VsetupDesignColor"), "171"},
                        };
        // The user tree offers only the sick-leave page (200) and the recipe page (210). In user
        // mode both are empty panels.
        treeUser = new String[][] {
                // Страницы настроек для пользователя
                {"1", Lang.getCaption("VtabSickLeave"), "200"},
                {"1", Lang.getCaption("VtabRecept"), "210"},
                };
        // Level chooses both the table and, further below, the page set. The two switches must
        // agree so that every code the tree can produce has its panel created.
        if (Level == 0) {
            buildingTreeSetups(treeAdmin);
        } else {
            buildingTreeSetups(treeUser);
        }
        // Built from the root that buildingTreeSetups just assigned, so the tree must be built
        // after that call.
        tree = new JTree(root);
        tree.putClientProperty("JTree.lineStyle", "None"); // Angled - Horizontal
        // The synthetic "Setups" root is hidden, which makes the sections appear as top-level
        // entries.
        tree.setRootVisible(false);
        // Single selection means getLastSelectedPathComponent names exactly the one page to show.
        tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(treeSelect);
        // The tree occupies the left strip. The pages added later start just to its right.
        ContentPaneSetup.addComponent(new JScrollPane(tree), 0, 0, 40, 100);
        // A throwaway panel that is never added, so the first call to setVisible(false) in
        // getOptionsFromTree has something to act on.
        CurrentSetPan = new VsetPan();
        if (Level == 0) {
            getSetPanelsAdmin();
        } else {
            getSetPanelsUser();
        }
        return ContentPaneSetup;
    }

    /**
     * Построение дерева.
     * 
     * @param tree
     */
    private void buildingTreeSetups(String[][] tree) {
        // Starts a new root on every call, replacing any earlier tree. The part field keeps the
        // last section so that items can be attached to it.
        root = new DefaultMutableTreeNode("Setups");
        for (String[] Node : tree) {
            // A "1" row opens a new section under the root and becomes the parent for the "0" rows
            // that follow it.
            if (Node[0].equals("1")) {
                part = new DefaultMutableTreeNode(Node[1]);
                root.add(part);
            } else {
                item = new DefaultMutableTreeNode(Node[1]);
                // Items attach to the most recent section, so a table starting with a "0" row
                // would reach a null part and throw.
                part.add(item);
            }
        }
    }

    /**
     * Наполнение настроечных страниц для админа
     */
    private void getSetPanelsAdmin() {
        // --Первая страница настроек для клиники-subTree1-----------------------------
        // Раздел информация о клинике ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        setMainInfo = new VsetPan();
        // A label with only a titled border acts as a group frame drawn behind the fields placed
        // inside its area.
        JLabel mainOptionsCI = new JLabel();
        mainOptionsCI.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetOptionsMainClinicIdentify"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setMainInfo.addComponent(mainOptionsCI, 1, 1, 99, 50);
        // Идентификация клиники
        ClinicIdentify = new JTextArea();
        // The value is cast to String, so Setups must return a String for this key.
        ClinicIdentify.setText((String) Setups.getMainSetupByName("MainClinicIdentify", "String"));
        ClinicIdentify.setFont(new java.awt.Font("Times New Roman", 1, 20));
        setMainInfo.addComponent( ClinicIdentify, 3, 5, 95, 15, 1, 10, "Times New Roman" );
        // Код 
        JLabel lClinicCode = new JLabel( Lang.getCaption("VsetOptionsMainClinicCode"));
        setMainInfo.addComponent( lClinicCode, 3, 21, 45, 3, 0, 12, "Times New Roman" );
        ClinicCode = new JTextField();
        ClinicCode.setText((String) Setups.getMainSetupByName("MainClinicCode", "String"));
        ClinicCode.setFont(new java.awt.Font("Times New Roman", 1, 16));
        setMainInfo.addComponent( ClinicCode, 50, 21, 48, 3, 1, 12, "Times New Roman" );
        // Название клиники 
        JLabel lClinicName = new JLabel( Lang.getCaption("VsetOptionsMainClinicName"));
        setMainInfo.addComponent( lClinicName, 3, 25, 40, 3, 0, 12, "Times New Roman" );
        ClinicName = new JTextField();
        ClinicName.setText((String) Setups.getMainSetupByName("MainClinicName", "String"));
        ClinicName.setFont(new java.awt.Font("Times New Roman", 1, 20));
        setMainInfo.addComponent( ClinicName, 50, 25, 48, 3, 1, 12, "Times New Roman" );
        // Адрес 
        JLabel lClinicAddress = new JLabel( Lang.getCaption("VsetOptionsMainClinicAddress"));
        setMainInfo.addComponent( lClinicAddress, 3, 29, 40, 3, 0, 12, "Times New Roman" );
        ClinicAddress = new JTextField();
        ClinicAddress.setText((String) Setups.getMainSetupByName("MainClinicAddress", "String"));
        ClinicAddress.setFont(new java.awt.Font("Times New Roman", 1, 20));
        setMainInfo.addComponent( ClinicAddress, 50, 29, 48, 3, 1, 12, "Times New Roman" );
        // Телефон 
        JLabel lClinicPhone = new JLabel( Lang.getCaption("VsetOptionsMainClinicPhone"));
        setMainInfo.addComponent( lClinicPhone, 3, 33, 40, 3, 0, 12, "Times New Roman" );
        ClinicPhone = new JTextField();
        ClinicPhone.setText((String) Setups.getMainSetupByName("MainClinicPhone", "String"));
        ClinicPhone.setFont(new java.awt.Font("Times New Roman", 1, 20));
        setMainInfo.addComponent( ClinicPhone, 50, 33, 48, 3, 1, 12, "Times New Roman" );
        // Факс 
        JLabel lClinicFax = new JLabel( Lang.getCaption("VsetOptionsMainClinicFax"));
        setMainInfo.addComponent( lClinicFax, 3, 37, 40, 3, 0, 12, "Times New Roman" );
        ClinicFax = new JTextField();
        ClinicFax.setText((String) Setups.getMainSetupByName("MainClinicFax", "String"));
        ClinicFax.setFont(new java.awt.Font("Times New Roman", 1, 20));
        setMainInfo.addComponent( ClinicFax, 50, 37, 48, 3, 1, 12, "Times New Roman" );
        // Параметры почты
        JLabel mainOptionsMail = new JLabel();
        mainOptionsMail.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetOptionsMainMail"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setMainInfo.addComponent(mainOptionsMail, 1, 51, 99, 49);
        // SMTP server mail
        JLabel lMailSMTPServer = new JLabel(Lang.getCaption("VsetOptionsMainMailSMTP"));
        setMainInfo.addComponent(lMailSMTPServer, 3,55,40,3);
        // This field and the next one take their initial text straight from the constructor
        // argument. The other fields on this page use setText after construction.
        MailSMTPServer = new JTextField((String)Setups.getMainSetupByName("MainMailSMTPServer","String"));
        setMainInfo.addComponent(MailSMTPServer, 50,55,48,4,1);
        // Mail from
        JLabel lMailFrom = new JLabel(Lang.getCaption("VsetOptionsMainMailFrom"));
        setMainInfo.addComponent(lMailFrom, 3,59,40,3);
        MailFrom = new JTextField((String)Setups.getMainSetupByName("MainMailFrom","String"));
        setMainInfo.addComponent(MailFrom, 50,59,48,4,1);
        // Every admin page is added at the same position and stays hidden until its tree node is
        // selected.
        ContentPaneSetup.addComponent(setMainInfo, 41, 0, 59, 100);
        // Раздел подключения
        // Проверка пациентов ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        setMainConnections = new VsetPan();
        JLabel mainOptions1 = new JLabel();
        mainOptions1.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetOptionsMainCheckPacient"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setMainConnections.addComponent(mainOptions1, 1, 1, 99, 37);
        // Страница 
        JLabel labelURL = new JLabel(Lang.getCaption("VsetOptionsMainCheckPacient_URL"));
        setMainConnections.addComponent(labelURL, 3, 4, 50, 4);
        tfURL = new JTextField();
        // toString is called on the returned value, so a missing key would throw here if Setups
        // returned null.
        tfURL.setText(Setups.getMainSetupByName("MainURLverification", "String").toString());
        setMainConnections.addComponent(tfURL, 3, 8, 96, 4);
        // Пароль 
        JLabel labelPas = new JLabel(Lang.getCaption("VsetOptionsMainCheckPacient_pas"));
        setMainConnections.addComponent(labelPas, 3, 12, 50, 4);
        pfPasCheckPatient = new JPasswordField();
        // The real password is never loaded into the field. The placeholder marks "unchanged" for
        // the save handler, and both fields get it so that an untouched pair also matches.
        pfPasCheckPatient.setText("**********");
        setMainConnections.addComponent(pfPasCheckPatient, 3, 16, 50, 4);
        // Пароль повторить 
        JLabel labelPasConf = new JLabel(Lang.getCaption("VsetOptionsMainCheckPacient_confirm"));
        setMainConnections.addComponent(labelPasConf, 3, 20, 50, 4);
        pfPasCheckPatientConfirm = new JPasswordField();
        pfPasCheckPatientConfirm.setText("**********");
        setMainConnections.addComponent(pfPasCheckPatientConfirm, 3, 24, 50, 4);
        // Логин 
        JLabel labelLogin = new JLabel(Lang.getCaption("VsetOptionsMainCheckPacient_Login"));
        setMainConnections.addComponent(labelLogin, 3, 28, 50, 4);
        tfLoginCheckPatient = new JTextField();
        tfLoginCheckPatient.setText(Setups.getMainSetupByName("MainLoginverification", "String").toString());
        setMainConnections.addComponent(tfLoginCheckPatient, 3, 32, 96, 4);
        //Refresh rate
        JLabel lRefresh = new JLabel();
        lRefresh.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetOptionsMainRefresh"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setMainConnections.addComponent(lRefresh, 1, 38, 99, 11);
        // Список
        cbRate = new JComboBox<>();
        // Items are Integer objects 1 to 9, so selecting a stored value must pass an Integer, not
        // a String.
        for (int i = 1; i < 10; i++) {
        	cbRate.addItem(i);
        }
        // Parses the stored text as a decimal number. Text that is not a number throws a
        // NumberFormatException and stops the dialog from being built.
        int iRate = new Integer(Setups.getMainSetupByName("MainRefreshRate", "String").toString());
        // If the number is outside 1 to 9, nothing matches and the combo stays on its default
        // first item, which Save would then store.
        cbRate.setSelectedItem(iRate);
        setMainConnections.addComponent(cbRate, 3, 42, 10, 3);
        // Комментарии 
        JLabel lRefreshComment = new JLabel(Lang.getCaption("VsetOptionsMainRefreshComment"));
        setMainConnections.addComponent(lRefreshComment, 14, 42, 80, 6);
        // Банк изображений ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        // Заголовок
        JLabel mainOptions2 = new JLabel();
        mainOptions2.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetOptionsMainImageBank"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setMainConnections.addComponent(mainOptions2, 1, 49, 99, 37);
        // URL 
        JLabel lURLimageBank = new JLabel(Lang.getCaption("VsetOptionsMainCheckPacient_URL"));
        setMainConnections.addComponent(lURLimageBank, 3, 52, 50, 4);
        tfURLimageBank = new JTextField();
        tfURLimageBank.setText(Setups.getMainSetupByName("MainUrlBankImage", "String").toString());
        setMainConnections.addComponent(tfURLimageBank, 3, 56, 96, 4);
        // Логин Пользователя 
        JLabel lLoginImageBank = new JLabel(Lang.getCaption("VsetOptionsMainCheckPacient_Login"));
        setMainConnections.addComponent(lLoginImageBank, 3, 60, 50, 4);
        tfLoginImageBank = new JTextField();
        tfLoginImageBank.setText(Setups.getMainSetupByName("MainUserBankImage", "String").toString());
        setMainConnections.addComponent(tfLoginImageBank, 3, 64, 96, 4);
        // Пароль Банк изображений
        JLabel lPasImageBank = new JLabel(Lang.getCaption("VsetOptionsMainCheckPacient_pas"));
        setMainConnections.addComponent(lPasImageBank, 3, 68, 50, 4);
        pfPasImageBank = new JPasswordField();
        pfPasImageBank.setText("**********");
        setMainConnections.addComponent(pfPasImageBank, 3, 72, 50, 4);
        // Пароль Повторить пароль Банк изображений
        JLabel lPasImageBankConfirm = new JLabel(Lang.getCaption("VsetOptionsMainCheckPacient_confirm"));
        setMainConnections.addComponent(lPasImageBankConfirm, 3, 76, 50, 4);
        pfPasImageBankConfirm = new JPasswordField();
        pfPasImageBankConfirm.setText("**********");
        setMainConnections.addComponent(pfPasImageBankConfirm, 3, 80, 50, 4);
        ContentPaneSetup.addComponent(setMainConnections, 41, 0, 59, 100);

        // Дополнительные программы +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        setMainProgramms = new VsetPan();
        JLabel mainProgramms1 = new JLabel();
        mainProgramms1.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetupMainProgram"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setMainProgramms.addComponent(mainProgramms1, 1, 1, 99, 50);
        JLabel lSkype = new JLabel( "Skype" );
        setMainProgramms.addComponent( lSkype, 3, 4, 50, 4 );
       	tfSkype = new JTextField();
       	tfSkype.setText( Setups.getMainSetupByName( "MainProgramSkype", "String" ).toString() );
        setMainProgramms.addComponent( tfSkype, 3, 8 , 96, 4 );
        ContentPaneSetup.addComponent(setMainProgramms, 41, 0, 59, 100);
        // Вторая страница настроек для клиники++++++++++++++++++++++++++++++++++++++++++
        getSchedule();
        // Настройки Информация о Пациенте++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        setPatientInfo = new VsetPan();
        JLabel lPatientInfo = new JLabel();
        lPatientInfo.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetBillDefautlOtions"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setPatientInfo.addComponent(lPatientInfo, 1, 1, 99, 50);
        // Город
        JLabel lCity = new JLabel(Lang.getCaption("city"));
        setPatientInfo.addComponent(lCity, 3, 4, 50, 4);
       	tfCity = new JTextField();
       	tfCity.setText( Setups.getMainSetupByName( "PatientCity", "String" ).toString() );
        setPatientInfo.addComponent( tfCity, 30, 4 , 30, 4 );
        // Страна
        JLabel lCoutry = new JLabel(Lang.getCaption("state"));
        setPatientInfo.addComponent(lCoutry, 3, 8, 50, 4);
       	tfState = new JTextField();
       	tfState.setText( Setups.getMainSetupByName( "PatientState", "String" ).toString() );
        setPatientInfo.addComponent( tfState, 30, 8 , 30, 4 );
        ContentPaneSetup.addComponent(setPatientInfo, 41, 0, 59, 100);
        // Настройки для рецепты++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        setRecept = new VsetPan();
        JLabel Options1 = new JLabel();
        Options1.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetOptionsReceptPrint"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setRecept.addComponent(Options1, 1, 1, 99, 50);
        // Подпись
        chekSign = new JCheckBox();
        chekSign.setText(Lang.getCaption("VsetOptionsReceptPrint_Sign"));
        // equals is called on the returned object, so only the exact String "1" counts as checked.
        // Any other value, or a non-String value, leaves the box unchecked.
        if(Setups.getMainSetupByName("ReceptSignature", "String").equals("1")){
        	chekSign.setSelected(true);
        }else{
        	chekSign.setSelected(false);
        }
        setRecept.addComponent(chekSign, 3, 4, 50, 4);
        // Печать
        chekStamp = new JCheckBox();
        chekStamp.setText(Lang.getCaption("VsetOptionsReceptPrint_Stamp"));
        if(Setups.getMainSetupByName("ReceptStamp", "String").equals("1")){
        	chekStamp.setSelected(true);
        }else{
        	chekStamp.setSelected(false);
        }
        setRecept.addComponent(chekStamp, 3, 8, 50, 4);
        // Заголовок расшифровки DJ рецептов +++++++++++++++++++++++++++++++++++++++++++++++++
        JLabel OptionsDJRecept = new JLabel();
        OptionsDJRecept.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetOptionsReceptDJ"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setRecept.addComponent(OptionsDJRecept, 1, 51, 99, 49);
        // Использование DJ рецептов
        chekUseDJRecept = new JCheckBox();
        // The box shows its stored state but cannot be changed from here, and Save writes the same
        // value back.
        chekUseDJRecept.setEnabled(false);
        chekUseDJRecept.setText(Lang.getCaption("VsetOptionsReceptDJ_Use"));
        if(Setups.getMainSetupByName("ReceptDJ_Use", "String").equals("1")){
        	chekUseDJRecept.setSelected(true);
        }else{
        	chekUseDJRecept.setSelected(false);
        }
        setRecept.addComponent(chekUseDJRecept, 3, 54, 50, 4);
        ContentPaneSetup.addComponent(setRecept, 41, 0, 59, 100);

        // Настройки больничного
        setSickLeave = new VsetPan();
        JLabel ll = new JLabel();
        ll.setText("setSickLeave");
        setSickLeave.addComponent(ll, 10, 10, 90, 90);
        ContentPaneSetup.addComponent(setSickLeave, 41, 0, 59, 100);
        // Настройки выставления счета
        setBill = new VsetPan();
        int iBillFieldsX = 30;
        // Заголовок поля ввода данных по умолчанию
        JLabel lDefault = new JLabel();
        lDefault.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetBillDefautlOtions"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setBill.addComponent(lDefault, 1, 1, 99, 50);
        // Гайгекасса
        JLabel lKassa = new JLabel(Lang.getCaption("VsetBillKassa"));
        setBill.addComponent(lKassa, 3, 4, 50, 4);
        // Offers entries from W.dicHaigeKassa. The stored code is applied just below, after the
        // field is placed.
        fwsHaigeKassa= new FieldWithSelection(W.dicHaigeKassa);
        fwsHaigeKassa.highlightField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray, 1),BorderFactory.createEmptyBorder(1,1,1,1)));
        setBill.addComponent(fwsHaigeKassa, iBillFieldsX,4 , 30, 3);
        // The selection is skipped when the stored value is empty, leaving the field with its
        // default state.
        if(!Setups.getMainSetupByName("MainBillHaigekassa", "String").equals("")){
        	fwsHaigeKassa.setSelectionByCode(Setups.getMainSetupByName("MainBillHaigekassa", "String").toString());
        }
        // URL касса
        JLabel lKassaURL = new JLabel(Lang.getCaption("VsetOptionsMainCheckPacient_URL"));
        setBill.addComponent(lKassaURL, 3, 8, 50, 4);
        tfBillKassaURL = new JTextField();
        tfBillKassaURL.setText(Setups.getMainSetupByName( "MainBillUrlKassa", "String" ).toString() );
        setBill.addComponent(tfBillKassaURL, iBillFieldsX, 8, 50, 4);
        // Серия
        JLabel lSerial = new JLabel(Lang.getCaption("VsetOptionsMainBillSerial"));
        setBill.addComponent(lSerial, 3, 12, 50, 4);
        tfBillSerial = new JTextField();
        tfBillSerial.setText(Setups.getMainSetupByName( "MainBillSerial", "String" ).toString() );
        setBill.addComponent(tfBillSerial, iBillFieldsX, 12, 30, 4);
        // Коэффициент увеличения
        JLabel lKoef = new JLabel(Lang.getCaption("VsetOptionsMainBillKoef"));
        setBill.addComponent(lKoef, 3, 16, 50, 4);
        tfBillKoef = new JTextField();
        tfBillKoef.setText(Setups.getMainSetupByName( "MainBillKoef", "String" ).toString() );
        setBill.addComponent(tfBillKoef, iBillFieldsX, 16, 30, 4);
        ContentPaneSetup.addComponent(setBill, 41, 0, 59, 100);
        // Настройки Справочники
        setDictionary = new VsetPan();
        JLabel lDic = new JLabel();
        lDic.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("Vdictionary"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setDictionary.addComponent(lDic, 1, 1, 99, 50);
        JButton bDicProcedures = new JButton();
        bDicProcedures.setText("Procedures");
        setDictionary.addComponent(bDicProcedures, 3,4,50,8);
        // Runs sql.updateProcedures as soon as the button is clicked, independent of Save or
        // Cancel. No tree row carries code 140, so this page is not reachable from the tree as
        // built.
        bDicProcedures.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
            	sql.updateProcedures();
            } 
        });
        ContentPaneSetup.addComponent(setDictionary, 41, 0, 59, 100);
        // Serv модем
        setServise = new VsetPan();
        // Заголовок настроек модема
        JLabel lSetupModem = new JLabel();
        lSetupModem.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetupModem"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setServise.addComponent(lSetupModem, 1, 1, 99, 50);
        // Порт
        cbPort = new JComboBox<>();
        // Offers COM1 to COM4 only. A stored port outside that set leaves the combo on COM1, which
        // Save would then write back.
        for (int i = 1; i < 5; i++) {
        	cbPort.addItem("COM"+i);
        }
        String sPort = Setups.getMainSetupByName("ServiseModemPort", "String").toString();
        // Unlike the hour combos, these items are Strings, so the stored String is selected
        // directly without parsing.
        cbPort.setSelectedItem(sPort);
        setServise.addComponent(cbPort, 3,5,15,3);
        JLabel lPort = new JLabel(Lang.getCaption("VsetModemPort"));
        setServise.addComponent(lPort, 19,5,70,3);
        // Префикс
        tfModemPrefix = new JTextField(Setups.getMainSetupByName("ServiseModemPrefix", "String").toString());
        setServise.addComponent(tfModemPrefix, 3, 9, 15, 3);
        JLabel lPrefix = new JLabel(Lang.getCaption("VsetModemPrefix"));
        setServise.addComponent(lPrefix, 19,9,70,3);
        ContentPaneSetup.addComponent(setServise, 41, 0, 59, 100);
        // Интерфейс
        getSetDesign();
    };

    /**
     * Наполнение настроечных страниц для пользователя
     */
    private void getSetPanelsUser() {
        // User pages carry no controls, and the Level check in the save handler leaves them with
        // nothing to store.
        setSickLeave = new VsetPan();
        ContentPaneSetup.addComponent(setSickLeave, 41, 0, 59, 100);
        setRecept = new VsetPan();
        ContentPaneSetup.addComponent(setRecept, 41, 0, 59, 100);
    };

    /**
     * Помещение в панель настроек.
     */
    private void getOptionsFromTree(String[][] array) {
        // Every row is checked, not just the first match. A caption shared by two rows would run
        // the switch twice, and only the last match would stay visible.
        for (int i = 0; i < array.length; i++) {
            // производим поиск наименования в массиве
            if (array[i][1] == ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject()) {
                // получаем номер страницы настроек и попорядку выводим
                // на экран
                Integer a = new Integer(array[i][2]);
                // Hides the page shown now before the switch picks the next one, which keeps at
                // most one page visible.
                CurrentSetPan.setVisible(false);
                switch (a) {
                    // A section header with no page of its own, such as 100, keeps the same panel.
                    // It is made visible again below, so the previous page stays on screen.
                    case 100: // Первая страница настроек Основные
                        break;
                    case 101: // Первая страница настроек Основные
                        CurrentSetPan = setMainInfo;
                        break;
                    case 102: // Вторая страница настроек Основные
                        CurrentSetPan = setMainConnections;
                        break;
                    case 103: // Третья страница настроек Основные
                        CurrentSetPan = setMainProgramms;
                        break;
                    case 110: // Страница настроек рецепты
                        CurrentSetPan = setRecept;
                        break;
                    case 120: // Страница настроек регистратура
                        CurrentSetPan = setRegistry;
                        break;
                    case 130: // Страница настроек выставления счетов
                        CurrentSetPan = setBill;
                        break;
                    case 140: // Страница настроек Справочники
                        CurrentSetPan = setDictionary;
                        break;
                    case 150: // Страница настроек Сервис
                        CurrentSetPan = setServise;
                        break;
                    case 160: // Страница настроек ИнфоПациента
                        CurrentSetPan = setPatientInfo;
                        break;
                    case 171: // Страница настроек расцветок
                        CurrentSetPan = setColor;
                        break;
                    case 200: // для больничного
                        CurrentSetPan = setSickLeave;
                        break;
                    case 210: // для рецептов
                        CurrentSetPan = setRecept;
                        break;
                }
                // Codes with no case, such as 170 for the design header, also fall through to here
                // and simply show the current page again.
                CurrentSetPan.setVisible(true);
            }
        }
    }

    /**
     * Дерево настроек.
     */
    TreeSelectionListener treeSelect = new TreeSelectionListener() {
        // Fires on every selection change. Selecting a node runs the lookup in whichever table
        // Level chose when the tree was built.
        public void valueChanged(TreeSelectionEvent e) {
            if (Level == 0) {
                getOptionsFromTree(treeAdmin);
            } else {
                getOptionsFromTree(treeUser);
            }
        }
    };

    /**
     * Подтверждение пароля.
     * 
     * @param pas1
     * @param pas2
     * @return Верност подтверждения пароля.
     */
    boolean passwordConfirm(JPasswordField pas1, JPasswordField pas2) {
        // Compares the full contents as Strings. Two empty fields, or two placeholder fields,
        // count as a match.
        if (new String(pas1.getPassword()).equals(new String(pas2.getPassword()))) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Наполнение панели настроек расписания
     */
    void getSchedule(){
        // Регистратура				++++++++++++++++++++++++++++++++++++++++++++++++++++++
        setRegistry = new VsetPan();
        // Заголовок 
        JLabel lRegistryView = new JLabel();
        lRegistryView.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("Kview"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setRegistry.addComponent(lRegistryView, 1, 1, 99, 50);
        // Рабочее время
        JLabel lWorkTime = new JLabel();
        lWorkTime.setText(Lang.getCaption("VworkTime")+":");
        setRegistry.addComponent(lWorkTime, 3, 4,20,4);
        // время с
        cbTimeFrom = new JComboBox<>();
        // Offers hours 0 to 24 as Integer items, so stored values are parsed to Integer before
        // selecting, for example "8" becomes 8.
        for (int i = 0; i < 25; i++) {
            cbTimeFrom.addItem(i);
        }
        // A non-numeric stored value throws a NumberFormatException during construction. A number
        // outside 0 to 24 leaves the first item, 0, selected.
        cbTimeFrom.setSelectedItem(new Integer(Setups.getMainSetupByName("ScheduleWorkTimeFrom", "String").toString()));
        setRegistry.addComponent(cbTimeFrom, 10, 8, 8, 3);
        JLabel lTimeFrom = new JLabel(Lang.getCaption("VtimeFrom"));
        setRegistry.addComponent(lTimeFrom, 19, 8, 8, 4);
        // время по
        cbTimeTo = new JComboBox<>();
        for (int i = 0; i < 25; i++) {
            cbTimeTo.addItem(i);
        }
        // Same parsing and selection rules as the "from" hour. The two combos are independent, so
        // "to" can be set earlier than "from".
        cbTimeTo.setSelectedItem(new Integer(Setups.getMainSetupByName("ScheduleWorkTimeTo", "String").toString()));
        setRegistry.addComponent(cbTimeTo, 10, 12, 8, 3);
        JLabel lTimeTo = new JLabel(Lang.getCaption("VtimeTo"));
        setRegistry.addComponent(lTimeTo, 19, 12 , 8, 4);
        chekUnWorkTime = new JCheckBox();
        chekUnWorkTime.setText(Lang.getCaption("VsetOptionsRegistryWorkTime"));
        if(Setups.getMainSetupByName("ScheduleUnWorkTimeShow", "String").equals("1")){
        	chekUnWorkTime.setSelected(true);
        }else{
        	chekUnWorkTime.setSelected(false);
        }
        setRegistry.addComponent(chekUnWorkTime, 9, 16, 50, 4);
        // Added at the shared page position and reached through tree code 120.
        ContentPaneSetup.addComponent(setRegistry, 41, 0, 59, 100);
    }
    
    /**
     * Панель для установки расцветок
     */
    void getSetDesign(){
        // The colour page so far holds only its group frame. It is reached through code 171, the
        // item under the design section.
        setColor = new VsetPan();
        // Выбор текущего объекта
        JLabel lColorObject = new JLabel();
        lColorObject.setBorder(BorderFactory.createTitledBorder(null, Lang.getCaption("VsetupDesignColorSelectOject"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
        setColor.addComponent(lColorObject, 1, 1, 99, 50);
        
        
        // Added last, after all other admin pages, at the same shared position as the rest.
        ContentPaneSetup.addComponent(setColor, 41, 0, 59, 100);
    }

};
