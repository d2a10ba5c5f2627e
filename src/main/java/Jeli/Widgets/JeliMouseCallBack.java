package Jeli.Widgets;

/**
 * Told of a click in a text display; line 0 is the first text line.
 */
public interface JeliMouseCallBack {
    public void mousePushed(int line, int x, int y);
}
