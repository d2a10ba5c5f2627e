package Jeli.Widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A JeliButton that nothing is told about when clicked. It can paint itself into another
 * component's graphics, taking its font from that component.
 */
public class JeliLabel extends JeliButton {

    private Component displayCanvas = null;

    public JeliLabel(String label) {
        super(label, null);
    }

    /**
     * While this label is not shown itself, its font metrics come from c.
     */
    public void setDisplayCanvas(Component c) {
        displayCanvas = c;
    }

    protected FontMetrics getMetrics() {
        if (displayCanvas != null && !isShowing())
            return displayCanvas.getFontMetrics(displayCanvas.getFont());
        return super.getMetrics();
    }

    /**
     * The size this label needs, at (0, 0).
     */
    public Rectangle getJeliButtonBounds() {
        Dimension d = getPreferredSize();
        return new Rectangle(0, 0, d.width, d.height);
    }

    /**
     * Paints this label into g at (0, 0).
     */
    public void simulatePaint(Graphics g) {
        Rectangle r = getJeliButtonBounds();
        paintButton(g, r.width, r.height, getMetrics());
    }
}
