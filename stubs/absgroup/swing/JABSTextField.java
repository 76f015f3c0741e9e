// Stand-in for the outside absgroup library, written from this program's callers.
package absgroup.swing;

import javax.swing.JTextField;

public class JABSTextField extends JTextField
{
}
