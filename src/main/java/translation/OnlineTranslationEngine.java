package translation;

import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

/**
 * Translates single strings through the online translation service, from one language to
 * another. The client id and secret default to the program's own when the settings name none.
 */
public class OnlineTranslationEngine
{
    /**
     * One engine for the whole program, so the client id, secret and languages set from the
     * settings apply to every translate call.
     */
    private static final OnlineTranslationEngine instance = new OnlineTranslationEngine();

    private String clientID = "translation";
    private String clientSecret = "translation-client-secret";
    private Language fromLanguage = Language.ENGLISH;
    private Language toLanguage = Language.ENGLISH;

    public static OnlineTranslationEngine getInstance()
    {
        return instance;
    }

    public void setClientID(String clientID)
    {
        this.clientID = clientID;
    }

    public void setClientSecret(String clientSecret)
    {
        this.clientSecret = clientSecret;
    }

    /**
     * The service's language of a locale such as "EN_US" or "DE", or null when the service has
     * none for it.
     */
    public Language getLanguage(String upperCaseLocale)
    {
        // Only the language part is used: "EN_US" gives "en". The empty default locale gives null
        // without asking the library.
        String language = upperCaseLocale.split("_")[0].toLowerCase();
        return language.length() == 0 ? null : Language.fromString(language);
    }

    public void setFromLanguage(Language fromLanguage)
    {
        this.fromLanguage = fromLanguage;
    }

    public void setToLanguage(Language toLanguage)
    {
        this.toLanguage = toLanguage;
    }

    public String translate(String text) throws OnlineTranslateException
    {
        // The credentials are set on the static client before every call, so values changed
        // through the setters take effect on the next translation.
        Translate.setClientId(clientID);
        Translate.setClientSecret(clientSecret);
        try
        {
            return Translate.execute(text, fromLanguage, toLanguage);
        }
        catch (Exception e)
        {
            // Every failure, runtime ones included, is wrapped, so callers handle a single checked
            // type.
            throw new OnlineTranslateException("Online translation failed: " + e.getMessage(), e);
        }
    }
}
