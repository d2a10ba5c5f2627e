import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Random;

/**
 * A batch of rounds, each running a producer and a consumer that share a one-slot buffer with no
 * synchronisation, until the first failure or LIMIT cycles. Each side works for a random time in
 * [LOW, HIGH] ms before its put or take. The producer fails when item k-1 is still unread as it
 * is about to put item k; the consumer fails when the slot does not yet hold the item it is about
 * to take. The results are printed and shown; hiding the window (Done, Dispose or closing it)
 * ends the program.
 */
public class BatchExample implements MultipleThreads {

    static final int ROUNDS = 8, LIMIT = 1000, LOW = 0, HIGH = 4;
    private final Random random = new Random();
    private final ProducerConsumer producer = new ProducerConsumer(new ProducerConsumerData(2));
    private final ProducerConsumer consumer = new ProducerConsumer(new ProducerConsumerData(2));
    private final int[] failures = new int[ROUNDS], types = new int[ROUNDS];
    private final int[] cycles = new int[ROUNDS], pCycles = new int[ROUNDS], cCycles = new int[ROUNDS];
    private int round = 0;
    // One round's state. volatile only makes the values seen; nothing orders the two sides.
    private volatile int slot = 0, taken = 0, pDone = 0, cDone = 0, failure = -1, type = 0;

    public static void main(String[] args){
        BatchExample b = new BatchExample();
        // Statement 0 is the work, statement 1 the put or take.
        b.producer.multiple_data.setDistribution(0, LOW, HIGH);
        b.consumer.multiple_data.setDistribution(0, LOW, HIGH);
        new ThreadRunner(ROUNDS, b, false);
    }

    public Thread ThreadStarter(boolean reset){
        if(reset){ slot = 0; taken = 0; pDone = 0; cDone = 0; failure = -1; type = 0; }
        Thread p = new Side(true), c = new Side(false);
        p.start();
        c.start();
        return new Joiner(p, c);
    }

    /**
     * The round's thread: ends when both sides have ended.
     */
    private static class Joiner extends Thread {
        private Thread p, c;
        Joiner(Thread p, Thread c){ this.p = p; this.c = c; start(); }
        public void run(){
            try { p.join(); c.join(); } catch (InterruptedException e){ }
        }
    }

    private class Side extends Thread {
        private boolean isProducer;
        Side(boolean isProducer){ this.isProducer = isProducer; }
        public void run(){
            ProducerConsumerData d = (isProducer ? producer : consumer).multiple_data;
            for(int k=1; k<=LIMIT && failure < 0; k++){
                try { Thread.sleep(LOW + random.nextInt(HIGH - LOW + 1)); } catch (InterruptedException e){ }
                d.executed_array[0]++;
                if(failure >= 0) return;
                d.executed_array[1]++;
                if(isProducer){
                    if(taken != k-1){ fail(k, 1); return; }
                    slot = k;
                    pDone = k;
                }
                else {
                    if(slot != k){ fail(k, -1); return; }
                    taken = k;
                    cDone = k;
                }
                d.total_cycles++;
            }
        }
    }

    /**
     * Keeps only the first failure of a round: the cycle it came in and its type.
     */
    private synchronized void fail(int k, int t){
        if(failure < 0){ failure = k; type = t; }
    }

    public void Abort(){ System.out.println("Aborted"); }
    public void Unfinished(int roundsLeft){ System.out.println(roundsLeft + " rounds left"); }

    public void GatherStatistics(boolean last){
        failures[round] = failure;
        types[round] = type;
        pCycles[round] = pDone;
        cCycles[round] = cDone;
        cycles[round] = Math.max(pDone, cDone);
        round++;
        if(!last) return;
        // No external observer here: no run has an external failure.
        int[] none = new int[ROUNDS], noType = new int[ROUNDS];
        Arrays.fill(none, -1);
        StandardData sd = new StandardData("Unsynchronised Producer Consumer", ROUNDS, cycles);
        sd.setCyclesData(failures, none, types, noType, pCycles, cCycles);
        sd.setProducerConsumerData(producer, consumer);
        System.out.println(sd.get_failures());
        Frame f = new Frame("BatchExample");
        f.setLocation(100, 100);
        sd.showData(f);
        sd.showData.addComponentListener(new ComponentAdapter(){
            public void componentHidden(ComponentEvent e){ System.exit(0); }
        });
    }
}
