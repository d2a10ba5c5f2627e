/*
 * Checks how ThreadRunner drives a MultipleThreads caller through several rounds. The Caller
 * records each callback and can block one round's thread on a latch. While that round is held, the
 * test suspends or stops the runner. The first round starts with reset false and later rounds with
 * true, and statistics are gathered after each round, marked last only at the end.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class ThreadRunnerTest {

    /** The caller's part: records each call; the round numbered holdAt waits for release. */
    static class Caller implements MultipleThreads {
        final Vector<String> calls = new Vector<String>();
        final CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);
        final int holdAt;
        int round = 0;

        Caller(int holdAt) { this.holdAt = holdAt; }

        public Thread ThreadStarter(boolean reset) {
            calls.add("start " + reset);
            // The round counter increments on each start; a holdAt of -1 never matches, so no
            // round is held.
            final boolean hold = round++ == holdAt;
            Thread t = new Thread() {
                public void run() {
                    // Rounds that are not held end at once, so the runner can move on.
                    if (!hold) return;
                    // The caller signals that the held round has begun, then blocks until the test
                    // releases it.
                    reached.countDown();
                    try { release.await(); } catch (InterruptedException e) { }
                }
            };
            t.start();
            return t;
        }
        public void Abort() { calls.add("abort"); }
        public void Unfinished(int roundsLeft) { calls.add("unfinished " + roundsLeft); }
        public void GatherStatistics(boolean last) { calls.add("gather " + last); }
    }

    @Test
    public void runsEveryRoundAndGathersAfterEach() throws Exception {
        Caller mt = new Caller(-1);
        // Joins with a five-second bound so a stuck runner cannot hang the test.
        new ThreadRunner(3, mt, false).join(5000);
        assertEquals(Arrays.asList("start false", "gather false", "start true", "gather false",
                "start true", "gather true"), mt.calls);
    }

    /** Holds the second of three rounds, then suspends or stops the runner. */
    private Vector<String> interrupt(boolean suspend) throws Exception {
        Caller mt = new Caller(1);
        ThreadRunner r = new ThreadRunner(3, mt, false);
        // Waiting here sets the flag while the second round is still running.
        mt.reached.await();
        if (suspend) r.setSuspend();
        else r.setDone();
        // Releasing the held thread lets the runner act on the flag after that round ends.
        mt.release.countDown();
        r.join(5000);
        return mt.calls;
    }

    @Test
    public void suspendPassesRoundsLeft() throws Exception {
        // Suspending during round two skips gathering for that round and reports 2 rounds left.
        assertEquals(Arrays.asList("start false", "gather false", "start true", "unfinished 2"),
                interrupt(true));
    }

    @Test
    public void stopAborts() throws Exception {
        assertEquals(Arrays.asList("start false", "gather false", "start true", "abort"),
                interrupt(false));
    }
}
