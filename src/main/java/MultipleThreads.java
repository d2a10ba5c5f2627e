/**
 * The rounds that a ThreadRunner runs, one after another; its caller hands in the implementation.
 */
public interface MultipleThreads {
    /**
     * Starts one round and returns its thread, which the runner joins. reset is the runner's
     * flag in the first round and true from the second on.
     */
    public Thread ThreadStarter(boolean reset);
    /**
     * The runner was stopped with setDone.
     */
    public void Abort();
    /**
     * The runner was suspended with setSuspend; roundsLeft still counts the round just ended.
     */
    public void Unfinished(int roundsLeft);
    /**
     * Called after each finished round; last is true after the final one.
     */
    public void GatherStatistics(boolean last);
}
