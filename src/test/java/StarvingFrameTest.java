/*
 * Starts the philosophers simulator through main with argument "5" and drives it the way a user
 * would. The tests click buttons directly, type a step count into its text field and send mouse
 * events to the canvas. Most waits poll until a "Time: n" button label appears, which marks the
 * end of a run. The tests cover stepping, the next event and abort, the queue histories, the Gantt
 * chart's pixels, settings reaching the canvas, the info window, the philosopher windows and the
 * HTML log. Every frame is disposed after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Jeli.Logging.GanttChart;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliTextFrame;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The simulator's jobs, each reached from the main window that the start opens (under Xvfb).
 */
public class StarvingFrameTest {

    private StarvingFrame f;
    private StarvingCanvas canvas;

    static void waitFor(BooleanSupplier c) throws InterruptedException {
        // Polls every 50 ms up to 600 times, about thirty seconds.
        for (int i = 0; i < 600 && !c.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("timed out", c.getAsBoolean());
    }

    static Component find(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof JeliButton && ((JeliButton) k).getLabel().equals(label)) return k;
            // A null label returns the first TextField, the step count box.
            if (k instanceof TextField && label == null) return k;
            if (k instanceof Container) {
                Component r = find((Container) k, label);
                if (r != null) return r;
            }
        }
        return null;
    }

    static void push(Container c, String label) {
        Component b = find(c, label);
        assertNotNull(label, b);
        // Unlike the server tests, the click is dispatched on the test thread.
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    static Frame window(String title) {
        for (Frame w : Frame.getFrames())
            if (w.getTitle().equals(title) && w.isDisplayable()) return w;
        return null;
    }

    static String text(Frame w) {
        return ((JeliTextFrame) w).getArea().getText();
    }

    /** Starts the simulator as a user does, and draws it once with animation off. */
    @Before
    public void start() throws Exception {
        StarvingFrame.main(new String[] {"5"});
        for (Frame w : Frame.getFrames())
            if (w instanceof StarvingFrame && w.isDisplayable()) f = (StarvingFrame) w;
        canvas = f.diningCanvas;
        waitFor(() -> canvas.isShowing());
        canvas.paint(canvas.getGraphics());
        // Each toggle's label names its current state, so this push switches animation off.
        push(f, "Animation On");
    }

    @After
    public void stop() {
        for (Frame w : Frame.getFrames()) w.dispose();
    }

    private void runSteps(int n) throws Exception {
        int t = canvas.getCurrentTime();
        ((TextField) find(f, null)).setText("" + n);
        push(f, "Run Steps");
        // For example, from time 0 with n 3, the wait ends when a "Time: 3" button appears.
        waitFor(() -> find(f, "Time: " + (t + n)) != null);
    }

    @Test
    public void stepsNextEventAndAbort() throws Exception {
        runSteps(3);
        assertEquals(3, canvas.getCurrentTime());
        assertTrue(text(f.getInfo()).contains("Time is now 3"));
        // The second line of the event list ends with the time of the next event.
        String next = f.getEvents().split("\n")[1];
        int t = Integer.parseInt(next.substring(next.lastIndexOf(' ') + 1));
        push(f, "Next Event");
        waitFor(() -> find(f, "Time: " + t) != null);
        assertEquals(t, canvas.getCurrentTime());
        assertTrue(f.getQ1History().contains(t + ": added"));

        push(f, "Run Until Starve");   // starving is off: it runs until aborted
        waitFor(() -> canvas.getCurrentTime() > t + 2);
        push(f, "Abort");
        waitFor(() -> find(f, "Time: " + canvas.getCurrentTime()) != null);
        int stopped = canvas.getCurrentTime();
        Thread.sleep(300);
        // Time must stay fixed for 300 ms after the abort.
        assertEquals(stopped, canvas.getCurrentTime());
    }

    @Test
    public void philosophersEatThroughTheMonitorAndTheChartFollows() throws Exception {
        push(f, "Gantt Chart");
        runSteps(40);
        String entry = f.getQ1History();
        assertTrue(entry.contains("added") && entry.contains("removed"));
        int eaten = 0;
        for (int i = 0; i < 5; i++)
            if (text(window("Philosopher " + i)).contains("Eating\t")) eaten++;
        assertTrue(eaten > 0);
        // No one starves while starving is off.
        assertEquals(0, canvas.getNumberStarved());

        Frame gantt = window("Gantt Chart");
        assertTrue(gantt.isVisible());
        Component chart = gantt.getComponent(0);
        BufferedImage im = new BufferedImage(chart.getWidth(), chart.getHeight(),
                                             BufferedImage.TYPE_INT_RGB);
        chart.paint(im.getGraphics());
        // Counts pixels of the green (40, 180, 40) in the rendered chart, and more than 100 means
        // eating bars were drawn.
        int eating = new Color(40, 180, 40).getRGB(), count = 0;
        for (int x = 0; x < im.getWidth(); x++)
            for (int y = 0; y < im.getHeight(); y++)
                if (im.getRGB(x, y) == eating) count++;
        assertTrue(count > 100);
    }

    @Test
    public void settingsReachTheCanvas() throws Exception {
        // Labels name the current state, so pushing "Animation Off" turns animation on.
        push(f, "Animation Off");
        assertTrue(canvas.isAnimate());
        push(f, "Starving Off");
        assertTrue(canvas.getStarving());
        push(f, "Classical");
        // Two pushes step the algorithm toggle to the Hartley algorithm.
        push(f, "Polite");
        assertEquals(StarvingCanvas.ALG_HARTLEY, canvas.getAlgorithmType());
        push(f, "FIFO");
        assertNotNull(find(f, "LIFO"));
        push(f, "Entry Queue First");
        assertEquals(1, f.getFirstQueue());
        push(f, "Color");
        assertEquals(GanttChart.getMonoColor(3), canvas.getColor(3));
        push(f, "Exclude Last Time");
        assertTrue(canvas.getIncludeLastTime());

        push(f, "Notes Off");
        Point p = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
        // A mouse move records the display point, and turning notes back on clears it.
        waitFor(() -> p.equals(canvas.getDisplayPoint()));
        push(f, "Notes On");
        assertEquals(null, canvas.getDisplayPoint());
    }

    @Test
    public void infoWindowShowsTraceAndLists() throws Exception {
        push(f, "Info");
        Frame info = f.getInfo();
        assertTrue(info.isVisible());
        runSteps(1);
        assertTrue(text(info).contains("Starting step at time 1"));
        push(info, "Show Events");
        assertTrue(text(info).contains("Event list has size 5"));
        push(info, "Show Distributions");
        assertTrue(text(info).contains("Thinking: Uniform (5, 15)"));
        push(info, "Show Entry Queue History");
        push(info, "Show Waiting Queue History");
        // Both histories are empty, so their headings appear on adjacent lines.
        assertTrue(text(info).contains("Entry Queue History:\nWaiting Queue History:"));
        push(info, "Hide");
        assertFalse(info.isVisible());
    }

    /** A click on philosopher 0 (straight above the table) opens its window; it starves. */
    @Test
    public void philosopherWindowShowsStatesAndDeath() throws Exception {
        int r = Math.min(canvas.getWidth(), canvas.getHeight()) / 4;
        // r is a quarter of the smaller side. On a 400 by 300 canvas, r is 75 and y is 150 - 112 =
        // 38.
        int x = canvas.getWidth() / 2, y = canvas.getHeight() / 2 - 3 * r / 2;
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
        Frame p0 = window("Philosopher 0");
        assertTrue(p0.isVisible());
        assertTrue(text(p0).startsWith("State\tTime\nThinking\t0"));

        // Pushing the label turns starving on, so the run ends with a death.
        push(f, "Starving Off");
        push(f, "Run Until Starve");
        waitFor(() -> canvas.getNumberStarved() > 0 && find(f, "Time: "
                + canvas.getCurrentTime()) != null);
        int dead = 0;
        for (int i = 0; i < 5; i++)
            if (text(window("Philosopher " + i)).contains("Dead\t")) dead++;
        // Each starved philosopher's window must show a Dead state.
        assertEquals(canvas.getNumberStarved(), dead);
    }

    @Test
    public void logButtonsWriteTheTables() throws Exception {
        File log = new File("starving.html");
        try {
            push(f, "Open Log");
            push(f, "Start Log");
            runSteps(20);
            Frame p1 = window("Philosopher 1");
            push(p1, "Log");
            push(f.getInfo(), "Log");
            String html = new String(Files.readAllBytes(log.toPath()));
            int one = html.indexOf("<TD Align=center>Philosopher</TD>");
            assertTrue(one > 0);
            assertTrue(html.indexOf("<TD Align=right>1</TD>\n<TD Align=right>Thinking</TD>") > one);
            assertTrue(html.contains("<TD Align=right>4</TD>\n<TD Align=right>Hungry</TD>"));
            // The summary is the table after the last State heading, matched with the "ALign"
            // spelling as written.
            String summary = html.substring(html.lastIndexOf("<TD ALign=right>State</TD>"));
            assertTrue(summary.contains("</TR>\n<TD Align=right>Eating</TD>"));
        } finally {
            log.delete();
        }
    }
}
