// Stand-in for the outside absgroup library, written from this program's callers: folder checks
// and running a command line whose program and arguments are each in double quotes.
package absgroup.util;

import absgroup.exceptions.ServerArchipelException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ABSUtil
{
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    public static void checkFolderExists(String folder) throws FileNotFoundException
    {
        if (!new File(folder).isDirectory())
        {
            throw new FileNotFoundException(folder);
        }
    }

    /**
     * Runs the command in workingFolder (the current folder when null) and waits for it. A
     * command that exits with another code than 0 throws, with that code as original message.
     */
    public static void executeCommand(String workingFolder, String command)
        throws ServerArchipelException, IOException, InterruptedException
    {
        ArrayList<String> words = new ArrayList<String>();
        Matcher m = QUOTED.matcher(command);
        while (m.find())
        {
            words.add(m.group(1));
        }
        ProcessBuilder pb = new ProcessBuilder(words).inheritIO();
        if (workingFolder != null)
        {
            pb.directory(new File(workingFolder));
        }
        int exitCode = pb.start().waitFor();
        if (exitCode != 0)
        {
            throw new ServerArchipelException(String.valueOf(exitCode));
        }
    }
}
