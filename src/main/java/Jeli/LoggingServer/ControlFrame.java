/*
 * Main control window of the logging server. Its buttons ask the SLogger to show the output,
 * connections and generator windows, and it hosts the open, comment and start buttons of a
 * StandardLogButtons, to which it also hands logging. Quitting while connections are open takes
 * two clicks. The first click turns the Quit button red with a warning and starts an AlarmThread,
 * whose notifications keep the warning current. The label goes back to Quit when the alarm reports
 * no cycles left or no connections remain open.
 */
package Jeli.LoggingServer;

import Jeli.Animation.AlarmCallBack;
import Jeli.Animation.AlarmThread;
import Jeli.Logging.LogState;
import Jeli.Logging.StandardLogButtons;
import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliFrame;
import Jeli.Widgets.JeliLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.WindowEvent;

public class ControlFrame extends JeliFrame implements
			AlarmCallBack {

    private JeliButton  showConnectionsButton;
    private JeliButton  showOutputButton;
    private JeliButton  showGenerationButton;
    private JeliButton  quitButton;
    private JeliLabel infoLabel;
    private SLogger logger;
    private StandardLogButtons slb;
    private Color quitBackground = Color.pink;
    private Color quitBackgroundAsk = Color.red;

    public ControlFrame(int port, String a, SLogger s) {
        super("Control Frame: Port " +  port);
        logger = s;
        slb = new StandardLogButtons(Utility.hm, "Unknown", "logfile.html",
                       ".",  "Program Logger",  logger.getVersionMessage(),
                        false, 0);
        setupLayout(a);
    }

    /**
     * While cycles is positive and connections remain open, the warning shows the current count
     * and cycles. Otherwise the button returns to pink and "Quit", which turns the two-click check
     * back on.
     */
    public void alarmNotify(int code, int cycles) {
        if (cycles > 0) {
          int oc = logger.getOpenConnections();
          if (oc > 0) {
              if (oc == 1)
                  quitButton.setLabel("There is one open connection, "+
                          "click to quit anyway: " + cycles);
              else 
                  quitButton.setLabel("There are " + oc + " open " + 
                          "connections, " +
                          "click to quit anyway: " + cycles);
              return;
          } 
        }
        quitButton.setBackground(quitBackground);
        quitButton.setLabel("Quit");
    } 

    public void jeliButtonPushed(JeliButton s) {
        if (s == showConnectionsButton) logger.showConnections();
        if (s == showOutputButton) logger.showOutput();
        if (s == showGenerationButton) logger.showGeneration();
        if (s == quitButton) tryQuit();
    }

    public void logStringSimple(String s) {
	slb.logStringSimple(s);
    }	
    public void registerLog(LogState l) {
        slb.registerLog(l);
    }

    private void setupLayout(String text) {
        setLayout(new BorderLayout());
        Panel p2 = new Panel();
        add("North", infoLabel = new JeliLabel(text));
        add("Center", p2);
        add("South", quitButton = new JeliButton("Quit", this));
        quitButton.setPositionCenter();
        quitButton.setBackground(quitBackground);
        quitButton.setForeground(Color.black); 
        p2.setLayout(new GridLayout(3, 2));
        p2.add(showOutputButton = new JeliButton("Output", this));
        p2.add(slb.getOpenButton());
        p2.add(showConnectionsButton = new JeliButton("Connections", this));
        p2.add(slb.getCommentButton());
        p2.add(showGenerationButton = new JeliButton("Generators", this));
        p2.add(slb.getStartButton());
        pack();
    }

    /**
     * Asks for confirmation only when the label is exactly "Quit" and connections are open; a
     * click while the warning shows quits at once. Example: with two open connections, the first
     * click shows "There are 2 open connections, click to quit anyway: 5".
     */
    private void tryQuit() {
        int timevalue = 5;
        int oc = logger.getOpenConnections();
        if (quitButton.getLabel().equals("Quit") && oc > 0) {
          if (oc == 1)
              quitButton.setLabel("There is one open connection, "+
                  "click to quit anyway: " + timevalue);
          else
              quitButton.setLabel("There are " + oc + " open connections, " +
                     "click to quit anyway: " + timevalue);
          quitButton.setBackground(quitBackgroundAsk);
          // The alarm is started with code 0, 1000 ms and timevalue as its count; its
          // notifications arrive in alarmNotify.
          new AlarmThread(0, 1000L, timevalue, this);
          return;
        }
        logger.quit();
    }

    /**
     * Closing the window exits at once, without the open-connection check that the Quit button
     * applies.
     */
    public void windowClosing(WindowEvent e) {
            System.exit(0);
    }

}
