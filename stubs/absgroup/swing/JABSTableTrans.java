// Stand-in for the outside absgroup library, written from this program's callers: a JTable whose
// cell editors are kept per model column, so that they survive setModel, and which listens to its
// model anew when setModel is called again with the same model.
package absgroup.swing;

import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JABSTableTrans extends JTable
{
    private final HashMap<Integer, TableCellEditor> editors = new HashMap<Integer, TableCellEditor>();
    private int searchMode;

    public JABSTableTrans(TableModel model, TableColumnModel columnModel)
    {
        super(model, columnModel);
    }

    /**
     * Setting the same model again makes the table listen to it anew (the program removes the
     * model's listeners before a load) and rebuilds the columns from it.
     */
    public void setModel(TableModel model)
    {
        if (model != null && model == getModel())
        {
            model.removeTableModelListener(this);
            model.addTableModelListener(this);
            tableChanged(new TableModelEvent(model, TableModelEvent.HEADER_ROW));
        }
        else
        {
            super.setModel(model);
        }
    }

    public void setCellEditor(int column, TableCellEditor editor)
    {
        editors.put(column, editor);
    }

    public TableCellEditor getCellEditor(int row, int column)
    {
        TableCellEditor editor = editors.get(convertColumnIndexToModel(column));
        return editor != null ? editor : super.getCellEditor(row, column);
    }

    /** 0: the table has no type-ahead search of its own. */
    public void setSearchMode(int searchMode)
    {
        this.searchMode = searchMode;
    }
}
