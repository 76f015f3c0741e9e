// Stand-in for the outside absgroup library, written from this program's callers: a label in the
// given font.
package absgroup.swing;

import java.awt.Font;

import javax.swing.JLabel;

public class JABSFaddingLabel extends JLabel
{
    public JABSFaddingLabel(String text, Font font)
    {
        super(text);
        setFont(font);
    }
}
