// Stand-in for the outside absgroup library, written from this program's callers.
package absgroup.swing.button;

import javax.swing.JButton;

public class JABSButton extends JButton
{
    public JABSButton(String text)
    {
        super(text);
    }
}
