/*
 * Provides a self-painted button whose constructor registers it with the shared help manager and
 * forwards clicks to the callback when there is one. Its size comes from the label's font metrics
 * plus padding unless setButtonSize has fixed it. getMetrics and paintButton are protected, so a
 * subclass can swap the font source or draw the button into another Graphics.
 */
package Jeli.Widgets;

import Jeli.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A component that paints its own label in a box; a click calls cb.jeliButtonPushed(this). The
 * label is left aligned unless setPositionCenter or setPositionRight is called.
 */
public class JeliButton extends Component {

    protected static final int PAD = 4;
    private static final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
    private String label;
    private JeliButtonCallBack cb;
    private int position = 0;     // 0 left, 1 centre, 2 right
    private Dimension fixedSize = null;
    private String classification = null;

    public JeliButton(String label, JeliButtonCallBack cb) {
        this.label = label;
        this.cb = cb;
        // Every button is registered with the shared Utility.hm as it is built; nothing here takes
        // it back out.
        Utility.hm.addButton(this);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A null callback makes clicks do nothing, as JeliLabel relies on.
                if (JeliButton.this.cb != null)
                    JeliButton.this.cb.jeliButtonPushed(JeliButton.this);
            }
        });
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        // Only a size measured from the label goes stale here; a fixed size is kept as set.
        if (fixedSize == null) invalidate();
        repaint();
    }

    public void setPositionCenter() {
        position = 1;
        repaint();
    }

    public void setPositionRight() {
        position = 2;
        repaint();
    }

    /**
     * Fixes the size to the one the current label needs.
     */
    public void setButtonSize() {
        // Cleared first so that getPreferredSize measures the label instead of returning the old
        // fixed size.
        fixedSize = null;
        fixedSize = getPreferredSize();
        setSize(fixedSize);
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    protected FontMetrics getMetrics() {
        Font f = getFont();
        return getFontMetrics(f == null ? defaultFont : f);
    }

    public Dimension getPreferredSize() {
        // A copy, so a caller changing it cannot alter the fixed size.
        if (fixedSize != null) return new Dimension(fixedSize);
        FontMetrics fm = getMetrics();
        // The extra 2 leaves room for the border lines: a 40 px label with 15 px line height gives
        // 50 by 23.
        return new Dimension(fm.stringWidth(label) + 2 * PAD + 2, fm.getHeight() + 2 * PAD);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {
        paintButton(g, getWidth(), getHeight(), getMetrics());
    }

    /**
     * Draws the box and the label into g at (0, 0) with the given size.
     */
    protected void paintButton(Graphics g, int w, int h, FontMetrics fm) {
        Color back = getBackground();
        g.setColor(back == null ? Color.lightGray : back);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.darkGray);
        g.drawRect(0, 0, w - 1, h - 1);
        Color fore = getForeground();
        g.setColor(fore == null ? Color.black : fore);
        g.setFont(fm.getFont());
        int sw = fm.stringWidth(label);
        int x = PAD + 1;
        // With w 50 and sw 40, centre gives x 5 and right gives 50 - 40 - 4 - 1 = 5.
        if (position == 1) x = (w - sw) / 2;
        else if (position == 2) x = w - sw - PAD - 1;
        // Centres the span from ascent to descent vertically in the box.
        g.drawString(label, x, (h + fm.getAscent() - fm.getDescent()) / 2);
    }
}
