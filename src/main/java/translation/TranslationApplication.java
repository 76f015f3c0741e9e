package translation;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Starts the translation program. Its settings file, translation.properties, is read from the
 * user configuration folder, and the code page conversion scripts from the bin folder.
 */
public class TranslationApplication
{
    /** Folders of the settings file and of the conversion scripts, both relative to the working directory. */
    public static Folders folders = new Folders("", "bin" + File.separator);

    private static boolean hasResourceJar = false;

    public static class Folders
    {
        private final String userConfigFolder;
        private final String binFolder;

        /** Each folder ends in a separator, or is empty for the working directory. */
        public Folders(String userConfigFolder, String binFolder)
        {
            // Nothing is checked here: a folder without its trailing separator is kept as given.
            this.userConfigFolder = userConfigFolder;
            this.binFolder = binFolder;
        }

        public String getUserConfigFolder()
        {
            return userConfigFolder;
        }

        public String getBinFolder()
        {
            return binFolder;
        }
    }

    /** True when the resource files were unpacked from resource jars. */
    public static void setHasResourceJar(boolean hasResourceJar)
    {
        TranslationApplication.hasResourceJar = hasResourceJar;
    }

    public static void main(String[] args)
    {
        // The frame is built and shown on the event dispatch thread, as Swing requires. A null
        // relative component centres the frame on the screen.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                TranslationFrame frame = new TranslationFrame();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
