/*
 * A daemon thread that paces display calls, gated by a flag that setActive changes under lock.
 */
package Jeli.Animation;

/**
 * Starts itself, inactive. While active it calls d.handleDisplay() every ms milliseconds; while
 * inactive it waits until setActive(true).
 */
public class AnimationThread extends Thread {

    private int ms;
    private AnimationDisplayer d;
    private boolean active = false;
    private Object lock = new Object();

    public AnimationThread(int ms, AnimationDisplayer d) {
        this.ms = ms;
        this.d = d;
        setDaemon(true);
        start();
    }

    public void setActive(boolean f) {
        synchronized (lock) {
            active = f;
            lock.notifyAll();
        }
    }

    public void run() {
        while (true) {
            synchronized (lock) {
                // The flag is checked again after each wake, since wait can return while active is
                // still false.
                while (!active) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) { }
                }
            }
            // This runs outside lock, so setActive never waits for a display, and setActive(false)
            // takes effect only after the current sleep.
            d.handleDisplay();
            try {
                sleep(ms);
            } catch (InterruptedException e) { }
        }
    }
}
