/**
 * Runs count producer/consumer runs one after another on its own thread, which it starts from its
 * constructor. For each run it starts a thread through MultipleThreads, waits for it, and then
 * either aborts, reports the runs left, or gathers statistics. It does these checks after each
 * step. setSuspend and setDone set volatile flags so the loop sees them.
 */
public class ThreadRunner extends Thread {
    private int num_left;
    private MultipleThreads mt;
    private volatile boolean suspend_flag=false, reset_flag, done_flag=false;

    public ThreadRunner(int count, MultipleThreads mt, boolean reset_flag){
        num_left = count;
        this.mt = mt;
        this.reset_flag = reset_flag;
        start();
    }
    public void run(){
        Thread th;
        for(int i=0; i<num_left; i++){
            th = mt.ThreadStarter(reset_flag);
            if(done_flag){
                mt.Abort();
                return;
            }
            // An interrupt ends the wait early and is ignored. The flag checks below still run.
            try { th.join(); } catch (InterruptedException e){ }
            if(done_flag){
                mt.Abort();
                return;
            }
            if(suspend_flag){
                // Reports the runs not yet gathered, counting the current one. With 5 runs and a
                // suspend seen at i=2, Unfinished receives 3.
                mt.Unfinished(num_left-i);
                return;
            }
            else {
                
                // The argument is true only after the final run.
                mt.GatherStatistics(i==num_left-1);
                if(done_flag){
                    mt.Abort();
                    return;
                }
                // Every run after the first is started with reset true, whatever the constructor
                // was given.
                reset_flag = true;
            }

        }
    }
    public void setSuspend(){ suspend_flag=true; }
    public void setDone(){ done_flag=true; }
}
