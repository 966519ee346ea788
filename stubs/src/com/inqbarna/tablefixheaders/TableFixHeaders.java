// Stand-in for TableFixHeaders' host view (not served): lays the adapter's cells out in a grid that scrolls under its fixed header row and column.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ViewGroup {
    private final int touchSlop;
    private BaseTableAdapter adapter;
    /** cells[row + 1][column + 1]: index 0 holds the header row or column. */
    private View[][] cells = new View[0][0];
    private int scrollX;
    private int scrollY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    /** Builds every cell once; body cells are added first so the headers draw over them. */
    public void setAdapter(BaseTableAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        scrollX = 0;
        scrollY = 0;
        int rows = adapter == null ? 0 : adapter.getRowCount() + 1;
        int columns = adapter == null ? 0 : adapter.getColumnCount() + 1;
        cells = new View[rows][columns];
        for (int pass = 0; pass < 3; pass++) {
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    int headers = (r == 0 ? 1 : 0) + (c == 0 ? 1 : 0);
                    if (headers == pass) {
                        // Here convertView is always null and getItemViewType and getViewTypeCount
                        // are never asked, since nothing is recycled; the library reuses
                        // off-screen cells by view type.
                        cells[r][c] = adapter.getView(r - 1, c - 1, null, this);
                        addView(cells[r][c]);
                    }
                }
            }
        }
        requestLayout();
    }

    private int tableWidth() {
        int width = 0;
        for (int c = 0; cells.length > 0 && c < cells[0].length; c++) {
            width += adapter.getWidth(c - 1);
        }
        return width;
    }

    private int tableHeight() {
        int height = 0;
        for (int r = 0; r < cells.length; r++) {
            height += adapter.getHeight(r - 1);
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                cells[r][c].measure(MeasureSpec.makeMeasureSpec(adapter.getWidth(c - 1), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(adapter.getHeight(r - 1), MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(tableWidth(), widthMeasureSpec), resolveSize(tableHeight(), heightMeasureSpec));
    }

    /** The header row moves only sideways and the header column only up and down. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollX = Math.max(0, Math.min(scrollX, tableWidth() - getWidth()));
        scrollY = Math.max(0, Math.min(scrollY, tableHeight() - getHeight()));
        int y = 0;
        for (int row = 0; row < cells.length; row++) {
            int x = 0;
            int top = row == 0 ? y : y - scrollY;
            for (int column = 0; column < cells[row].length; column++) {
                int left = column == 0 ? x : x - scrollX;
                cells[row][column].layout(left, top, left + adapter.getWidth(column - 1), top + adapter.getHeight(row - 1));
                x += adapter.getWidth(column - 1);
            }
            y += adapter.getHeight(row - 1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollX += Math.round(lastX - event.getX());
            scrollY += Math.round(lastY - event.getY());
            // Scrolling only follows the finger, and lifting it does not start a fling as the
            // library's table does.
            requestLayout();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
