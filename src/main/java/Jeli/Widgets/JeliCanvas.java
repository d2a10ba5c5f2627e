package Jeli.Widgets;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * A canvas that hears its own mouse and keys. It can show help notes where the mouse rests,
 * and a typed cheat code turns on a small window counting its setupImages, fillImage and paint
 * calls.
 */
public class JeliCanvas extends Canvas {

    private static final int PAD = 4;
    private static final int OFFSET = 10;   // from the mouse to the note
    private static final Font noteFont = new Font("Dialog", Font.PLAIN, 12);
    private static final Color noteColor = new Color(255, 255, 180);

    /**
     * The note watcher, while help notes are on.
     */
    protected HelpNoteThread hnt = null;

    private Object mouseLock = new Object();
    private Point mousePoint = null;   // null while the mouse is off the canvas
    private long mouseTime;            // when it came to rest there
    private Vector cheatCodes = new Vector();
    private String typed = "";
    private int mCount = 0;
    private int fCount = 0;
    private int pCount = 0;
    private Frame statsFrame = null;
    private Label statsLabel;

    public JeliCanvas() {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                requestFocus();
                JeliCanvas.this.mousePressed(e);
            }
            public void mouseReleased(MouseEvent e) {
                JeliCanvas.this.mouseReleased(e);
            }
            public void mouseExited(MouseEvent e) {
                setMousePoint(null);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                setMousePoint(e.getPoint());
            }
            public void mouseDragged(MouseEvent e) {
                setMousePoint(e.getPoint());
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                checkCheatCodes(e.getKeyChar());
            }
        });
    }

    public void mousePressed(MouseEvent e) { }

    public void mouseReleased(MouseEvent e) { }

    /**
     * Non-null turns help notes on, null turns them off.
     */
    public void setHelpNoteInfo(HelpNoteInfo info) {
        if (info == null && hnt != null) {
            hnt.quit();
            hnt = null;
        }
        else if (info != null && hnt == null)
            hnt = new HelpNoteThread(this);
    }

    /**
     * Where a note should be shown: the mouse position once it has rested there for the wait
     * time, until the keep time has passed; otherwise (or with notes off) null.
     */
    public Point getDisplayPoint() {
        HelpNoteThread h = hnt;
        synchronized (mouseLock) {
            if (h == null || mousePoint == null)
                return null;
            long rest = System.currentTimeMillis() - mouseTime;
            if (rest >= h.getWaitTime() && rest < h.getWaitTime() + h.getKeepTime())
                return mousePoint;
            return null;
        }
    }

    /**
     * The lines of s (split at '\n') in a bordered box, or null for a null s.
     */
    public Image makeImage(String s) {
        if (s == null)
            return null;
        String[] lines = s.split("\n");
        FontMetrics fm = getFontMetrics(noteFont);
        int w = 0;
        for (int i = 0; i < lines.length; i++)
            w = Math.max(w, fm.stringWidth(lines[i]));
        w += 2 * PAD;
        int h = lines.length * fm.getHeight() + 2 * PAD;
        Image im = createImage(w, h);
        if (im == null)
            return null;
        Graphics g = im.getGraphics();
        g.setColor(noteColor);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.black);
        g.drawRect(0, 0, w - 1, h - 1);
        g.setFont(noteFont);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], PAD, PAD + fm.getAscent() + i * fm.getHeight());
        g.dispose();
        return im;
    }

    /**
     * Where to draw im: below and right of p, or above or left of it where the canvas ends there.
     * Null for a null im.
     */
    public Point getImagePosition(Image im, Point p) {
        if (im == null)
            return null;
        int w = im.getWidth(null);
        int h = im.getHeight(null);
        int x = p.x + OFFSET;
        int y = p.y + OFFSET;
        if (x + w > getWidth())
            x = Math.max(0, p.x - OFFSET - w);
        if (y + h > getHeight())
            y = Math.max(0, p.y - OFFSET - h);
        return new Point(x, y);
    }

    /**
     * Typing code on this canvas turns the stats window on or off.
     */
    public void addCheatCode(String code) {
        cheatCodes.addElement(code);
    }

    public void traceM() {
        mCount++;
        showStats();
    }

    public void traceF() {
        fCount++;
        showStats();
    }

    public void traceP() {
        pCount++;
        showStats();
    }

    private void setMousePoint(Point p) {
        synchronized (mouseLock) {
            mousePoint = p;
            mouseTime = System.currentTimeMillis();
        }
    }

    private void checkCheatCodes(char c) {
        typed += c;
        int longest = 0;
        for (int i = 0; i < cheatCodes.size(); i++) {
            String code = (String) cheatCodes.elementAt(i);
            longest = Math.max(longest, code.length());
            if (typed.endsWith(code)) {
                typed = "";
                toggleStats();
                return;
            }
        }
        if (typed.length() > longest)
            typed = typed.substring(typed.length() - longest);
    }

    private void toggleStats() {
        if (statsFrame == null) {
            statsFrame = new Frame("Stats: " + getName());
            statsLabel = new Label();
            statsFrame.add(statsLabel);
            statsFrame.setSize(360, 80);
            statsFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    statsFrame.setVisible(false);
                }
            });
        }
        statsFrame.setVisible(!statsFrame.isVisible());
        showStats();
    }

    private void showStats() {
        if (statsFrame != null && statsFrame.isVisible())
            statsLabel.setText("setupImages: " + mCount + "   fillImage: " + fCount
                               + "   paint: " + pCount);
    }
}
