// Stand-in for the outside absgroup library, written from this program's callers.
package absgroup.util;

import java.io.File;

public class HelperTools
{
    /** Creates the folder and any missing parent folders. */
    public static boolean makeFolder(String folder)
    {
        return new File(folder).mkdirs();
    }
}
