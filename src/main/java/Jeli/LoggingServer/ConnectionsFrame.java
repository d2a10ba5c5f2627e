/*
 * Lists every connection in the shared connections Vector as a table of id, open time, line count,
 * close time and seconds open, and reports how many are still open. Clicking a row opens that
 * connection's detail frame, which is built on first use, cached in its ConnectionInfo.cf, then
 * refreshed and shown. Two DateForms format the open and close columns separately and report
 * changes with indices 0 and 1; either one just reruns update. The constructor registers the frame
 * with the logger, and init must follow it to set the buttons, tab stops and heading.
 */
package Jeli.LoggingServer;

import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliMouseCallBack;
import Jeli.Widgets.JeliTextFrame;
import Jeli.Widgets.TextDisplayButtonCallBack;

import java.awt.Point;
import java.util.Vector;

public class ConnectionsFrame extends JeliTextFrame implements JeliMouseCallBack,
           TextDisplayButtonCallBack, DateFormButtonCallBack {

    private Vector connections;
    private Vector logEntries;
    private SLogger logger;
    private DateForm  dateFormOpen, dateFormClose;
    private int[] ttabs; 
    /**
     * Passed only to detail frames as they are created, so toggling it leaves existing detail
     * frames in their own mode.
     */
    private boolean showSendTime = false;

    public ConnectionsFrame(Vector connections, Vector logEntries, SLogger logger) { 
	super(0, 10, 80, "Connections Frame", Utility.hm, null);
        this.connections = connections;
        this.logEntries = logEntries;
        this.logger = logger;
        setCallBack(this);
	jtd.setMouseCallBack(this);
        logger.registerLog(this); 
        dateFormOpen = new DateForm();
        dateFormOpen.makeButtons();
        dateFormOpen.setDateFormButtonCallBack(0, this);
        dateFormClose = new DateForm();
        dateFormClose.makeButtons();
        dateFormClose.setDateFormButtonCallBack(1, this);
        dateFormOpen.setLabelPrefix("Open ");
        dateFormClose.setLabelPrefix("Close ");
   }
 

    public void dateFormatChanged(int index) {
        update();
    }

    public void init() {
        String[][] sbutton = new String[3][3];
        JeliButton[][] jbutton = new JeliButton[3][3];

        sbutton[0][0] = "Connections:";
        sbutton[0][1] = "Open Connections:";
        sbutton[0][2] = "Hide";
        sbutton[1][0] = null;
        sbutton[1][1] = "Always Show Heading";
        sbutton[1][2] = "Dispose";
        sbutton[2][0] = null;
        sbutton[2][1] = "Dynamic Tabs";
        sbutton[2][2] = "Show Receive Time";
        jbutton[1][0] = dateFormOpen.timeSinceStartButton;
        // The null labels at [1][0] and [2][0] are filled by the two DateForm buttons.
        jbutton[2][0] = dateFormClose.timeSinceStartButton;
        setButtons(sbutton, jbutton);

        int[] tts = new int[5];
        tts[0] = 5;
        tts[1] = 10;
        tts[2] = 20;
        tts[3] = 30;
        tts[4] = 40;
        ttabs = new int[6];
        ttabs[0] = 2;  // con
        ttabs[1] = 2;  // open
        ttabs[2] = 1;  // # lines
        ttabs[3] = 2;  // close 
        ttabs[4] = 2;  // seconds 
        ttabs[5] = 0;  // nothing 
        setTabs(tts); 
        setTabPositionRight(0);  // con
        setTabPositionRight(1);  // open 
        setTabPositionRight(2);  // lines
        setTabPositionRight(3);  // close 
        setTabPositionRight(4);  // seconds 
        setDynamicTabs(true);
        setNoScrollTop(1);
        append("Con\tOpen Time\tNum\tClose Time\tSeconds Open\t\n", ttabs); 
        setLastUnderline(5);
    }

    public void jeliButtonPushed(JeliButton source) {
        String s = source.getLabel();
        if (s.equals("Scroll Heading")) {
             source.setLabel("Always Show Heading");
             setNoScrollTop(1);
        }
        else if (s.equals("Always Show Heading")) {
             source.setLabel("Scroll Heading");
             setNoScrollTop(0);
        }
        else if (s.equals("Dynamic Tabs")) {
             source.setLabel("Set Tabs");
             setDynamicTabs(false); 
             setSetTabs(true); 
        }
        else if (s.equals("Set Tabs")) {
             source.setLabel("Fixed Tabs");
             setDynamicTabs(false); 
             setSetTabs(false); 
        }
        else if (s.equals("Fixed Tabs")) {
             source.setLabel("Dynamic Tabs");
             setDynamicTabs(true); 
             setSetTabs(false); 
        }
        else if (s.equals("Dispose")) {
            // Delegated to the logger, unlike the detail frame's Dispose, which only hides that
            // frame.
            logger.disposeConnections();
        }
        else if (s.equals("Show Receive Time")) {
              // Only records the mode for detail frames opened later; no update runs here.
              source.setLabel("Show Send Time");
              showSendTime = true;
        } else if (s.equals("Show Send Time")) {
              source.setLabel("Show Receive Time");
              showSendTime = false;
        }
        else super.jeliButtonPushed(source);
    }

    /**
     * linesign minus one is used as the connection index, so 1 selects the first connection, and
     * values below 1 or at or past the list size are ignored. A new frame gets the index as its id
     * and is placed at the click offset from this frame's absolute position.
     */
    public void mousePushed(int linesign, int x, int y) { 
	int choice = linesign - 1;
	if (choice < 0) return;
	if (choice >= connections.size()) return;
        ConnectionInfo ci = (ConnectionInfo)connections.elementAt(choice);
        if (ci.cf == null) {
                ci.cf = new ConnectionFrame(logEntries, ci, choice, logger); 
                ci.cf.init(showSendTime);
		Point p = Utility.getAbsolutePosition(this); 
                ci.cf.setLocation(p.x + x, p.y + y);
        }
        ci.cf.update();
        ci.cf.setVisible(true);
    }

    public void textDisplayButtonCallBack(int i, String s) {
    }

    public void textDisplayLabelCallBack(int i) {
    }

    public void textDisplayLogCallBack(int i, String filename) {
        logger.logConnections(filename);
    }


    /**
     * Rebuilds every row on each call, and the open count is recounted from zero each time.
     */
    public void update() {
        ConnectionInfo ci;
        String s = "";
        int i;
        int openCount = 0;
        inhibitDisplay(true);
        for (i = 0; i < connections.size(); i++) {
             ci = (ConnectionInfo)connections.elementAt(i);
             s += ci.id + "\t" +
                 dateFormOpen.getStringFromDate(ci.timeOpened) + "\t" + 
                 ci.lineCount + "\t";
             // A negative timeClosed, -1 from the ConnectionInfo constructor, means still open.
             // Otherwise seconds open is (timeClosed - timeOpened) / 1000.0, so 1000 ms to 3500 ms
             // gives 2.5, with three decimals requested.
             if (ci.timeClosed < 0) {
                  openCount++;
                  s += " open\t\n";
             }
             else
                 s += " " + 
                  dateFormClose.getStringFromDate(ci.timeClosed) +
                  "\t" +
                  Utility.n_places((ci.timeClosed - ci.timeOpened) / 1000.0, 3)
                  + "\t\n";
        }
        getArea().setText("");
        append("Con\tOpen Time\tNum\tClose Time\tSeconds Open\t\n", ttabs);
        setLastUnderline(5);
        append(s);
        // Both counters come from this pass and are set after the rows are written.
        setButtonLabel(0, 1, "Connections Open: " + openCount);
        setButtonLabel(0, 0, "Connections: " + connections.size());
        inhibitDisplay(false);
    }

}
