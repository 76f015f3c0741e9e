// Stand-in for the outside absgroup library, written from this program's callers.
package absgroup.swing.button;

public class JABSSaveButton extends JABSButton
{
    public JABSSaveButton()
    {
        super("Save");
    }
}
