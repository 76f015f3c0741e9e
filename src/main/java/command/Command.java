package command;

import java.util.HashSet;

/**
 * One user action on the translation table, with the translations it made, so that it can be
 * undone.
 */
public class Command
{
    public enum CommandType
    {
        AUTO_TRANSLATE, AUTO_TRANSLATE_REPLACE, AUTO_TRANSLATE_ALL, COPY_FROM_SOURCE
    }

    private final CommandType command;
    /**
     * A set that treats equal source texts as one entry; a second add for the same source keeps
     * the first, so undo writes back the oldest previous value.
     */
    private final HashSet<Translation> translations = new HashSet<Translation>();

    public Command(CommandType command)
    {
        this.command = command;
    }

    /** Records that the rows with source text from had previous as destination and got newValue. */
    public void addTranslation(String from, String previous, String newValue)
    {
        translations.add(new Translation(from, previous, newValue));
    }

    public HashSet<Translation> getTranslations()
    {
        return translations;
    }

    public CommandType getCommand()
    {
        return command;
    }
}
