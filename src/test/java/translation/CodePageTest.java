/*
 * Checks a destination locale that the settings give a code page. Its file is read through the bin
 * conversion scripts into a Unicode-escaped temp copy, shown decoded in the table, and written
 * back in that code page on save. A second test expects a failed conversion to come back from
 * fillModel as an error text instead of rows.
 */
package translation;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static translation.Fixture.*;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A destination with DestinationCharset_: loaded and saved through the bin conversion scripts. */
public class CodePageTest
{
    private static final Charset CP1251 = Charset.forName("windows-1251");
    private Path dir;
    private TranslationFrame frame;

    @Before
    public void setUp() throws Exception
    {
        // ru_RU is both a source locale and a destination with the windows-1251 code page; de_DE
        // has no code page set.
        dir = workspace("SourceLocales=ru_RU", "DestinationLocales=de_DE,ru_RU",
                        "DestinationCharset_ru_RU=windows-1251");
        write(dir.resolve("resources/Main_Res.properties"), "btnSave=Save\nmsgDone=Done\n", ISO_8859_1);
        frame = open();
    }

    @After
    public void tearDown() throws Exception
    {
        run(frame::dispose);
    }

    @Test
    public void loadsAndSavesTheDestinationInItsCodePage() throws Exception
    {
        Path ru = dir.resolve("resources/Main_Res_ru_RU.properties");
        // The file holds windows-1251 bytes, so only the conversion can turn them into the
        // characters the table is expected to show.
        write(ru, "btnSave=\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c\n", CP1251);
        load(frame, "", "ru_RU");
        assertEquals("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", destination(frame, "Save"));
        assertTrue(read(dir.resolve("resources/temp/Main_Res_ru_RU.properties"), ISO_8859_1).contains("\\u0421"));

        run(() -> table(frame).setValueAt("\u0413\u043e\u0442\u043e\u0432\u043e", row(frame, "Done"), 3));
        click(frame, "btnSave");
        byte[] bytes = Files.readAllBytes(ru);
        // Bytes map one to one onto chars through ISO-8859-1, so the windows-1251 encoding of the
        // expected line can be searched for as a substring of the file.
        byte[] done = "msgDone=\u0413\u043e\u0442\u043e\u0432\u043e".getBytes(CP1251);
        String text = new String(bytes, ISO_8859_1);
        assertTrue(text, text.contains(new String(done, ISO_8859_1)));
        assertEquals("\u0413\u043e\u0442\u043e\u0432\u043e", destination(frame, "Done"));
    }

    @Test
    public void aFailedConversionIsReportedInsteadOfRows() throws Exception
    {
        String error = call(() -> {
            // The error is the return value of fillModel, and the model is left with no rows.
            frame.model.initialiseHashSet();
            return frame.model.fillModel("ru_RU", "de_DE", "Main", true);
        });
        assertTrue(error, error.startsWith("Cannot create and converttonative file "));
        assertTrue(error, error.endsWith("DOS Error code 1"));
        assertEquals(0, frame.model.getRowCount());
    }
}
