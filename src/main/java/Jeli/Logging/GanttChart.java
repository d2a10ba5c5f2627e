package Jeli.Logging;

import Jeli.Utility;
import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

/**
 * A window that draws the GanttInfo bars of a list, one row per which, coloured by state, with
 * a key above and a time axis below. By default the time from 0 to the latest end fills the
 * width; forceMS fixes the scale instead, and then the chart shows the latest time that fits. The
 * list may grow in another thread: every repaint draws it afresh. The chart has no buttons, so
 * the logger and the help manager are not needed.
 */
public class GanttChart extends JeliFrame {

    private static final int MARGIN = 8;
    private static final int MIN_TICK_SPACE = 40;   // pixels between time labels
    private static final Font font = new Font("Dialog", Font.PLAIN, 11);
    private static final Color[] stateColors = {new Color(90, 150, 255), new Color(240, 60, 60),
        new Color(40, 180, 40), Color.orange, Color.magenta, Color.cyan};
    private static final int[] monoShades = {40, 100, 160, 210, 70, 130, 185, 235};

    private Vector list;
    private String[] key = new String[0];
    private int keyBarLength = 20;
    private double msPerPixel = 0;   // 0: fit the window
    private Image buffer = null;

    public GanttChart(String title, Vector list, Logger logger, HelpManager hm,
                      int width, int height) {
        super(title);
        this.list = list;
        Component canvas = new Component() {
            public void paint(Graphics g) {
                paintChart(this, g);
            }
        };
        canvas.setPreferredSize(new Dimension(width, height));
        add(canvas);
        pack();
    }

    /**
     * The names of the states, in state order, shown in the key.
     */
    public void setKey(String[] key) {
        this.key = key;
        repaint();
    }

    public void setKeyBarLength(int n) {
        keyBarLength = n;
        repaint();
    }

    /**
     * Fixes the scale at ms time units per pixel.
     */
    public void forceMS(double ms) {
        msPerPixel = ms;
        repaint();
    }

    /**
     * Grey shades for a display without colour: distinct for the first eight i, then repeating.
     */
    public static Color getMonoColor(int i) {
        int s = monoShades[i % monoShades.length];
        return new Color(s, s, s);
    }

    /**
     * The chart covers the whole window, so there is nothing to clear first.
     */
    public void update(Graphics g) {
        paint(g);
    }

    private void paintChart(Component c, Graphics g) {
        int w = c.getWidth();
        int h = c.getHeight();
        if (w <= 0 || h <= 0)
            return;
        if (buffer == null || buffer.getWidth(null) != w || buffer.getHeight(null) != h)
            buffer = c.createImage(w, h);
        if (buffer == null)
            return;
        Graphics bg = buffer.getGraphics();
        drawChart(bg, w, h);
        bg.dispose();
        g.drawImage(buffer, 0, 0, null);
    }

    private void drawChart(Graphics g, int w, int h) {
        Object[] items = list.toArray();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int lineH = fm.getHeight();
        int x = MARGIN;
        for (int i = 0; i < key.length; i++) {
            g.setColor(stateColors[i % stateColors.length]);
            g.fillRect(x, MARGIN + lineH / 4, keyBarLength, lineH / 2);
            g.setColor(Color.black);
            g.drawString(key[i], x + keyBarLength + 4, MARGIN + fm.getAscent());
            x += keyBarLength + fm.stringWidth(key[i]) + 20;
        }
        int rows = 0;
        double maxTime = 0;
        for (int i = 0; i < items.length; i++) {
            GanttInfo gi = (GanttInfo) items[i];
            rows = Math.max(rows, gi.which + 1);
            maxTime = Math.max(maxTime, gi.end);
        }
        int left = MARGIN + fm.stringWidth(String.valueOf(Math.max(rows - 1, 0))) + 6;
        int top = 2 * MARGIN + lineH;
        int right = w - 2 * MARGIN;
        int bottom = h - MARGIN - lineH - 4;
        if (rows == 0 || right <= left || bottom <= top)
            return;
        double scale = msPerPixel > 0 ? 1.0 / msPerPixel : (right - left) / Math.max(maxTime, 1.0);
        double origin = msPerPixel > 0 ? Math.max(0, maxTime - (right - left) / scale) : 0;
        int rowH = (bottom - top) / rows;
        g.setColor(Color.black);
        for (int r = 0; r < rows; r++)
            g.drawString(String.valueOf(r), MARGIN,
                         top + r * rowH + (rowH + fm.getAscent() - fm.getDescent()) / 2);
        Graphics bars = g.create(left, top, right - left, bottom - top);
        for (int i = 0; i < items.length; i++) {
            GanttInfo gi = (GanttInfo) items[i];
            int x1 = (int) Math.round((gi.start - origin) * scale);
            int x2 = (int) Math.round((gi.end - origin) * scale);
            bars.setColor(stateColors[gi.state % stateColors.length]);
            bars.fillRect(x1, gi.which * rowH + rowH / 6, x2 - x1, rowH - 2 * (rowH / 6));
        }
        bars.dispose();
        g.setColor(Color.black);
        g.drawRect(left, top, right - left, bottom - top);
        drawTimeAxis(g, fm, left, right, bottom, scale, origin);
    }

    /**
     * Ticks and labels under the chart, at 1, 2 or 5 times a power of ten apart.
     */
    private void drawTimeAxis(Graphics g, FontMetrics fm, int left, int right, int bottom,
                              double scale, double origin) {
        double step = Math.pow(10, Math.ceil(Math.log10(MIN_TICK_SPACE / scale)));
        if (step / 5 * scale >= MIN_TICK_SPACE)
            step /= 5;
        else if (step / 2 * scale >= MIN_TICK_SPACE)
            step /= 2;
        int places = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        for (double t = Math.ceil(origin / step) * step; left + (t - origin) * scale <= right;
             t += step) {
            int x = left + (int) Math.round((t - origin) * scale);
            g.drawLine(x, bottom, x, bottom + 4);
            Utility.drawCenteredString(x, bottom + 4 + fm.getAscent(),
                                       Utility.n_places(t, places), g);
        }
    }
}
