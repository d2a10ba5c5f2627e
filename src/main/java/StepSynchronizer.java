/**
 * The lock that StepThreads hold while they step, so that two stepping requests never interleave.
 */
public class StepSynchronizer {
}
