/*
 * Receives AlarmThread's timed calls, with its code and the calls still left.
 */
package Jeli.Animation;

public interface AlarmCallBack {
    public void alarmNotify(int code, int cycles);
}
