package translation;

import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JComboBox;

/**
 * Combo box of the locales named in a settings value such as "de_DE,ro_RO,fr". With
 * withDefaultLocale it also offers the empty default locale, the one of the locale-free files.
 */
public class LocaleComboBox extends JComboBox
{
    public LocaleComboBox(String locales, boolean withDefaultLocale)
    {
        // A null settings value leaves the box empty.
        ArrayList list = getLocaleFromString(locales, withDefaultLocale, null);
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                addItem(list.get(i));
            }
        }
    }

    /**
     * Parses locales such as "de_DE" (language_COUNTRY_variant, or only a language) split by the
     * separators (a comma when null). Returns null for a null string. With withDefaultLocale the
     * empty default locale comes first.
     */
    public static ArrayList getLocaleFromString(String locales, boolean withDefaultLocale, String separators)
    {
        if (locales == null)
        {
            return null;
        }
        ArrayList result = new ArrayList();
        if (withDefaultLocale)
        {
            // This locale's toString is empty, so the default locale shows as an empty item.
            result.add(new Locale(""));
        }
        // The separators form a character class, so each character splits on its own: ",;" splits
        // on both comma and semicolon.
        for (String item : locales.split("[" + (separators == null ? "," : separators) + "]"))
        {
            // The limit of 3 keeps the underscores of a variant: "de_DE_x_y" gives variant "x_y".
            // Blank items are skipped.
            String[] parts = item.trim().split("_", 3);
            if (parts[0].length() == 0)
            {
                continue;
            }
            result.add(new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
        }
        return result;
    }
}
