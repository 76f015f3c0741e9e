// Stand-in for the outside absgroup library, written from this program's callers.
package absgroup.swing;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class ABSDefaultCellEditor extends DefaultCellEditor
{
    public ABSDefaultCellEditor(JTextField textField)
    {
        super(textField);
    }
}
