/*
 * Loads Java properties resource files into a Swing table of translations, one row for each key,
 * and writes the edited translations back to disk. fillModel reads the source-locale file and
 * keeps image, field-name and tooltip entries aside as read-only lines. It then overlays the
 * values of the destination-locale file onto the matching rows. When a locale has a code page,
 * both directions go through a temp folder, and batch scripts convert between that code page and
 * the native form. saveResourceFiles walks the rows in table order and writes one destination file
 * for each resource name, followed by its read-only lines, and can add the files to a jar. The
 * path, identifier and jar setters must be called before fillModel, and initialiseHashSet must be
 * called before it as well; initSettings sets the code pages and charsets that both directions
 * share.
 */
package translation;

import absgroup.exceptions.ServerArchipelException;
import absgroup.swing.table.ABSEditableTableModel;
import absgroup.util.ABSUtil;
import absgroup.util.ExceptionHandler;
import absgroup.util.HelperTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.ComboBoxModel;
import javax.swing.event.TableModelListener;

/**
 * Each row is an ArrayList of five strings in column order: resource file (0), text type (1),
 * source string (2), destination string (3) and key (4). calculateNumberOfTranslatedStrings,
 * saveResourceFiles and getFirstDestinationString read the rows by these indexes, so the order set
 * in the constructor has to stay fixed.
 */
public class TranslateTableModel extends ABSEditableTableModel
{
	/**
	 * Characters treated as carrying no text. isOnlyNonAlpha uses this list to decide that a source
	 * string such as "12:30 - 14:00" needs no translation.
	 */
	private final String NON_ALPHA = " \t\n\r1234567890`~!@#$%^&*()-_=+\\|[{]};:'\",<.>/?";

	/**
	 * Used as the code page whenever a locale has no code page of its own, and for the initial
	 * charsets set in the constructor.
	 */
	private static final String DEFAULT_CODE_PAGE = "windows-1250"; 

    /**
     * When set, fillModel records the start and stop times of its loops through
     * ExceptionHandler.addToLog.
     */
    private boolean debugMode = false;
	
	/** readOnlyResourceLinesHm maps a resource file name to an ArrayList of read only lines.
	 * Each line is an ArrayList with two elements:
	 * 1. resource File Name Base (without language,version etc). E.g. "Pop"
	 * 2. the whole line, e.g. "key=value"
	 */
	private HashMap readOnlyResourceLinesHm = new HashMap();

	/// HashSet of Source texts
	private HashSet          setOfSourceTexts = null;
	/**
	 * fillModel increments this for each destination key that matches a source key.
	 * initialiseHashSet resets it to zero, and calculateNumberOfTranslatedStrings recounts it from
	 * the table.
	 */
	private int numberOfTranslatedStrings=0;
	
	/// translatable string count
    private int numberOfStrings=0;
    
	/** propertyIdentification property file identifier. E.g. ".properties")
	 * */
	private String propertyIdentification=null;
	
	/** resourceIdentification resource file identifier. E.g. "Resources__" )
	 * */
	private String resourceIdentification=null;
	
	/** pathToResourceFiles path to resource files. E.g. "resources\\"
	 */
	private String pathToResourceFiles = null;

    /**
     * resouceJarFilePath path to jar resource files. E.g. "resources\\Default_Resources_CLASSIC_.jar"
     */
    private String resouceJarFilePath = null;

    /**
     * if the non-translated resouceJarFilePath has a Manifest
     */
    private boolean resourceJarHasManifest = false;

    /**
     * if the translated destination resouceJar has a Manifest
     */
    private boolean resourceDestinationJarHasManifest = false;

    /**
     * fillModel sets this to pathToResourceFiles plus "temp" and a separator. saveResourceFiles
     * writes non-native files here, so fillModel has to run before any save.
     */
    String temporaryWorkFolder = null;
    
    /** keeps the language code page 
	 */
	String sourceLanguageCodePage = null;
	/**
	 * True when the source locale has no code page. In that case the source file is read directly
	 * instead of being converted to native form first.
	 */
	boolean isSourceNative = true;
	/**
	 * Charset used to read the property file and the source resource file. It starts as
	 * windows-1250, initSettings replaces it, and custom report labels can override it in
	 * fillModel.
	 */
	Charset sourceCharset = null;
	
    /// keeps the destination language code page 
	String destinationLanguageCodePage = null;
	/**
	 * True when the destination locale has no code page. Destination files are then read and
	 * written in place, without the temp-folder conversion.
	 */
	boolean isDestinationNative = true;
	/**
	 * Charset used both to read the existing destination file and to write new destination files.
	 */
	Charset destinationCharset = null;
    
	/**
	 * Bin folder that holds the conversion batch scripts; fillModel sets it. The script name is
	 * appended to it directly, so the folder path is expected to end with a separator.
	 */
	String pathBin = null;
	
    /**
     * Static, so one setting applies to every model. When it is set, saveResourceFiles writes all
     * rows into "CustomReportLabels", the jar helpers use the custom impl jar or the "-impl.jar",
     * and fillModel takes the source charset from the property file.
     */
    private static boolean customReportLabels = false;
    
    /**
     * Number of translatable keys in the source file most recently read by fillModel. A value
     * below one makes that call report the file as invalid.
     */
    static int rowCount=0;
    /**
     * Set to 5 by the constructor and used as the initial capacity of each row list.
     */
    static int columnCount;

	/**
	 * Text-type labels shown in column 1; getItemType picks one from the key's prefix.
	 */
	static final String S_LABEL ="Label";
	static final String S_TEXTFIELD = "Text field";
	static final String S_CHECKBOX= "Check box";
	static final String S_RADIOBUTTON = "Radio button";
	static final String S_UNKNOWN="Various";
	static final String S_COMBOBOX="Combo box";
	static final String S_MENU="Menu";
	static final String S_TOOLTIP_TEXT="Tool tip";
	static final String S_TITLE="Title";
	static final String S_MESSAGE="Message";
	static final String S_BUTTON="Button";
	static final String S_TAB="Tab label";
    static final String S_REPORT="Report";
    public static final String S_MNEMONIC="Mnemonic";
    /**
     * A resource file whose name ends with this gets one table group for each report prefix of its
     * keys. On save, any group name that starts with it is written back as a single file of this
     * name.
     */
    public static final String REPORT_INET_CRYSTAL_FILENAME="ReportLabels";
    
    public void setPropertyIdentification(String propertyIdentification)
    {
        this.propertyIdentification = propertyIdentification;
    }

    public void setResourceIdentification(String resourceIdentification)
    {
        this.resourceIdentification = resourceIdentification;
    }

    public void setPathToResourceFiles(String pathToResourceFiles)
    {
        this.pathToResourceFiles = pathToResourceFiles;
    }

    /**
     * hasManifest records whether the source jar has a manifest. The jar-saving methods use it to
     * copy that manifest into the destination jar once.
     */
    public void setResouceJarFilePath(String resouceJarFilePath, boolean hasManifest)
    {
        this.resouceJarFilePath = resouceJarFilePath;
        resourceJarHasManifest = hasManifest;
    }

    /**
     * True only when a jar path is set and it differs from pathToResourceFiles. When a jar path is
     * set, pathToResourceFiles must also be set, because equals is called on it.
     */
    public boolean isLoadedFromJars()
    {
        if ( resouceJarFilePath == null )
            return false;

        return !pathToResourceFiles.equals(resouceJarFilePath); 
    }
    
    /**
     * Builds a folder path under pathToResourceFiles from the jar name that ABSUtilJar.getJarName
     * gives. The locale is added with an underscore only for the non-custom jar, so locale "ro"
     * gives "<path>/<jar name>_ro". Callers pass the result as a folder to getCompleteFileName,
     * which creates it if it is missing.
     */
    public String getFileFromJar(String strLocale, boolean forCustomImplJar)
    {
        String s = pathToResourceFiles + File.separator + ABSUtilJar.getJarName(resouceJarFilePath, forCustomImplJar);
        if (strLocale != null && strLocale.length() > 0 && !forCustomImplJar)
        {
            s += "_" + strLocale;
        }
        return s;
    }
    
    /**
     * Defines the four visible columns and a fifth, hidden key column. The order of these
     * addColumn calls fixes the row indexes that the rest of the class uses.
     */
    public TranslateTableModel()
	{
		//              1. Initialise Column headings:
		addColumn(null,"Resource file",    String.class,   false, true);// column 1 is 100 chars wide
		addColumn(null,"Text type", String.class,   false, true);        // column 2 is 100 chars wide	
		addColumn(null,"Source string",    String.class,   false, true);// column 3 is 100 chars wide
		addColumn(null,"Destination string",   String.class,   true,  true);// column 4 is 200 chars wide
	    // The indexes given to setNoOfChars are column positions, so the destination column (3)
	    // gets 200 characters and the other three visible columns get 100.
	    setNoOfChars (0,100);
	    setNoOfChars (1,100);
	    setNoOfChars (3,200);
	    setNoOfChars (2,100);
		addColumn(null,"STRING KEY",       String.class,false,false);      
	    columnCount = 5;
	    try
        {
            // Sets default charsets so both charsets are non-null before initSettings first runs;
            // a failure here is only reported.
            sourceCharset = Charset.forName(DEFAULT_CODE_PAGE);
            destinationCharset = Charset.forName(DEFAULT_CODE_PAGE);
        } catch (Exception e)
        {
            ExceptionHandler.handle(e);
            e.printStackTrace();
        }
	}
	
	//	delete a character  at position
	private static String removeCharacter (String s, int position)
	{
		// position must lie between 0 and length minus 1, otherwise substring throws
		// StringIndexOutOfBoundsException.
		return (s.substring(0, position).concat (s.substring(position + 1))) ;
	}
	
	/**
	 * Must be called before fillModel, which adds every source string to this set; the set starts
	 * out null.
	 */
	public void initialiseHashSet()
	{
	    setOfSourceTexts = new HashSet();   
	    numberOfTranslatedStrings=0;
	}
	
	public HashSet getSetOfSourceTexts()
	{
	    return setOfSourceTexts;
	}

	public int getNumberOfTranslatedStrings()
	{
	    return numberOfTranslatedStrings;
	}
	/**
	 * go through all table rows and recalculate numberOfTranslatedStrings
	 */
    public void calculateNumberOfTranslatedStrings()
    {
        // Counts rows whose destination column (3) is not blank after trimming, so a destination
        // made only of spaces counts as untranslated. Column 3 must not be null.
        int n=0;
        String d = null;
        ArrayList objs = getDataArray();
        Iterator it = objs.iterator();
        ArrayList myRow;
        while(it.hasNext())
        {
            myRow = (ArrayList)it.next();
            
            d = (String) myRow.get(3);
            if ( !d.trim().equals(""))
            {
                n++;
            }
        }
        numberOfTranslatedStrings=n;
    }
	/**
	 * removeEscapeCharacters removes backslashes; a backslash followed by n, t or r is removed together with that letter
	 */
	private static String removeEscapeCharacters(String s)
	{
		// Each backslash is removed, and the next search starts just past it, so the character
		// that took its place is never taken as an escape. Two backslashes in a row therefore
		// become one. "a\nb" written with a literal backslash becomes "ab", while "a\xb" becomes
		// "axb". A trailing backslash has no following character and is simply dropped.
		String s1 = s;
		int  firstSlashPosition=0;
		for (int startingFrom = 0; (firstSlashPosition = s1.indexOf("\\", startingFrom)) != -1; startingFrom = firstSlashPosition + 1)
		{
			char chrAfterSlash =' ';
			if (s1.length() > firstSlashPosition + 1) 
				chrAfterSlash = s1.charAt(firstSlashPosition + 1);
			if ((chrAfterSlash =='n') || (chrAfterSlash =='t') || (chrAfterSlash =='r'))
			{
				s1 = removeCharacter (s1, firstSlashPosition);
				s1 = removeCharacter (s1, firstSlashPosition);
			}
			else {
				s1 = removeCharacter (s1, firstSlashPosition);
				}
		}	
				
		return s1;
	}
	
	/**
	 * Runs removeEscapeCharacters on a fixed sample and prints the input before and after.
	 */
	public static void main(String[] args)
    {
        try
        {
            String sample = "Odata \\ce am inceput 'NU MAI TERMIN\" si chiar nu se\nMai poate !!";
            System.out.println(sample);
            String unescapedSample = removeEscapeCharacters(sample);
            System.out.println(sample);
            System.out.println(unescapedSample);            
        } catch(Exception ex)
        {
            ex.printStackTrace();    
        }
    }

	
	/**
	 * addEscapeCharacters non-ABS specific operation; put \ in front of all the characters: \,  "  , ' , BLANKSPACE 
	 */
	private String addEscapeCharacters(String s)
	{
		// Inserts a backslash before every backslash, double quote, single quote and space. The
		// extra i++ steps over the character just escaped so it is not escaped again. Example:
		// it's ok becomes it\'s\ ok.
		String s1 = s;
		for (int i = 0; i < s1.length(); i++)
		{
			if ((s1.charAt(i) =='\\')|| (s1.charAt(i) =='\"') || (s1.charAt(i) =='\'') ||((s1.charAt(i)) == ' '))
			{
				s1 = s1.substring(0, i).concat("\\").concat(s1.substring(i));
				i++;
			}
		}
		return s1;
	}
	
	/**
	 * getItemType return a CONSTANT decribing the text type:
	 * lbl= S_LABEL   
	 * txt= S_TEXTFIELD   
	 * cb= S_CHECKBOX   
	 * rb= S_RADIOBUTTON    
	 */
	private String getItemType(String keyText)
	{

		// The tests run in order on the lowercased key. "tooltip" wins wherever it appears, and
		// every other test is a prefix match. So "btnTooltip" gives Tool tip, "mnemonic_x" gives
		// Mnemonic and "titleMain" gives Title, while a key such as "okBtn" matches nothing and
		// returns Various.
		String s_keyText = keyText.toLowerCase();
		if (s_keyText.indexOf("tooltip")> -1)
			return S_TOOLTIP_TEXT;
		else
		if (s_keyText.indexOf("lbl")==0)
			return S_LABEL;
		else
			if (s_keyText.indexOf("menu")==0)
				return S_MENU;
			else
				if (s_keyText.indexOf("mnemonic_")==0)
					return S_MNEMONIC;			
				else		
					if (s_keyText.indexOf("btn")==0)
						return S_BUTTON;				
					else
								if (s_keyText.indexOf("cb")==0)
									return S_CHECKBOX;				
								else
									
									if (s_keyText.indexOf("txt")==0)
										return S_TEXTFIELD;
									else
										if (s_keyText.indexOf("rb")==0)
											return S_RADIOBUTTON;				
										else
										if (s_keyText.indexOf("cmb")==0)
											return S_COMBOBOX;
										else
										if (s_keyText.indexOf("menu")==0)
											return S_MENU;
										else
											if (s_keyText.indexOf("title")==0)
												return S_TITLE;
											else
												if (s_keyText.indexOf("msg")==0)
													return S_MESSAGE;
												else
													if (s_keyText.indexOf("tab")==0)
														return S_TAB;

		return S_UNKNOWN;			
    }

    /**
     * Removes all TableModelListeners from the model.
     */
    public void initListeners()
	{
		// The listener array is a snapshot, so removing listeners while looping over it does not
		// skip any.
		TableModelListener list[] = this.getTableModelListeners();
		for (int i=0; i<list.length; i++){
			TableModelListener listener = list[i];
			this.removeTableModelListener(listener);
		}
	}
	
	/**
	 * fills the model from every resource file listed in selectFileModel
	 * and returns the collected error texts, one a line, or null when there are none
	 */
    public String fillModel(String strSourceLocale, String strDestinationLocale, ComboBoxModel selectFileModel, boolean giveErrorMessage)
    {
        // Resets the read-only lines so that lines from an earlier load are not written by the
        // next save. Each file's error text is joined with a newline, so errors "A" and "B" give
        // "A\nB". The result is null when no file reported an error.
        String errorText = null;

        readOnlyResourceLinesHm = new HashMap();

        for ( int i = 0; i < selectFileModel.getSize(); i++ )
        {
            String fileErrorText = this.fillModel(strSourceLocale, strDestinationLocale, (String) selectFileModel.getElementAt(i), giveErrorMessage);
            if ( fileErrorText != null )
            {
                errorText = (errorText == null ? "" : errorText + "\n") + fileErrorText;
            }
        }

        return errorText;
    }

    /**
	 * produces the name of the resource file for the specific language version,
	 * creating the folder if it does not exist
	 * input values should be:
	 * pathToResourceFiles - indicating where this resource file is located
	 * for example:"resources\\");
	 * strLocale - identifies the current locale; for example : EN, RO, US etc.
	 */
	protected String getCompleteFileName(String pathToResourceFiles, String strResourceFile, String resourceIdentification, String strLocale, String propertyIdentification)
	{

        // Creates the folder when checkFolderExists reports it missing, so the returned path can
        // be opened for writing.
        try
        {
            ABSUtil.checkFolderExists(pathToResourceFiles);
        } catch (FileNotFoundException fnfe)
        {
            HelperTools.makeFolder(pathToResourceFiles);
        }

        String resFile = (pathToResourceFiles);
		// A separator is added only when the path does not already end with a backslash or a
		// slash, which prevents a doubled separator.
		if (!(pathToResourceFiles.endsWith("\\")) &&  
				!(pathToResourceFiles.endsWith("/")) )
			{
				resFile += File.separator;
			}  
		
		resFile += getFileName(strResourceFile, resourceIdentification, strLocale, propertyIdentification);

		return resFile;
	}
	
	/**
     * produces the name of the resource file for the specific language version
	 * input values should be 
     * strResourceFile - the resource file base name
	 * strLocale - identifies the current locale; for example : ro, fr, nl etc.
	 * resourceIdentification - for example: Resources__
	 * propertyIdentification - for example: .properties
	 */
	protected String getFileName(String strResourceFile, String resourceIdentification, String strLocale, String propertyIdentification)
	{
		// For example, "Pop", "Resources__", "ro" and ".properties" give
		// "PopResources___ro.properties". An empty locale adds no underscore; strLocale must not
		// be null.
		String resFile =(strResourceFile + resourceIdentification);
		if (!strLocale.equals(""))
		{
			resFile+="_";
			resFile+=strLocale;
		}	
	
		resFile+=propertyIdentification;

		return resFile;
	}

	public void convertResourceFileToNative (String fileSource, String fileDestination, String codepage) throws Exception
	{
        // Each argument is quoted so paths containing spaces reach the script intact. The
        // arguments are the source file, the destination file and the code page, in that order.
        String command = "\"" + pathBin +"convertresourcetonative.bat\" \"" + fileSource + "\" \"" + fileDestination + "\" \"" + codepage + "\" ";
	    System.out.println("...executing "+command);

        ABSUtil.executeCommand(null, command);
	}

    public void convertResourceFromNativeToCodepage (String fileSource, String fileDestination, String codepage) throws Exception
    {
        // Mirror of convertResourceFileToNative: turns the native temp file back into a file in
        // the locale's code page, using the same quoting and argument order.
        String command = "\""+ pathBin + "convertresourcefromnativetocodepage.bat\" \"" + fileSource + "\" \"" + fileDestination + "\" \"" + codepage + "\"";
        System.out.println("...executing "+command);

        ABSUtil.executeCommand(null, command);
    }
	
	/**
	 * initializes the source and destination code pages and charsets
	 * for the given locales; used by fillModel and saveResourceFiles
	 */
	
	public void initSettings(String strSourceLocale, String strDestinationLocale)
	{
		// A null or blank locale, or a lookup that returns null or blank, marks the side as native
		// and uses the default code page. If the lookup throws, the code page left by the previous
		// call is kept and decides the flag.
		isSourceNative = true;
        if (strSourceLocale!=null && !strSourceLocale.trim().equals(""))
		{
		    try
            {
		        sourceLanguageCodePage = TranslationFrame.getCodePageForDestinationLocale(strSourceLocale);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
			isSourceNative = sourceLanguageCodePage == null || sourceLanguageCodePage.trim().equals("");
		}

	    if ( isSourceNative )
	    {
	        sourceLanguageCodePage = DEFAULT_CODE_PAGE;
	    }
	    
        isDestinationNative = true;
		if (strDestinationLocale!=null && !strDestinationLocale.trim().equals(""))
	    {
            try
            {
                destinationLanguageCodePage = TranslationFrame.getCodePageForDestinationLocale(strDestinationLocale);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            isDestinationNative = destinationLanguageCodePage == null || destinationLanguageCodePage.trim().equals("");
	    }
		
        if ( isDestinationNative )
        {
            destinationLanguageCodePage = DEFAULT_CODE_PAGE;
        }
        
        // Charset.forName throws an unchecked exception for an unknown code page name, and that
        // exception propagates to the caller.
        if ( sourceLanguageCodePage != null )
        {
            sourceCharset = Charset.forName( sourceLanguageCodePage );
        }
        if ( destinationLanguageCodePage != null )
        {
            destinationCharset = Charset.forName( destinationLanguageCodePage );
        }
	}
	
	/**
	 * fillModel reads resource files and inserts the new lines in the table model
	 */
	
	public String fillModel(String strSourceLocale, String strDestinationLocale, String strResourceFile, boolean giveErrorMessage)
	{
		// Runs in phases: prepare the temp folder and charsets, read the application property
		// file, convert and load the source keys into ht, overlay the destination values, then
		// build the rows. Most failures return an error text at once, leaving the model unchanged
		// for this file.
		String errorText = null;
        InputStreamReader fr = null;
		BufferedReader bufferIn = null;
		String keyField=null;
        String srcLine = null;
        String destLine = null;
        String htKey = null;

        Hashtable ht = new Hashtable();
        ArrayList readOnlyResourceLines = new ArrayList();

        String resFileSource = null;
        String resFileDestination = null;

        // The bin folder must be known before any conversion script runs later in this method.
        pathBin = TranslationApplication.folders.getBinFolder();

        // Builds the temp folder path with exactly one separator before "temp". For example, "res"
        // becomes "res/temp/" and "res\" becomes "res\temp/" on a system whose separator is "/".
        if (!(pathToResourceFiles.endsWith("\\")))
        {
            if ( !(pathToResourceFiles.endsWith("/")) )
            {
                temporaryWorkFolder = pathToResourceFiles + File.separator; 
            }
            else
            {
                temporaryWorkFolder = pathToResourceFiles; 
            }
        }
        else
        {
            temporaryWorkFolder = pathToResourceFiles; 
        }

        temporaryWorkFolder += "temp" + File.separator;

        try
        {
            ABSUtil.checkFolderExists(temporaryWorkFolder);
        } catch (FileNotFoundException fnfe)
        {
            HelperTools.makeFolder(temporaryWorkFolder);
        }
        
        this.initSettings(strSourceLocale, strDestinationLocale);

        // check destination resource file, if doesn't exist or not readable, check later
	
        resFileDestination = getCompleteFileName(isLoadedFromJars() ? getFileFromJar(strDestinationLocale, isCustomReportLabels()) : pathToResourceFiles, strResourceFile, resourceIdentification, strDestinationLocale, propertyIdentification);
        File f = new File(resFileDestination);
        // For a non-native destination, the file is read from a converted copy in the temp folder.
        // f is switched to that temp path even when no original existed; the exists check later
        // decides whether any destination values are read.
        if ( !isDestinationNative )
        {
            boolean fileExists = f.exists();

            String resFileDestinationNew = getCompleteFileName(temporaryWorkFolder, strResourceFile, resourceIdentification, strDestinationLocale, propertyIdentification);
            
            try
            {
                if ( fileExists )
                {
                    this.convertResourceFileToNative(resFileDestination, resFileDestinationNew, destinationLanguageCodePage);
                }
                
                f = new File(resFileDestinationNew);
            } catch(ServerArchipelException sae)
            {
                errorText = "Cannot create and converttonative file " + resFileDestinationNew + "!\nDOS Error code "+sae.getOriginalMessage();
                return errorText;
            } catch(Exception ex)
            {
                errorText = "Cannot create and converttonative file " + resFileDestinationNew + "!"+"\nReason:"+ex.getMessage();
                return errorText;
            }
        }

        // The source path is built the same way but always uses the non-custom jar folder.
        resFileSource = getCompleteFileName(isLoadedFromJars() ? getFileFromJar(strSourceLocale, false) : pathToResourceFiles, strResourceFile, resourceIdentification, strSourceLocale, propertyIdentification);		

        Properties pr = null;	
        try
		{
            // This reads the application property file, not the resource. With custom report
            // labels, its SourceCharset entry replaces the source charset for the reads below. An
            // unknown, illegal or missing charset name only records an error and keeps the old
            // charset.
            fr = new InputStreamReader(new FileInputStream(TranslationFrame.getPropertyFileName()), sourceCharset);
            bufferIn =new BufferedReader(fr);
            
            pr = new Properties();
            pr.load(bufferIn);
            
            if ( isCustomReportLabels() )
            {
                srcLine = pr.getProperty("SourceCharset");
                try
                {
                    if ( !Charset.isSupported(srcLine) )
                    {
                        throw new UnsupportedCharsetException(srcLine);
                    }
                    sourceCharset = Charset.forName(srcLine);
                } catch(IllegalArgumentException ex)
                {
                    errorText = "SourceCharset property points to an unsupported Charset (" + srcLine + ").";
                }    
            }
		} catch (FileNotFoundException ex)
        {
            // Runs when the property file cannot be opened. A stream is opened on the locale-free
            // base resource file, and if that also fails the load ends with both messages joined.
            errorText = "Invalid source resource file " + resFileSource+"! ";
            errorText += "Open default resource file! ";
            try
            {
                resFileSource = (isLoadedFromJars() ? getFileFromJar(null, isCustomReportLabels()) : pathToResourceFiles) + "\\" + strResourceFile + resourceIdentification + propertyIdentification;
                fr = new InputStreamReader(new FileInputStream(resFileSource), sourceCharset);
            } catch (FileNotFoundException exx)
            {
                errorText += ("\nInvalid source resource file " + resFileSource+"!");
                errorText += "Open default resource file! ";
                return errorText;
            }
        }catch (IOException ex)
		{
            	errorText = ("\nRead failed resource file " + resFileSource+"  !");
				return errorText;
		}
		finally
        {
            try
            {
                if ( fr != null )
                {
                    fr.close();    
                }
            } catch (IOException e)
            {
            }
            
            try
            {
                if ( bufferIn != null )
                {
                    bufferIn.close();    
                }
            } catch (IOException e)
            {
            }
        }

		// A fresh Properties receives the source resource keys; the one loaded above from the
		// property file is no longer used.
		pr = new Properties();

		// a non-native source file is first converted to native
		if ( !isSourceNative )
		{
            String resFileSourceNew = getCompleteFileName(temporaryWorkFolder, strResourceFile, resourceIdentification, strSourceLocale, propertyIdentification);
            
            try
            {
                convertResourceFileToNative(resFileSource, resFileSourceNew, sourceLanguageCodePage);
                resFileSource = resFileSourceNew;
                
                fr = new InputStreamReader(new FileInputStream(resFileSourceNew), sourceCharset);
            } catch(ServerArchipelException sae) {
                errorText = "Cannot create and converttonative file " + resFileSourceNew + "!"+
                "\nDOS Error code "+sae.getOriginalMessage();
                return errorText;
            }
            catch(Exception ex)
            {
                errorText = "Cannot create and converttonative file " + resFileSourceNew + "!"+"\nReason:"+ex.getMessage();
                return errorText;
            } finally
            {
                try
                {
                    if ( fr != null )
                    {
                        fr.close();    
                    }
                } catch (IOException e)
                {
                }
            }
		}
		
		try
		{
			// Properties.load decodes the properties syntax. removeEscapeCharacters then strips
			// any backslashes that remain in the values of the editable keys.
			fr = new InputStreamReader(new FileInputStream(resFileSource), sourceCharset);
			bufferIn = new BufferedReader(fr);
			String key="";
			
			destLine="";
            int  sourceLoopCount=0;
            Time sourceLoopStart = null;
            if (debugMode) sourceLoopStart = new Time(System.currentTimeMillis());
			pr.load(bufferIn);
			Enumeration keys = pr.keys();
            while (keys.hasMoreElements())
            {
				key = (String)keys.nextElement();

                String lowerCasekeyText = key.toLowerCase();

                srcLine = pr.getProperty(key);
                // .gif, _fieldName and tooltip lines are kept read only
				if (lowerCasekeyText.endsWith(".gif")||lowerCasekeyText.endsWith("_fieldname")|| lowerCasekeyText.indexOf("tooltip") > -1)
				{
                    ArrayList readOnlyLine = new ArrayList(2);
                    readOnlyLine.add(strResourceFile);
                    readOnlyLine.add(key.concat("=").concat(srcLine));
                    readOnlyResourceLines.add(readOnlyLine);
				}
				else
				{
                    srcLine = removeEscapeCharacters(srcLine);

                    // The ht key is the file name followed by the property key; the row loop below
                    // strips the file-name prefix off again to recover the key.
                    htKey = strResourceFile+key;
                    // Every source key starts with an empty destination, which the destination
                    // file may fill in below.
                    ht.put(htKey, new TableRow(srcLine, destLine));  // leave destination EMPTY!!!
				}
			}
            Time sourceLoopStop = null;
		    if (debugMode){
		        sourceLoopStop = new Time(System.currentTimeMillis());
		        ExceptionHandler.addToLog("1("+sourceLoopStart+","+sourceLoopStop+") looped "+sourceLoopCount+" times");
		    }
			if ( (bufferIn != null) )
			{
				bufferIn.close();
				bufferIn=null;
				fr.close();
				fr=null;
			}
		} catch (IOException ex)
		{
				errorText+=("\nRead failed resource file " + resFileSource+"  !");
				return errorText;
		}
        finally
        {
            try
            {
                if ( fr != null )
                {
                    fr.close();    
                }
            } catch (IOException e)
            {
            }
            
            try
            {
                if ( bufferIn != null )
                {
                    bufferIn.close();    
                }
            } catch (IOException e)
            {
            }
        }

		// Counts only translatable keys, so a file holding nothing but read-only keys is reported
		// as invalid below.
		rowCount= ht.size();
		//      Retrieve and insert destination string                  

		if ((f.exists()) & (f.canRead()))
			try
			{
                BufferedReader bufferInD = new BufferedReader(new InputStreamReader(new FileInputStream(f), destinationCharset));
				
				int destinationLoopCount=0;
                Time destinationLoopStart =null;
                if (debugMode) destinationLoopStart = new Time(System.currentTimeMillis());
				Properties prDestination = new Properties();
				prDestination.load(bufferInD);
                Enumeration keys = prDestination.keys();
                while (keys.hasMoreElements())
                {
					keyField = (String)keys.nextElement();
                    destLine = prDestination.getProperty(keyField);

					htKey = strResourceFile+keyField;

					// Only keys that also exist in the source count as translated. A
					// destination-only key updates pr but creates no row.
					if ( ht.containsKey(htKey) ){
						srcLine = ((TableRow)ht.get(htKey)).getSourceLine();
						ht.put(htKey, new TableRow(srcLine, destLine));
						numberOfTranslatedStrings++;
					}

					pr.setProperty(keyField, destLine);
				}
                Time destinationLoopStop = null;
			    if (debugMode)
			    {
			        destinationLoopStop = new Time(System.currentTimeMillis());
			        ExceptionHandler.addToLog("2("+destinationLoopStart+","+destinationLoopStop+") looped "+destinationLoopCount+" times");
			    }
				if ( (bufferInD != null )){
					bufferInD.close();
					bufferInD=null;
					f = null;
				}
			} 	catch (java.io.FileNotFoundException ex)
            {
            } catch (IOException ex)
            {
                errorText = "\nRead failed resource file " +resFileDestination+"  !";
                return errorText;
            }
        int rowLoopCount=0;
        Time rowLoopStart = null;
        if (debugMode) rowLoopStart =  new Time(System.currentTimeMillis());
        
        // For a report-labels file, a key such as "Invoice.lblTotal" in "XReportLabels" is grouped
        // as "XReportLabels.Invoice" with type Report. A key with no dot, or with a dot at
        // position 0, uses the bare file name.
        boolean isInetCrystalFilename = strResourceFile.toLowerCase().endsWith(REPORT_INET_CRYSTAL_FILENAME.toLowerCase());
        
        ArrayList<ArrayList> rows = new ArrayList<ArrayList>();
		Enumeration htKeys = ht.keys();
		while (htKeys.hasMoreElements())
		{
			htKey = (String)htKeys.nextElement();
			keyField = htKey.substring(strResourceFile.length());
			srcLine = ((TableRow)ht.get(htKey)).getSourceLine();
			destLine = ((TableRow)ht.get(htKey)).getDestinationLine();
            
			ArrayList row=new ArrayList(columnCount);
            

            if ( isInetCrystalFilename )
			{
                int indexFound = keyField.indexOf(".");
                String reportName = "";
                if ( indexFound > 0 )
                {
                    reportName = keyField.substring(0, indexFound);
                    row.add(strResourceFile + "." + reportName);
                }
                else
                {
                    row.add(strResourceFile);    
                }
			}
			else
			{
                row.add(strResourceFile);
			}
			if ( isInetCrystalFilename )
			{
                row.add(S_REPORT);
			}
			else
			{
                row.add(this.getItemType(keyField));
			}
			row.add(srcLine);
			
			// A blank destination is filled with the source when the source has no letters, so
			// "12:30" is copied as its own translation. An empty source also counts as having no
			// letters.
			if ( (destLine == null || "".equalsIgnoreCase(destLine.trim())) && isOnlyNonAlpha(srcLine))
			{
			    destLine = srcLine;    
			}
			
			row.add(destLine);
			row.add(keyField);
            
            rows.add(row);
			
            setOfSourceTexts.add(srcLine);
			numberOfStrings++;
            if ( debugMode )
            {
                if ( isInetCrystalFilename )
    			{
                    row.add(S_REPORT);
    			}
    			else
    			{
                    row.add(this.getItemType(keyField));
    			}
    			row.add(srcLine);
    			row.add(destLine);
    			row.add(keyField);
                addRow(row);
                setOfSourceTexts.add(srcLine);
    			numberOfStrings++;
            if (debugMode) rowLoopCount++;
            }
		}
        
        // All rows of the file are added in one batch after the loop. Their order follows the
        // Hashtable enumeration, not the order of the file.
        addObjects(rows);
        
	    Time rowLoopStop = null;
	    if (debugMode)
	    {
	        rowLoopStop = new Time(System.currentTimeMillis());
	        ExceptionHandler.addToLog("3("+rowLoopStart+","+rowLoopStop+") looped "+rowLoopCount+" times setOfSourceTexts="+setOfSourceTexts.size());
	    }
		htKeys=null;
		if (rowCount < 1)
		{
            errorText = "Invalid resource file " + resFileSource+"!";
            return errorText;
		}
		
    	// Stored under the resource file name, which saveResourceFiles looks up when it finishes
    	// that file.
    	if (readOnlyResourceLines!=null && readOnlyResourceLines.size()>0)
    		readOnlyResourceLinesHm.put(strResourceFile, readOnlyResourceLines);
        
		return errorText;
	}
	
    /**
     * Checks each character against NON_ALPHA and returns false at the first one not found there.
     * An empty string returns true.
     */
    private boolean isOnlyNonAlpha (String srcLine)
    {
        String s = "";
        for (int i=0; i < srcLine.length(); i++)
        {
            s = srcLine.substring(i, i+1);
            if ( !NON_ALPHA.contains(s) )
            {
                return false;
            }
        }
        return true;
    }
	
	//	Implement this method, which takes appropriate info from a DATA object and returns a valid ArrayList
	protected ArrayList mapObjectToRow (Object obj)
	{
	    // Table data objects are the row ArrayLists themselves; any other object maps to null.
	    if (obj instanceof ArrayList)
			return (ArrayList)obj;
		else
			return null;
	}
	// writes the translated strings of the table to the destination resource files and then to the jar
	public String saveResourceFiles(String strDestinationLocale)
	{
		// Rows with the same resource name must be adjacent, because every change of name opens
		// the destination file anew and truncates it. The result lists the files that still have
		// untranslated strings, followed by any access errors, or is null when there are neither.
		String errorText = null;
		String errorTextLeftStrings = null;
		String textLine = null;
		String formName = "";
		String previousFormName = "";
        
        System.out.println("saveResourceFiles "+destinationCharset+", isDestinationNative="+isDestinationNative+", destinationLanguageCodePage="+destinationLanguageCodePage);
        
		ArrayList myRow = null; 
            ArrayList myRowFixedPart=null;
        
		BufferedWriter bufferOut = null;

		String resourceFileNameDestination = null;
		boolean anyEmptyStrings=false;
        
        boolean  outputFileOpened = false;
        
        ArrayList fileNames = new ArrayList();
        
        ArrayList objs = getDataArray();
        Iterator it = objs.iterator();

        String valueStr, resourceKeyStr;

        try
        {
            while(it.hasNext())
            {
                myRow = (ArrayList)it.next();
                //	if this is true it means that I am starting with a new resource file
                formName = (String)myRow.get(0);

                // Report rows such as "ReportLabels.Invoice" are written back to the single file
                // "ReportLabels", undoing the per-report grouping that fillModel applied.
                if ( formName.toLowerCase().startsWith(REPORT_INET_CRYSTAL_FILENAME.toLowerCase()) )
                {
                    formName = REPORT_INET_CRYSTAL_FILENAME;
                }

                // With custom report labels, every row goes into one file, so only one file is
                // opened for the whole table.
                if ( customReportLabels )
                {
                    formName = "CustomReportLabels";
                }

                // On a change of name, the previous file is finished (read-only lines, blank line,
                // conversion, name recorded) and the file for the new name is opened.
                if (!formName.equals(previousFormName))
                {
                    if (!previousFormName.equals(""))
                    {
                        if ( outputFileOpened )
                        {
                        // I need to close the previous file
                        // by writing all the read only lines
                            ArrayList readOnlyResourceLines = (ArrayList) readOnlyResourceLinesHm.get(previousFormName);
                            if (readOnlyResourceLines == null)
                            {
                                readOnlyResourceLines = new ArrayList();
                            }

                            Iterator fixedIt = readOnlyResourceLines.iterator();

                            while (fixedIt.hasNext())
                            {
                                myRowFixedPart = (ArrayList) fixedIt.next();
                                if ( ((String) myRowFixedPart.get(0)).equals(previousFormName))
                                {
                                    textLine = myRowFixedPart.get(1)+"\r\n";
                                    bufferOut.write(textLine);
                                }
                            }

                            // blank line		
                            bufferOut.write("\r\n");
                            bufferOut.flush();

                            // for each target properties file we must convert the target one

                            if ( !isDestinationNative )
                            {
                                // The native file was written to the temp folder; the script
                                // converts it into the final locale file, and fileNames records
                                // that final path.
                                String resourceFileNameDestinationSaved = resourceFileNameDestination;
                                resourceFileNameDestination = getCompleteFileName(isLoadedFromJars() ? getFileFromJar(strDestinationLocale, isCustomReportLabels()) : pathToResourceFiles, previousFormName, resourceIdentification, strDestinationLocale, propertyIdentification);

                                try
                                {
                                    convertResourceFromNativeToCodepage(resourceFileNameDestinationSaved, resourceFileNameDestination, destinationLanguageCodePage);
                                } catch(ServerArchipelException sae) {
                                    errorText = "Cannot create and convertFromNativeToCodepage file " + resourceFileNameDestination + "!"+
                                    "\nDOS Error code "+sae.getOriginalMessage();
                                    return errorText;
                                }
                                catch(Exception ex)
                                {
                                    errorText = "Cannot create and convertFromNativeToCodepage file " + resourceFileNameDestination + "!"+
                                    "\nReason:"+ex.getMessage();
                                    return errorText;
                                }
                            }

                            fileNames.add(resourceFileNameDestination);
        		
                            if (anyEmptyStrings == true)
                            {
                                if (errorTextLeftStrings != null)
                                {
                                    errorTextLeftStrings += ", ";
                                    // Wraps the list of names: once it reaches 100 characters, a
                                    // newline is added if the current line already holds 90 or
                                    // more characters. For example, a list of 105 characters with
                                    // no newline yet gets a line break before the next name.
                                    if ( errorTextLeftStrings.length() >= 100 )
                                    {
                                        int lastIndexOfBackSlashN = errorTextLeftStrings.lastIndexOf('\n');
                                        if ( lastIndexOfBackSlashN < 0 || (errorTextLeftStrings.length() - lastIndexOfBackSlashN) >= 90 )
                                        {
                                            errorTextLeftStrings += "\n";    
                                        }
                                    }
                                    errorTextLeftStrings += previousFormName;
                                }
                                else
                                {
                                    errorTextLeftStrings = previousFormName;}
                            }
                            anyEmptyStrings = false;
                        }
                    }
				
                    // A native destination is written straight to its final path; a non-native one
                    // goes to the temp folder for conversion later.
                    if ( isDestinationNative )
                    {
                        resourceFileNameDestination = getCompleteFileName(isLoadedFromJars() ? getFileFromJar(strDestinationLocale, isCustomReportLabels()) : pathToResourceFiles, formName, resourceIdentification, strDestinationLocale, propertyIdentification);
                    }
                    else
                    {
                        resourceFileNameDestination = getCompleteFileName(temporaryWorkFolder, formName, resourceIdentification, strDestinationLocale, propertyIdentification);
                    }

                    try {
                        outputFileOpened = true;

                        // The writer of the previous file is flushed and closed before the stream
                        // for the next file is created.
                        if (bufferOut != null)
                        {
                            bufferOut.flush();
                            bufferOut.close();
                            bufferOut=null;
                        }

                        FileOutputStream fos = new FileOutputStream(resourceFileNameDestination);
                        
                        bufferOut = new BufferedWriter(new OutputStreamWriter(fos,
                                                    destinationCharset));
                    } catch (FileNotFoundException fnfe)
                    {
                        // The failure is added to errorText and the rows of this name are skipped,
                        // because outputFileOpened stays false until the next name.
                        outputFileOpened = false;
                        
                        if (errorText != null)
                        {
                            errorText += "\nResource file " + resourceFileNameDestination+ " access denied! ";
                        } else
                        {
                            errorText = "Resource file " + resourceFileNameDestination+ " access denied! ";
                        }
                    } catch (SecurityException se)
                    {
                        outputFileOpened = false;
                        
                        if (errorText != null)
                        {
                            errorText += "\nResource file " + resourceFileNameDestination+ " access denied! ";
                        } else
                        {
                            errorText = "Resource file " + resourceFileNameDestination+ " access denied! ";
                        }
                    }
                    
                	if ( outputFileOpened )
                	{
                        Date currentDate = new Date();
                        // Every written file begins with a comment line holding the current date.
                        textLine = "#" + currentDate.toString() + "\r\n";
                        // now writing the header into the destination resource file
                        bufferOut.write(textLine);
                	}
                }

            	if ( outputFileOpened )
            	{
            		// write the destination string
                    valueStr = (String) myRow.get(3);
                    // Blank translations are not written, so the file keeps only the keys that
                    // have a value; the file is then listed among those with strings left empty.
                    if (valueStr != null && !valueStr.trim().equals(""))
            		{
                        resourceKeyStr = (String) myRow.get(4);
                        
                        // The key gets spaces, "=", ":" and line breaks escaped. The value already
                        // has its spaces escaped by addEscapeCharacters, so here only "=", ":" and
                        // line breaks are escaped, which avoids escaping the spaces twice.
                        textLine = normalizeString(resourceKeyStr)+"="+normalizeString(addEscapeCharacters(valueStr), false)+"\r\n";
                        
                        bufferOut.write(textLine);
            		}
                    else
                    {
                        anyEmptyStrings = true;
                    }
            	}
                // Updated for every row, written or not, so the next row is compared against this
                // row's name.
                previousFormName = formName;
            }

            // Finishes the last file the same way as in the loop; formName and previousFormName
            // are equal at this point.
            if (!previousFormName.equals("") && outputFileOpened)
            {
            // I need to close the previous file
            // by writing all the read only lines
                ArrayList readOnlyResourceLines = (ArrayList) readOnlyResourceLinesHm.get(formName);
                if (readOnlyResourceLines == null)
                {
                    readOnlyResourceLines = new ArrayList();
                }

                Iterator fixedIt = readOnlyResourceLines.iterator();

                while (fixedIt.hasNext())
                {
                    myRowFixedPart = (ArrayList) fixedIt.next();
                    if ( ((String) myRowFixedPart.get(0)).equals(formName))
                    {
                        textLine = myRowFixedPart.get(1)+"\r\n";
                        bufferOut.write(textLine);
                    }
                }

                // blank line		
                bufferOut.write("\r\n");
                bufferOut.flush();
                
                if ( bufferOut != null )
                {
                    bufferOut.flush();        
                    bufferOut.close();
                    bufferOut = null;
                }

                // for each target properties file we must convert the target one
                if ( !isDestinationNative )
                {
                    String resourceFileNameDestinationSaved = resourceFileNameDestination;
                    resourceFileNameDestination = getCompleteFileName(isLoadedFromJars() ? getFileFromJar(strDestinationLocale, isCustomReportLabels()) : pathToResourceFiles, formName, resourceIdentification, strDestinationLocale, propertyIdentification);

                    try
                    {
                        convertResourceFromNativeToCodepage(resourceFileNameDestinationSaved, resourceFileNameDestination, destinationLanguageCodePage);
                    } catch(ServerArchipelException sae) {
                        // Unlike inside the loop, a conversion failure for the last file is shown
                        // in a dialog and the save carries on to the jar step.
                        ExceptionHandler.handleWithDialog(sae, "Cannot create and convertFromNativeToCodepage file " + resourceFileNameDestination + "!"+"\nDOS Error code "+sae.getOriginalMessage());
                    }
                }
                
                fileNames.add(resourceFileNameDestination);

                if (anyEmptyStrings == true)
                {
                    if (errorTextLeftStrings != null)
                    {
                        errorTextLeftStrings += ", "+previousFormName;
                    } else
                    {
                        errorTextLeftStrings = previousFormName;
                    }
                }
                anyEmptyStrings = false;
            }
            
            // Updates the jar only when a jar path is set; a non-null text from it is returned
            // instead of the other messages.
            String jarErrorText = saveResourceFilesToJar(fileNames, strDestinationLocale);
            if ( jarErrorText != null )
            {
                return jarErrorText;
            }
        } catch(Exception ex)
        {
            // Any other exception is passed to ExceptionHandler, and the method then returns
            // whatever messages it has collected.
            ExceptionHandler.handle(ex);
        } finally
        {
            try
            {
                if ( bufferOut != null )
                {
                    bufferOut.close();
                }
            } catch (IOException e)
            {
            }
        }

        // The list of files with empty strings comes first, followed by the access errors on a new
        // line.
        if (errorTextLeftStrings!=null)
        {
        	if (errorText!=null)
        	{
        		return errorTextLeftStrings+"\n"+errorText;         
        	}
        	else
        		return errorTextLeftStrings;         
        }
        
        return errorText;
	}
	
	/**
	 * Returns the destination of the first row, in table order, whose source matches sourceValue
	 * ignoring case and whose destination is not blank; returns "" when no row matches.
	 */
	public String getFirstDestinationString(String sourceValue)
	{
		String sourceString,destinationString="";
		ArrayList myRow = null;
	 
	    ArrayList objs = getDataArray();
		Iterator it = objs.iterator();
		while(it.hasNext())
		{
			myRow = (ArrayList)it.next();
			sourceString = (String) myRow.get(2);
			destinationString = (String) myRow.get(3);
			if (sourceString.equalsIgnoreCase(sourceValue) 
				&&(!(destinationString.trim().equals("")))	)
			{ 
				return destinationString;
			}
		}	
		return "";
	}
	
	
	  /**
	   * Holds a source and destination pair in fillModel's Hashtable until the table rows are
	   * built.
	   */
	  private class TableRow
	  {
	      String sourceLine;
	      String destinationLine;
	      
          TableRow(String sourceLine, String destinationLine)
	      {
	          this.sourceLine = sourceLine;
	          this.destinationLine = destinationLine;
	      }
          
          String getSourceLine()
	      {
	          return sourceLine;
	      }
          
          String getDestinationLine()
	      {
	          return destinationLine;
	      }
	  }
	  //Normalize string
	  private static String normalizeString(String in)
	  {
          // Escapes spaces as well, which keys need because an unescaped space would end the key.
          return normalizeString(in, true);
	  }
	  /**
	   * Escapes "=", ":" and line breaks and, when alsoSpace is set, spaces, so that the properties
	   * parser reads them as part of the key or value. Example: "a b=c" becomes "a\ b\=c". A null
	   * input returns null.
	   */
	  private static String normalizeString(String in, boolean alsoSpace)
	  {
		if ( in == null )
		{
			return null;
		}
		
		String out=in;
		if ( alsoSpace )
		{
		    // replaceAll reads backslashes in the replacement as escapes, so "\\\\ " in the source
		    // yields one literal backslash before the space.
		    out = out.replaceAll(" ", "\\\\ ");
		}
		
		out = out.replaceAll("=", "\\\\=");
		out = out.replaceAll(":", "\\\\:");
		out = out.replaceAll("\n", "\\\\n");
		out = out.replaceAll("\r", "\\\\r");
		
		return out;
	  }

	  private static String unnormalizeString(String in)
	  {
		if ( in == null )
		{
			return null;
		}
		String out=in;

		out = out.replaceAll("\\ ", "");
		out = out.replaceAll("\\=", "=");
		out = out.replaceAll("\\:", ":");
		
		return out;
	  }	

    /**
     * Static setter; the change applies to every model in the program.
     */
    public static void setCustomReportLabels(boolean customReportLabels)
    {
        TranslateTableModel.customReportLabels = customReportLabels;
    }

    public static boolean isCustomReportLabels()
    {
        return customReportLabels;
    }
    
    /**
     * Removes the last four characters (".jar") and appends the locale, so "res/Default.jar" with
     * "ro" becomes "res/Default_ro.jar". The manifest is copied at most once per model, and only
     * when the source jar has one and the destination jar does not.
     */
    public String saveResourceFileToJar(String resourceFileName, String strDestinationLocale) throws Exception
    {
        if ( resouceJarFilePath == null )
            return null;

        String jarFileNameDestination = resouceJarFilePath.substring(0, resouceJarFilePath.length() - 4) + "_" + strDestinationLocale + ".jar";

        if ( resourceJarHasManifest && !resourceDestinationJarHasManifest )
        {
            if ( !ABSUtilJar.hasManifest(jarFileNameDestination) )
            {
                ABSUtilJar.copyManifestFromJar(resouceJarFilePath, jarFileNameDestination);
                resourceDestinationJarHasManifest = true;
            }
        }

        ABSUtilJar.updateJar(jarFileNameDestination, resourceFileName);
        return null;
    }

    /**
     * With custom report labels, the target is "res/Default-impl.jar" instead of
     * "res/Default_ro.jar". All written files are added in one update; null is returned when no
     * jar path is set.
     */
    public String saveResourceFilesToJar(ArrayList fileNames, String strDestinationLocale) throws Exception
    {
        if ( resouceJarFilePath == null )
            return null;

        String jarFileNameDestination;
        if ( customReportLabels )
        {
            jarFileNameDestination = resouceJarFilePath.substring(0, resouceJarFilePath.length() - 4) + "-impl.jar";
        }
        else
        {
            jarFileNameDestination = resouceJarFilePath.substring(0, resouceJarFilePath.length() - 4) + "_" + strDestinationLocale + ".jar";
        }
        
        if ( resourceJarHasManifest && !resourceDestinationJarHasManifest )
        {
            if ( !ABSUtilJar.hasManifest(jarFileNameDestination) )
            {
                ABSUtilJar.copyManifestFromJar(resouceJarFilePath, jarFileNameDestination);
                resourceDestinationJarHasManifest = true;
            }
        }

        ABSUtilJar.updateJarWithFiles(jarFileNameDestination, fileNames);

        return null;
    }
}
