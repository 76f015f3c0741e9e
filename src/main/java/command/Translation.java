package command;

/**
 * A source text with the destination it had before a command and the one the command gave it.
 * Two translations are equal when their source texts are.
 */
public class Translation
{
    private final String from;
    private final String lastTranslation;
    private final String newTranslation;

    public Translation(String from, String lastTranslation, String newTranslation)
    {
        this.from = from;
        this.lastTranslation = lastTranslation;
        this.newTranslation = newTranslation;
    }

    public String getFrom()
    {
        return from;
    }

    /** The destination before the command: what undo writes back. */
    public String getLastTranslation()
    {
        return lastTranslation;
    }

    /**
     * Equality and hash use only the source text, so a Command holds one entry per source; the
     * previous and new values take no part.
     */
    public boolean equals(Object other)
    {
        if (!(other instanceof Translation))
        {
            return false;
        }
        String otherFrom = ((Translation) other).from;
        // A null source equals only another null source, and its hash of 0 matches that.
        return from == null ? otherFrom == null : from.equals(otherFrom);
    }

    public int hashCode()
    {
        return from == null ? 0 : from.hashCode();
    }
}
