// Stand-in for the outside absgroup library, written from this program's callers.
package absgroup.swing;

import javax.swing.JCheckBox;

public class JABSCheckBox extends JCheckBox
{
    public JABSCheckBox(String text)
    {
        super(text);
    }
}
