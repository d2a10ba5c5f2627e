package Jeli.Widgets;

import java.util.Vector;

/**
 * Knows the Jeli buttons that are on screen, so that a window can take its buttons back out when
 * it goes away.
 */
public class HelpManager {

    private Vector buttons = new Vector();

    public synchronized void addButton(JeliButton b) {
        buttons.addElement(b);
    }

    public synchronized void removeButton(JeliButton b) {
        buttons.removeElement(b);
    }
}
