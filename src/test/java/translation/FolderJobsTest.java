/*
 * Exercises the frame end to end on a workspace with two resource files, Main and Other, and a
 * German value for one Main key. Each test opens a fresh frame, drives it through Fixture on the
 * event thread, and checks the table, the status field, the files written and the dialogs
 * recorded. Key strokes are sent as synthetic events to the destination text field, and exits are
 * caught by Fixture's exit trap so the frame can still be inspected afterwards.
 */
package translation;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static translation.Fixture.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.oxbow.swingbits.list.ICheckListModel;
import org.oxbow.swingbits.misc.JSearchTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs of a resource folder: start, load, edit, save, cancel, auto translate, undo, exit. */
public class FolderJobsTest
{
    private Path dir;
    private TranslationFrame frame;

    @Before
    public void setUp() throws Exception
    {
        dir = workspace("SourceLocales=en_US", "DestinationLocales=de_DE,fr_FR");
        // Of these eight keys the tests expect five rows (First name, Save, save, Done, F);
        // icon.gif, lblName_fieldName and lblNameTooltip stay out of the table, and saving keeps
        // at least icon.gif and lblNameTooltip in the destination file.
        write(dir.resolve("resources/Main_Res.properties"),
              "lblName=First name\nbtnSave=Save\nbtnSaveAs=save\nmsgDone=Done\nmnemonic_File=F\n"
              + "icon.gif=main.gif\nlblName_fieldName=name\nlblNameTooltip=Your name\n", ISO_8859_1);
        // Only btnSave has a German value, so loading Main for de_DE starts with one of five rows
        // filled.
        write(dir.resolve("resources/Main_Res_de_DE.properties"), "btnSave=Speichern\n", ISO_8859_1);
        write(dir.resolve("resources/Other_Res.properties"), "titleOther=Other\n", ISO_8859_1);
    }

    @After
    public void tearDown() throws Exception
    {
        if (frame != null)
        {
            run(frame::dispose);
        }
    }

    private static String items(JComboBox box)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < box.getItemCount(); i++)
        {
            // Brackets make the empty default locale visible as [].
            sb.append('[').append(box.getItemAt(i)).append(']');
        }
        return sb.toString();
    }

    /**
     * Properties.load undoes the escapes the program writes, so values compare as plain text.
     */
    private Properties saved() throws Exception
    {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(dir.resolve("resources/Main_Res_de_DE.properties").toFile()))
        {
            p.load(in);
        }
        return p;
    }

    private void key(String component, int keyCode, char c) throws Exception
    {
        JTextField field = get(frame, component);
        run(() -> {
            // A keystroke as AWT delivers it: pressed, typed and released; keys with no character,
            // such as arrows and function keys, get no KEY_TYPED event.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, keyCode, c));
            if (c != KeyEvent.CHAR_UNDEFINED)
            {
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, keyCode, c));
        });
    }

    private void type(String text) throws Exception
    {
        for (char c : text.toCharArray())
        {
            // Each character is sent as its own keystroke, with the key code
            // getExtendedKeyCodeForChar gives it.
            key("txtDestinationString", KeyEvent.getExtendedKeyCodeForChar(c), c);
        }
    }

    private void select(String source) throws Exception
    {
        int r = row(frame, source);
        run(() -> table(frame).setRowSelectionInterval(r, r));
    }

    @Test
    public void startOffersTheResourceFilesAndBothLocaleLists() throws Exception
    {
        frame = open();
        // Main_Res_de_DE.properties is not offered; only the locale-free files are, by base name
        // in sorted order.
        assertEquals("[Main][Other]", items(get(frame, "cmbSelectFile")));
        // The source list starts with the default locale, shown empty; the destination list has no
        // default locale.
        assertEquals("[][en_US]", items(get(frame, "cmbSourceLanguage")));
        assertEquals("[de_DE][fr_FR]", items(get(frame, "cmbDestinationLanguage")));
        run(frame::dispose);

        // Started elsewhere than the project root, from classes whose package has no version.
        Path manifest = Paths.get("src/META-INF/Manifest.mf");
        Path aside = Paths.get("src/META-INF/Manifest.mf.aside");
        // With the manifest moved aside the frame must still build its table, and the version in
        // its title comes out empty; the finally restores the file even when open fails, so later
        // tests still find it.
        Files.move(manifest, aside);
        try
        {
            frame = open();
        }
        finally
        {
            Files.move(aside, manifest);
        }
        assertNotNull(find(frame.getContentPane(), JTable.class));
        assertTrue(frame.getTitle(), frame.getTitle().endsWith("- Version: "));
    }

    @Test
    public void startWithoutSourceLocalesShowsItsDialogAndExits() throws Exception
    {
        workspace("DestinationLocales=de_DE");
        // The constructor runs on the event thread with the exit trap on; it must show its dialog
        // and call System.exit, or call fails.
        call(TranslationFrame::new, true);
        assertTrue(dialogs.toString(), dialogs.toString().contains("Property \"SourceLocales\" not defined"));
    }

    @Test
    public void loadShowsTheEditableKeysOfOneFileOrOfAll() throws Exception
    {
        frame = open();
        load(frame, "", "de_DE");
        JTable t = table(frame);
        assertEquals(5, t.getRowCount());
        // Column 1 holds a type the test pairs with each key's prefix: lblName gives Label,
        // mnemonic_File Mnemonic, msgDone Message.
        assertEquals("Label", t.getValueAt(row(frame, "First name"), 1));
        assertEquals("Mnemonic", t.getValueAt(row(frame, "F"), 1));
        assertEquals("Message", t.getValueAt(row(frame, "Done"), 1));
        assertEquals("Speichern", destination(frame, "Save"));
        // The status reads filled rows over all rows: only Save has a destination, so 1/5.
        assertEquals("1/5", status(frame));

        click(frame, "btnCancel");
        // The check box is toggled while the load controls are back after Cancel, so the next load
        // takes every file; Other adds its one key for six rows, with column 0 naming its file.
        click(frame, "cbAllResourceFiles");
        load(frame, "", "de_DE");
        assertEquals(6, t.getRowCount());
        assertEquals("Other", t.getValueAt(row(frame, "Other"), 0));
        assertEquals("1/6", status(frame));
        // Called directly with the combo box model of every file, fillModel returns null on
        // success; in CodePageTest a failure comes back as the error text.
        assertNull(call(() -> frame.model.fillModel("", "de_DE", ((JComboBox) get(frame, "cmbSelectFile")).getModel(), true)));
    }

    @Test
    public void typingInTheDestinationFieldWritesTheRowAndMoves() throws Exception
    {
        frame = open();
        load(frame, "", "de_DE");
        JTable t = table(frame);
        String first = (String) t.getValueAt(0, 2);
        type("Hallo");
        // Enter writes the typed text into the selected row and selects the next one, so the
        // status grows to 2/5.
        key("txtDestinationString", KeyEvent.VK_ENTER, '\n');
        assertEquals("Hallo", destination(frame, first));
        assertEquals(1, t.getSelectedRow());
        assertEquals("2/5", status(frame));
        key("txtDestinationString", KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertEquals(2, t.getSelectedRow());
        key("txtDestinationString", KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        key("txtDestinationString", KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        assertEquals(0, t.getSelectedRow());

        select("F");
        type("DX");
        // The mnemonic row keeps only the first character typed, so DX leaves D.
        assertEquals("D", destination(frame, "F"));
    }

    @Test
    public void editingTheDestinationCellInTheTable() throws Exception
    {
        frame = open();
        load(frame, "", "de_DE");
        JTable t = table(frame);
        int r = row(frame, "Done");
        run(() -> {
            // Editing through the table's own cell editor counts as a translation, just as typing
            // in the field does.
            t.editCellAt(r, 3);
            ((JTextField) t.getEditorComponent()).setText("Fertig");
            t.getCellEditor().stopCellEditing();
        });
        assertEquals("Fertig", destination(frame, "Done"));
        assertEquals("2/5", status(frame));
    }

    @Test
    public void saveWritesEscapedValuesKeepsReadOnlyLinesAndReloads() throws Exception
    {
        // The escaped newline must come back from save as the same escape, which Properties reads
        // as a real newline.
        write(dir.resolve("resources/Main_Res_de_DE.properties"), "btnSave=Spei\\nchern\n", ISO_8859_1);
        frame = open();
        load(frame, "", "de_DE");
        run(() -> table(frame).setValueAt("Vor name: a=b", 0, 3));
        String first = (String) table(frame).getValueAt(0, 2);
        click(frame, "btnSave");

        String file = read(dir.resolve("resources/Main_Res_de_DE.properties"), ISO_8859_1);
        // Space, colon and equals are escaped with backslashes in the value, and lines end in
        // CRLF.
        assertTrue(file, file.contains("=Vor\\ name\\:\\ a\\=b\r\n"));
        assertTrue(file, file.contains("icon.gif=main.gif\r\n"));
        assertTrue(file, file.contains("lblNameTooltip=Your name\r\n"));
        assertEquals("Spei\nchern", saved().getProperty("btnSave"));
        assertTrue(dialogs.toString(), dialogs.get(dialogs.size() - 1).endsWith("Save completed!"));
        assertEquals("Vor name: a=b", destination(frame, first));
        // Five keys in all: the two rows with destinations and three lines that are not table
        // rows.
        assertEquals(2, saved().size() - 3);
    }

    @Test
    public void saveNamesTheFilesWithStringsLeftEmpty() throws Exception
    {
        frame = open();
        click(frame, "cbAllResourceFiles");
        load(frame, "", "de_DE");
        run(() -> table(frame).setValueAt("Andere", row(frame, "Other"), 3));
        // Main still has empty rows, so two dialogs follow, the first a warning whose text ends
        // with the names of such files, here Main alone.
        click(frame, "btnSave");
        assertEquals(2, dialogs.size());
        assertTrue(dialogs.get(0), dialogs.get(0).contains("Some language strings left empty"));
        assertTrue(dialogs.get(0), dialogs.get(0).endsWith("\nMain"));

        dialogs.clear();
        // After btnCopy no row is left empty, so save shows only its completion message.
        click(frame, "btnCopy");
        click(frame, "btnSave");
        assertEquals("[Message: Save completed!]", dialogs.toString());

        dialogs.clear();
        Path other = dir.resolve("resources/Other_Res_de_DE.properties");
        Files.delete(other);
        // A directory in place of Other's destination file makes writing it fail, and a dialog
        // names that path.
        Files.createDirectory(other);
        click(frame, "btnSave");
        assertTrue(dialogs.toString(), dialogs.get(0).contains(other + " access denied"));
    }

    @Test
    public void cancelEmptiesTheTableAndReturnsToTheLoadControls() throws Exception
    {
        frame = open();
        load(frame, "", "de_DE");
        click(frame, "btnCancel");
        // Cancel asks first; the default YES answer discards the rows and enables Start again,
        // while Save is disabled.
        assertTrue(dialogs.toString(), dialogs.toString().contains("discard all changes"));
        assertEquals(0, table(frame).getRowCount());
        assertTrue(((AbstractButton) get(frame, "btnStart")).isEnabled());
        assertFalse(((AbstractButton) get(frame, "btnSave")).isEnabled());
    }

    @Test
    public void autoTranslateKeysAndUndo() throws Exception
    {
        frame = open();
        load(frame, "", "de_DE");
        AbstractButton undo = get(frame, "undoMenuItem");

        select("Save");
        // F7 with the Save row selected gives its destination to the empty row whose source is
        // save, differing only in case, and records a command that undo reverts.
        key("txtDestinationString", KeyEvent.VK_F7, KeyEvent.CHAR_UNDEFINED);
        assertEquals("Speichern", destination(frame, "save"));
        assertTrue(undo.isEnabled());
        run(undo::doClick);
        assertEquals("", destination(frame, "save"));
        assertEquals("Speichern", destination(frame, "Save"));

        run(() -> table(frame).setValueAt("sichern", row(frame, "save"), 3));
        select("Save");
        // F8 does the same but also replaces a destination already there; undo writes back
        // sichern, the value before the command.
        key("txtDestinationString", KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED);
        assertEquals("Speichern", destination(frame, "save"));
        run(undo::doClick);
        assertEquals("sichern", destination(frame, "save"));
        assertEquals("Speichern", destination(frame, "Save"));

        run(() -> table(frame).setValueAt("", row(frame, "save"), 3));
        // F9 works through all rows without a selection: save gets Speichern from Save, Done stays
        // empty with no match, and one undo reverts the whole command, status included.
        key("txtDestinationString", KeyEvent.VK_F9, KeyEvent.CHAR_UNDEFINED);
        assertEquals("Speichern", destination(frame, "save"));
        assertEquals("", destination(frame, "Done"));
        assertEquals("2/5", status(frame));
        assertTrue(undo.isEnabled());
        run(undo::doClick);
        assertEquals("", destination(frame, "save"));
        assertEquals("Speichern", destination(frame, "Save"));
        assertEquals("1/5", status(frame));

        // F10 copies each source into its destination, filling all five rows; undo empties Done
        // again and leaves Save as it was before the command.
        key("txtDestinationString", KeyEvent.VK_F10, KeyEvent.CHAR_UNDEFINED);
        assertEquals("Done", destination(frame, "Done"));
        assertEquals("5/5", status(frame));
        run(undo::doClick);
        assertEquals("", destination(frame, "Done"));
        assertEquals("Speichern", destination(frame, "Save"));
        assertEquals("1/5", status(frame));
    }

    @Test
    public void displayOnlineButtonsIsKeptAcrossARestart() throws Exception
    {
        // The setting is stored in the working directory, so the file's earlier bytes are kept and
        // written back, or the file removed if it was not there.
        Path settings = Paths.get("translationsettings.properties");
        byte[] before = Files.exists(settings) ? Files.readAllBytes(settings) : null;
        try
        {
            frame = open();
            click(frame, "displayOnlineButtons");
            assertTrue(((AbstractButton) get(frame, "btnOnlineAutoTranslate")).isVisible());
            run(frame::dispose);
            frame = open();
            // A new frame reads the choice back: the box is checked and the online buttons shown.
            assertTrue(((AbstractButton) get(frame, "displayOnlineButtons")).isSelected());
            assertTrue(((AbstractButton) get(frame, "btnOnlineAutoTranslateAll")).isVisible());
            click(frame, "displayOnlineButtons");
            assertFalse(((AbstractButton) get(frame, "btnOnlineAutoTranslateAll")).isVisible());
            // Unchecking writes N into the file.
            assertTrue(read(settings, ISO_8859_1).contains("DisplayButtons=N"));
        }
        finally
        {
            Files.deleteIfExists(settings);
            if (before != null)
            {
                Files.write(settings, before);
            }
        }
    }

    @Test
    public void exitFromTheMenuConfirmsSavesAndExits() throws Exception
    {
        frame = open();
        load(frame, "", "de_DE");
        run(() -> table(frame).setValueAt("Fertig", row(frame, "Done"), 3));
        AbstractButton exit = get(frame, "exitMenuItem");
        // With a change pending, exit asks to confirm, saves the new value, then calls
        // System.exit; call passes only when that exit happens.
        call(() -> {
            exit.doClick();
            return null;
        }, true);
        assertTrue(dialogs.toString(), dialogs.get(0).contains("Are you sure you want to close?"));
        assertEquals("Fertig", saved().getProperty("msgDone"));
    }

    @Test
    public void closingTheWindowAsksWhetherToSave() throws Exception
    {
        frame = open();
        load(frame, "", "de_DE");
        run(() -> table(frame).setValueAt("Fertig", row(frame, "Done"), 3));
        // NO to the save question exits without writing msgDone; the trapped exit leaves the frame
        // open, so it can be closed again and this time saved with YES.
        answer = JOptionPane.NO_OPTION;
        call(() -> {
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            return null;
        }, true);
        assertTrue(dialogs.toString(), dialogs.get(0).contains("Do you want to save changes?"));
        assertEquals(null, saved().getProperty("msgDone"));

        answer = JOptionPane.YES_OPTION;
        call(() -> {
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            return null;
        }, true);
        assertEquals("Fertig", saved().getProperty("msgDone"));
    }

    @Test
    public void theHeaderFiltersAndSearchesAColumn() throws Exception
    {
        frame = open();
        load(frame, "", "de_DE");
        JTable t = table(frame);
        run(() -> {
            JTableHeader header = t.getTableHeader();
            int x = header.getHeaderRect(2).x + 5;
            // A right press on the header of the source column opens its filter popup, which the
            // test then finds in the frame's layered pane.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                                                x, 5, 1, true, MouseEvent.BUTTON3));
        });
        JPopupMenu popup = call(() -> find(frame.getLayeredPane(), JPopupMenu.class));
        JList list = find(popup, JList.class);
        ICheckListModel model = (ICheckListModel) list.getModel();
        run(() -> find(popup, JSearchTextField.class).setText("ave"));
        assertEquals(3, model.getSize()); // (All), Save, save
        run(() -> {
            find(popup, JSearchTextField.class).setText("");
            // Item 0 is (All); each item is then checked only if it reads Done, so Apply leaves a
            // single row.
            model.setCheckedIndex(0, false);
            for (int i = 0; i < model.getSize(); i++)
            {
                model.setCheckedIndex(i, "Done".equals(model.getElementAt(i).toString()));
            }
            for (JButton b : findAll(popup, JButton.class))
            {
                if ("Apply".equals(b.getText()))
                {
                    b.doClick();
                }
            }
        });
        assertEquals(1, t.getRowCount());
        assertEquals("Done", t.getValueAt(0, 2));
    }

    @Test
    public void mainPrintsTheEscapeSample() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard output is swapped for a UTF-8 buffer and restored in finally, so later tests
        // print as before.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try
        {
            TranslateTableModel.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        // The sample must be the last text printed, with its embedded newline.
        assertTrue(buffer.toString("UTF-8").endsWith("Odata ce am inceput 'NU MAI TERMIN\" si chiar nu se\nMai poate !!\n"));
    }
}
