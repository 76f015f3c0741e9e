// Stand-in for the outside absgroup library, written from this program's callers: Properties read
// from and written to a file given by its name.
package absgroup.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ABSProperties extends Properties
{
    public void load(String fileName) throws IOException
    {
        try (InputStream in = new FileInputStream(fileName))
        {
            load(in);
        }
    }

    public void store(String fileName, String comment) throws IOException
    {
        try (OutputStream out = new FileOutputStream(fileName))
        {
            store(out, comment);
        }
    }
}
