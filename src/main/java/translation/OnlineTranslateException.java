package translation;

/** Thrown when the online translation service cannot answer. */
public class OnlineTranslateException extends Exception
{
    public OnlineTranslateException(String message, Throwable cause)
    {
        // The service's exception is kept as the cause.
        super(message, cause);
    }
}
