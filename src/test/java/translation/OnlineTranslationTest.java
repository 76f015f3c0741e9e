package translation;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static translation.Fixture.*;

import com.memetix.mst.MicrosoftTranslatorAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.TranslationServiceStandIn;

/** Online Auto Translate F2, F3 and F4 through the served client and the service stand-in. */
public class OnlineTranslationTest
{
    private static final File KEYSTORE = new File("target/standin-test-keystore.p12");
    private TranslationServiceStandIn standIn;
    private TranslationFrame frame;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 is passed and the real port is read back with getPort for the proxy settings.
        standIn = new TranslationServiceStandIn(0, KEYSTORE);
        standIn.start();
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TranslationServiceStandIn.KEYSTORE_PASSWORD);
        for (String scheme : new String[] {"http", "https"})
        {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(standIn.getPort()));
        }
        // A new start of the program has no access token yet.
        Field expiration = MicrosoftTranslatorAPI.class.getDeclaredField("tokenExpiration");
        // The field is private and static, so it is opened and set with a null target; otherwise a
        // token from an earlier test would be reused and getLastClientId would see no new request.
        expiration.setAccessible(true);
        expiration.set(null, 0L);
    }

    @After
    public void tearDown() throws Exception
    {
        standIn.stop();
        if (frame != null)
        {
            run(frame::dispose);
        }
    }

    private void openAndLoad(String destination, String... settings) throws Exception
    {
        // Two fixed locale lines come first and any extra settings follow; xx_XX is the
        // destination the service has no language for.
        String[] lines = new String[settings.length + 2];
        lines[0] = "SourceLocales=en_US";
        lines[1] = "DestinationLocales=de_DE,xx_XX";
        System.arraycopy(settings, 0, lines, 2, settings.length);
        Path dir = workspace(lines);
        write(dir.resolve("resources/Main_Res.properties"), "btnSave=Save\nbtnSaveAs=save\nbtnOpen=Open\n", ISO_8859_1);
        frame = open();
        load(frame, "", destination);
    }

    private void select(String source) throws Exception
    {
        // The row is looked up before run so the selection is made on the Swing thread with a
        // ready index.
        int r = row(frame, source);
        run(() -> table(frame).setRowSelectionInterval(r, r));
    }

    @Test
    public void onlineAutoTranslateReplaceAndAll() throws Exception
    {
        openAndLoad("de_DE");
        select("Save");
        click(frame, "btnOnlineAutoTranslate");
        // Only "Save" is selected, yet the "save" row gets the same text, "Open" stays empty and
        // the status counts 2 of 3 filled.
        assertEquals("[de] Save", destination(frame, "Save"));
        assertEquals("[de] Save", destination(frame, "save"));
        assertEquals("", destination(frame, "Open"));
        assertEquals("2/3", status(frame));

        run(() -> table(frame).setValueAt("sichern", row(frame, "save"), 3));
        select("Save");
        // With replace, the typed "sichern" is overwritten after a confirm dialog, the first one
        // recorded.
        click(frame, "btnOnlineAutoTranslateWithReplace");
        assertTrue(dialogs.toString(), dialogs.get(0).contains("replace the strings with an online translated version"));
        assertEquals("[de] Save", destination(frame, "save"));

        // All asks a second confirmation and fills the last empty row, giving 3/3.
        click(frame, "btnOnlineAutoTranslateAll");
        assertTrue(dialogs.toString(), dialogs.get(1).contains("translate all string using an online service"));
        assertEquals("[de] Open", destination(frame, "Open"));
        assertEquals("3/3", status(frame));
    }

    @Test
    public void theClientIdOfTheSettingsOrTheDefaultReachesTheTokenRequest() throws Exception
    {
        openAndLoad("de_DE");
        click(frame, "btnOnlineAutoTranslate");
        // No OnlineTranslateClientID is set, so the token request carries the default
        // "translation".
        assertEquals("translation", standIn.getLastClientId());
        run(frame::dispose);

        // setUp runs again to reset the token expiry, so the second frame requests a new token
        // with the configured id.
        setUp();
        openAndLoad("de_DE", "OnlineTranslateClientID=my-client", "OnlineTranslateClientSecret=my-secret");
        click(frame, "btnOnlineAutoTranslate");
        assertEquals("my-client", standIn.getLastClientId());
    }

    @Test
    public void aLanguageTheServiceLacksDisablesTheButtonsUntilASupportedLoad() throws Exception
    {
        openAndLoad("xx_XX");
        assertTrue(dialogs.toString(), dialogs.get(0).contains("Online translation is not available"));
        assertFalse(((AbstractButton) get(frame, "btnOnlineAutoTranslate")).isEnabled());

        // After Cancel, a load into a language the service supports enables both buttons again.
        click(frame, "btnCancel");
        load(frame, "", "de_DE");
        assertTrue(((AbstractButton) get(frame, "btnOnlineAutoTranslate")).isEnabled());
        assertTrue(((AbstractButton) get(frame, "btnOnlineAutoTranslateAll")).isEnabled());
    }

    @Test
    public void withTheServiceDownNoRowChangesAndTheCountStillFollowsTyping() throws Exception
    {
        openAndLoad("de_DE");
        // Stopping after the load makes the failure happen on the click, not on opening.
        standIn.stop();
        select("Save");
        click(frame, "btnOnlineAutoTranslate");
        assertTrue(dialogs.toString(), dialogs.get(0).contains("communication issue with the online translation service"));
        assertEquals("", destination(frame, "Save"));

        run(() -> table(frame).setValueAt("Offen", row(frame, "Open"), 3));
        // The typed "Offen" is the only filled row, so the count is 1 of 3 although the online
        // call failed.
        assertEquals("1/3", status(frame));
    }
}
