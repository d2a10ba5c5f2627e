package Jeli.Animation;

/**
 * Starts itself; every ms milliseconds it calls cb.alarmNotify(code, c) with c running from
 * cycles-1 down to 0.
 */
public class AlarmThread extends Thread {

    private int code;
    private long ms;
    private int cycles;
    private AlarmCallBack cb;

    public AlarmThread(int code, long ms, int cycles, AlarmCallBack cb) {
        this.code = code;
        this.ms = ms;
        this.cycles = cycles;
        this.cb = cb;
        setDaemon(true);
        start();
    }

    public void run() {
        for (int c = cycles - 1; c >= 0; c--) {
            try {
                sleep(ms);
            } catch (InterruptedException e) { }
            cb.alarmNotify(code, c);
        }
    }
}
