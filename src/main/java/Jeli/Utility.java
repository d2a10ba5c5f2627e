package Jeli;

import Jeli.Widgets.HelpManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Locale;

/**
 * Static helpers shared by the Jeli windows: the help manager, number formatting, placing and
 * hiding windows, centred text and the Jeli colours.
 */
public class Utility {

    public static HelpManager hm = new HelpManager();
    public static final Color jeliVeryLightYellow = new Color(255, 255, 220);
    public static final Color jeliLightRed = new Color(255, 160, 160);

    /**
     * x rounded to n decimals, with n digits after the point: n_places(0.5, 3) is "0.500".
     */
    public static String n_places(double x, int n) {
        return String.format(Locale.US, "%." + n + "f", x);
    }

    /**
     * The screen position of c. Before c is shown, the locations of c and its parents are added.
     */
    public static Point getAbsolutePosition(Component c) {
        if (c.isShowing()) return c.getLocationOnScreen();
        Point p = new Point(0, 0);
        for (Component k = c; k != null; k = k.getParent()) {
            p.x += k.getX();
            p.y += k.getY();
        }
        return p;
    }

    public static void move(Component c, int x, int y) {
        c.setLocation(x, y);
    }

    public static void hide(Component c) {
        c.setVisible(false);
    }

    /**
     * Draws s centred on x with its baseline at y.
     */
    public static void drawCenteredString(int x, int y, String s, Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        g.drawString(s, x - fm.stringWidth(s) / 2, y);
    }
}
