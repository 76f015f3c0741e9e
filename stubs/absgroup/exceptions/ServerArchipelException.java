// Stand-in for the outside absgroup library, written from this program's callers: a checked
// exception that carries the original error text (for a failed command line, its exit code).
package absgroup.exceptions;

public class ServerArchipelException extends Exception
{
    private final String originalMessage;

    public ServerArchipelException(String originalMessage)
    {
        super(originalMessage);
        this.originalMessage = originalMessage;
    }

    public String getOriginalMessage()
    {
        return originalMessage;
    }
}
