// Stand-in for the outside absgroup library, written from this program's callers: a table model
// over a list of data objects, each shown as the row that mapObjectToRow gives. Hidden columns
// stay in the rows but are not shown.
package absgroup.swing.table;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public abstract class ABSEditableTableModel extends AbstractTableModel
{
    private final ArrayList<Column> columns = new ArrayList<Column>();
    private ArrayList dataArray = new ArrayList();

    private static class Column
    {
        String name;
        Class type;
        boolean editable;
        boolean visible;
        int noOfChars;
    }

    /** Returns the row of cell values for one data object; index i is the i-th added column. */
    protected abstract ArrayList mapObjectToRow(Object obj);

    /** identifier: the files pass null and it is not used. */
    public void addColumn(Object identifier, String name, Class type, boolean editable, boolean visible)
    {
        Column c = new Column();
        c.name = name;
        c.type = type;
        c.editable = editable;
        c.visible = visible;
        columns.add(c);
        fireTableStructureChanged();
    }

    /** Width in characters of a column, counted among all added columns. */
    public void setNoOfChars(int column, int chars)
    {
        columns.get(column).noOfChars = chars;
    }

    public ArrayList getDataArray()
    {
        return dataArray;
    }

    public void setDataArray(ArrayList dataArray)
    {
        this.dataArray = dataArray;
        fireTableDataChanged();
    }

    public void addObjects(ArrayList objects)
    {
        dataArray.addAll(objects);
        fireTableDataChanged();
    }

    public void addRow(ArrayList row)
    {
        dataArray.add(row);
        fireTableRowsInserted(dataArray.size() - 1, dataArray.size() - 1);
    }

    public void removeAllRows()
    {
        dataArray.clear();
        fireTableDataChanged();
    }

    /** The index among all added columns of the visible column shown at visibleColumn. */
    private int columnIndex(int visibleColumn)
    {
        int seen = -1;
        for (int i = 0; i < columns.size(); i++)
        {
            if (columns.get(i).visible && ++seen == visibleColumn)
            {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("column " + visibleColumn);
    }

    public int getRowCount()
    {
        return dataArray.size();
    }

    public int getColumnCount()
    {
        int n = 0;
        for (Column c : columns)
        {
            if (c.visible)
            {
                n++;
            }
        }
        return n;
    }

    public String getColumnName(int column)
    {
        return columns.get(columnIndex(column)).name;
    }

    public Class getColumnClass(int column)
    {
        return columns.get(columnIndex(column)).type;
    }

    public boolean isCellEditable(int row, int column)
    {
        return columns.get(columnIndex(column)).editable;
    }

    public Object getValueAt(int row, int column)
    {
        return mapObjectToRow(dataArray.get(row)).get(columnIndex(column));
    }

    public void setValueAt(Object value, int row, int column)
    {
        mapObjectToRow(dataArray.get(row)).set(columnIndex(column), value);
        fireTableCellUpdated(row, column);
    }
}
