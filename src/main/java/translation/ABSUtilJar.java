package translation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Resource jars: a base jar R.jar, its locale jars R_de_DE.jar and its custom implementation jar
 * R-impl.jar beside it. Each is unpacked into a folder of its own name under the temp folder.
 */
public class ABSUtilJar
{
    /** The jar's file name less ".jar", e.g. "R"; "R-impl" for the custom implementation jar. */
    public static String getJarName(String jarPath, boolean forCustomImplJar)
    {
        String name = new File(jarPath).getName();
        // The ending is matched in any case, so "R.JAR" also gives "R"; a name with another
        // ending, e.g. "R.zip", is kept whole.
        if (name.toLowerCase().endsWith(".jar"))
        {
            name = name.substring(0, name.length() - 4);
        }
        // The suffix goes after the shortened name: "R.jar" gives "R-impl".
        return forCustomImplJar ? name + "-impl" : name;
    }

    public static boolean hasManifest(String jar)
    {
        // A missing path gives false without opening a JarFile, as does a file that cannot be read
        // as a jar.
        if (!new File(jar).isFile())
        {
            return false;
        }
        try (JarFile jf = new JarFile(jar))
        {
            return jf.getManifest() != null;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** Writes fromJar's manifest into toJar, which is created when missing. */
    public static void copyManifestFromJar(String fromJar, String toJar) throws IOException
    {
        Manifest manifest;
        try (JarFile jf = new JarFile(fromJar))
        {
            manifest = jf.getManifest();
        }
        // An empty file list only rewrites toJar with the new manifest and keeps its other
        // entries; when fromJar has no manifest, toJar keeps its own.
        rewriteJar(toJar, manifest, new ArrayList());
    }

    public static void updateJar(String jar, String file) throws IOException
    {
        ArrayList fileNames = new ArrayList();
        fileNames.add(file);
        updateJarWithFiles(jar, fileNames);
    }

    /**
     * Adds each file at the jar's root under its own name, replacing an entry of that name. The
     * jar is created when missing; its other entries are kept.
     */
    public static void updateJarWithFiles(String jar, ArrayList fileNames) throws IOException
    {
        rewriteJar(jar, null, fileNames);
    }

    /**
     * Writes jar anew: the manifest (the given one, else the jar's own), the jar's entries that
     * the files do not replace, then the files.
     */
    private static void rewriteJar(String jar, Manifest manifest, ArrayList fileNames) throws IOException
    {
        File target = new File(jar);
        // Made absolute first, so a bare file name still has a parent folder to create and to hold
        // the temporary jar.
        File parent = target.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        HashSet<String> replaced = new HashSet<String>();
        for (Object fileName : fileNames)
        {
            // Entries are matched by file name alone, because the files are added at the jar root.
            replaced.add(new File((String) fileName).getName());
        }
        // The new jar is written beside the target and moved over it only at the end, so the old
        // jar stays whole if writing fails.
        File temp = File.createTempFile("update", ".jar", parent);
        JarFile old = target.isFile() ? new JarFile(target) : null;
        try
        {
            // A manifest passed in wins over the jar's own.
            if (manifest == null && old != null)
            {
                manifest = old.getManifest();
            }
            try (JarOutputStream out = manifest == null ? new JarOutputStream(new FileOutputStream(temp))
                                                        : new JarOutputStream(new FileOutputStream(temp), manifest))
            {
                if (old != null)
                {
                    Enumeration<JarEntry> entries = old.entries();
                    while (entries.hasMoreElements())
                    {
                        JarEntry entry = entries.nextElement();
                        // The manifest is skipped because the JarOutputStream constructor already
                        // wrote one; copying it again would add a duplicate entry.
                        if (replaced.contains(entry.getName()) || entry.getName().equalsIgnoreCase(JarFile.MANIFEST_NAME))
                        {
                            continue;
                        }
                        // A fresh entry with only the name, so sizes recorded for the old
                        // compressed data are not reused.
                        out.putNextEntry(new JarEntry(entry.getName()));
                        try (InputStream in = old.getInputStream(entry))
                        {
                            in.transferTo(out);
                        }
                        out.closeEntry();
                    }
                }
                for (Object fileName : fileNames)
                {
                    File file = new File((String) fileName);
                    out.putNextEntry(new JarEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file))
                    {
                        in.transferTo(out);
                    }
                    out.closeEntry();
                }
            }
        }
        finally
        {
            // Closed before the move below replaces the file it reads from.
            if (old != null)
            {
                old.close();
            }
        }
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Unpacks the jar and its locale and custom implementation jars beside it (R.jar, R_de_DE.jar,
     * R-impl.jar) each into tempPath/<jar name less .jar>/. Returns false when one cannot be
     * unpacked.
     */
    public static boolean extractAllFilesFromAllJars(String jarPath, String tempPath)
    {
        File jar = new File(jarPath);
        String base = getJarName(jarPath, false);
        // Lists the jar's own folder; this is null when the folder cannot be read.
        File[] jars = jar.getAbsoluteFile().getParentFile().listFiles();
        if (!jar.isFile() || jars == null)
        {
            return false;
        }
        for (File f : jars)
        {
            String name = f.getName();
            // For R.jar this takes R.jar, R_de_DE.jar and the like, and R-impl.jar. R2.jar and
            // R_notes.txt are left out.
            if (name.equals(jar.getName()) || name.startsWith(base + "_") && name.endsWith(".jar")
                || name.equals(getJarName(jarPath, true) + ".jar"))
            {
                try
                {
                    // Each jar goes into a folder named after it, e.g. R_de_DE.jar into
                    // tempPath/R_de_DE.
                    extractJar(f, new File(tempPath, getJarName(f.getPath(), false)));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // The first jar that fails stops the loop; jars unpacked before it stay on
                    // disk.
                    return false;
                }
            }
        }
        return true;
    }

    private static void extractJar(File jar, File folder) throws IOException
    {
        try (JarFile jf = new JarFile(jar))
        {
            Enumeration<JarEntry> entries = jf.entries();
            while (entries.hasMoreElements())
            {
                JarEntry entry = entries.nextElement();
                File out = new File(folder, entry.getName());
                if (entry.isDirectory())
                {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because a jar need not list directory entries
                // before its files.
                out.getParentFile().mkdirs();
                try (InputStream in = jf.getInputStream(entry); OutputStream os = new FileOutputStream(out))
                {
                    in.transferTo(os);
                }
            }
        }
    }
}
