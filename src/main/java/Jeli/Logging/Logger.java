package Jeli.Logging;

/**
 * Something that writes strings into a log.
 */
public interface Logger {
    public void logStringSimple(String s);
}
