package Jeli.Animation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Something that moves at an even speed from start to end, starting at startTime and taking
 * duration. Subclasses say how it looks.
 */
public abstract class MoveAlongLine {

    private Point start;
    protected Point end;
    protected Dimension size;
    private Color c;
    private long startTime;
    private long duration;
    private JeliNotify dn;
    private Object arg;
    private boolean notified = false;

    public MoveAlongLine(Point start, Point end, Dimension size, Color c,
                         long startTime, long duration, JeliNotify dn, Object arg) {
        this.start = start;
        this.end = end;
        this.size = size;
        this.c = c;
        this.startTime = startTime;
        this.duration = duration;
        this.dn = dn;
        this.arg = arg;
    }

    /**
     * Draws, in colour c, at the point reached at time (the end once the time is up). When the
     * move is over, dn (if any) is told once with arg, and true is returned.
     */
    public boolean draw(long time, Graphics g) {
        double f = duration <= 0 ? 1.0 : (double) (time - startTime) / duration;
        f = Math.max(0.0, Math.min(1.0, f));
        int x = start.x + (int) Math.round(f * (end.x - start.x));
        int y = start.y + (int) Math.round(f * (end.y - start.y));
        g.setColor(c);
        draw(g, x, y, size.width, size.height);
        if (time < startTime + duration)
            return false;
        if (!notified) {
            notified = true;
            if (dn != null)
                dn.notifyMe(arg);
        }
        return true;
    }

    /**
     * Draws the moving thing at (x, y), w by h.
     */
    protected abstract void draw(Graphics g, int x, int y, int w, int h);
}
