package Jeli.Widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The text display of a JeliTextFrame: lines of text in a monospaced font with a vertical
 * scrollbar. A line's columns are split at tabs and drawn at the tab stops, which are counted in
 * characters: column k ends at stop k. The first noScrollTop lines stay in view while the rest
 * scrolls, and the display follows the end of the text as lines are appended. Appends may come
 * from any thread.
 */
public class JeliTextDisplay extends Panel {

    private static final int MARGIN = 4;

    /**
     * One line: its text (tabs kept), colour, heading alignment (null for a body line) and the
     * number of columns it is underlined across.
     */
    static class Line {
        String text;
        Color color;
        int[] align;
        int underline = 0;

        Line(String text, Color color, int[] align) {
            this.text = text;
            this.color = color;
            this.align = align;
        }
    }

    /** The Lines; also the lock of all the text state. */
    Vector lines = new Vector();
    /** The last line is still open: the next append continues it. */
    boolean open = false;
    int rows = 10;
    int columns = 80;
    int[] tabs = new int[0];
    /** The (Integer) body columns that are right aligned. */
    Vector right = new Vector();
    boolean dynamicTabs = false;
    boolean setTabs = false;
    boolean showTabs = false;
    boolean inhibit = false;
    int inhibitEndTab = 0;
    int noScrollTop = 0;
    /** Indent level and colour of the lines appended from now on. */
    int level = 0;
    Color color = Color.black;
    private boolean follow = false;
    private int first = 0;
    private JeliMouseCallBack mcb = null;
    private Scrollbar sb = new Scrollbar(Scrollbar.VERTICAL);
    private Image buffer = null;

    public JeliTextDisplay() {
        setLayout(new BorderLayout());
        add(sb, BorderLayout.EAST);
        setFont(new Font("Monospaced", Font.PLAIN, 12));
        sb.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                repaint();
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                clicked(e.getX(), e.getY());
            }
        });
    }

    public void append(String s) {
        appendLines(s, null);
    }

    /**
     * Appends s; the lines it starts get the heading alignment align (null for body lines).
     */
    void appendLines(String s, int[] align) {
        synchronized (lines) {
            String indent = "";
            for (int i = 0; i < level; i++) indent += "  ";
            int from = 0;
            for (;;) {
                int nl = s.indexOf('\n', from);
                String piece = s.substring(from, nl < 0 ? s.length() : nl);
                Line l = null;
                if (open) {
                    l = (Line)lines.lastElement();
                    l.text += piece;
                }
                else if (nl >= 0 || piece.length() > 0) {
                    l = new Line(indent + piece, color, align);
                    lines.addElement(l);
                }
                if (l != null) fit(l);
                open = nl < 0 && l != null;
                if (nl < 0) break;
                from = nl + 1;
            }
        }
        changed();
    }

    public void appendLineIfNecessary() {
        synchronized (lines) {
            open = false;
        }
    }

    public void setText(String s) {
        synchronized (lines) {
            lines.removeAllElements();
            open = false;
        }
        appendLines(s, null);
    }

    /**
     * The text of all lines joined with '\n'.
     */
    public String getText() {
        StringBuffer b = new StringBuffer();
        synchronized (lines) {
            for (int i = 0; i < lines.size(); i++) {
                if (i > 0) b.append('\n');
                b.append(((Line)lines.elementAt(i)).text);
            }
        }
        return b.toString();
    }

    public void setMouseCallBack(JeliMouseCallBack mcb) {
        this.mcb = mcb;
    }

    /**
     * Underlines the last line across its first n columns.
     */
    void underlineLast(int n) {
        synchronized (lines) {
            if (lines.size() > 0) ((Line)lines.lastElement()).underline = n;
        }
        changed();
    }

    /**
     * Adds stops, spaced like the last ones, until there are at least n.
     */
    void moreTabs(int n) {
        synchronized (lines) {
            while (tabs.length < n) {
                int[] t = new int[tabs.length + 1];
                System.arraycopy(tabs, 0, t, 0, tabs.length);
                t[tabs.length] = stopAt(tabs.length);
                tabs = t;
            }
        }
    }

    /**
     * Fits the stops to every line again (with dynamic tabs) and redraws.
     */
    void refit() {
        synchronized (lines) {
            for (int i = 0; i < lines.size(); i++) fit((Line)lines.elementAt(i));
        }
        repaint();
    }

    private void changed() {
        follow = true;
        if (!inhibit) repaint();
    }

    /**
     * Stop k, past the set stops spaced like the last two (or 8 apart).
     */
    private int stopAt(int k) {
        int n = tabs.length;
        if (k < n) return tabs[k];
        int last = n == 0 ? 0 : tabs[n - 1];
        int step = n > 1 ? tabs[n - 1] - tabs[n - 2] : last;
        if (step <= 0) step = 8;
        return last + (k - n + 1) * step;
    }

    /**
     * The columns of t; its last inhibitEndTab tabs end no column.
     */
    private String[] cells(String t) {
        String[] c = t.split("\t", -1);
        int n = Math.min(inhibitEndTab, c.length - 1);
        if (n <= 0) return c;
        String[] r = new String[c.length - n];
        System.arraycopy(c, 0, r, 0, r.length);
        for (int i = r.length; i < c.length; i++) r[r.length - 1] += c[i];
        return r;
    }

    /**
     * With dynamic tabs, widens each column that a tab ends in l to its cell, moving the later
     * stops along.
     */
    private void fit(Line l) {
        if (!dynamicTabs) return;
        String[] c = cells(l.text);
        moreTabs(c.length - 1);
        for (int k = 0; k < c.length - 1; k++) {
            int d = (k == 0 ? 0 : tabs[k - 1]) + c[k].length() + 1 - tabs[k];
            if (d > 0) for (int j = k; j < tabs.length; j++) tabs[j] += d;
        }
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(columns * fm.charWidth('m') + 2 * MARGIN + sb.getPreferredSize().width,
                             rows * fm.getHeight() + 2 * MARGIN);
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        int w = getWidth() - sb.getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;
        if (buffer == null || buffer.getWidth(null) != w || buffer.getHeight(null) != h)
            buffer = createImage(w, h);
        Graphics bg = buffer.getGraphics();
        bg.setColor(Color.white);
        bg.fillRect(0, 0, w, h);
        bg.setFont(getFont());
        FontMetrics fm = bg.getFontMetrics();
        int cw = fm.charWidth('m');
        int lh = fm.getHeight();
        synchronized (lines) {
            int total = lines.size();
            int fixed = Math.min(noScrollTop, total);
            int visible = Math.max(1, (h - 2 * MARGIN) / lh - fixed);
            int body = total - fixed;
            first = follow ? body - visible : sb.getValue();
            first = Math.max(0, Math.min(first, body - visible));
            follow = false;
            sb.setValues(first, visible, 0, Math.max(body, visible));
            sb.setBlockIncrement(visible);
            for (int r = 0; r < fixed + visible; r++) {
                int i = r < fixed ? r : r + first;
                if (i >= total) break;
                drawLine(bg, (Line)lines.elementAt(i), MARGIN + r * lh + fm.getAscent(), cw);
            }
            if (showTabs) {
                bg.setColor(Color.gray);
                for (int k = 0; k < tabs.length; k++)
                    bg.drawLine(MARGIN + tabs[k] * cw, 0, MARGIN + tabs[k] * cw, MARGIN - 1);
            }
        }
        bg.dispose();
        g.drawImage(buffer, 0, 0, null);
    }

    /**
     * Draws l with its baseline at y: each column left, centre or right aligned between its stops.
     */
    private void drawLine(Graphics g, Line l, int y, int cw) {
        String[] c = cells(l.text);
        int[] pos = new int[Math.max(c.length, l.underline) + 1];
        for (int k = 1; k < pos.length; k++) pos[k] = Math.max(pos[k - 1], stopAt(k - 1));
        g.setColor(l.color);
        for (int k = 0; k < c.length; k++) {
            int a = 0;
            if (l.align != null) { if (k < l.align.length) a = l.align[k]; }
            else if (right.contains(Integer.valueOf(k))) a = 2;
            int x = pos[k];
            if (a == 2) x = pos[k + 1] - 1 - c[k].length();
            else if (a == 1) x = (pos[k] + pos[k + 1] - 1 - c[k].length()) / 2;
            g.drawString(c[k], MARGIN + Math.max(pos[k], x) * cw, y);
        }
        if (l.underline > 0) g.drawLine(MARGIN, y + 2, MARGIN + pos[l.underline] * cw, y + 2);
    }

    /**
     * With setTabs the nearest stop moves to the clicked character column; otherwise the mouse
     * callback is told the clicked line.
     */
    private void clicked(int x, int y) {
        FontMetrics fm = getFontMetrics(getFont());
        int line;
        synchronized (lines) {
            if (setTabs) {
                int col = Math.max(0, (x - MARGIN + fm.charWidth('m') / 2) / fm.charWidth('m'));
                int best = -1;
                for (int k = 0; k < tabs.length; k++)
                    if (best < 0 || Math.abs(tabs[k] - col) < Math.abs(tabs[best] - col)) best = k;
                if (best >= 0) tabs[best] = col;
                repaint();
                return;
            }
            int row = (y - MARGIN) / fm.getHeight();
            line = row < Math.min(noScrollTop, lines.size()) ? row : row + first;
        }
        if (mcb != null) mcb.mousePushed(line, x, y);
    }
}
