// Stand-in for TableFixHeaders' BaseTableAdapter (not served): supplies a table's cells and sizes; row -1 and column -1 are the headers.
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks the library's notifyDataSetChanged, so the table rebuilds only on setAdapter.
 */
public abstract class BaseTableAdapter {
    /** Body rows, headers not counted. */
    public abstract int getRowCount();

    /** Body columns, headers not counted. */
    public abstract int getColumnCount();

    /** The cell at row, column; -1 is the header row or column. */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    /** Height in pixels of a row, -1 included. */
    public abstract int getHeight(int row);

    /** Width in pixels of a column, -1 included. */
    public abstract int getWidth(int column);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();
}
