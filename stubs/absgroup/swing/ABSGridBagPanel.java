// Stand-in for the outside absgroup library, written from this program's callers: a panel laid
// out by GridBagLayout, with the field sizes the program uses.
package absgroup.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class ABSGridBagPanel extends JPanel
{
    public static final Dimension SHORT_FIELD = new Dimension(80, 22);
    public static final Dimension MEDIUM_FIELD = new Dimension(160, 22);
    public static final Dimension LONG_2_FIELD = new Dimension(400, 22);

    public ABSGridBagPanel()
    {
        super(new GridBagLayout());
    }

    public void addComponent(Component c, int row, int column, int width, int height, int anchor, int fill)
    {
        addComponent(c, row, column, width, height, anchor, fill, 0.0, 0.0);
    }

    public void addComponent(Component c, int row, int column, int width, int height, int anchor,
                             int fill, double weightx, double weighty)
    {
        add(c, new GridBagConstraints(column, row, width, height, weightx, weighty, anchor, fill,
                                      new Insets(2, 2, 2, 2), 0, 0));
    }

    /** Adds a component that fills its cells (fill: a GridBagConstraints fill value). */
    public void addFilledComponent(Component c, int row, int column, int width, int height, int fill)
    {
        addComponent(c, row, column, width, height, GridBagConstraints.CENTER, fill);
    }
}
