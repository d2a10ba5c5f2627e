/*
 * Checks the simulator's core rules against one live frame that main starts with the argument "5".
 * Setup picks the displayable StarvingFrame out of all open frames and waits until its canvas
 * shows. Every test shares that frame and canvas, so a test that changes the canvas must restore
 * it. The tests cover event ordering and driver time steps, monitor-queue disciplines and reserved
 * slots, each algorithm's eating permission, the starvation deadline, Gantt bars and duration
 * tables, and StandardData rows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Jeli.Logging.GanttChart;
import Jeli.Logging.GanttInfo;
import Jeli.Probability.UniformDistribution;
import java.awt.Frame;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the simulator's jobs rest on, on one simulator started as a user does (under Xvfb).
 */
public class StarvingRulesTest {

    private static StarvingFrame f;
    private static StarvingCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // main returns void, so setup finds the frame it opened by scanning Frame.getFrames().
        StarvingFrame.main(new String[] {"5"});
        for (Frame w : Frame.getFrames())
            if (w instanceof StarvingFrame && w.isDisplayable()) f = (StarvingFrame) w;
        canvas = f.diningCanvas;
        // Later tests draw through canvas.getGraphics(), so setup waits until the canvas is
        // showing.
        StarvingFrameTest.waitFor(() -> canvas.isShowing());
    }

    @AfterClass
    public static void stop() {
        // Closes every frame, including the info frame one test opens.
        for (Frame w : Frame.getFrames()) w.dispose();
    }

    @Test
    public void eventsComeInTimeOrderAndOnlyWhenDue() {
        EventList list = new EventList();
        // An empty list reports Integer.MAX_VALUE as the next time and returns null when asked to
        // remove.
        assertEquals(Integer.MAX_VALUE, list.getNextEventTime());
        assertNull(list.removeNextEvent());
        list.insertEvent(new HungryEvent(0, 5));
        list.insertEvent(new FinishEatingEvent(1, 3));
        list.insertEvent(new HungryEvent(2, 5));
        // The inserted times are 5, 3 and 5, so event 1 (time 3) comes out first. The two time-5
        // events then come out in insertion order, 0 before 2.
        assertEquals(1, list.removeNextEvent().which);
        assertEquals(0, list.removeNextEvent().which);
        assertEquals(2, list.removeNextEvent().which);

        StarvingDriver d = new StarvingDriver(f);
        d.setTime(10);
        d.createFinishEatingEvent(3);
        String ev = d.getEvents();
        // The due time is the last space-separated token of the driver's event listing.
        int due = Integer.parseInt(ev.substring(ev.lastIndexOf(' ') + 1).trim());
        assertTrue(due >= 13 && due < 18);   // eating takes Uniform (3, 8)
        // The driver stops one tick before the due event, so no event is current yet. One more
        // tick makes the finish-eating event current and leaves the list empty.
        d.incrementTimeUptoEvent();
        assertEquals(due - 1, d.getTime());
        assertNull(d.getCurrentEvent());
        d.incrementTime();
        assertEquals(StarvingEvent.EVENT_TYPE_FINISH_EATING, d.getCurrentEvent().eventType);
        assertNull(d.getNextEvent());
    }

    @Test
    public void queueDisciplinesAndReservedSlots() {
        // Both distributions are built with the same arguments, so `same` repeats the draw the
        // queue takes from `dd`.
        UniformDistribution dd = new UniformDistribution(0, 1, 9);
        UniformDistribution same = new UniformDistribution(0, 1, 9);
        MonitorQueue q = new MonitorQueue(1, 4, 2, canvas, dd, canvas, canvas);
        // Items 7, 8 and 9 are queued in order.
        for (int i = 7; i <= 9; i++) q.addItem(i, null, i);
        assertEquals(7, q.pendingItem().which);          // FIFO
        assertEquals(7, q.getTop());
        // Removing the head, 7, makes 8 the new top.
        q.deleteTopReservedItem();
        assertEquals(8, q.getTop());
        q.setQueueingDiscipline(1);                      // LIFO
        assertEquals(9, q.pendingItem().which);
        // Under LIFO, 9 is pending and removed, which leaves only 8.
        q.deleteTopReservedItem();
        assertEquals(1, q.getSize());

        q.getBottomPoint();                              // a token is on its way: slot 1
        q.addItem(5, 2);                                 // fills the first reserved slot
        q.addItem(6, null, 2);
        q.setQueueingDiscipline(2);                      // random
        // The queue now holds 8, 5, 6. The random pick takes index (int)(3 * draw); for example, a
        // draw of 0.5 gives index 1, which is item 5.
        int[] order = {8, 5, 6};
        assertEquals(order[(int) (3 * same.next())], q.pendingItem().which);
        // Each history line starts with the time right-aligned in three characters, followed by
        // the action.
        assertTrue(q.getHistoryString().startsWith("  7: added 7\n  8: added 8\n"));
        assertTrue(q.getHistoryString().contains("removed 7\n"));
    }

    @Test
    public void eachAlgorithmDecidesWhoMayEat() {
        canvas.setAlgorithmType(StarvingCanvas.ALG_CLASSICAL);
        // Under the classical algorithm the flag does not stick.
        canvas.setLeftHungry(0);
        assertFalse(canvas.getLeftHungry(0));

        canvas.setAlgorithmType(StarvingCanvas.ALG_POLITE);
        // Under the polite algorithm the flag stays set until the left neighbour has eaten.
        canvas.setLeftHungry(0);
        assertTrue(canvas.getLeftHungry(0));
        canvas.setRightLeftNotHungry(1);                 // 1, left of 0, has eaten
        assertFalse(canvas.getLeftHungry(0));

        // Under Hartley's algorithm, 0's left flag and 2's right flag both follow whether 1 is
        // still hungry. Both clear once 1 eats.
        canvas.setAlgorithmType(StarvingCanvas.ALG_HARTLEY);
        canvas.setHungry(1);
        canvas.setLeftHungry(0);                         // 0 saw its left, 1, still hungry
        assertTrue(canvas.getLeftHungry(0));
        assertTrue(canvas.getRightHungry(2));            // 2 may not eat before 1 either
        canvas.setEating(1);
        assertFalse(canvas.getLeftHungry(0) || canvas.getRightHungry(2));
        // Restores the classical algorithm for the tests that share this canvas.
        canvas.setAlgorithmType(StarvingCanvas.ALG_CLASSICAL);
    }

    @Test
    public void aHungryPhilosopherStarvesAfterItsDeadline() {
        StarvingPhilosopher p = new StarvingPhilosopher(canvas, 0, null, null, null);
        StarvingPInfoFrame info = new StarvingPInfoFrame(0, 5, 20, "P", f);
        p.setInfo(info);
        // Sets the size drawState needs for drawing.
        p.setStateSize(40, 40);
        p.setGanttChart(new GanttChart("G", new Vector(), null, null, 50, 50), new Vector());
        p.setHungry(10);
        p.setTimeToStarve(12, 10);
        // With the deadline check on, the philosopher counts as hungry up to time 12 and not at
        // 13. With the check off, the deadline is ignored.
        assertTrue(p.isHungry(12, true));
        assertFalse(p.isHungry(13, true));
        assertTrue(p.isHungry(13, false));
        p.drawState(canvas.getGraphics(), true, 12);
        assertFalse(p.isStarved());
        // Drawing at time 13 marks the philosopher dead at 13 and appends that to the info text.
        p.drawState(canvas.getGraphics(), true, 13);
        assertEquals(13, p.getDeathTime());
        assertTrue(info.getArea().getText().endsWith("Time\nDead\t13"));
    }

    @Test
    public void durationsTablesAndGanttBars() {
        Vector bars = new Vector();
        // The canvas can be null here because nothing is drawn.
        StarvingPhilosopher p = new StarvingPhilosopher(null, 2, null, null, null);
        p.setThinking(0);
        p.setGanttChart(new GanttChart("G", bars, null, null, 50, 50), bars);
        p.setHungry(5);
        p.setEating(8);
        p.setThinking(12);
        p.updateGantt(20);
        // The bars are thinking 0–5, hungry 5–8, eating 8–12 and thinking 12–; updateGantt(20)
        // closes the open last bar at 20.
        assertEquals(12.0, ((GanttInfo) bars.elementAt(2)).end, 0);
        assertEquals(20.0, ((GanttInfo) bars.elementAt(3)).end, 0);

        // Only finished stretches count: thinking 5, hungry 3, eating 4. The thinking row shows 1
        // stretch totalling 5, a fraction of 5/20 = 0.25, an average of 5, a minimum and maximum
        // of 5, and a deviation of 0.
        String row = p.getHTMLTableData(20);
        assertArrayEquals(new int[] {5}, p.thinkingTimes);
        assertArrayEquals(new int[] {3}, p.hungryTimes);
        assertArrayEquals(new int[] {4}, p.eatingTimes);
        assertTrue(row.startsWith("<TD Align=right>2</TD>\n<TD Align=right>Thinking</TD>\n"
                + "<TD Align=right>1</TD>\n<TD Align=right>5</TD>\n<TD Align=right>0.25000</TD>\n"
                + "<TD Align=right>5.00000</TD>\n<TD Align=right>5</TD>\n<TD Align=right>5</TD>\n"
                + "<TD Align=right>.00000</TD>\n</TR>\n"));
        // With the last time included, the open thinking stretch is added as 9.
        p.setIncludeLastTime(true);
        p.getHTMLTableData(20);
        assertArrayEquals(new int[] {5, 9}, p.thinkingTimes);
        // The summary adds the stretches across all philosophers: 2 thinking stretches totalling
        // 14, and 14/20 = 0.7.
        String summary = StarvingPhilosopher.getSummaryHTMLTableData(
                new StarvingPhilosopher[] {p}, 20);
        assertTrue(summary.startsWith("<TD Align=right>Thinking</TD>\n<TD Align=right>2</TD>\n"
                + "<TD Align=right>14</TD>\n<TD Align=right>0.70000</TD>"));
    }

    @Test
    public void createDataFiguresAndEmptyRows() {
        // Times 2 and 4 give a sum of 6, a fraction of 6/10, an average of 3, a minimum of 2, a
        // maximum of 4, and a population deviation of sqrt((1+1)/2) = 1.
        StandardData sd = StandardData.createData(3, 1, 10, new int[] {2, 4});
        assertEquals(6, sd.time);
        assertEquals(0.6, sd.fraction, 1e-9);
        assertEquals(3.0, sd.average, 1e-9);
        assertEquals(2, sd.min);
        assertEquals(4, sd.max);
        assertEquals(1.0, sd.sd, 1e-9);
        // With no times, the average is -1 and the row fills the four statistic cells with &nbsp.
        StandardData none = StandardData.createData(-1, 2, 10, null);
        assertEquals(-1.0, none.average, 0);
        assertEquals("<TD Align=right>Eating</TD>\n<TD Align=right>0</TD>\n<TD Align=right>0</TD>\n"
                + "<TD Align=right>.00000</TD>\n" + "<TD Align=right>&nbsp</TD>\n".repeat(4)
                + "</TR>\n", none.getHTMLTableDescriptor());
    }
}
