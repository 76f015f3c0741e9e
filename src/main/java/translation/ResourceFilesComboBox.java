package translation;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;

/**
 * Combo box of the resource files to translate: the base names X of the locale-free files
 * X + resourceIdentification + propertyIdentification, e.g. "Main" for Main_Res.properties. When
 * the files come from a resource jar, they are listed in the folder the jar was unpacked to.
 */
public class ResourceFilesComboBox extends JComboBox
{
    public ResourceFilesComboBox(String pathToResourceFiles, String resouceJarFilePath,
                                 String propertyIdentification, String resourceIdentification)
    {
        String folder = pathToResourceFiles;
        // Files from a jar were unpacked into a folder named after it, e.g. R.jar into
        // pathToResourceFiles/R. A jar path equal to the folder is read directly.
        if (resouceJarFilePath != null && !resouceJarFilePath.equals(pathToResourceFiles))
        {
            folder = pathToResourceFiles + File.separator + ABSUtilJar.getJarName(resouceJarFilePath, false);
        }
        String suffix = resourceIdentification + propertyIdentification;
        String[] names = new File(folder).list();
        if (names == null)
        {
            return;
        }
        // Sorted because File.list returns names in no fixed order.
        Arrays.sort(names);
        for (String name : names)
        {
            // The length check drops a file named only the suffix. Locale files such as
            // Main_Res_de_DE.properties do not end in the suffix and are left out.
            if (name.endsWith(suffix) && name.length() > suffix.length())
            {
                addItem(name.substring(0, name.length() - suffix.length()));
            }
        }
    }
}
