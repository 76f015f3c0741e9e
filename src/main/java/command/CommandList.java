package command;

import java.util.ArrayList;

/** The commands that can still be undone, newest last. */
public class CommandList
{
    /**
     * One list for the whole program, so every command is recorded in and undone from the same
     * place.
     */
    private static final CommandList instance = new CommandList();

    private final ArrayList<Command> commands = new ArrayList<Command>();

    public static CommandList getInstance()
    {
        return instance;
    }

    public void addCommand(Command command)
    {
        commands.add(command);
    }

    /** Removes and returns the newest command, or null when there is none. */
    public Command undoLastCommand()
    {
        // The newest command is last, so undo takes it from the end; an empty list gives null
        // rather than throwing.
        return commands.isEmpty() ? null : commands.remove(commands.size() - 1);
    }

    /** True when nothing is left to undo. */
    public boolean isFirstCommand()
    {
        return commands.isEmpty();
    }
}
