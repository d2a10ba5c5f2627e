/*
 * Checks the server's rules piece by piece rather than through whole sessions. Hand-built frames
 * are written in three-byte pieces. The connection and generation frames are built directly over a
 * fixed Vector of entries. DateForm is tested under UTC, and JeliTextDisplay's private fields are
 * read by reflection. The quit countdown is stepped by calling alarmNotify directly. Each test
 * starts an SLogger on a free port and disposes all frames afterwards.
 */
package Jeli.LoggingServer;

import static Jeli.LoggingServer.SLoggerTest.find;
import static Jeli.LoggingServer.SLoggerTest.push;
import static Jeli.LoggingServer.SLoggerTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Jeli.LoggingClient.LoggingClient;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliTextDisplay;
import Jeli.Widgets.JeliTextFrame;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the server's jobs rest on: the frame format, the Between and Time columns, DateForm,
 * the modes the frames set in their text display, and the quit countdown.
 */
public class ServerRulesTest {

    SLogger s;

    @Before
    public void start() throws Exception {
        s = new SLogger(0);
    }

    @After
    public void stop() throws Exception {
        s.server.close();
        EventQueue.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) f.dispose();
        });
    }

    void await(int n) throws Exception {
        for (int i = 0; i < 500 && s.logEntries.size() < n; i++) Thread.sleep(10);
        EventQueue.invokeAndWait(() -> { });
        assertEquals(n, s.logEntries.size());
    }

    EventString entry(int i) {
        return (EventString)s.logEntries.elementAt(i);
    }

    /**
     * Builds one wire frame, for example "abc" gives "3:abc".
     */
    static String frame(String body) {
        return body.length() + ":" + body;
    }

    @Test
    public void framesSplitAcrossReadsAndSendTimeMode() throws Exception {
        // Only the first two frames are separated by a dash, and the messages themselves hold ';',
        // ':' and '-'. The length prefix alone must delimit each body.
        String all = frame("g;hello;:-x") + "-" + frame("12;345000;g2;a-b") +
                     frame("13;5;g;" + "x".repeat(20));
        try (Socket k = new Socket("localhost", s.server.getLocalPort())) {
            // No-delay plus a flush and a short sleep after every three bytes make the server
            // likely to see length prefixes and bodies split across reads.
            k.setTcpNoDelay(true);
            OutputStream o = k.getOutputStream();
            for (int i = 0; i < all.length(); i += 3) {
                o.write(all.substring(i, Math.min(i + 3, all.length()))
                        .getBytes(StandardCharsets.ISO_8859_1));
                o.flush();
                Thread.sleep(5);
            }
        }
        await(5);
        // The first frame has no send time and is stored with localsec -1 and localusec 0. The two
        // numeric-prefixed frames keep their seconds and microseconds.
        String[] strs = {"hello;:-x", "a-b", "x".repeat(20)};
        String[] gens = {"g", "g2", "g"};
        long[][] sent = {{-1, 0}, {12, 345000}, {13, 5}};
        for (int i = 0; i < 3; i++) {
            assertEquals(strs[i], entry(i + 1).str);
            assertEquals(gens[i], entry(i + 1).generationId);
            assertArrayEquals(sent[i], new long[] {entry(i + 1).localsec, entry(i + 1).localusec});
        }
        // Generation g counts the first and third lines only, because the second belongs to g2.
        assertEquals(2, ((GenerationInfo)s.generations.elementAt(0)).lineCount);
    }

    /** Entries of connection 0, generation g, with one of connection 1, generation h. */
    static Vector entries() {
        Vector v = new Vector();
        // Each row is receive time in ms, send seconds and send microseconds. Entry 1 is moved to
        // connection 1 and generation h, and entry 3 has no send time.
        long[][] t = {{1000, 10, 900000}, {2000, 10, 950000}, {2500, 11, 100000}, {4000, -1, 0},
                      {4500, 12, 0}};
        for (int i = 0; i < t.length; i++) {
            EventString es = new EventString(0, t[i][0], i == 1 ? 1 : 0, i == 1 ? "h" : "g",
                                             "m" + i);
            es.number = i + 1;
            es.localsec = t[i][1];
            es.localusec = t[i][2];
            v.addElement(es);
        }
        v.addElement(new EventString(EventString.EVENT_CONNECTION_CLOSE, 5000, 0, null, "c"));
        return v;
    }

    /** Column k of the body rows (after the two heading lines). */
    static String[] column(JeliTextFrame f, int k) {
        String[] lines = text(f).split("\n");
        String[] c = new String[lines.length - 2];
        // The -1 limit keeps trailing empty fields, so every row has the column asked for.
        for (int i = 2; i < lines.length; i++) c[i - 2] = lines[i].split("\t", -1)[k];
        return c;
    }

    @Test
    public void betweenAndTimeColumnsForReceiveAndSendTime() throws Exception {
        Vector v = entries();
        // Both frames select connection 0 and generation g, so both show entries 0, 2, 3 and 4,
        // numbered 1, 3, 4 and 5.
        ConnectionFrame cf = new ConnectionFrame(v, new ConnectionInfo(0, 0), 0, s);
        GenerationFrame gf = new GenerationFrame(v, new GenerationInfo(0, "g", 1000), "g", s);
        cf.init(false);
        gf.init(false);
        for (JeliTextFrame f : new JeliTextFrame[] {cf, gf}) {
            EventQueue.invokeAndWait(() -> ((DateFormButtonCallBack)f).dateFormatChanged(0));
            assertArrayEquals(new String[] {"1", "3", "4", "5"}, column(f, 0));
            // By default Between is the receive-time gap: 2500-1000 gives 1.500, 4000-2500 gives
            // 1.500 and 4500-4000 gives 0.500, with the first row blank.
            assertArrayEquals(new String[] {"", "1.500", "1.500", "0.500"}, column(f, 3));
            assertArrayEquals(new String[] {"m0", "m2", "m3", "m4"}, column(f, 4));
            push(f, "Show Receive Time");
            // After the push, Between uses send times with six decimals: 11.100000-10.900000 gives
            // 0.200000. Rows next to an entry without a send time are blank.
            assertArrayEquals(new String[] {"", "0.200000", "", ""}, column(f, 3));
            assertEquals("", column(f, 2)[2]);
            push(f, "Show Send Time");
            // Pushing again returns to receive-time gaps.
            assertEquals("1.500", column(f, 3)[1]);
        }
    }

    @Test
    public void dateFormFormatsAndCycling() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Pinning the default zone makes the expected wall-clock strings independent of the
        // machine, and the finally restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            DateForm d = new DateForm();
            d.makeButtons();
            int[] told = {-1};
            d.setDateFormButtonCallBack(7, id -> told[0] = id);
            long secs = 1699160645;
            // Seconds of -1, the mark for no send time, format as an empty string.
            assertEquals("", d.getStringFromSeconds(-1, 0));
            // In the default format, the gap between two parsed values is the elapsed time in
            // seconds, so 1500 ms gives 1.5, and 2 s minus 0.5 s gives 1.5.
            assertEquals(1.5, Double.parseDouble(d.getStringFromDate(secs * 1000 + 1500)) -
                         Double.parseDouble(d.getStringFromDate(secs * 1000)), 1e-9);
            assertEquals(1.5, Double.parseDouble(d.getStringFromSeconds(secs + 2, 0)) -
                         Double.parseDouble(d.getStringFromSeconds(secs, 500000)), 1e-9);
            String[] labels = {"Time Without Date", "Time With Date", "Time Since Start"};
            String[] secForm = {" 5:04:05.004205", "Sun Nov  5, 2023  5:04:05.004205", null};
            String[] msForm = {" 5:04:05.999", "Sun Nov  5, 2023  5:04:05.999", null};
            Frame holder = new Frame();
            holder.add(d.timeSinceStartButton);
            for (int i = 0; i < 3; i++) {
                told[0] = -1;
                // Pushing the label before the current one moves to the next format. For example,
                // pushing "Time Since Start" shows "Time Without Date", and every push reports the
                // id 7 passed above. The since-start form has no fixed string, so it is skipped.
                push(holder, labels[(i + 2) % 3]);
                assertEquals(labels[i], d.timeSinceStartButton.getLabel());
                assertEquals(7, told[0]);
                if (secForm[i] == null) continue;
                // Seconds forms print six microsecond digits and millisecond forms three, and the
                // hour is space-padded.
                assertEquals(secForm[i], d.getStringFromSeconds(secs, 4205));
                assertEquals(msForm[i], d.getStringFromDate(secs * 1000 + 999));
            }
            d.setLabelPrefix("Open ");
            assertEquals("Open Time Since Start", d.timeSinceStartButton.getLabel());
            d.setFormat(0, "E");
            // Format "E" prints plain seconds with six microsecond digits.
            assertEquals("1699160645.004205", d.getStringFromSeconds(secs, 4205));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    static Object field(JeliTextFrame f, String name) throws Exception {
        // The name must match a private field of JeliTextDisplay exactly, or getDeclaredField
        // throws.
        Field x = JeliTextDisplay.class.getDeclaredField(name);
        x.setAccessible(true);
        return x.get(f.getArea());
    }

    @Test
    public void headingTabAndMessageModes() throws Exception {
        ConnectionFrame cf = new ConnectionFrame(entries(), new ConnectionInfo(0, 0), 0, s);
        cf.init(false);
        assertArrayEquals(new int[] {5, 10, 20, 30, 40}, (int[])field(cf, "tabs"));
        // The button flips noScrollTop between 2 and 0, and 2 covers the two heading lines.
        assertEquals(2, field(cf, "noScrollTop"));
        push(cf, "Always Show Heading");
        assertEquals(0, field(cf, "noScrollTop"));
        push(cf, "Scroll Heading");
        assertEquals(2, field(cf, "noScrollTop"));
        String[] modes = {"Dynamic Tabs", "Set Tabs", "Fixed Tabs", "Dynamic Tabs"};
        // After each push, dynamicTabs and setTabs are: Set Tabs (false, true), Fixed Tabs (false,
        // false), Dynamic Tabs (true, false).
        boolean[][] flags = {{false, true}, {false, false}, {true, false}};
        for (int i = 0; i < 3; i++) {
            push(cf, modes[i]);
            assertTrue(find(cf, modes[i + 1]) != null);
            assertEquals(flags[i][0], field(cf, "dynamicTabs"));
            assertEquals(flags[i][1], field(cf, "setTabs"));
        }
        push(cf, "Show Message");
        // After Show Message, rows start with the generation, the end tab is suppressed and column
        // 3 is not right-aligned.
        assertTrue(text(cf).startsWith("\t\tTime\t\t\nGen\tTime\tBetween\t Output\t\ng\t"));
        assertEquals(1, field(cf, "inhibitEndTab"));
        assertFalse(((Vector)field(cf, "right")).contains(3));
        push(cf, "Omit Message");
        // After Omit Message, a leading Msg number column returns, the end tab comes back and
        // column 3 is right-aligned.
        assertTrue(text(cf).startsWith(
            "\t\t\tTime\t\t\nMsg\tGen\tTime\tBetween\t Output\t\n1\tg\t"));
        assertEquals(0, field(cf, "inhibitEndTab"));
        assertTrue(((Vector)field(cf, "right")).contains(3));
    }

    @Test
    public void quitCountdownFollowsOpenConnections() throws Exception {
        LoggingClient a = LoggingClient.create("localhost", s.server.getLocalPort());
        LoggingClient b = LoggingClient.create("localhost", s.server.getLocalPort());
        await(2);
        JeliButton quit = find(s.controlFrame, "Quit");
        push(s.controlFrame, "Quit");
        // The wording follows the count, plural for two connections.
        assertEquals("There are 2 open connections, click to quit anyway: 5", quit.getLabel());
        a.close();
        await(3);
        // alarmNotify is called directly with the seconds left, so the countdown is tested without
        // waiting. After one close, the text turns singular.
        s.controlFrame.alarmNotify(0, 3);
        assertTrue(quit.getLabel().matches(
            "There is one open connection, click to quit anyway: \\d"));
        assertEquals(Color.red, quit.getBackground());
        // Reaching zero restores Quit on a pink background.
        s.controlFrame.alarmNotify(0, 0);
        assertEquals("Quit", quit.getLabel());
        assertEquals(Color.pink, quit.getBackground());
        push(s.controlFrame, "Quit");
        b.close();
        await(4);
        // Once no connection is open, any countdown tick restores Quit even with seconds left.
        s.controlFrame.alarmNotify(0, 2);
        assertEquals("Quit", quit.getLabel());
    }
}
