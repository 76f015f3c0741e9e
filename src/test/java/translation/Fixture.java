/*
 * Drives the program from JUnit as a user would. A static block installs a security manager that
 * turns System.exit into an Exited exception while trapExit is set, and starts a daemon thread
 * that records and answers every JOptionPane dialog. workspace writes a temporary settings folder
 * and points TranslationApplication at it; open then builds the frame. call, run, load and click
 * do their work on the event thread through invokeAndWait, and get reads the frame's private
 * fields by reflection so tests can reach its table, buttons and combo boxes.
 */
package translation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Runs the program as a user would: a folder with translation.properties and resource files, the
 * frame built and used on the event thread, every dialog read and answered, System.exit caught.
 */
public class Fixture
{
    /** Thrown in place of System.exit while a test expects the program to end. */
    public static class Exited extends SecurityException
    {
    }

    /** The texts (title: message) of the dialogs shown so far. */
    public static final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
    /** What each confirmation is answered with. */
    public static volatile int answer = JOptionPane.YES_OPTION;
    /**
     * Set only by call for the length of one job, so an exit outside such a job is not turned into
     * Exited.
     */
    private static volatile boolean trapExit = false;

    static
    {
        System.setSecurityManager(new SecurityManager()
        {
            // Throwing here aborts System.exit, whose permission names start with exitVM; every
            // other check returns, so it passes.
            public void checkPermission(Permission p)
            {
                if (trapExit && p.getName().startsWith("exitVM"))
                {
                    throw new Exited();
                }
            }

            public void checkPermission(Permission p, Object context)
            {
            }
        });
        // A daemon thread, so polling forever does not keep the JVM alive when the tests end.
        Thread responder = new Thread(Fixture::answerDialogs);
        responder.setDaemon(true);
        responder.start();
    }

    private static void answerDialogs()
    {
        // Keyed by identity so each pane is recorded and answered once, even while it stays
        // showing across later polls.
        Map<JOptionPane, Boolean> seen = new IdentityHashMap<JOptionPane, Boolean>();
        while (true)
        {
            for (Window w : Window.getWindows())
            {
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
                if (pane != null && !seen.containsKey(pane))
                {
                    seen.put(pane, true);
                    dialogs.add(((JDialog) w).getTitle() + ": " + pane.getMessage());
                    // Setting the value on the event thread closes the modal dialog and becomes
                    // what its show method returns; modal dialogs keep dispatching events, so this
                    // runs even while a job on the event thread waits inside one.
                    SwingUtilities.invokeLater(() -> pane.setValue(answer));
                }
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /**
     * The first match in a depth-first walk that visits a parent before its children, c itself
     * included, or null.
     */
    public static <T> T find(Component c, Class<T> type)
    {
        List<T> found = findAll(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T> List<T> findAll(Component c, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c))
        {
            found.add(type.cast(c));
        }
        if (c instanceof Container)
        {
            for (Component child : ((Container) c).getComponents())
            {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /** A new working folder with a resources/ subfolder and the given settings lines. */
    public static Path workspace(String... settings) throws IOException
    {
        Path dir = Files.createTempDirectory("translation");
        Files.createDirectories(dir.resolve("resources"));
        // The settings name the new resources folder as the resource path, then add each given
        // line.
        String text = "ResouceFilePath=" + dir.resolve("resources") + "\n" + String.join("\n", settings) + "\n";
        Files.write(dir.resolve("translation.properties"), text.getBytes(StandardCharsets.ISO_8859_1));
        // The settings file is now read from dir, while the conversion scripts still come from
        // bin/ under the working directory. Dialog records and the answer are reset so state from
        // an earlier test does not leak in.
        TranslationApplication.folders = new TranslationApplication.Folders(dir + "/", "bin/");
        dialogs.clear();
        answer = JOptionPane.YES_OPTION;
        return dir;
    }

    public static void write(Path file, String text, Charset charset) throws IOException
    {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(charset));
    }

    public static String read(Path file, Charset charset) throws IOException
    {
        return new String(Files.readAllBytes(file), charset);
    }

    /** Builds and shows the frame as TranslationApplication does. */
    public static TranslationFrame open() throws Exception
    {
        // customReportLabels is static, so it is set to false before every build to keep out a
        // value left by an earlier test.
        Field custom = TranslationFrame.class.getDeclaredField("customReportLabels");
        custom.setAccessible(true);
        custom.set(null, false);
        return call(() -> {
            TranslationFrame f = new TranslationFrame();
            f.setVisible(true);
            return f;
        });
    }

    /** Runs on the event thread; with exitExpected, returns normally only if the program exits. */
    public static <T> T call(Callable<T> job, boolean exitExpected) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        trapExit = exitExpected;
        try
        {
            // Catching Throwable inside the job keeps the outcome for the caller; invokeAndWait
            // blocks until the job ends, including any modal dialogs it shows.
            SwingUtilities.invokeAndWait(() -> {
                try
                {
                    result.set(job.call());
                }
                catch (Throwable t)
                {
                    failure.set(t);
                }
            });
        }
        finally
        {
            trapExit = false;
        }
        // Fails only when the outcome disagrees with exitExpected: no Exited although an exit was
        // expected, or an Exited when none was. The result is null whenever the job threw.
        if (exitExpected != (failure.get() instanceof Exited))
        {
            throw new AssertionError(exitExpected ? "the program did not exit" : "failed", failure.get());
        }
        return result.get();
    }

    public static <T> T call(Callable<T> job) throws Exception
    {
        return call(job, false);
    }

    /** Work for the event thread that may throw. */
    public interface Job
    {
        void run() throws Exception;
    }

    public static void run(Job job) throws Exception
    {
        call(() -> {
            job.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String field) throws Exception
    {
        // getDeclaredField finds only fields declared in the owner's own class, not inherited
        // ones; the cast to T is unchecked, so a wrong type fails where the caller uses it.
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    public static JTable table(TranslationFrame frame) throws Exception
    {
        return get(frame, "table");
    }

    /** The row of the table whose source string is source. */
    public static int row(TranslationFrame frame, String source) throws Exception
    {
        JTable t = table(frame);
        for (int r = 0; r < t.getRowCount(); r++)
        {
            // Column 2 holds the source string and column 3 the destination; rows are view rows,
            // so a filter changes the indices.
            if (source.equals(t.getValueAt(r, 2)))
            {
                return r;
            }
        }
        throw new AssertionError("no row " + source);
    }

    public static String destination(TranslationFrame frame, String source) throws Exception
    {
        return (String) table(frame).getValueAt(row(frame, source), 3);
    }

    public static String status(TranslationFrame frame) throws Exception
    {
        return ((JTextField) get(frame, "txtStatusField")).getText();
    }

    /** Chooses the locales by their names ("" for the default one) and presses Load. */
    public static void load(TranslationFrame frame, String source, String destination) throws Exception
    {
        run(() -> {
            // Items are matched by toString, which is empty for the default locale.
            select(get(frame, "cmbSourceLanguage"), source);
            select(get(frame, "cmbDestinationLanguage"), destination);
            ((JButton) get(frame, "btnStart")).doClick();
        });
    }

    private static void select(JComboBox box, String name)
    {
        for (int i = 0; i < box.getItemCount(); i++)
        {
            if (box.getItemAt(i).toString().equals(name))
            {
                box.setSelectedIndex(i);
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    public static void click(TranslationFrame frame, String button) throws Exception
    {
        AbstractButton b = get(frame, button);
        run(b::doClick);
    }
}
