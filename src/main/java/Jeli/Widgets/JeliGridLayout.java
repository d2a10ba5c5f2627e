package Jeli.Widgets;

import java.awt.GridLayout;

/**
 * An even grid of rows x cols cells.
 */
public class JeliGridLayout extends GridLayout {
    public JeliGridLayout(int rows, int cols) {
        super(rows, cols);
    }
}
