/*
 * Drives a dining-philosophers monitor simulation one time step at a time on its own thread,
 * holding the driver's step synchronizer for the whole run. Each step advances the driver's clock
 * and moves every philosopher with a current event into queue 1. It waits until all those moves
 * finish, then drains the canvas's pending queue items and dispatches each by the philosopher's
 * state and source queue. When animation is on, every canvas move is given this object as its
 * notify target, and the thread blocks in trywait until notifyMe(null) wakes it, so moves run one
 * after another.
 */
import Jeli.Animation.JeliNotify;

import java.awt.Color;

public class StepThread extends Thread implements JeliNotify  {
    public static final int TYPE_TIME = 0;
    public static final int TYPE_STEP = 1;
    public static final int TYPE_STARVE = 2;
    /**
     * Steps still to run; TYPE_STARVE sets it to Integer.MAX_VALUE, so only a change in the
     * starved count or an abort ends that run.
     */
    private int stepsLeft;
    /**
     * Completed steps shown to the frame in TYPE_STARVE mode; an abort sets it to -2, and the
     * increment that follows leaves -1.
     */
    private int stepsDone;
    private int type;
    private StarvingDriver driver;
    private StarvingCanvas canvas;
    /**
     * Queue-1 moves started but not yet reported back through notifyMe; waitForFilledQueue1 blocks
     * until it falls to zero.
     */
    private int q1MoveCount;
    private StepSynchronizer stepSynchronizer;
    private StarvingFrame df;
    /**
     * Starved count when the run began; TYPE_STARVE stops at the first step after which the driver
     * reports a different count.
     */
    private int initialStarveCount;

    public StepThread(int num, int type, StarvingDriver driver) {
        this.stepsLeft = num;
        this.stepsDone = 0;
        this.driver = driver;
        this.type = type;
        this.canvas = driver.getFrame().diningCanvas;
        this.df = driver.getFrame();
        this.canvas = df.diningCanvas;
        this.stepSynchronizer = driver.getSynchronizer();
        if ( type == TYPE_STARVE ) this.stepsLeft = Integer.MAX_VALUE;
        this.setName( "StepThread" );
        // The thread starts itself here, so callers only construct it.
        this.start();
    }

    public void run() {
        out( "Requesting steps: " + stepsLeft, Color.red );
        // The run holds the synchronizer lock, so two step threads sharing it cannot interleave
        // their steps.
        synchronized( stepSynchronizer ) {
            initialStarveCount = driver.getNumberStarved();
            if ( type == TYPE_TIME ) df.setTimeStepsLeft( stepsLeft );
            if ( type == TYPE_STARVE ) df.setRunUntilStarve( stepsDone );
            while( stepsLeft > 0 ) {
                // In step mode the clock first jumps forward to the next event, so every step has
                // work to do.
                if ( type == TYPE_STEP ) driver.incrementTimeUptoEvent();
                out( "Starting step at time " + (driver.getTime()+1), Color.green );
                df.getInfo().incrementLevel( 1 );
                oneTimeStep();
                df.getInfo().incrementLevel( -1 );
                out( "Ending step at time " + (driver.getTime()), Color.green );
                // Example: a starve run that begins with 2 starved stops after the first step that
                // leaves the count at 3. The return releases the lock, and setStepDone is called
                // here because the call at the end of run is skipped.
                if ( (type == TYPE_STARVE ) &&
                        (initialStarveCount != driver.getNumberStarved() ) ) {
                    df.setStepDone();
                    return;
                }
                // An abort zeroes stepsLeft, so the loop ends once this pass finishes its
                // bookkeeping.
                if ( df.checkAbort() ) {
                    stepsLeft = 0;
                    stepsDone = -2;
                }
                // Example: three time steps show 3, then 2, 1 and 0 after each step, pausing at
                // most 100 ms after each update.
                if (type == TYPE_TIME ) {
                    df.setTimeStepsLeft( stepsLeft );
                    waitForUpdate();
                }
                stepsDone++;
                if ( type == TYPE_STARVE ) {
                    df.setRunUntilStarve( stepsDone );
                    waitForUpdate();
                }
            }
        }
        df.setStepDone();
    }

    /**
     * Decrements stepsLeft before the work, so a TYPE_TIME run of n always performs exactly n
     * calls.
     */
    private void oneTimeStep() {
        stepsLeft--;
        q1MoveCount = 0;
        out( "One step: remaining: " + stepsLeft );
        driver.incrementTime();
        // Repeats while the driver reports events at the current time, because handling a batch
        // can lead to more events at this time.
        while ( driver.checkCurrentEvent() ) {
            int i = 0;
            StarvingEvent event;
            // i numbers the events in this batch and becomes each philosopher's position in queue
            // 1.
            while( (event = driver.getCurrentEvent() ) != null ) {
                handleEvent( event,i++ );
            }
            // With animation on, queue-1 insertions happen in notifyMe as moves finish, so the
            // queue is read only after all of them are done.
            waitForFilledQueue1();
            out( "One step returned from waiting for filled Q1" );
            MonitorQueueItem item;
            while ( (item = canvas.getFromQueuePending() ) != null ) {
                out( "Got item " + item.which + " from queue " + item.queue );
                // A thinking philosopher asks to eat. An eating one from queue 1 is finishing. An
                // eating one from queue 2 was admitted earlier by checkEatable and now enters.
                if ( canvas.isThinking( item.which ) )
                    handleTryEating( item.which );
                else if ( canvas.isEating( item.which ) && item.queue == 1 )
                    handleEatingDone( item.which );
                else if ( canvas.isEating( item.which ) && item.queue == 2 )
                    handleStartEating( item.which );
                else System.out.println( "Item from queue " + item.queue +
                        " in unknown state" );
            }
        }
    }

    /**
     * Releases a philosopher from eating: it takes the monitor from queue 1, becomes thinking, and
     * offers each neighbour a chance to eat before its next hunger event is scheduled.
     */
    private synchronized void handleEatingDone( int which ) {
        if ( canvas.isAnimate() ) {
            canvas.addMoveQ1ToMonitor( which, 3000, this );
            trywait();
        }
        canvas.deleteReservedQ1Item();
        canvas.setOwner( which );
        canvas.setThinking( which );
        canvas.setInhibitOwner( false );
        int left = canvas.getLeft( which );
        int right = canvas.getRight( which );
        out( which + " is done eating" );
        out( which + " checking eatable for " + left, 1 );
        // Each neighbour check can mark that neighbour eating and reserve it a place in queue 2.
        checkEatable( left );
        out( which + " checking eatable for " + right, 1 );
        checkEatable( right );
        // A neighbour still hungry after its check is recorded through setLeftHungry or
        // setRightHungry for this philosopher.
        if ( canvas.isHungry( left ) )
            canvas.setLeftHungry( which );
        if ( canvas.isHungry( right ) )
            canvas.setRightHungry( which );
        if ( canvas.isAnimate() ) {
            canvas.addMoveMonitorToPhilo( which,3000,this );
            trywait();
        }
        driver.createHungryEvent( which );
        canvas.setFree();
        canvas.handleDisplay();
    }

    /**
     * Tests whether a neighbour can now eat. It must be hungry, with neither of its own neighbours
     * eating, and with neither of its left-hungry or right-hungry flags set. The first failed test
     * returns at once.
     */
    private void checkEatable( int which ) {
        canvas.setCheckThis( which, true );
        canvas.handleDisplay();
        out( "Checking " + which + " for Hungry", 2 );
        trysleep(1000);
        canvas.setCheckThis( which, false );
        canvas.handleDisplay();
        if ( ! canvas.isHungry( which ) ) return;
        out( which + " checking left " + canvas.getLeft( which ) + " for Eating", 2 );
        canvas.setCheckLeft( which, true );
        canvas.handleDisplay();
        trysleep(1000);
        canvas.setCheckLeft( which, false );
        canvas.handleDisplay();
        if ( canvas.isLeftEating( which ) ) return;
        out( which + " checking right " + canvas.getRight( which ) + " for Eating", 2 );
        canvas.setCheckRight( which, true );
        canvas.handleDisplay();
        trysleep(1000);
        canvas.setCheckRight( which, false );
        canvas.handleDisplay();
        if ( canvas.isRightEating( which ) ) return;
        out( "setting " + which + " to Eating", 2 );
        if ( canvas.getLeftHungry( which ) ) {
            out( "Cannot eat because left is still hungry" );
            return;
        }
        if ( canvas.getRightHungry( which ) ) {
            out( "Cannot eat because right is still hungry" );
            return;
        }
        canvas.setEating( which );
        canvas.setRightLeftNotHungry( which );
        canvas.clearWaiting( which );
        if ( canvas.isAnimate() ) {
            out( "moving " + which + " to Q2", 3 );
            canvas.addMoveWaitingToQ2( which, 3000, this );
            trywait();
            out ( "moving " + which + " to Q2 done", 3 );
        }
        // The philosopher is marked eating now but reaches the monitor later, as a queue-2 item
        // handled by handleStartEating.
        canvas.insertInQ2Reserved( which );
        canvas.handleDisplay();
        trysleep( 1000 );
    }

    /**
     * Lets a philosopher admitted by checkEatable leave queue 2, pass through the monitor and
     * schedule its finish-eating event.
     */
    private synchronized void handleStartEating( int which ) {
        if ( canvas.isAnimate() ) {
            canvas.addMoveQ2ToMonitor( which, 3000, this );
            trywait();
        }
        canvas.deleteReservedQ2Item();
        canvas.setOwner( which );
        canvas.setInhibitOwner( false );
        canvas.handleDisplay();
        trysleep( 1000 );
        if ( canvas.isAnimate() ) {
            canvas.addMoveMonitorToPhilo( which, 3000, this );
            trywait();
        }
        driver.createFinishEatingEvent( which );
        canvas.setFree();
        canvas.setInhibitOwner( false );
        canvas.handleDisplay();
    }

    /**
     * Handles a hungry request from queue 1. The philosopher eats at once only if neither
     * neighbour is eating and neither hungry flag is set; otherwise it goes to waiting.
     */
    private synchronized void handleTryEating( int which ) {
        if ( canvas.isAnimate() ) {
            canvas.addMoveQ1ToMonitor( which, 3000, this );
            trywait();
        }
        canvas.deleteReservedQ1Item();
        out( which + " checking whether eating possible" );
        canvas.setOwner( which );
        canvas.setHungry( which );
        canvas.setCheckLeft( which, true );
        canvas.handleDisplay();
        trysleep( 1000 );
        canvas.setCheckLeft( which, false );
        out( "Checking to see if left(" + canvas.getLeft( which ) + ") is eating", 1 );
        // The right side is checked only when the left side passes, so a left failure skips the
        // right-hand highlight and pause.
        if ( ! canvas.isLeftEating( which ) &&  // left not eating
                ! canvas.getLeftHungry( which ) ) { // left not hungry
            canvas.setCheckRight( which, true );
            canvas.handleDisplay();
            trysleep( 1000 );
            canvas.setCheckRight( which, false );
            canvas.handleDisplay();
            out( "Checking to see if right(" + canvas.getRight( which ) + ") is eating", 1 );
            if ( ! canvas.isRightEating( which ) &&  // right not eating
                    ! canvas.getRightHungry( which ) ) { // right is not hungry
                canvas.setEating( which );
                out( which + " can start eating", 1 );
                if ( canvas.isAnimate() ) {
                    canvas.addMoveMonitorToPhilo( which, 3000, this );
                    trywait();
                }
                driver.createFinishEatingEvent( which );
                canvas.setFree();
                canvas.setInhibitOwner( false );
                canvas.handleDisplay();
                // Clears the neighbour hungry flags only after the finish-eating event is created
                // and the monitor is freed.
                canvas.setRightLeftNotHungry( which );
                return;
            }
        }
        out( which + " cannot start eating", 1 );
        if ( canvas.isLeftEating( which ) )
            out( which + " cannot start eating because left is", 2 );
        else if ( canvas.getLeftHungry( which ) )
            out( which + " cannot start eating because left still hungry", 2 );
        else if ( canvas.isRightEating( which ) )
            out( which + " cannot start eating because right is", 2 );
        else if ( canvas.getRightHungry( which ) )
            out( which + " cannot start eating because right still hungry", 2 );
        // Owner display is inhibited while the move to waiting runs; in this method only the
        // success path clears the inhibition.
        if ( canvas.isAnimate() ) {
            canvas.setInhibitOwner( true );
            canvas.addMoveMonitorToWaiting( which, 3000, this );
            trywait();
        }
        canvas.setFree();
        canvas.setWaiting( which );
    }

    /**
     * Blocks until a move completes and notifyMe(null) calls notify. The synchronized handlers
     * hold this same monitor, and wait releases it so the animation can call back.
     */
    private synchronized void trywait() {
        try {
            wait();
        } catch (InterruptedException e) { }
    }
    /**
     * Loops on the count, so an early wake-up cannot start reading queue 1 before every move is
     * done.
     */
    private synchronized void waitForFilledQueue1() {
        while( q1MoveCount > 0 ) {
            try {
                wait();
            } catch (InterruptedException e) { }
        }
    }
    /**
     * Without animation the philosopher goes straight into queue 1. With animation the insertion
     * waits until its move finishes.
     */
    private void handleEvent( StarvingEvent event, int i ) {
        if ( canvas.isAnimate() ) {
            incrementQ1MoveCount();
            // info: { kind (1 = move to Q1), philosopher, position in Q1 }
            int[] infoArray = new int[3];
            infoArray[0] = 1;
            infoArray[1] = event.which;
            // Example: three events in one batch give positions 0, 1 and 2 and raise q1MoveCount
            // to 3; the third completion lowers it to zero and wakes waitForFilledQueue1.
            infoArray[2] = i;
            canvas.addMovePhiloToQ1( event.which, 3000, this, infoArray );
        } else {
            canvas.insertInQ1( event.which, null );
        }
    }
    /**
     * A null argument marks the end of a plain move and wakes trywait. An int array of kind 1
     * marks the end of a queue-1 move.
     */
    public synchronized void notifyMe( Object obj ) {
        if ( obj == null ) {
            notify();
            return;
        }
        int[] infoArray = (int[]) obj;
        if ( infoArray[0] == 1 ) {
            canvas.insertInQ1Position( infoArray[1], infoArray[ 2 ] );
            // Only the completion that brings the count to zero wakes the waiting step thread.
            q1MoveCount--;
            if ( q1MoveCount == 0 ) notify();
        } else System.out.println( "Invalid info array" );
    }
    public synchronized void incrementQ1MoveCount() {
        q1MoveCount++;
    }
    /**
     * Pauses only when animation is on, so non-animated steps run without delay.
     */
    private void trysleep( long tm ) {
        if ( ! canvas.isAnimate() ) return;
        canvas.trysleep( tm );
    }
    private void out( String str ) {
        df.getInfo().append( str );
    }
    /**
     * Indents the message n levels for this line only.
     */
    private void out( String str, int n ) {
        df.getInfo().incrementLevel( n );
        df.getInfo().append( str );
        df.getInfo().incrementLevel( -n );
    }
    /**
     * Restores the previous foreground colour, so later plain messages keep it.
     */
    private void out( String str, Color c ) {
        Color c1 = df.getInfo().getForegroundColor();
        df.getInfo().setForegroundColor( c );
        df.getInfo().append( str );
        df.getInfo().setForegroundColor( c1 );
    }
    /**
     * Paces the run by waiting at most 100 ms; updateDone ends the wait early.
     */
    private synchronized void waitForUpdate() {
        try {
            wait(100);
        } catch ( InterruptedException e ) { }
    }
    public synchronized void updateDone() {
        notifyAll();
    }
}
