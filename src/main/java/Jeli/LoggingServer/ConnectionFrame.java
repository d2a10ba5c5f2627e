/*
 * Shows the log entries of one connection as a tab-separated table of message number, generation
 * ID, time and time since the previous entry. It reads the shared logEntries Vector and keeps only
 * entries of event type 0 whose connectionId equals this frame's id. After construction, init must
 * run to install the buttons, tab stops and two heading lines and to register with the logger.
 * Each call to update then rebuilds the whole text from scratch, so the toggles for the message
 * column, send or receive time and date format take effect by calling it again.
 */
package Jeli.LoggingServer;

import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliTextFrame;
import Jeli.Widgets.TextDisplayButtonCallBack;

import java.util.Vector;

public class ConnectionFrame extends JeliTextFrame implements
    TextDisplayButtonCallBack, DateFormButtonCallBack {

    private int[] ttabs;
    private Vector logEntries;
    private int id;
    private ConnectionInfo info;
    private SLogger logger;
    private DateForm dateForm;
    private boolean showMsg = true;
    /**
     * Underline count passed to setLastUnderline: 5 with the message column and 4 without.
     * resetTabs keeps it current and update reapplies it after clearing the area.
     */
    private int lastUnderline = 5; 
    /**
     * Largest per-line tab count seen so far; fixtabs widens the tab set only when a line has more
     * tabs than this.
     */
    private int numtabs = 4;
    private boolean useSendTime = false;

    public ConnectionFrame(Vector logEntries, ConnectionInfo info, int id, 
       SLogger logger) {
        super(0, 8, 90, "Connection Frame " + id, Utility.hm, null);
        this.logEntries = logEntries;
        this.info = info;
        this.id = id;
        this.logger = logger;
        // The DateForm is built here so its time-since-start button exists before init places it;
        // index 0 identifies this frame in dateFormatChanged callbacks.
        dateForm = new DateForm();
        dateForm.makeButtons();
        dateForm.setDateFormButtonCallBack(0, this);
    }
 
    public void dateFormatChanged(int index) {
        update();
    }

    /**
     * Counts tabs on each newline-separated line, including a last line with no newline, and calls
     * setNewTabs with the maximum if it exceeds numtabs. Example: with the message column each row
     * has five tabs, so the first update raises numtabs from 4 to 5. A message text holding its
     * own tabs can raise it further.
     */
    private void fixtabs(String s) {
        int tabs = 0;
        int maxtabs = 0;
        int i;
        if (s == null) return;
        for (i = 0; i < s.length(); i++) { 
            if (s.charAt(i) == '\t') tabs++;
            if (s.charAt(i) == '\n') {
              if (tabs > maxtabs) maxtabs = tabs;
              tabs = 0;
            }
        }
        if (tabs > maxtabs) maxtabs = tabs;
        if (maxtabs > numtabs) {
            setNewTabs(maxtabs); 
            numtabs = maxtabs;
        }
    }

    /**
     * sendTime picks the starting time column. The button label names the mode in use, and its
     * handler switches both the label and useSendTime.
     */
    public void init(boolean sendTime) {
        useSendTime = sendTime;
        String[][] sbutton = new String[3][3];
        JeliButton[][] jbutton = new JeliButton[3][3];

        sbutton[0][0] = "Lines:";
        sbutton[0][1] = "Show Message";
        sbutton[0][2] = "Hide"; 
        sbutton[1][0] = null;
        sbutton[1][1] = "Always Show Heading";
        sbutton[1][2] = "Dispose"; 
        if (sendTime) 
            sbutton[2][0] = "Show Send Time";
        else
            sbutton[2][0] = "Show Receive Time";
        sbutton[2][1] = "Dynamic Tabs";
        sbutton[2][2] = null; 
        // sbutton[1][0] is left null because jbutton supplies the DateForm's button for that cell.
        jbutton[1][0] = dateForm.timeSinceStartButton;
        setButtons(sbutton, jbutton);
        setCallBack(this);
        logger.registerLog(this); 
        int[] tts = new int[5];
        tts[0] = 5;
        tts[1] = 10;
        tts[2] = 20; 
        tts[3] = 30; 
        tts[4] = 40; 
        ttabs = new int[6];
        ttabs[0] = 2;
        ttabs[1] = 2;
        ttabs[2] = 2;
        ttabs[3] = 2;
        ttabs[4] = 0;
        ttabs[4] = 0;
        setTabs(tts);
        setTabPositionRight(0);  // message
        setTabPositionRight(1);  // gen
        setTabPositionRight(2);  // time
        setTabPositionRight(3);  // between
        setDynamicTabs(true);
        setShowTabs(true);
        // Two matches the two heading lines appended at the end of init.
        setNoScrollTop(2);
        append("\t\t\tTime\t\t\n", ttabs);
        append("Msg\tGen\tTime\tBetween\t Output\t\n", ttabs);
        setLastUnderline(5);
    }

    /**
     * The label read here decides the action, and each toggle moves its label through a fixed
     * cycle; the tab modes go Dynamic, Set, Fixed and back to Dynamic. Labels not matched here are
     * passed to JeliTextFrame.
     */
    public void jeliButtonPushed(JeliButton source) {
        String s = source.getLabel();
        if (s.equals("Scroll Heading")) {
             source.setLabel("Always Show Heading");
             setNoScrollTop(2);
             update();
        }
        else if (s.equals("Always Show Heading")) {
             source.setLabel("Scroll Heading");
             setNoScrollTop(0);
             update(); 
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
             // Clearing info.cf lets the connections list build a fresh frame the next time this
             // connection is clicked.
             setVisible(false);
             info.cf = null;
        }
        else if (s.equals("Show Message")) {
             // The label shows the current state, so pressing "Show Message" hides the number
             // column; clear and resetTabs then rebuild the text.
             source.setLabel("Omit Message"); 
             showMsg = false;
             clear();
             resetTabs();
        }
        else if (s.equals("Omit Message")) {
             source.setLabel("Show Message"); 
             showMsg = true;
             clear();
             resetTabs();
          }
          else if (s.equals("Show Receive Time")) {
              source.setLabel("Show Send Time");
              useSendTime = true;
              update();
          } else if (s.equals("Show Send Time")) {
              source.setLabel("Show Receive Time");
              useSendTime = false;
              update();
          }
          else super.jeliButtonPushed(source);
    }

    /**
     * Fits the underline and the between-time column to the column count, which is five with
     * message numbers and four without, then redraws.
     */
    private void resetTabs() {
         if (showMsg) { 
             setLastUnderline(5);
             lastUnderline = 5;
             ttabs[3] = 2;  // between time
             setTabPositionRight(3);
             setInhibitEndTab(0);
         }
         else { 
             setLastUnderline(4);
             lastUnderline = 4;
             ttabs[3] = 0;  // between time
             setTabPositionLeft(3);
             setInhibitEndTab(1);
        }
        update();
    }

    public void textDisplayButtonCallBack(int i, String s) {
    }

    public void textDisplayLabelCallBack(int i) {
    }

    /**
     * Writes this connection's rows to the named file through the logger, keyed by this frame's
     * id.
     */
    public void textDisplayLogCallBack(int i, String filename) {
        logger.logConnection(id, filename);
    }


    /**
     * Builds all rows into one string before touching the display. Then, between the
     * inhibitDisplay calls, it clears the area, writes the heading that matches showMsg and
     * appends the rows.
     */
    public void update() {
        EventString es;
        String s = "";
        String t;
        String t2;
        int i;
        int lines = 0;
        // -1 means no earlier row yet, so the first row leaves its between-time cell empty.
        long lastEventTime = -1;
        long lastEventms = -1;
        long lastEventµs = -1;
        double delta;
        String msgValue = "";

        for (i = 0; i < logEntries.size(); i++) {
             es = (EventString)logEntries.elementAt(i);
             // Set before the filters below, but only rows that pass them use it; with showMsg
             // false it stays empty.
             if (showMsg)
                 msgValue = es.number + "\t";
             if (es.eventType != 0) continue; // only event type 0 is listed
             if (es.connectionId != id) continue; // only this connection
             if (useSendTime) {
                  t = s + msgValue + 
                      es.generationId + "\t" +
                      dateForm.getStringFromSeconds(es.localsec, 
                         es.localusec) + "\t";
                   // Seconds and microseconds are subtracted separately. A previous row at 10 s
                   // 900000 µs and a current row at 11 s 100000 µs give 1 + (100000 - 900000) /
                   // 1e6 = 0.2 s. A row whose localsec is -1 gets no delta, and because that -1 is
                   // then stored, the next row gets none either.
                   if (lastEventms != -1 &&
                       es.localsec != -1) {
                         delta= (es.localsec - lastEventms)+
                           ((es.localusec- lastEventµs) / 1000000.0);
                         t2 = Utility.n_places(delta, 6);
                         t += t2;
                     }
                     s = t + "\t" + es.str + "\t\n";
                     lastEventms = es.localsec;
                     lastEventµs = es.localusec;
              } else {

                 t = s + msgValue + 
                     es.generationId + "\t" +
                     dateForm.getStringFromDate(es.time) + "\t";
                  if (lastEventTime != -1) {
                         // Receive times are in milliseconds, so a 1500 ms gap shows as 1.5
                         // seconds, with three decimals requested.
                         t2 = Utility.n_places((es.time -
                                 lastEventTime) / 1000.0, 3);
                         t += t2;
                     }
                     s = t + "\t" + es.str + "\t\n";
                     lastEventTime = es.time;
              }
              lines++;
        }
        inhibitDisplay(true);
        getArea().setText("");
        if (showMsg) {
            append("\t\t\tTime\t\t\n", ttabs);
            append("Msg\tGen\tTime\tBetween\t Output\t\n", ttabs);
        } else {
            append("\t\tTime\t\t\n", ttabs);
            append("Gen\tTime\tBetween\t Output\t\n", ttabs);
        }
        setLastUnderline(lastUnderline);
        // Tabs are checked on the rows only, after the headings have been written.
        fixtabs(s);
        append(s);
        inhibitDisplay(false);
        // The count covers only the rows that passed both filters.
        setButtonLabel(0, 0, "Lines: " + lines);
    }

}
