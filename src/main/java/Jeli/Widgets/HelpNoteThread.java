package Jeli.Widgets;

import java.awt.Point;

/**
 * Watches where the mouse rests on a JeliCanvas and repaints the canvas whenever the point at
 * which a note is shown changes. A note appears once the mouse has rested for the wait time and
 * stays for the keep time.
 */
public class HelpNoteThread extends Thread {

    private static final int POLL = 100;
    private JeliCanvas canvas;
    private volatile int waitTime = 1000;
    private volatile int keepTime = 10000;
    private volatile boolean running = true;

    HelpNoteThread(JeliCanvas canvas) {
        this.canvas = canvas;
        setDaemon(true);
        start();
    }

    public void setWaitTime(int ms) {
        waitTime = ms;
    }

    public void setKeepTime(int ms) {
        keepTime = ms;
    }

    int getWaitTime() {
        return waitTime;
    }

    int getKeepTime() {
        return keepTime;
    }

    void quit() {
        running = false;
        interrupt();
    }

    public void run() {
        Point last = null;
        while (running) {
            Point p = canvas.getDisplayPoint();
            if (p == null ? last != null : !p.equals(last))
                canvas.repaint();
            last = p;
            try {
                sleep(POLL);
            } catch (InterruptedException e) { }
        }
    }
}
