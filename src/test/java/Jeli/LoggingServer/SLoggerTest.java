/*
 * Runs an SLogger on a free port, feeds it through LoggingClients, and drives its frames with
 * mouse clicks posted on the AWT event thread. The tests check the entries it stores, its
 * per-connection and per-generation bookkeeping, the text of each frame, the HTML log and the
 * guard on Quit. Each test gets a fresh server whose quit only sets a flag. The teardown closes
 * the listening socket and disposes every frame, so no window carries over between tests. Tests
 * read state only after await, which also drains the event queue so frames have caught up.
 */
package Jeli.LoggingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Jeli.LoggingClient.LoggingClient;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliTextFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The server's jobs, through a LoggingClient sending to an SLogger on a free localhost port.
 */
public class SLoggerTest {

    SLogger s;
    /**
     * Volatile because quit runs on the event thread while the test thread reads the flag.
     */
    volatile boolean quitCalled = false;

    @Before
    public void start() throws Exception {
        // Overriding quit keeps the test JVM alive and records the call instead.
        s = new SLogger(0) {
            public void quit() {
                quitCalled = true;
            }
        };
    }

    @After
    public void stop() throws Exception {
        s.server.close();
        EventQueue.invokeAndWait(() -> {
            // Frames are disposed on the event thread, including those the server opened, so a
            // later test finds no stale windows.
            for (Frame f : Frame.getFrames()) f.dispose();
        });
    }

    LoggingClient client(String gen) {
        LoggingClient c = LoggingClient.create("localhost", s.server.getLocalPort());
        c.setID(gen);
        return c;
    }

    /** Waits until the server holds n log entries and the event thread has handled them. */
    void await(int n) throws Exception {
        // Polls at most 500 times at 10 ms, about five seconds. The final assert is exact, so
        // extra entries fail the test as surely as missing ones. The empty invokeAndWait returns
        // only after every event queued before it has run.
        for (int i = 0; i < 500 && s.logEntries.size() < n; i++) Thread.sleep(10);
        EventQueue.invokeAndWait(() -> { });
        assertEquals(n, s.logEntries.size());
    }

    /**
     * Depth-first search by label prefix, so a label with trailing text such as "Connections Open:
     * 0" is found by its start, and the first match in component order wins.
     */
    static JeliButton find(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof JeliButton && ((JeliButton)k).getLabel().startsWith(label))
                return (JeliButton)k;
            if (k instanceof Container) {
                JeliButton b = find((Container)k, label);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Clicks the button of c whose label starts with label, on the event thread. */
    static void push(Container c, String label) throws Exception {
        JeliButton b = find(c, label);
        assertNotNull(label, b);
        // invokeAndWait makes push return only after the click handler has finished, so assertions
        // right after see its effects.
        EventQueue.invokeAndWait(() -> b.dispatchEvent(
            new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
    }

    static String text(JeliTextFrame f) {
        return f.getArea().getText();
    }

    ConnectionInfo conn(int i) {
        return (ConnectionInfo)s.connections.elementAt(i);
    }

    EventString entry(int i) {
        return (EventString)s.logEntries.elementAt(i);
    }

    @Test
    public void startOpensControlFrame() {
        // The title carries the port the server actually got.
        assertEquals("Control Frame: Port " + s.server.getLocalPort(), s.controlFrame.getTitle());
        assertTrue(s.controlFrame.isShowing());
        for (String l : new String[] {s.getVersionMessage() + ", started", "Output", "Open Log",
                "Connections", "Comment", "Generators", "Start Log", "Quit"})
            assertNotNull(l, find(s.controlFrame, l));
    }

    @Test
    public void receivesLinesOfEachConnection() throws Exception {
        LoggingClient a = client("g1");
        a.send("one");
        await(2);
        LoggingClient b = client("g2");
        b.setSendTime();
        long before = System.currentTimeMillis();
        b.send("two;x");
        await(4);
        a.setID("g2");
        a.send("three");
        a.close();
        await(6);
        // Each connection adds an entry of type 1 when it opens and type 2 when it closes, and
        // each line is type 0. The order is: open a (conn 0), "one", open b (conn 1), "two;x",
        // "three" from a, close a.
        int[] types = {1, 0, 1, 0, 0, 2};
        int[] cons = {0, 0, 1, 1, 0, 0};
        for (int i = 0; i < 6; i++) {
            assertEquals(types[i], entry(i).eventType);
            assertEquals(cons[i], entry(i).connectionId);
        }
        assertEquals("one", entry(1).str);
        // number counts lines across all connections, and localsec is -1 when the client sent no
        // time.
        assertEquals(1, entry(1).number);
        assertEquals(-1, entry(1).localsec);
        // With send time on, the semicolon inside "two;x" survives, because everything after the
        // generation field is kept as the message.
        assertEquals("two;x", entry(3).str);
        assertEquals("g2", entry(3).generationId);
        assertEquals(2, entry(3).number);
        // Send time rebuilt in ms must be within two seconds of the clock read before sending.
        assertEquals(before, entry(3).localsec * 1000 + entry(3).localusec / 1000, 2000);
        assertEquals(3, entry(4).number);
        assertTrue(entry(4).time >= entry(3).time);
        assertEquals(0, conn(0).id);
        assertEquals(1, conn(1).id);
        assertEquals(2, conn(0).lineCount);
        // A closed connection records the time of its close entry, and an open one keeps -1.
        assertEquals(entry(5).time, conn(0).timeClosed);
        assertEquals(-1, conn(1).timeClosed);
        assertEquals(1, s.getOpenConnections());
        GenerationInfo g1 = (GenerationInfo)s.generations.elementAt(0);
        GenerationInfo g2 = (GenerationInfo)s.generations.elementAt(1);
        assertEquals("g1", g1.id);
        assertEquals(1, g1.lineCount);
        assertEquals(2, g2.lineCount);
        // After a changed its ID to g2, g2 has lines from connection 1 and then connection 0,
        // listed in that order.
        assertEquals("1,0", g2.getConnectionIdString());
        b.close();
    }

    @Test
    public void outputListsEveryLine() throws Exception {
        LoggingClient c = client("g");
        c.send("first");
        await(2);
        push(s.controlFrame, "Output");
        assertTrue(s.outputFrame.isShowing());
        c.send("second");
        await(3);
        // Each row is number, connection, generation and message, each followed by a tab. "first"
        // was sent before the frame opened and still appears, so the frame is filled from the
        // stored entries.
        assertTrue(text(s.outputFrame).endsWith("\n1\t0\tg\tfirst\t\n2\t0\tg\tsecond\t"));
        c.close();
    }

    @Test
    public void connectionsFrameFollowsConnections() throws Exception {
        LoggingClient c = client("g");
        c.send("first");
        await(2);
        push(s.controlFrame, "Connections");
        ConnectionsFrame f = s.connectionsFrame;
        // A live connection's row ends with its line count and " open".
        assertTrue(text(f).endsWith("\t1\t open\t"));
        push(f, "Open Time Since Start");
        // After the push, the open-time column shows a clock time such as " 9:05:07.123" with
        // three decimals.
        assertTrue(text(f).matches("(?s).*\n0\t[ 12]\\d:\\d\\d:\\d\\d\\.\\d{3}\t1\t open\t"));
        push(f, "Show Receive Time");
        // A press on the frame's text, which the assertions below show opens the frame for
        // connection 0.
        EventQueue.invokeAndWait(() -> f.mousePushed(1, 5, 5));
        ConnectionFrame cf = conn(0).cf;
        assertTrue(cf.isShowing());
        assertTrue(find(cf, "Show Send Time") != null);
        c.send("second");
        c.close();
        await(4);
        assertTrue(text(cf).endsWith("\tsecond\t"));
        // Once closed, the row shows two lines, a close time and a duration with three decimals.
        assertTrue(text(f).matches("(?s).*\n0\t[^\t]+\t2\t [^\t]+\t\\d+\\.\\d{3}\t"));
        assertNotNull(find(f, "Connections Open: 0"));
        push(f, "Dispose");
        // Dispose clears the server's reference, so the next Connections push builds a new frame.
        assertNull(s.connectionsFrame);
        assertFalse(f.isShowing());
        push(s.controlFrame, "Connections");
        assertNotSame(f, s.connectionsFrame);
    }

    @Test
    public void generatorsOpenGenerationFrames() throws Exception {
        LoggingClient c = client("g");
        c.send("first");
        await(2);
        push(s.controlFrame, "Generators");
        EventQueue.invokeAndWait(() -> s.mousePushed(1, 5, 5));
        GenerationFrame gf = ((GenerationInfo)s.generations.elementAt(0)).gf;
        assertTrue(gf.isShowing());
        c.send("second");
        await(3);
        // Row is generation g, its line count 2, and its connection list "0".
        assertTrue(text(s.generatorsFrame).endsWith("\ng\t2\t0\t"));
        assertTrue(text(gf).endsWith("\tsecond\t"));
        push(gf, "Dispose");
        // Disposing a generation frame clears the reference held in its GenerationInfo.
        assertNull(((GenerationInfo)s.generations.elementAt(0)).gf);
        c.close();
    }

    @Test
    public void logButtonsWriteFramesIntoLog() throws Exception {
        // The server writes to logfile.html in the working directory, and the finally removes it.
        File log = new File("logfile.html");
        try {
            LoggingClient c = client("g");
            c.send("first");
            await(2);
            push(s.controlFrame, "Output");
            push(s.controlFrame, "Connections");
            push(s.controlFrame, "Generators");
            EventQueue.invokeAndWait(() -> {
                s.connectionsFrame.mousePushed(1, 5, 5);
                s.mousePushed(1, 5, 5);
            });
            push(s.controlFrame, "Start Log");
            // Start Log before Open Log leaves the frames' Log buttons hidden.
            assertFalse(find(s.outputFrame, "Log").isVisible());
            push(s.controlFrame, "Open Log");
            push(s.controlFrame, "Start Log");
            // With a log open, Start Log turns into Stop Log.
            assertNotNull(find(s.controlFrame, "Stop Log"));
            JeliTextFrame[] frames = {s.outputFrame, s.connectionsFrame, s.generatorsFrame,
                conn(0).cf, ((GenerationInfo)s.generations.elementAt(0)).gf};
            for (JeliTextFrame f : frames) push(f, "Log");
            push(s.controlFrame, "Comment");
            for (Frame f : Frame.getFrames())
                if (f.getTitle().equals("Comment")) {
                    // Component 1 of the Comment frame is its text field, and firing its first
                    // action listener submits the text.
                    TextField tf = (TextField)f.getComponent(1);
                    tf.setText("a note");
                    EventQueue.invokeAndWait(
                        () -> tf.getActionListeners()[0].actionPerformed(null));
                }
            String html = new String(Files.readAllBytes(log.toPath()));
            assertTrue(html.startsWith("<html><head><title>Program Logger</title>"));
            assertTrue(html.contains(s.getVersionMessage()));
            String[] parts = {"<h3>Output</h3>", "\tfirst\t\n</pre>", "<h3>Connections</h3>",
                "\t1\topen\n", "<h3>Generators</h3>", "g\t1\t0\t\n", "<h3>Connection 0</h3>",
                "<h3>Generator g</h3>", "<p>a note</p>"};
            // Each part is searched from where the previous one was found, so the sections must
            // appear in this order.
            int at = 0;
            for (String p : parts) {
                assertTrue(p, html.indexOf(p, at) > 0);
                at = html.indexOf(p, at);
            }
            c.close();
        } finally {
            log.delete();
        }
    }

    @Test
    public void quitAsksWhileConnectionsAreOpen() throws Exception {
        // With no open connection, Quit calls quit at once.
        push(s.controlFrame, "Quit");
        assertTrue(quitCalled);
        quitCalled = false;
        LoggingClient c = client("g");
        // One entry here is the connection's open entry, which proves the server has counted it.
        await(1);
        JeliButton quit = find(s.controlFrame, "Quit");
        push(s.controlFrame, "Quit");
        assertFalse(quitCalled);
        // With a connection open, Quit only arms a red warning counting down from 5.
        assertEquals("There is one open connection, click to quit anyway: 5", quit.getLabel());
        assertEquals(Color.red, quit.getBackground());
        long armed = System.currentTimeMillis();
        // Polls for up to eight seconds. The label must revert to Quit about five seconds after
        // arming and turn pink.
        for (int i = 0; i < 80 && !quit.getLabel().equals("Quit"); i++) Thread.sleep(100);
        assertEquals(5000, System.currentTimeMillis() - armed, 800);
        assertEquals(Color.pink, quit.getBackground());
        // The first push re-arms the warning, and pushing the warning itself quits anyway.
        push(s.controlFrame, "Quit");
        push(s.controlFrame, "There is");
        assertTrue(quitCalled);
        c.close();
    }

    @Test
    public void exampleSendsToServer() throws Exception {
        // Runs the example as a single source file with the server's port as its argument and
        // discards its output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "examples/LogClientExample.java",
            "" + s.server.getLocalPort()).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        // The example produces ten entries in two generations. Entries 1 to 8 have had every %t
        // replaced, and six of them carry a send time.
        await(10);
        assertEquals(2, s.generations.size());
        int sendTimes = 0;
        for (int i = 1; i < 9; i++) {
            assertFalse(entry(i).str.contains("%t"));
            if (entry(i).localsec > 0) sendTimes++;
        }
        assertEquals(6, sendTimes);
    }
}
