/*
 * Runs a Swing editor for translating resource property files from a source locale into a
 * destination locale. The constructor logs environment details, reads translation.properties to
 * find the resource files, the locale lists, per-locale charsets and online credentials, and only
 * then builds the window. Load fills a TranslateTableModel whose rows hold a key, an entry type,
 * the source text, the destination text and a fifth value carried along unchanged; the table and
 * the two text fields below it mirror the selected row. Local auto-translate, copy-from-source and
 * online actions rewrite destination cells, and local runs push a Command onto the shared
 * CommandList so Undo can reverse them; Save writes through the model and reloads. The static
 * updateTextFields flag and the autoTranslatePressed flag keep listeners from overwriting typed
 * text or recounting during bulk changes, and setEnabledMode switches the controls between
 * choosing files and editing them.
 */
package translation;

import absgroup.swing.ABSDefaultCellEditor;
import absgroup.swing.ABSGridBagPanel;
import absgroup.swing.JABSCheckBox;
import absgroup.swing.JABSFaddingLabel;
import absgroup.swing.JABSStringTextField;
import absgroup.swing.JABSTableTrans;
import absgroup.swing.JABSTextField;
import absgroup.swing.button.JABSButton;
import absgroup.swing.button.JABSCancelButton;
import absgroup.swing.button.JABSSaveButton;
import absgroup.util.ABSProperties;
import absgroup.util.ExceptionHandler;

import org.oxbow.swingbits.table.filter.TableRowFilterSupport;
import com.memetix.mst.language.Language;

import command.Command;
import command.CommandList;
import command.Translation;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

public class TranslationFrame extends JFrame {

  /**
   * While false, synchronizeTextFields returns at once. The destination key listener clears it
   * while writing typed text into the table, so the change event fired by that write does not
   * reset the field being typed into and move its caret. It is static, so every frame shares it.
   */
  private static boolean updateTextFields = true;
  /**
   * Holds the user's display choice from translationsettings.properties (the DisplayButtons key).
   * It is separate from the Properties read in verifyPropertyFile, which come from
   * translation.properties.
   */
  private static ABSProperties prop = new ABSProperties();
  private ResourceFilesComboBox cmbSelectFile;
  private JABSButton btnStart;
  private JABSButton btnAutoTranslate;
  private JABSButton btnAutoTranslateAll;
  private JABSButton btnAutoTranslateOverwrite;
  private JABSButton btnOnlineAutoTranslate;
  private JABSButton btnOnlineAutoTranslateWithReplace;
  private JABSButton btnOnlineAutoTranslateAll;
  private JABSButton btnCopy;
  private JABSCheckBox cbAllResourceFiles;
  private JABSSaveButton btnSave;
  private JABSCancelButton btnCancel;
  private JABSTextField txtStatusField;
  private JLabel lblStatusField;
  private JLabel lblSourceLanguage;
  private LocaleComboBox cmbDestinationLanguage;
  private JLabel lblDestinationLanguage;
  private LocaleComboBox cmbSourceLanguage;

  private JABSStringTextField txtDestinationString;
  private JABSStringTextField txtSourceString;
  private JABSFaddingLabel titleLabel;
  private TranslateTable table;

  private JMenuBar mb;
  private JMenu optionsMenu;
  private JMenu displayMenu;

  private JMenuItem saveMenuItem;
  private JMenuItem cancelMenuItem;
  private JMenuItem undoMenuItem;
  private JMenuItem exitMenuItem;
  private JCheckBoxMenuItem displayOnlineButtons;

  /**
   * Mode values understood by setEnabledMode. Any other value is stored in mode but leaves every
   * control as it was.
   */
  private static final int SAVE_MODE = 1;
  private static final int OPEN_MODE = 0;

  /**
   * Guards Load: btnStart_actionPerformed only fills the model while this is false. Cancel and the
   * start of Save reset it, so Save's own reload can run.
   */
  private boolean tableAlreadyFilled = false;
  /**
   * Count of translated rows, shown in the status field as "translated/total", for example
   * "37/120".
   */
  private int numberOfTranslatedItems = 0;

  TranslateTableModel model;
  TableColumnModel tableColumnModel;

  /**
   * Suffixes handed to both the file combo box and the model so that they locate the same resource
   * files.
   */
  private String propertyIdentification=".properties";
  private String resourceIdentification="_Res";
  /**
   * Folder the model reads and writes. It is TempPath when ResouceFilePath names a jar, and
   * ResouceFilePath itself otherwise.
   */
  private String pathToResourceFiles;
  /**
   * Raw ResouceFilePath value. When it equals pathToResourceFiles, initialise tells the model that
   * no jar is involved.
   */
  private String resouceJarFilePath;
  /**
   * Raw locale lists from the property file, parsed by LocaleComboBox for the two combo boxes and
   * for the charset lookup.
   */
  private String sourceLocales;
  private String destinationLocales;


  protected AbstractAction actionAutoTranslateAll = null;
  protected AbstractAction actionAutoTranslate = null;
  protected AbstractAction actionAutoTranslateOverwrite = null;
  protected AbstractAction actionOnlineAutoTranslateAll = null;
  protected AbstractAction actionOnlineAutoTranslate = null;
  protected AbstractAction actionOnlineAutoTranslateOverwrite = null;

  private int mode;
  /**
   * Set while an action rewrites many cells, so MyTableModelListener skips its recount on each
   * cell change. Each such action recounts once at the end.
   */
  private boolean autoTranslatePressed = false;
  /**
   * Maps a "language_COUNTRY" key such as "fr_CA" to the charset name configured for that
   * destination locale. It is static so getCodePageForDestinationLocale can be called without a
   * frame instance, and it stays null until verifyPropertyFile runs.
   */
  private static HashMap destCodePages;

  /**
   * False after a load whose source or destination locale the online engine does not know.
   * setEnabledMode reads it to enable or disable the online buttons in save mode.
   */
  private boolean onlineTranslationAvailable = true;
  /**
   * Set when the jar path contains CUSTOMRESOURCES. It changes the window title and is passed to
   * TranslateTableModel.
   */
  private static boolean customReportLabels = false;
  private static final String CUSTOMRESOURCES = "custom-resources";

  /**
   * The order matters: the log is written first, verifyPropertyFile then fills the path and locale
   * fields that jbInit needs, and the process exits with status 0 before any UI is built when
   * verification fails.
   */
  public TranslationFrame() {
    System.out.println("Locale default=" + Locale.getDefault());
    setIconImage(Toolkit.getDefaultToolkit().createImage(getClass()
        .getResource("/absgroup/icons/abslogo.gif")));
    // Enabling window events makes the processWindowEvent override below receive closing events
    // even though no WindowListener is registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    try {
      writeInfoInLogFile();
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }

    if(!verifyPropertyFile()){
        //incomplete or missing .properties file
        System.exit(0);
    }

    try {
      jbInit();
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
  }



  /**
   * The config folder is concatenated directly with the name, so that folder value has to end with
   * a separator.
   */
  public static String getPropertyFileName(){
      return TranslationApplication.folders.getUserConfigFolder() + "translation.properties";
  }

  /**
   * Reads translation.properties and copies its settings into fields. It returns false when a
   * required property is missing, jar extraction fails, a charset is unsupported or the file
   * cannot be read. Checks continue after a failure, so one run can show several error dialogs.
   */
  private boolean verifyPropertyFile(){
      boolean ok=true;
      Properties prop = new Properties();
      String propertyFileName=getPropertyFileName();
      try
      {
          // try-with-resources closes the stream. A missing file throws into the outer catch,
          // which reports the file as missing; that catch also receives any other exception from
          // the whole block.
          try (FileInputStream in = new FileInputStream(propertyFileName))
          {
              prop.load(in);
          }
          try{
            String onlineClientID = prop.getProperty("OnlineTranslateClientID");
            String onlineClientSecret = prop.getProperty("OnlineTranslateClientSecret");
            // When either value is blank the engine keeps its own defaults. The ID is checked
            // after trimming, while the secret is only compared with the empty string as it
            // stands.
            if(onlineClientID == null || onlineClientID.trim().equals("") || onlineClientSecret == null ||  onlineClientSecret.equals("")){
                ExceptionHandler.addToLog("Client ID and Secret are not in the properties file. Using default client id and secret.");
            }
            else{
                OnlineTranslationEngine.getInstance().setClientID(onlineClientID);
                OnlineTranslationEngine.getInstance().setClientSecret(onlineClientSecret);
            }
          }catch(Exception e){
            ExceptionHandler.addToLog("Client ID and Secret are not in the properties file. Using default client id and secret.");
          }

          resouceJarFilePath=prop.getProperty("ResouceFilePath");
          if (resouceJarFilePath == null)
          {
            JOptionPane.showMessageDialog(this,
                                          "Property \" ResouceFilePath\" not defined in " + propertyFileName +" file. ",
                                          "Error", JOptionPane.INFORMATION_MESSAGE);
            ok=false;
          }
          // Only a path ending in ".jar" (in any letter case) triggers extraction into TempPath.
          // Any other value is treated as a folder of resource files.
          if(resouceJarFilePath != null && resouceJarFilePath.toLowerCase().endsWith(".jar")){
            if(resouceJarFilePath.contains(CUSTOMRESOURCES)){
                customReportLabels = true;
            }
            String tempPath=prop.getProperty("TempPath");
            if (tempPath == null)
            {
              JOptionPane.showMessageDialog(this,
                                            "Property \" TempPath\" not defined in " + propertyFileName + " file. Please define.",
                                            "Error", JOptionPane.INFORMATION_MESSAGE);
              ok=false;
            }
            else {
                // The extraction result becomes both the running ok flag and the application's
                // has-jar state.
                ok=ABSUtilJar.extractAllFilesFromAllJars(resouceJarFilePath,tempPath);
                TranslationApplication.setHasResourceJar(ok);
                pathToResourceFiles=tempPath;
                // Only a TempPath that is a single separator on its own is cut down to the empty
                // string. "/" becomes "", while "C:/temp/" is left unchanged.
                if(pathToResourceFiles.equals("\\") || pathToResourceFiles.equals("/"))
                    {
                        pathToResourceFiles=pathToResourceFiles.substring(0,pathToResourceFiles.length()-1);
                    }
                // On a failed extraction pathToResourceFiles is still set, so the dialog is the
                // only sign of the failure apart from the returned false.
                if(ok==false)
                    JOptionPane.showMessageDialog(this,
                                                  "Cannot unzip all .property files to \" TempPath\" !",
                                                  "Error", JOptionPane.INFORMATION_MESSAGE);
            }
          }
          else {
            pathToResourceFiles=resouceJarFilePath;
          }
          sourceLocales=prop.getProperty("SourceLocales");
          if (sourceLocales == null)
          {
            JOptionPane.showMessageDialog(this,
                                          "Property \"SourceLocales\" not defined in " + propertyFileName + " file. ",
                                          "Error", JOptionPane.INFORMATION_MESSAGE);
            ok=false;
          }

          destinationLocales=prop.getProperty("DestinationLocales");
          if (destinationLocales == null)
          {
            JOptionPane.showMessageDialog(this,
                                          "Property \"DestinationLocales\" not defined in " + propertyFileName + " file. ",
                                          "Error", JOptionPane.INFORMATION_MESSAGE);
            ok=false;
          }
          // The map is rebuilt from scratch on every call.
          destCodePages = new HashMap();
          ArrayList destLocales = LocaleComboBox.getLocaleFromString(destinationLocales,false,null);
          if(destLocales != null && destLocales.size() > 0) {
              for(int i=0; i<destLocales.size(); i++) {
                  Locale loc = (Locale)destLocales.get(i);
                  // Builds the lookup key from the locale: Locale("fr","CA") gives "fr_CA" and the
                  // property DestinationCharset_fr_CA. A locale with no country gives "fr_".
                  String languageFromLocale = loc.getLanguage().toLowerCase()+"_"+loc.getCountry().toUpperCase();
                  try{
                      String property = "DestinationCharset_"+languageFromLocale;
                      String propDestCharset = prop.getProperty(property);
                      if(propDestCharset != null && ! propDestCharset.trim().equals("")) {
                          try{
                              // Unsupported names are turned into UnsupportedCharsetException so
                              // the dialog below names the property. Charset.isSupported throws
                              // IllegalCharsetNameException for a malformed name, and that
                              // exception reaches the surrounding catch, which only prints it.
                              if(!Charset.isSupported(propDestCharset)){
                                  throw new UnsupportedCharsetException(propDestCharset);
                              }
                              Charset.forName(propDestCharset);
                          }catch(UnsupportedCharsetException ex){
                              JOptionPane.showMessageDialog(this,
                                                            "Property \"" + property + "\" points to an unsupported Charset ("+ propDestCharset +").",
                                                            "Error", JOptionPane.INFORMATION_MESSAGE);
                              ok=false;
                          }
                          // ok is the overall result, so after any earlier check has failed, no
                          // further charsets are stored in the map.
                          if(ok){
                              destCodePages.put(languageFromLocale,propDestCharset);
                          }

                      }
                  }catch(Exception e){
                      e.printStackTrace();
                  }
              }
          }
      }catch(Exception e){
          e.printStackTrace();
          try
          {
            JOptionPane.showMessageDialog (this, propertyFileName + "  file is missing! ", "Error", JOptionPane.INFORMATION_MESSAGE);
            ok=false;
          }
          catch (Exception ex)
          {
            ExceptionHandler.handle (ex);
          }
      }
      return ok;
  }

  /**
   * Looks up the charset for a key shaped like "fr_CA". It returns null when the locale has no
   * configured charset, when verifyPropertyFile has not run yet, or when language is null.
   */
  public static String getCodePageForDestinationLocale(String language) {
      if(destCodePages!=null && language!=null) {
          return (String) destCodePages.get(language);
      } else {
          return null;
      }
  }


  /**
   * The keystroke is bound in the WHEN_IN_FOCUSED_WINDOW map, so it fires wherever focus is inside
   * the window. The binding is keyed by the action's class name, and each action here has its own
   * class, so bindings do not replace each other. The same action also handles mouse clicks.
   */
  protected final void linkActionToButton(Action action, JButton button, KeyStroke accelerator)
  {
    String actionName = action.getClass().getName();
    button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, actionName);
    button.getActionMap().put(actionName, action);
    button.addActionListener(action);
  }

  /**
   * F7: copies the selected row's destination only into rows that are still empty.
   */
  protected class ActionAutoTranslate extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      btnAutoTranslate_actionPerformed(false);
    }
  }


  /**
   * F8: the same copy, but it also replaces destinations that are already filled.
   */
  protected class ActionAutoTranslateOverwrite extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      btnAutoTranslate_actionPerformed(true);
    }
  }


  /**
   * F9: fills every empty row from any filled row that has the same source text.
   */
  protected class ActionAutoTranslateAll extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      btnAutoTranslateAll_actionPerformed();
    }
  }


  /**
   * F2: translates the selected row's source online and fills the empty rows that share it. Unlike
   * F3 and F4, it asks for no confirmation.
   */
  protected class ActionOnlineAutoTranslate extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      btnOnlineAutoTranslate_actionPerformed(false);
    }
  }

  protected class ActionOnlineAutoTranslateOverwrite extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
        // The dialog has no parent, so it is centred on the screen. Only an explicit yes goes on
        // to the replacing online run.
        int r = JOptionPane.showConfirmDialog(null, "This will replace the strings with an online translated version. Are you sure?", "Question", JOptionPane.YES_NO_OPTION);
        if(r == JOptionPane.YES_OPTION) {
            btnOnlineAutoTranslate_actionPerformed(true);
        }
    }
  }

  protected class ActionOnlineAutoTranslateAll extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
        // Any answer other than yes, including closing the dialog, cancels the bulk online run.
        int r = JOptionPane.showConfirmDialog(null, "This will translate all string using an online service. Are you sure?", "Question", JOptionPane.YES_NO_OPTION);
        if(r == JOptionPane.YES_OPTION) {
            btnOnlineAutoTranslateAll_actionPerformed();
        }
    }
  }

  protected class ActionCopy extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      btnCopy_actionPerformed(e);
    }
  }

  /**
   * Builds every component and wires its listeners. It must run after verifyPropertyFile, because
   * it reads pathToResourceFiles, resouceJarFilePath and both locale lists; resouceJarFilePath is
   * dereferenced here, which relies on the constructor having exited when that property was
   * missing.
   */
  private void initialise()
  {
    titleLabel = new JABSFaddingLabel("Translation", new Font("Dialog", Font.BOLD, 12));
    cmbSelectFile = new ResourceFilesComboBox(pathToResourceFiles,resouceJarFilePath,
                                              propertyIdentification,resourceIdentification);
    cmbSelectFile.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    cbAllResourceFiles = new JABSCheckBox("All Resource Files");
    cbAllResourceFiles.addItemListener(new MyItemListener());

    cmbSourceLanguage = new LocaleComboBox(sourceLocales,true);
    cmbSourceLanguage.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblSourceLanguage = new JLabel("Source language");
    lblSourceLanguage.setLabelFor(cmbSourceLanguage);
    // Changing either language reinitialises the model's settings for the new pair. The listeners
    // are attached after the combo boxes are built, so construction does not trigger them.
    cmbSourceLanguage.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        sourceChanged();
      }
    });

    cmbDestinationLanguage = new LocaleComboBox(destinationLocales,false);
    cmbDestinationLanguage.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblDestinationLanguage = new JLabel("Destination language");
    lblDestinationLanguage.setLabelFor(cmbDestinationLanguage);
    cmbDestinationLanguage.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        destinationChanged();
      }
    });

    btnStart = new JABSButton("Load");
    btnStart.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnStart_actionPerformed(e);
      }
    });


    btnSave = new JABSSaveButton();
    btnSave.setMargin(new Insets(0,0,0,0));
    btnSave.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnSave_actionPerformed(e);
      }
    });

    btnCancel = new JABSCancelButton();
    btnCancel.setMargin(new Insets(0,0,0,0));
    btnCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnCancel_actionPerformed(e);
      }
    });
    // Accelerators are created with onKeyRelease set to true, so F7 and the other keys fire when
    // the key is released.
    btnAutoTranslate = new JABSButton("Auto Translate (F7)");
    btnAutoTranslate.setMargin(new Insets(0, 0, 0, 0));
    actionAutoTranslate = new ActionAutoTranslate();
    linkActionToButton(actionAutoTranslate,btnAutoTranslate,KeyStroke.getKeyStroke(KeyEvent.VK_F7,0,true));

    btnAutoTranslateAll = new JABSButton("Auto Translate All (F9)");
    btnAutoTranslateAll.setMargin(new Insets(0, 0, 0, 0));
    actionAutoTranslateAll = new ActionAutoTranslateAll();
    linkActionToButton(actionAutoTranslateAll, btnAutoTranslateAll,KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true));

    btnAutoTranslateOverwrite = new JABSButton(
        "Auto Translate with Replace (F8)");
    btnAutoTranslateOverwrite.setMargin(new Insets(0, 0, 0, 0));
    actionAutoTranslateOverwrite = new ActionAutoTranslateOverwrite();
    linkActionToButton(actionAutoTranslateOverwrite,btnAutoTranslateOverwrite,KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));

    btnOnlineAutoTranslate = new JABSButton("Online Auto Translate (F2)");
    // The online buttons get 5-pixel margins, while the local buttons have none.
    btnOnlineAutoTranslate.setMargin(new Insets(5, 5, 5, 5));
    actionOnlineAutoTranslate = new ActionOnlineAutoTranslate();
    linkActionToButton(actionOnlineAutoTranslate,btnOnlineAutoTranslate,KeyStroke.getKeyStroke(KeyEvent.VK_F2,0,true));

    btnOnlineAutoTranslateWithReplace = new JABSButton(
        "Online Auto Translate with Replace (F3)");
    btnOnlineAutoTranslateWithReplace.setMargin(new Insets(5, 5, 5, 5));
    actionOnlineAutoTranslateOverwrite = new ActionOnlineAutoTranslateOverwrite();
    linkActionToButton(actionOnlineAutoTranslateOverwrite, btnOnlineAutoTranslateWithReplace,
                       KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true));

    btnOnlineAutoTranslateAll = new JABSButton(
        "Online Auto Translate All (F4)");
    btnOnlineAutoTranslateAll.setMargin(new Insets(5, 5, 5, 5));
    actionOnlineAutoTranslateAll = new ActionOnlineAutoTranslateAll();
    linkActionToButton(actionOnlineAutoTranslateAll, btnOnlineAutoTranslateAll,
                       KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));

    btnCopy= new JABSButton("Copy all from source(F10)");
    btnCopy.setMargin(new Insets(0, 0, 0, 0));
    ActionCopy actionCopy = new ActionCopy();
    linkActionToButton(actionCopy,btnCopy,KeyStroke.getKeyStroke(KeyEvent.VK_F10,0,true));

    txtSourceString = new JABSStringTextField();
    txtSourceString.setBackground(Color.lightGray);
    txtSourceString.setEditable(false);

    txtDestinationString = new JABSStringTextField();
    txtDestinationString.setCaret(new DefaultCaret());
    txtDestinationString.setEditable(true);
    txtDestinationString.setForeground(Color.red);
    // Each key release in this field writes the text back into the selected row, see
    // KeyListenerDestinationString.
    txtDestinationString.addKeyListener(new KeyListenerDestinationString());

    model = new TranslateTableModel ();
    model.addTableModelListener(new MyTableModelListener());
    model.setPropertyIdentification(propertyIdentification);
    model.setResourceIdentification(resourceIdentification);
    model.setPathToResourceFiles(pathToResourceFiles);
    // When the path is a plain folder (path equals jar path), the model receives null and false.
    // Otherwise it receives the jar path and whether that jar has a manifest.
    model.setResouceJarFilePath((resouceJarFilePath.equals(pathToResourceFiles)?null:resouceJarFilePath),(resouceJarFilePath.equals(pathToResourceFiles)?false:ABSUtilJar.hasManifest(resouceJarFilePath)));
    TranslateTableModel.setCustomReportLabels(customReportLabels);

    tableColumnModel = new DefaultTableColumnModel();

    // Only model columns 0 to 3 are shown, with widths 200, 60, 200 and 300. The fifth value in
    // each data row is never displayed.
    tableColumnModel.addColumn(new TableColumn(0,200));
    tableColumnModel.addColumn(new TableColumn(1,60));
    tableColumnModel.addColumn(new TableColumn(2,200));
    tableColumnModel.addColumn(new TableColumn(3,300));

    table = new TranslateTable();
    // The built-in row sorter stays off; sorting and filtering come from TableRowFilterSupport,
    // which is applied at the end of this method.
    table.setAutoCreateRowSorter(false);
    table.setModel(model);

    table.setColumnModel(tableColumnModel);
    JABSStringTextField myStringTextEditorField = new JABSStringTextField();
    Caret myCaret = new DefaultCaret();
    myCaret.setVisible(true);
    myStringTextEditorField.setCaret(myCaret);
    // Only the destination column gets this editor, whose caret is made visible explicitly.
    table.setCellEditor(3,new ABSDefaultCellEditor(myStringTextEditorField));
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // Single selection matters because the translate actions and the key listener work on
    // getSelectedRow alone.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
         table.synchronizeTextFields(table.getSelectedRow());}
    });
    table.setSearchMode(0);

    txtStatusField = new JABSTextField();
    txtStatusField.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtStatusField.setEnabled(false);
    lblStatusField = new JLabel("Number of translated lines");

    mb = new JMenuBar();
    optionsMenu = new JMenu("Actions");
    displayMenu = new JMenu("Display");

    cancelMenuItem = new JMenuItem("Cancel");
    saveMenuItem = new JMenuItem("Save");
    undoMenuItem = new JMenuItem("Undo");
    undoMenuItem.setEnabled(false);
    // Undo starts disabled and is reachable with Ctrl+Shift+U once a command has been pushed.
    undoMenuItem.setAccelerator(KeyStroke.getKeyStroke("control shift U"));
    exitMenuItem = new JMenuItem("Exit");

    displayOnlineButtons = new JCheckBoxMenuItem("Display online translation buttons");

    this.setJMenuBar(mb);
    mb.add(optionsMenu);
    mb.add(displayMenu);
    optionsMenu.add(saveMenuItem);
    optionsMenu.add(cancelMenuItem);
    optionsMenu.addSeparator();
    optionsMenu.add(undoMenuItem);
    optionsMenu.addSeparator();
    optionsMenu.add(exitMenuItem);
    displayMenu.add(displayOnlineButtons);
    exitMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {

        windowClosingFromMenu();
      }
    });

    saveMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        btnSave_actionPerformed(ev);
      }
    });

    cancelMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        btnCancel_actionPerformed(ev);
      }
    });

    displayOnlineButtons.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // The choice is stored before the buttons are shown or hidden. If store throws
          // IOException, the catch swallows it and the visibility calls are skipped, so the
          // buttons keep their old state while the check box shows the new one.
          prop.setProperty("DisplayButtons",displayOnlineButtons.isSelected() ? "Y": "N");
          prop.store("translationsettings.properties", " ");
          btnOnlineAutoTranslate.setVisible(displayOnlineButtons.isSelected());
          btnOnlineAutoTranslateWithReplace.setVisible(displayOnlineButtons.isSelected());
          btnOnlineAutoTranslateAll.setVisible(displayOnlineButtons.isSelected());
        }
        catch (IOException e1)
        {
        }
      }
    });

    undoMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        actionUndo();
      }
    });

    // Reads the saved choice at startup. A missing file, a missing key or any other failure leaves
    // the online buttons hidden.
    boolean displayButtons = false;
    try{
      prop.load("translationsettings.properties");
      String displayButtonsProperty = prop.getProperty("DisplayButtons");
      displayButtons = displayButtonsProperty != null && displayButtonsProperty.equalsIgnoreCase("Y");
    }catch(Exception ex){
      displayButtons = false;
    }

    displayOnlineButtons.setSelected(displayButtons);
    btnOnlineAutoTranslate.setVisible(displayButtons);
    btnOnlineAutoTranslateWithReplace.setVisible(displayButtons);
    btnOnlineAutoTranslateAll.setVisible(displayButtons);

    // Applied after the model and column model are set, so the filter support works on the final
    // table setup.
    TableRowFilterSupport s = TableRowFilterSupport.forTable(table);
    s.useTableRenderers(true);
    // The served swingbits opens a column's filter and search popup only on a right click.
    s.enableRightClick(true);
    s.searchable(true).apply();

    // The window opens in file-selection mode with the editing actions disabled.
    setEnabledMode(OPEN_MODE);
  }

  /**
   * Pops the newest Command and reverses it. A copy-from-source command is undone by rebuilding
   * the whole data array. Any other command is undone by writing back each recorded value into the
   * rows whose source text matches.
   */
  private void actionUndo()
  {
    Command com = CommandList.getInstance().undoLastCommand();
    HashSet<Translation> translations = com.getTranslations();
    if(com.getCommand().equals(Command.CommandType.COPY_FROM_SOURCE)){
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Rows whose source is found in the recorded set get an empty destination and keep their
        // other values. The probe Translation is built with the same arguments that
        // btnCopy_actionPerformed used when recording.
        ArrayList<ArrayList> newRows = new ArrayList<ArrayList>();
        ArrayList<ArrayList> allRows = (ArrayList<ArrayList>)this.model.getDataArray();
        for(ArrayList row: allRows){
            String srcValue = (String)row.get(2);
            if(translations.contains(new Translation(srcValue,null,null))){
                ArrayList newRow = new ArrayList();
                newRow.add(row.get(0));
                newRow.add(row.get(1));
                newRow.add(srcValue);
                newRow.add("");
                newRow.add(row.get(4));
                newRows.add(newRow);
            }else{
                newRows.add(row);
            }
        }
        // The data is replaced in one step instead of cell by cell, so the count is recomputed
        // once afterwards.
        model.setDataArray(new ArrayList<ArrayList>());
        model.addObjects(newRows);
        model.calculateNumberOfTranslatedStrings();
        this.numberOfTranslatedItems = model.getNumberOfTranslatedStrings();
        txtStatusField.setText(String.valueOf(this.numberOfTranslatedItems)+"/"+String.valueOf(table.getRowCount()));
        // Undo is disabled once the list reports that no earlier command is left to undo.
        if(CommandList.getInstance().isFirstCommand()){
            undoMenuItem.setEnabled(false);
        }
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return;
    }

    for(Translation t: translations){
        // valueToCopy is whatever the command kept as the last translation for that source text,
        // and it is written to every row whose source text matches.
        String valueToCopy = t.getLastTranslation();
        String valueWeAreLookingFor = t.getFrom();
        for (int crtRow = 0; crtRow < table.getRowCount(); crtRow++)
        {
          String srcValue = (String) table.getValueAt(crtRow, 2);
          // Each recorded source is matched exactly: the command recorded every changed row under
          // its own source text.
          if (srcValue.equals(valueWeAreLookingFor)){
            if(com.getCommand().equals(Command.CommandType.AUTO_TRANSLATE)){
                // restore only if the previous destination value was empty
                if(valueToCopy == null || valueToCopy.trim().equals("")){
                    this.table.setValueAt(valueToCopy, crtRow, 3);
                }
            } else {
                this.table.setValueAt(valueToCopy, crtRow, 3);
            }
          }
        }
    }
    // The cell writes above were made without autoTranslatePressed, so the listener already
    // recounted on each change; this final recount refreshes the status field once more.
    model.calculateNumberOfTranslatedStrings();
    this.numberOfTranslatedItems = model.getNumberOfTranslatedStrings();
    txtStatusField.setText(String.valueOf(this.numberOfTranslatedItems)+"/"+String.valueOf(table.getRowCount()));
    if(CommandList.getInstance().isFirstCommand()){
        undoMenuItem.setEnabled(false);
    }
  }

  /**
   * Reads both selections and then returns if the table is not built yet. The table is created
   * after the model, so a non-null table means the model exists.
   */
  private void sourceChanged()
  {
    String sourceLocale = cmbSourceLanguage.getSelectedItem().toString();
    String destinationLocale = cmbDestinationLanguage.getSelectedItem().toString();
    if(table == null){
        return;
    }
    model.initSettings(sourceLocale,destinationLocale);
  }

  /**
   * Same as sourceChanged, but it guards on the model directly.
   */
  private void destinationChanged()
  {
    String sourceLocale = cmbSourceLanguage.getSelectedItem().toString();
    String destinationLocale = cmbDestinationLanguage.getSelectedItem().toString();
    if(model == null){
        return;
    }
    model.initSettings(sourceLocale,destinationLocale);
  }

  /**
   * Reads the per-entry section "translation/" of the manifest at src/META-INF/Manifest.mf, a path
   * relative to the working directory. A missing file or section throws and falls through to the
   * package lookup. If the section exists but has no Specification-Version, the method returns
   * null.
   */
  private String getVersion()
  {
    try (FileInputStream in = new FileInputStream("src" + File.separatorChar + "META-INF" +
                                                  File.separatorChar + "Manifest.mf"))
    {
      Manifest mf = new Manifest();
      mf.read(in);
      Attributes at = mf.getEntries().get("translation/");
      return at.getValue(Attributes.Name.SPECIFICATION_VERSION);
    }
    catch (Exception ex)
    {
    }
    // If the manifest file cannot be read, the specification version of the loaded "translation"
    // package is used instead. The result is "" if that package is not found or has no version.
    Package[] packages = Package.getPackages();

    for(int i = 0; i < packages.length; i++) {
        if(packages[i].getName().equals("translation") && packages[i].getSpecificationVersion() != null) {
            return packages[i].getSpecificationVersion().trim();
        }
    }
    return "";
  }

  //Component initialization
  private void jbInit() throws Exception
  {
    // Resets the flag before building the UI, so the text fields follow the table from the first
    // selection.
    updateTextFields = true;
    initialise();

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());

    // Builds the title from an optional phrase for custom report labels and the version found by
    // getVersion.
    this.setTitle("ABSSolute translation "+(customReportLabels?"of custom report labels ":"")+"- Version: " +
                  getVersion());

    ABSGridBagPanel inputItemsPanel = new ABSGridBagPanel();
    inputItemsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    inputItemsPanel.addComponent(cbAllResourceFiles, 1, 1, 2, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.NONE);
    inputItemsPanel.addComponent(btnStart, 1, 3, 2, 1, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
    inputItemsPanel.addComponent(lblSourceLanguage, 1, 5, 1, 1,
                                 GridBagConstraints.EAST,GridBagConstraints.NONE);
    inputItemsPanel.addComponent(cmbSourceLanguage, 1, 6, 1, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);

    inputItemsPanel.addComponent(cmbSelectFile, 2, 1, 4, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
    inputItemsPanel.addComponent(lblDestinationLanguage, 2, 5, 1, 1,
                                 GridBagConstraints.EAST,GridBagConstraints.NONE);
    inputItemsPanel.addComponent(cmbDestinationLanguage, 2, 6, 1, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);

    JPanel buttonsPanel = new JPanel();
    inputItemsPanel.addComponent(btnSave, 3, 1, 2, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.BOTH);
    inputItemsPanel.addFilledComponent(btnCancel, 4, 1, 2, 1,
                                       1);
    inputItemsPanel.addComponent(btnAutoTranslate, 3, 3, 1, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.BOTH,0.16,1.0);
    inputItemsPanel.addComponent(btnAutoTranslateOverwrite, 3, 4, 1, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.BOTH,0.16,1.0);
    inputItemsPanel.addComponent(btnAutoTranslateAll, 3, 5, 1, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.BOTH,0.16,1.0);
    inputItemsPanel.addComponent(btnCopy, 3, 6, 1, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.BOTH,0.16,1.0);

    inputItemsPanel.addComponent(btnOnlineAutoTranslate, 4, 3, 1, 1,
                                 GridBagConstraints.WEST, GridBagConstraints.BOTH, 0.16, 1.0);
    inputItemsPanel.addComponent(btnOnlineAutoTranslateWithReplace, 4, 4, 1, 1,
                                 GridBagConstraints.WEST,GridBagConstraints.BOTH,0.16,1.0);
    inputItemsPanel.addComponent(btnOnlineAutoTranslateAll, 4, 5, 1, 1,
                                 GridBagConstraints.WEST, GridBagConstraints.BOTH, 0.16, 1.0);

    JScrollPane tableScrollPane = new JScrollPane();
    // The table fills the centre of the window. The selection panel sits above it, and below it a
    // two-row grid shows the read-only source field over the editable destination field.
    tableScrollPane.getViewport().add(table, null);
    JPanel textFieldsPanel = new JPanel(new GridLayout(2, 0));
    textFieldsPanel.add(txtSourceString);
    textFieldsPanel.add(txtDestinationString);

    JPanel resultsPanel = new JPanel(new BorderLayout());
    resultsPanel.add(tableScrollPane, BorderLayout.CENTER);
    resultsPanel.add(inputItemsPanel, BorderLayout.NORTH);
    resultsPanel.add(textFieldsPanel, BorderLayout.SOUTH);

    JPanel statusBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    statusBarPanel.add(lblStatusField);
    statusBarPanel.add(txtStatusField);

    contentPane.add(resultsPanel, BorderLayout.CENTER);
    contentPane.add(statusBarPanel, BorderLayout.SOUTH);

    // pack sizes the frame to the preferred sizes set in initialise, such as the combo box widths.
    pack();
    validate();
  }

  /**
   * Only closing events are handled, and they go to windowClosing. Other window events are not
   * passed to the superclass here; the superclass is called only from windowClosing once the user
   * has chosen.
   */
  protected void processWindowEvent(WindowEvent e)
  {
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      windowClosing(e);
    }
  }

  /**
   * Keeps the table in step with typing in the destination field and lets the arrow and Enter keys
   * move through the rows. Nothing happens when no row is selected.
   */
  private class KeyListenerDestinationString extends KeyAdapter
  {
    KeyListenerDestinationString()
    {
      super();
    }

    public void keyReleased(KeyEvent e)
    {
      int selectedRow = table.getSelectedRow();
      if (selectedRow == -1)
      {
       return;
      }
      // Every key release, the arrow keys included, first writes the whole field text into column
      // 3 of the selected row. updateTextFields is false during the write, so the model event does
      // not reset the field.
      updateTextFields = false;
      table.setValueAt(txtDestinationString.getText(), selectedRow, 3);
      updateTextFields = true;

      if (e.getKeyCode() == KeyEvent.VK_ENTER  || e.getKeyCode() == KeyEvent.VK_DOWN)
      {
        // Move selection in table down
        if (selectedRow < table.getRowCount() - 1)
        {
          // The arguments are evaluated left to right, so with row 4 selected both become 5 and
          // exactly row 5 is selected. On the last row Enter and Down do not move, but the event
          // is still consumed.
          table.setRowSelectionInterval(++selectedRow, selectedRow);
          table.synchronizeTextFields(selectedRow);
        }
        e.consume();
      }
      else if (e.getKeyCode() == KeyEvent.VK_UP)
      {
        // Move selection in table up
        if (selectedRow > 0)
        {
          // Up moves from row 5 to row 4. On row 0 nothing moves and the event is not consumed.
          table.setRowSelectionInterval(--selectedRow, selectedRow);
          table.synchronizeTextFields(selectedRow);
          e.consume();
        }
      }
    }


  }


  /**
   * Checking "All Resource Files" disables the single-file combo box, since Load then reads every
   * file it lists. setEnabledMode overrides this in both modes.
   */
  private class MyItemListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent ie)
    {
      if (ie.getSource() == cbAllResourceFiles)
      {
        if (cbAllResourceFiles.isSelected())
        {
          cmbSelectFile.setEnabled(false);
        }
        else
        {
          cmbSelectFile.setEnabled(true);
        }
      }
    }
  }

  private class TranslateTable extends JABSTableTrans
  {
    public TranslateTable()
    {
      super(null, null);
    }

    /**
     * Every selection change refreshes the two text fields from the newly selected row.
     */
    public void valueChanged(ListSelectionEvent e)
    {
      super.valueChanged(e);
      synchronizeTextFields(this.getSelectedRow());

    }

    /**
     * Ends an open cell edit without keeping its text: editCellAt re-targets the current cell, and
     * editingCanceled removes the editor without storing the typed value. Save calls this before
     * writing, so uncommitted cell text is dropped.
     */
    public void cancelEditing()
    {
      if (isEditing())
      {
        if (!editCellAt(getEditingRow(), getEditingColumn()))
        {
          return;
        }
        editingCanceled(null);
      }
    }

    /**
     * Copies the row's source and destination into the text fields and sets the destination length
     * limit. A row of type S_MNEMONIC allows 1 character and every other row allows 200. It
     * returns early while updateTextFields is false or when no row is selected.
     */
    public void synchronizeTextFields(int row)
    {
        if (!updateTextFields)
        {
          return;
        }
        if(row == -1){
            return;
        }
      txtSourceString.setText((String) this.getValueAt(row, 2));

      txtDestinationString.setText((String)  this.getValueAt(row, 3));
      int noAllowedChars;
      if (TranslateTableModel.S_MNEMONIC.equals(this.getValueAt(row, 1)))
        {
          noAllowedChars = 1;
        }
        else
        {
          noAllowedChars = 200;
        }
      txtDestinationString.setNoOfChars(noAllowedChars);
    }


  }

  /**
   * Writes the version, the OS, free heap in bytes, the property file path and the class path to
   * the log, followed by a blank line. The class path is split on semicolons; when it contains
   * none, the whole value is logged on one line.
   */
  private void writeInfoInLogFile() throws Exception
  {

   Runtime rt = Runtime.getRuntime();
   String classPath = System.getProperty("java.class.path");
   ArrayList alClassPath = new ArrayList();

   int index = classPath.indexOf(";");
   String item = null;
   while (index > -1)
   {
     item = classPath.substring(0,index);
     alClassPath.add(item);
     classPath = classPath.substring(index+1);
     index = classPath.indexOf(";");
   }

   ExceptionHandler.addToLog("Translation version  " + getVersion());
   ExceptionHandler.addToLog("OS version           " + System.getProperty("os.name") + " " +
                              System.getProperty("os.version"));
   ExceptionHandler.addToLog("Available memory     " + rt.freeMemory());
   ExceptionHandler.addToLog("PropertyFileName     " + getPropertyFileName());

   if (alClassPath == null || alClassPath.size() == 0)
   {
     ExceptionHandler.addToLog("Classpath            " +
                               System.getProperty("java.class.path"));
   }
   else
   {
     Iterator it = alClassPath.iterator();
     boolean first = true;

     while (it.hasNext())
     {
       // The first class path entry carries the label, and later entries are indented by the same
       // width so the entries line up.
       ExceptionHandler.addToLog( (first ? "Classpath            " : "                     ") + it.next());
       first = false;
     }
   }
   ExceptionHandler.addToLog(" ");

}

  /**
   * Yes saves, lets the superclass process the close and exits. No exits without saving. Closing
   * the dialog matches neither branch, so the superclass is never called and the window stays
   * open.
   */
  private void windowClosing(WindowEvent e)
  {
    int doSave = JOptionPane.showConfirmDialog(this,
                                               "Do you want to save changes?",
                                               "Saving before quit",
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE);
    if (doSave == JOptionPane.YES_OPTION)
    {
      btnSave_actionPerformed(null);
      super.processWindowEvent(e);
      System.exit(0);
    }
    else if (doSave == JOptionPane.NO_OPTION)
    {
      super.processWindowEvent(e);
      System.exit(0);
    }
  }

  /**
   * Unlike the window close, the menu exit offers no choice about saving: yes always saves, which
   * shows "Save completed!" and reloads, and then exits. No does nothing.
   */
  private void windowClosingFromMenu()
  {
    int close=JOptionPane.showConfirmDialog(this,"Are you sure you want to close?",
                                            "Question",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE);

    if(close==JOptionPane.YES_OPTION){
    btnSave_actionPerformed(null);
    System.exit(0);
    }
  }

  /**
   * Copies the selected row's destination text into every row whose source text matches it
   * ignoring case. Without overwrite only exactly empty destinations change, and a value of spaces
   * counts as filled. For example, selecting "Cancel"/"Annuler" fills an empty "cancel" row with
   * "Annuler". The selected row matches itself and is rewritten with its own value. Each changed
   * row is recorded as source, old value and new value.
   */
  public void btnAutoTranslate_actionPerformed(boolean overwrite)
  {
    Command com = new Command(overwrite?Command.CommandType.AUTO_TRANSLATE_REPLACE:Command.CommandType.AUTO_TRANSLATE);

    autoTranslatePressed = true;

    txtStatusField.setText("");
    int selectedRow = table.getSelectedRow();
    String valueToCopy = (String) table.getValueAt(selectedRow, 3);
    String valueWeAreLookingFor = (String) table.getValueAt(selectedRow, 2);

    for (int crtRow = 0; crtRow < table.getRowCount(); crtRow++)
    {
      String destValue = (String) table.getValueAt(crtRow, 3);
      String srcValue = (String) table.getValueAt(crtRow, 2);
      if (srcValue.equalsIgnoreCase(valueWeAreLookingFor) && (overwrite || destValue.equals("")))
      {
        com.addTranslation(srcValue,destValue, valueToCopy);
        this.table.setValueAt(valueToCopy, crtRow, 3);
      }
    }
    model.calculateNumberOfTranslatedStrings();
    this.numberOfTranslatedItems = model.getNumberOfTranslatedStrings();
    txtStatusField.setText(String.valueOf(this.numberOfTranslatedItems)+"/"+String.valueOf(table.getRowCount()));
    autoTranslatePressed = false;
    // Every run is pushed, even one that changed no rows. Undo is enabled once there is a command
    // to undo.
    CommandList.getInstance().addCommand(com);
    if(CommandList.getInstance().isFirstCommand()==false){
        undoMenuItem.setEnabled(true);
    }
  }


  /**
   * Sends the selected source text to the online engine once, using the languages set during Load,
   * and applies the result with the same matching as F7 and F8. It pushes no Command, so Undo does
   * not reverse online changes.
   */
  public void btnOnlineAutoTranslate_actionPerformed(boolean overwrite)
  {
    autoTranslatePressed = true;

    txtStatusField.setText("");
    int selectedRow = table.getSelectedRow();
    String valueWeAreLookingFor = (String) table.getValueAt(
        selectedRow, 2);

    String valueToCopy = "";
    try{
      valueToCopy = OnlineTranslationEngine.getInstance().
        translate(valueWeAreLookingFor);
    }catch(OnlineTranslateException e){
        JOptionPane.showMessageDialog(
            null,
            "Because of a communication issue with the online translation service, the string could not be translated!",
            "Error", JOptionPane.ERROR_MESSAGE);
      ExceptionHandler.addToLog("Error - String could not be translated online \n");
      // On a failed request the method returns before any row changes.
      autoTranslatePressed = false;
      return;
    }
    for (int crtRow = 0; crtRow < table.getRowCount(); crtRow++)
    {
      String destValue = (String) table.getValueAt(crtRow,
          3);
      String srcValue = (String) table.getValueAt(crtRow,
          2);
      if (srcValue.equalsIgnoreCase(valueWeAreLookingFor) &&
          (overwrite || destValue.equals("")))
      {
        this.table.setValueAt(valueToCopy, crtRow, 3);
      }
    }
    model.calculateNumberOfTranslatedStrings();
    this.numberOfTranslatedItems = model.getNumberOfTranslatedStrings();
    txtStatusField.setText(String.valueOf(this.numberOfTranslatedItems) +
                           "/" + String.valueOf(table.getRowCount()));
    autoTranslatePressed = false;
  }

  /**
   * Sends one request for each distinct source text in the model. A failed request is logged and
   * skipped without a dialog, so a partial run is possible. Only rows whose destination is blank
   * after trimming are filled, so existing translations are never replaced. No Command is
   * recorded.
   */
  public void btnOnlineAutoTranslateAll_actionPerformed()
  {
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    autoTranslatePressed = true;

    txtStatusField.setText("");


    Iterator it = model.getSetOfSourceTexts().iterator();
    while(it.hasNext()){
        String valueWeAreLookingFor=(String)it.next();
        String valueToCopy = "";

        try{
          valueToCopy = OnlineTranslationEngine.getInstance().
              translate(valueWeAreLookingFor);
        }catch(OnlineTranslateException e){
          ExceptionHandler.addToLog(
              "Error - String could not be translated online \n");
          continue;
        }

        for(int crtRow=0;crtRow<table.getRowCount();crtRow++){
            String destValue = (String) table.getValueAt(crtRow, 3);
            String srcValue = (String) table.getValueAt(crtRow, 2);
            if (srcValue.equalsIgnoreCase(valueWeAreLookingFor) &&
                destValue.trim().equals(""))
            {
              this.table.setValueAt(valueToCopy, crtRow, 3);
            }
        }
    }
    autoTranslatePressed = false;
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    model.calculateNumberOfTranslatedStrings();
    this.numberOfTranslatedItems = model.getNumberOfTranslatedStrings();
    txtStatusField.setText(String.valueOf(this.numberOfTranslatedItems) +
                           "/" + String.valueOf(table.getRowCount()));
  }

  /**
   * Works in two passes over the data rows. The first maps each filled row's source to its
   * destination, so a later row with the same source replaces an earlier one. The second keeps
   * filled rows and fills empty ones by a case-insensitive lookup. For example,
   * ("Save","Enregistrer"), ("save",""), ("Exit","") becomes ("save","Enregistrer") with "Exit"
   * still empty. Every empty row is recorded, with "" as its new value when nothing matched.
   */
  public void btnAutoTranslateAll_actionPerformed()
  {
      Command com = new Command(Command.CommandType.AUTO_TRANSLATE_ALL);

    try
    {
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      autoTranslatePressed = true;

      txtStatusField.setText("");
      ArrayList<ArrayList> allRows = (ArrayList<ArrayList>) this.model.getDataArray();
      HashMap<String, String> filledValues = new HashMap<String, String>();
      for (ArrayList row : allRows)
      {
        String destValue = (String) row.get(3);
        if ( (destValue != null) && (!"".equalsIgnoreCase(destValue)))
        {
          String srcValue = (String) row.get(2);
          filledValues.put(srcValue, destValue);
        }
      }

      ArrayList<ArrayList> newRows = new ArrayList<ArrayList>();
      for (ArrayList row : allRows)
      {
        String destValue = (String) row.get(3);
        if ( (destValue != null) && (!"".equalsIgnoreCase(destValue)))
        {
          newRows.add(row);
        }
        else
        {
          String srcValue = (String) row.get(2);
          if (getValueIgnoringKeyCase(filledValues, srcValue) != null)
          {
            ArrayList newRow = new ArrayList();
            newRow.add(row.get(0));
            newRow.add(row.get(1));
            newRow.add(srcValue);
            newRow.add(getValueIgnoringKeyCase(filledValues, srcValue));
            newRow.add(row.get(4));
            newRows.add(newRow);
            com.addTranslation(srcValue,destValue, getValueIgnoringKeyCase(filledValues, srcValue));
          }
          else
          {
            newRows.add(row);
            com.addTranslation(srcValue,destValue,"");
          }
        }
      }
      // The rows are swapped in as a whole new array rather than cell by cell, so the per-cell
      // listener does not recount for each row.
      model.setDataArray(new ArrayList<ArrayList>());
      model.addObjects(newRows);

    }
    finally
    {
      // The finally block always recounts, pushes the command and enables Undo, even if building
      // the rows threw.
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      autoTranslatePressed = false;
      model.calculateNumberOfTranslatedStrings();
      this.numberOfTranslatedItems = model.getNumberOfTranslatedStrings();
      txtStatusField.setText(String.valueOf(this.numberOfTranslatedItems) +
                             "/" + String.valueOf(table.getRowCount()));
      CommandList.getInstance().addCommand(com);
      undoMenuItem.setEnabled(true);
    }
  }


  /**
   * Scans the keys one by one and returns the value of the first key equal to str ignoring case,
   * or null when none matches. If the keys "OK" and "Ok" are both present, HashMap iteration order
   * decides which one wins.
   */
  private String getValueIgnoringKeyCase(HashMap<String, String> filledValues, String str)
  {
    Set<String> keys = filledValues.keySet();
    for (String k : keys)
    {
      if (k.equalsIgnoreCase(str))
      {
        return filledValues.get(k);
      }
    }
    return null;
  }

  public void btnCancel_actionPerformed(ActionEvent e)
  {
    int answer = JOptionPane.showConfirmDialog(this,"Are you sure you want to discard all changes?", "Warning",
                                               JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    // Any other answer than yes, including closing the dialog, keeps the changes.
    if(answer != JOptionPane.YES_OPTION)
    {
      return;
    }
    // Clearing the flag lets Load fill the table again. The model is emptied and the controls
    // return to file selection; nothing is written to disk.
    tableAlreadyFilled=false;
    model.removeAllRows();
    table.setModel(model);
    table.repaint();
    setEnabledMode(OPEN_MODE);
    txtDestinationString.setText("");
    txtSourceString.setText("");

  }

  /**
   * The steps run in order: drop any uncommitted cell edit, clear the text fields, save for the
   * destination locale, report empty strings without stopping, empty the model, then reload. The
   * reload works because tableAlreadyFilled is false and the combo boxes still hold their
   * selections. Any exception goes to ExceptionHandler and skips the completion message.
   */
  public void btnSave_actionPerformed(ActionEvent e)
  {
    System.out.println("INCEP SALV" +
                       new Timestamp(System.currentTimeMillis()));
    try
    {
      table.cancelEditing();
      tableAlreadyFilled=false;
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      txtDestinationString.setText("");
      txtSourceString.setText("");

      // The combo boxes hold Locale objects, so the save key is the locale's toString, for example
      // "fr_CA".
      String errorText=model.saveResourceFiles(((Locale)cmbDestinationLanguage.getSelectedItem()).toString());
      if(errorText!=null)
        ExceptionHandler.handleWithDialog(
          new Exception(errorText),
          "Some language strings left empty when saving resource file(s)!",
          this);

      model.removeAllRows();
      table.setModel(model);
      table.repaint();

      // Reloads the same file or files with the same locales, which puts the frame back into save
      // mode with the first row selected.
      btnStart_actionPerformed(null);
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    JOptionPane.showMessageDialog(null,"Save completed!");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
  }

  /**
   * Lets the model rebuild its own listeners, adds a new MyTableModelListener and sets the model
   * on the table again before a fill.
   */
  private void initListeners()
  {
    model.initListeners();
    model.addTableModelListener(new MyTableModelListener());
    table.setModel(model);


  }

  /**
   * Loads the chosen file, or every listed file, into the model after checking that both languages
   * are selected and differ. It does nothing more unless a file is selected and the table is not
   * yet filled. It then sets the online engine's languages, enters save mode and selects the first
   * row.
   */
  public void btnStart_actionPerformed(ActionEvent e)
  {
    if(cmbDestinationLanguage.getSelectedIndex()==-1){
      JOptionPane.showMessageDialog(this,"Destination language not selected!",
                                    "Error",
                                    JOptionPane.INFORMATION_MESSAGE);
        return;
    }

    if(cmbSourceLanguage.getSelectedIndex()==-1){
      JOptionPane.showMessageDialog(this,"Source language not selected!",
                                    "Error",
                                    JOptionPane.INFORMATION_MESSAGE);
        return;
    }

    // The two languages are compared by their string form, so two equal locales are rejected
    // before any file is read.
    if(cmbSourceLanguage.getSelectedItem().toString().equals(cmbDestinationLanguage.getSelectedItem().toString())){
    JOptionPane.showMessageDialog(this,"Cannot translate to the same language!",
                                    "Error",
                                    JOptionPane.INFORMATION_MESSAGE);
        return;
    }

    if(cmbSelectFile.getSelectedIndex() != -1 && cmbSourceLanguage.getSelectedIndex() != -1 &&
       cmbDestinationLanguage.getSelectedIndex() != -1 && tableAlreadyFilled == false)
    {
      String sourceLocale = ((Locale)cmbSourceLanguage.getSelectedItem()).toString();
      String destinationLocale = ((Locale)cmbDestinationLanguage.getSelectedItem()).toString();
      String errorText = null;
      try
      {
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        model.initialiseHashSet();
        initListeners();

        // With all files checked, the combo box's whole model is passed so every listed file is
        // loaded. Only the single-file branch shows the returned error text.
        if (cbAllResourceFiles.isSelected())
        {
          errorText=model.fillModel(sourceLocale, destinationLocale,
                               cmbSelectFile.getModel(), true);
        }
        else
        {
          String strFormName = (String) cmbSelectFile.getSelectedItem();
          errorText=model.fillModel(sourceLocale, destinationLocale,
                               strFormName, true);
          if(errorText!=null){
            JOptionPane.showMessageDialog(this, errorText, "Error",
                                  JOptionPane.INFORMATION_MESSAGE);
          }

        }
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // The "EN_US" fallback applies only to the online language lookup below, after the model
        // is already filled.
        if (sourceLocale == null || sourceLocale.trim().equals("")) {
          sourceLocale = "EN_US";
        }
        // The engine is queried with the upper-cased locale string, so a "fr_FR" locale is looked
        // up as "FR_FR".
        Language sl = OnlineTranslationEngine.getInstance().getLanguage(sourceLocale.toUpperCase());
        Language dl = OnlineTranslationEngine.getInstance().getLanguage(destinationLocale.toUpperCase());
        // If either language is unknown to the online service, onlineTranslationAvailable is set
        // to false. setEnabledMode then keeps the online buttons disabled until a load of a
        // supported pair sets it back to true.
        if(sl == null || dl == null) {
          JOptionPane.showMessageDialog(
              null,
              "Online translation is not available. Source or destination language not supported by online service!",
              "Warning", JOptionPane.WARNING_MESSAGE);
          onlineTranslationAvailable = false;
        }
        else {
          OnlineTranslationEngine.getInstance().setFromLanguage(sl);
          OnlineTranslationEngine.getInstance().setToLanguage(dl);
          onlineTranslationAvailable = true;
        }
        setEnabledMode(SAVE_MODE);
        table.setModel(model);
        // Selects the first row and fills both text fields from it, so typing can start at once in
        // the destination field. A load that gave no rows leaves the table empty.
        if (table.getRowCount() > 0)
        {
          table.setRowSelectionInterval(0,0);
          table.setEditingRow(0);
          table.repaint();
          table.synchronizeTextFields(0);
          txtDestinationString.requestFocus();
        }
        // Marks the table as filled so Load cannot refill it until Cancel or Save clears the flag;
        // the Load button is also disabled in save mode.
        tableAlreadyFilled=true;
        this.numberOfTranslatedItems = model.getNumberOfTranslatedStrings();
        txtStatusField.setText(String.valueOf(this.numberOfTranslatedItems)+"/"+String.valueOf(table.getRowCount()));
      }
      finally
      {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }
  }


  /**
   * Fills every row whose destination is null or blank after trimming with its own source text, so
   * ("Help","  ") becomes ("Help","Help"). Filled rows are kept as they are. Each changed row is
   * recorded only by its source text, which is what actionUndo matches on to clear it again.
   */
  protected void btnCopy_actionPerformed(ActionEvent e)
  {
    Command com = new Command(Command.CommandType.COPY_FROM_SOURCE);

    try
    {
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      autoTranslatePressed = true;

      txtStatusField.setText("");
      ArrayList<ArrayList> newRows = new ArrayList<ArrayList>();
      ArrayList<ArrayList> allRows = (ArrayList<ArrayList>) this.model.getDataArray();
      for (ArrayList row : allRows)
      {
        String destValue = (String) row.get(3);
        if ( (destValue != null) && (!destValue.trim().equals("")))
        {
          newRows.add(row);
        }
        else
        {
          String srcValue = (String) row.get(2);
          ArrayList newRow = new ArrayList();
          newRow.add(row.get(0));
          newRow.add(row.get(1));
          newRow.add(srcValue);
          newRow.add(srcValue);
          newRow.add(row.get(4));
          newRows.add(newRow);
          com.addTranslation(srcValue,null,null);
        }
      }
      model.setDataArray(new ArrayList<ArrayList>());
      model.addObjects(newRows);

    }
    finally
    {
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      autoTranslatePressed = false;
      model.calculateNumberOfTranslatedStrings();
      this.numberOfTranslatedItems = model.getNumberOfTranslatedStrings();
      txtStatusField.setText(String.valueOf(this.numberOfTranslatedItems) +
                             "/" + String.valueOf(table.getRowCount()));
      CommandList.getInstance().addCommand(com);
      // Like F9 and unlike F7 and F8, copy enables undo without checking isFirstCommand.
      undoMenuItem.setEnabled(true);
    }
  }

  protected int getEnabledMode()
  {
    return mode;
  }

  /**
   * Save mode enables editing, saving and the local translate buttons, enables the online buttons
   * only when onlineTranslationAvailable is true, and locks the file and language choices. Open
   * mode does the reverse and clears the status field. Enabling is separate from visibility, which
   * the Display menu controls.
   */
  private void setEnabledMode(int mode)
  {
    this.mode=mode;
    switch (mode)
    {
      case SAVE_MODE:
        btnCancel.setEnabled(true);
        cancelMenuItem.setEnabled(true);
        btnSave.setEnabled(true);
        saveMenuItem.setEnabled(true);
        btnStart.setEnabled(false);
        btnAutoTranslate.setEnabled(true);
        btnAutoTranslateAll.setEnabled(true);
        btnAutoTranslateOverwrite.setEnabled(true);
        btnCopy.setEnabled(true);
        cmbSelectFile.setEnabled(false);
        cmbSourceLanguage.setEnabled(false);
        cbAllResourceFiles.setEnabled(false);
        cmbDestinationLanguage.setEnabled(false);
        txtDestinationString.setEnabled(true);
        btnOnlineAutoTranslate.setEnabled(onlineTranslationAvailable);
        btnOnlineAutoTranslateWithReplace.setEnabled(onlineTranslationAvailable);
        btnOnlineAutoTranslateAll.setEnabled(onlineTranslationAvailable);
        break;
      case OPEN_MODE:
        btnCancel.setEnabled(false);
        cancelMenuItem.setEnabled(false);
        btnSave.setEnabled(false);
        saveMenuItem.setEnabled(false);
        btnStart.setEnabled(true);
        btnAutoTranslate.setEnabled(false);
        btnAutoTranslateAll.setEnabled(false);
        btnAutoTranslateOverwrite.setEnabled(false);
        btnCopy.setEnabled(false);
        txtStatusField.setText("");
        cmbSelectFile.setEnabled(true);
        cbAllResourceFiles.setEnabled(true);
        // Unchecking fires MyItemListener, which enables the file combo box, already enabled on
        // the line above.
        cbAllResourceFiles.setSelected(false);
        cmbSourceLanguage.setEnabled(true);
        cmbDestinationLanguage.setEnabled(true);
        txtDestinationString.setEnabled(false);
        btnOnlineAutoTranslate.setEnabled(false);
        btnOnlineAutoTranslateWithReplace.setEnabled(false);
        btnOnlineAutoTranslateAll.setEnabled(false);
      break;
      default:
      break;
    }
  }

  /**
   * On every model change the text fields are refreshed from the selected row, unless
   * updateTextFields is false. The translated count is recomputed only in save mode and only when
   * no bulk action is running, since bulk actions recount once themselves.
   */
  private class MyTableModelListener implements TableModelListener
  {
    public void tableChanged(TableModelEvent e)
    {
      table.synchronizeTextFields(table.getSelectedRow());
      if (getEnabledMode() == SAVE_MODE && autoTranslatePressed == false)
      {
        model.calculateNumberOfTranslatedStrings();
        numberOfTranslatedItems = model.getNumberOfTranslatedStrings();
        txtStatusField.setText(String.valueOf(numberOfTranslatedItems) + "/" +
                               String.valueOf(table.getRowCount()));
      }
    }
  }
}
