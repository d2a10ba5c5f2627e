package Jeli.Widgets;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A frame that its buttons report to. Closing it hides it unless a subclass overrides
 * windowClosing.
 */
public class JeliFrame extends Frame implements JeliButtonCallBack {

    public JeliFrame(String title) {
        super(title);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                JeliFrame.this.windowClosing(e);
            }
        });
    }

    public void jeliButtonPushed(JeliButton jb) { }

    public void windowClosing(WindowEvent e) {
        setVisible(false);
    }
}
