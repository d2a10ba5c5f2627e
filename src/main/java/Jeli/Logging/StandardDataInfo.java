package Jeli.Logging;

/**
 * Marks the results of a batch of runs.
 */
public interface StandardDataInfo {
}
