package Jeli.Animation;

/**
 * A clock that starts at 0 when it is made.
 */
public class VirtualTime {

    private long startTime = System.currentTimeMillis();

    /**
     * Milliseconds since this VirtualTime was made.
     */
    public long getVirtualTime() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Sleeps for ms milliseconds; an interrupt ends the sleep early and is otherwise ignored.
     */
    public void trysleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) { }
    }
}
