// Stand-in for the outside absgroup library, written from this program's callers: the log is the
// standard error stream, and the dialogs are plain Swing error messages.
package absgroup.util;

import java.awt.Component;
import java.util.Date;

import javax.swing.JOptionPane;

public class ExceptionHandler
{
    public static void handle(Exception ex)
    {
        addToLog("Error - " + ex);
        ex.printStackTrace();
    }

    public static void handleWithDialog(Exception ex, String text)
    {
        handleWithDialog(ex, text, null);
    }

    /** Logs the exception and shows the text with the exception's message in an error dialog. */
    public static void handleWithDialog(Exception ex, String text, Component parent)
    {
        handle(ex);
        JOptionPane.showMessageDialog(parent, text + "\n" + ex.getMessage(), "Error",
                                      JOptionPane.ERROR_MESSAGE);
    }

    public static void addToLog(String line)
    {
        System.err.println(new Date() + " " + line);
    }
}
