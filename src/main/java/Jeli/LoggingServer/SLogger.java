package Jeli.LoggingServer;

import Jeli.Logging.LogState;
import Jeli.Utility;
import Jeli.Widgets.JeliMouseCallBack;
import Jeli.Widgets.JeliTextFrame;
import Jeli.Widgets.TextDisplayButtonCallBack;

import java.awt.EventQueue;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Vector;

/**
 * The logging server. It accepts LoggingClient connections on a port of the local host and reads
 * each on its own thread. A connection sends frames "count:id;message", where count is the number
 * of bytes after the colon; after a single '-' the id of each frame is prefixed by its send time
 * as "sec;usec;". Every line and every open and close goes into one list of log entries, which the
 * ControlFrame's windows show. The lists and windows are changed on the AWT event thread only.
 */
public class SLogger implements TextDisplayButtonCallBack, JeliMouseCallBack {

    private static final int DEFAULT_PORT = 8123;
    private static final int OUTPUT_ID = 1;
    private static final int GENERATORS_ID = 2;
    private static final String ENTRY_HEADING = "Msg\tCon\tGen\tTime\tOutput\n";
    ServerSocket server;
    ControlFrame controlFrame;
    /** ConnectionInfo by id; the id is the position. */
    Vector connections = new Vector();
    /** EventString for every line, open and close. */
    Vector logEntries = new Vector();
    /** GenerationInfo per generation id, in the order first seen. */
    Vector generations = new Vector();
    ConnectionsFrame connectionsFrame = null;
    JeliTextFrame outputFrame = null;
    JeliTextFrame generatorsFrame = null;
    private int lineNumber = 0;
    private DateForm dateForm = new DateForm();

    /**
     * Listens on port (0 for any free port) and opens the ControlFrame.
     */
    public SLogger(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        dateForm.setFormat(0, "h:m:s.f");
        controlFrame = new ControlFrame(server.getLocalPort(),
                getVersionMessage() + ", started " + new Date(), this);
        controlFrame.setVisible(true);
        new Thread() {
            public void run() {
                acceptConnections();
            }
        }.start();
    }

    public String getVersionMessage() {
        return "Logging Server Version 1.0";
    }

    public int getOpenConnections() {
        int open = 0;
        for (int i = 0; i < connections.size(); i++)
            if (((ConnectionInfo)connections.elementAt(i)).timeClosed < 0) open++;
        return open;
    }

    /**
     * The Output window lists every line received: number, connection, generation id, text.
     */
    public void showOutput() {
        if (outputFrame == null) {
            outputFrame = new JeliTextFrame(OUTPUT_ID, 20, 80, "Output", Utility.hm, this);
            outputFrame.setButtons(new String[][] {{"Hide"}});
            registerLog(outputFrame);
            outputFrame.setDynamicTabs(true);
            outputFrame.setNoScrollTop(1);
            outputFrame.append("Msg\tCon\tGen\tOutput\t\n", new int[4]);
            outputFrame.setLastUnderline(4);
            outputFrame.append(entryRows(-1, null, false));
        }
        outputFrame.setVisible(true);
    }

    public void showConnections() {
        if (connectionsFrame == null) {
            connectionsFrame = new ConnectionsFrame(connections, logEntries, this);
            connectionsFrame.init();
        }
        connectionsFrame.update();
        connectionsFrame.setVisible(true);
    }

    /**
     * The Generators window has a row per generation id; clicking a row opens its
     * GenerationFrame.
     */
    public void showGeneration() {
        if (generatorsFrame == null) {
            generatorsFrame = new JeliTextFrame(GENERATORS_ID, 10, 60, "Generators", Utility.hm,
                                                this);
            generatorsFrame.setButtons(new String[][] {{"Hide"}});
            generatorsFrame.getArea().setMouseCallBack(this);
            registerLog(generatorsFrame);
            generatorsFrame.setDynamicTabs(true);
            generatorsFrame.setNoScrollTop(1);
        }
        updateGenerators();
        generatorsFrame.setVisible(true);
    }

    public void quit() {
        System.exit(0);
    }

    public void registerLog(LogState l) {
        controlFrame.registerLog(l);
    }

    public void disposeConnections() {
        connectionsFrame.dispose();
        connectionsFrame = null;
    }

    /**
     * The log methods write into the log that the ControlFrame's buttons opened, which is file.
     */
    public void logConnections(String file) {
        String s = "Con\tOpened\tLines\tClosed\n";
        for (int i = 0; i < connections.size(); i++) {
            ConnectionInfo ci = (ConnectionInfo)connections.elementAt(i);
            s += ci.id + "\t" + dateForm.getStringFromDate(ci.timeOpened) + "\t" + ci.lineCount +
                 "\t" + (ci.timeClosed < 0 ? "open" : dateForm.getStringFromDate(ci.timeClosed)) +
                 "\n";
        }
        logRows("Connections", s);
    }

    public void logConnection(int id, String file) {
        logRows("Connection " + id, ENTRY_HEADING + entryRows(id, null, true));
    }

    public void logGeneration(String id, String file) {
        logRows("Generator " + id, ENTRY_HEADING + entryRows(-1, id, true));
    }

    public void textDisplayButtonCallBack(int id, String label) {
    }

    public void textDisplayLabelCallBack(int id) {
    }

    public void textDisplayLogCallBack(int id, String file) {
        if (id == OUTPUT_ID) logRows("Output", ENTRY_HEADING + entryRows(-1, null, true));
        else logRows("Generators", "Generator\tLines\tConnections\n" + generatorRows());
    }

    /**
     * A click on row k + 1 of the Generators window opens generation k's frame.
     */
    public void mousePushed(int line, int x, int y) {
        if (line < 1 || line > generations.size()) return;
        GenerationInfo gi = (GenerationInfo)generations.elementAt(line - 1);
        if (gi.gf == null) {
            gi.gf = new GenerationFrame(logEntries, gi, gi.id, this);
            gi.gf.init(false);
            Point p = Utility.getAbsolutePosition(generatorsFrame);
            gi.gf.setLocation(p.x + x, p.y + y);
        }
        gi.gf.update();
        gi.gf.setVisible(true);
    }

    /**
     * Starts the server on the port given, or on the default port.
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        try {
            new SLogger(port);
        } catch (IOException e) {
            System.err.println("Cannot listen on port " + port + ": " + e.getMessage());
            System.exit(1);
        }
        System.out.println("Logging server listening on port " + port);
    }

    /**
     * Connection ids count from 0 in the order accepted; the open is queued before the
     * connection's reader starts, so the ids are also the positions in connections.
     */
    private void acceptConnections() {
        try {
            for (int id = 0; ; id++) {
                final Socket s = server.accept();
                final int cid = id;
                post(EventString.EVENT_CONNECTION_OPEN, cid, null, "Connection opened", -1, 0);
                new Thread() {
                    public void run() {
                        readConnection(s, cid);
                    }
                }.start();
            }
        } catch (IOException e) { }
    }

    /**
     * Reads frames until the connection ends; a frame that does not parse ends it too.
     */
    private void readConnection(Socket s, int id) {
        boolean sendTime = false;
        int count = 0;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c == '-') sendTime = true;
                else if (c >= '0' && c <= '9') count = 10 * count + c - '0';
                else if (c == ':') {
                    byte[] b = new byte[count];
                    in.readFully(b);
                    count = 0;
                    String f = new String(b, StandardCharsets.ISO_8859_1);
                    long sec = -1;
                    long usec = 0;
                    if (sendTime) {
                        int i = f.indexOf(';');
                        int j = f.indexOf(';', i + 1);
                        sec = Long.parseLong(f.substring(0, i));
                        usec = Long.parseLong(f.substring(i + 1, j));
                        f = f.substring(j + 1);
                    }
                    int k = f.indexOf(';');
                    post(EventString.EVENT_STR, id, f.substring(0, k), f.substring(k + 1), sec,
                         usec);
                }
            }
        } catch (Exception e) { }
        try {
            s.close();
        } catch (IOException e) { }
        post(EventString.EVENT_CONNECTION_CLOSE, id, null, "Connection closed", -1, 0);
    }

    /**
     * Hands an event, stamped with its receive time, to the event thread.
     */
    private void post(final int type, final int id, final String gen, final String str,
                      final long sec, final long usec) {
        final long time = System.currentTimeMillis();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                addEvent(type, time, id, gen, str, sec, usec);
            }
        });
    }

    /**
     * Adds the event to the lists and brings the windows up to date.
     */
    private void addEvent(int type, long time, int id, String gen, String str, long sec,
                          long usec) {
        EventString es = new EventString(type, time, id, gen, str);
        if (type == EventString.EVENT_CONNECTION_OPEN)
            connections.addElement(new ConnectionInfo(id, time));
        ConnectionInfo ci = (ConnectionInfo)connections.elementAt(id);
        if (type == EventString.EVENT_CONNECTION_CLOSE) ci.timeClosed = time;
        logEntries.addElement(es);
        if (type == EventString.EVENT_STR) {
            ci.lineCount++;
            es.number = ++lineNumber;
            es.localsec = sec;
            es.localusec = usec;
            GenerationInfo gi = null;
            for (int i = 0; i < generations.size(); i++)
                if (((GenerationInfo)generations.elementAt(i)).id.equals(gen))
                    gi = (GenerationInfo)generations.elementAt(i);
            if (gi == null) generations.addElement(new GenerationInfo(id, gen, time));
            else gi.addEntry(es);
            if (outputFrame != null) outputFrame.append(row(es, false));
            if (ci.cf != null && ci.cf.isVisible()) ci.cf.update();
            if (generatorsFrame != null) updateGenerators();
        }
        if (connectionsFrame != null) connectionsFrame.update();
    }

    private void updateGenerators() {
        generatorsFrame.inhibitDisplay(true);
        generatorsFrame.getArea().setText("");
        generatorsFrame.append("Generator\tLines\tConnections\t\n", new int[3]);
        generatorsFrame.setLastUnderline(3);
        generatorsFrame.append(generatorRows());
        generatorsFrame.inhibitDisplay(false);
    }

    private String generatorRows() {
        String s = "";
        for (int i = 0; i < generations.size(); i++) {
            GenerationInfo gi = (GenerationInfo)generations.elementAt(i);
            s += gi.id + "\t" + gi.lineCount + "\t" + gi.getConnectionIdString() + "\t\n";
        }
        return s;
    }

    /**
     * The lines of connection con (all for -1) and generation gen (all for null), each as number,
     * connection, generation id, receive time when withTime, and text.
     */
    private String entryRows(int con, String gen, boolean withTime) {
        String s = "";
        for (int i = 0; i < logEntries.size(); i++) {
            EventString es = (EventString)logEntries.elementAt(i);
            if (es.eventType == EventString.EVENT_STR && (con < 0 || es.connectionId == con) &&
                (gen == null || gen.equals(es.generationId))) s += row(es, withTime);
        }
        return s;
    }

    private String row(EventString es, boolean withTime) {
        return es.number + "\t" + es.connectionId + "\t" + es.generationId + "\t" +
               (withTime ? dateForm.getStringFromDate(es.time) + "\t" : "") + es.str + "\t\n";
    }

    private void logRows(String title, String rows) {
        controlFrame.logStringSimple("<h3>" + title + "</h3>\n<pre>\n" + rows + "</pre>\n");
    }
}
