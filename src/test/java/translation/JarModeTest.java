/*
 * Tests that build resource jars on disk, write a translation.properties that points
 * ResouceFilePath at one of them and TempPath at a temp folder, open the frame, edit destination
 * cells and then read the saved entries back out of the jars. The frame field carries the one open
 * frame from a test to tearDown, and a test that opens a second frame reassigns it so the last one
 * is disposed. The jar and entry helpers write input jars and read results without going through
 * the program.
 */
package translation;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static translation.Fixture.*;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/** Resource jars unpacked to TempPath and saved back, custom report labels, report label files. */
public class JarModeTest
{
    /**
     * Stays null in a test that never assigns a frame, such as the one where construction is
     * expected to fail.
     */
    private TranslationFrame frame;

    @After
    public void tearDown() throws Exception
    {
        if (frame != null)
        {
            run(frame::dispose);
        }
    }

    /** Writes a jar with the given manifest (none when null) and name, content pairs. */
    private static void jar(Path jar, Manifest manifest, String... entries) throws Exception
    {
        // The workspace may lack the jars or custom-resources folder, so it is created before the
        // stream opens the file.
        Files.createDirectories(jar.getParent());
        // The two-argument JarOutputStream writes the manifest as the first entry; with null the
        // jar has none, as the locale jar R_de_DE.jar is built, so a manifest found there after
        // saving comes from the save.
        try (JarOutputStream out = manifest == null ? new JarOutputStream(new FileOutputStream(jar.toFile()))
                                                    : new JarOutputStream(new FileOutputStream(jar.toFile()), manifest))
        {
            // Entries come as name, content pairs: even index the entry name, odd index its text,
            // so the count must be even or entries[i + 1] throws.
            for (int i = 0; i < entries.length; i += 2)
            {
                out.putNextEntry(new JarEntry(entries[i]));
                out.write(entries[i + 1].getBytes(ISO_8859_1));
            }
        }
    }

    /**
     * Fails the test when the entry is missing, otherwise loads it as Properties from the jar as
     * it is on disk after a save.
     */
    private static Properties entry(Path jar, String name) throws Exception
    {
        try (JarFile jf = new JarFile(jar.toFile()))
        {
            JarEntry e = jf.getJarEntry(name);
            assertNotNull(name + " in " + jar, e);
            Properties p = new Properties();
            try (InputStream in = jf.getInputStream(e))
            {
                p.load(in);
            }
            return p;
        }
    }

    /**
     * Implementation-Title is the marker looked for in the locale jar after saving, since only
     * R.jar is written with this manifest.
     */
    private static Manifest manifest()
    {
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        m.getMainAttributes().putValue("Implementation-Title", "Resources");
        return m;
    }

    /**
     * The jar sits one folder below the workspace (dir/jars/R.jar gives dir), and
     * translation.properties and the temp folder are placed in dir.
     */
    private void jarWorkspace(Path jar, String... settings) throws Exception
    {
        Path dir = jar.getParent().getParent();
        // Extra settings go one per line after the fixed keys; with none, String.join gives an
        // empty tail.
        write(dir.resolve("translation.properties"), "ResouceFilePath=" + jar + "\nTempPath=" + dir.resolve("temp")
              + "\nSourceLocales=en_US\nDestinationLocales=de_DE\n" + String.join("\n", settings), ISO_8859_1);
    }

    @Test
    public void loadFromTheJarsAndSaveBackIntoTheLocaleJar() throws Exception
    {
        Path dir = workspace();
        Path r = dir.resolve("jars/R.jar");
        jar(r, manifest(), "Main_Res.properties", "btnSave=Save\nmsgDone=Done\n",
            "ReportLabels_Res.properties", "Inv.title=Invoice\nInv.total=Total\nOrd.title=Order\n");
        jar(dir.resolve("jars/R_de_DE.jar"), null, "Main_Res_de_DE.properties", "btnSave=Speichern\n",
            "Extra.txt", "kept");
        jarWorkspace(r);

        frame = open();
        // Opening the frame alone has unpacked R.jar into a temp folder named after the jar
        // without ".jar".
        assertTrue(Files.isRegularFile(dir.resolve("temp/R/Main_Res.properties")));
        load(frame, "", "de_DE");
        // The German text comes from the locale jar, not from R.jar.
        assertEquals("Speichern", destination(frame, "Save"));
        // Column 3 holds the destination text; the row is found by its source text "Done".
        run(() -> table(frame).setValueAt("Fertig", row(frame, "Done"), 3));
        click(frame, "btnSave");

        // The edit is saved into the locale jar, while R.jar keeps its entries.
        assertEquals("Fertig", entry(dir.resolve("jars/R_de_DE.jar"), "Main_Res_de_DE.properties").getProperty("msgDone"));
        assertTrue(Files.isRegularFile(dir.resolve("temp/R_de_DE/Main_Res_de_DE.properties")));
        try (JarFile jf = new JarFile(dir.resolve("jars/R_de_DE.jar").toFile()))
        {
            // Repacking keeps entries that are not property files and gives the jar the manifest
            // title that only R.jar had.
            assertNotNull(jf.getJarEntry("Extra.txt"));
            assertEquals("Resources", jf.getManifest().getMainAttributes().getValue("Implementation-Title"));
        }

        click(frame, "btnCancel");
        run(() -> ((JComboBox) get(frame, "cmbSelectFile")).setSelectedItem("ReportLabels"));
        load(frame, "", "de_DE");
        JTable t = table(frame);
        // Keys Inv.title and Inv.total share the prefix before the dot, so column 0 shows the file
        // name joined to "Inv".
        assertEquals("ReportLabels.Inv", t.getValueAt(row(frame, "Total"), 0));
        assertEquals("Report", t.getValueAt(row(frame, "Total"), 1));
        run(() -> {
            t.setValueAt("Rechnung", row(frame, "Invoice"), 3);
            t.setValueAt("Bestellung", row(frame, "Order"), 3);
        });
        click(frame, "btnSave");
        // This entry did not exist in R_de_DE.jar before; saving the report labels adds it.
        Properties saved = entry(dir.resolve("jars/R_de_DE.jar"), "ReportLabels_Res_de_DE.properties");
        assertEquals("Rechnung", saved.getProperty("Inv.title"));
        assertEquals("Bestellung", saved.getProperty("Ord.title"));
    }

    @Test
    public void aJarThatCannotBeUnpackedEndsTheProgram() throws Exception
    {
        Path dir = workspace();
        // Nothing is written at jars/Missing.jar, so unpacking fails while the frame is built and
        // frame stays null.
        jarWorkspace(dir.resolve("jars/Missing.jar"));
        call(TranslationFrame::new, true);
        assertTrue(dialogs.toString(), dialogs.toString().contains("Cannot unzip all .property files"));
    }

    @Test
    public void customReportLabelsTakeTheSourceCharsetAndGoIntoTheImplJar() throws Exception
    {
        Path dir = workspace();
        Path r = dir.resolve("custom-resources/custom-resources.jar");
        jar(r, manifest(), "CustomReportLabels_Res.properties", "Inv.amount=Betrag \u00e4\n");
        jarWorkspace(r, "SourceCharset=ISO-8859-1");

        frame = open();
        assertTrue(frame.getTitle(), frame.getTitle().contains("translation of custom report labels"));
        load(frame, "", "de_DE");
        run(() -> table(frame).setValueAt("Amount", row(frame, "Betrag \u00e4"), 3));
        click(frame, "btnSave");
        // The translation goes into a sibling jar with "-impl" added to the name, not into the jar
        // it was read from.
        Path impl = dir.resolve("custom-resources/custom-resources-impl.jar");
        assertEquals("Amount", entry(impl, "CustomReportLabels_Res_de_DE.properties").getProperty("Inv.amount"));
        run(frame::dispose);

        // The bad charset name is reported by the load, not by opening the frame.
        jarWorkspace(r, "SourceCharset=no-such-charset");
        frame = open();
        load(frame, "", "de_DE");
        assertTrue(dialogs.toString(), dialogs.toString().contains("SourceCharset property points to an unsupported Charset (no-such-charset)"));
    }
}
