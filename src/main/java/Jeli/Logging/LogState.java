package Jeli.Logging;

/**
 * Told by StandardLogButtons when logging starts (true) or stops, with the log file's name.
 */
public interface LogState {
    public void setLogState(boolean logging, String logFileName);
}
