/*
 * Shows, in a text window, the log lines of one generation id, taken from a shared Vector of
 * EventString entries that is filtered again on each update. The constructor creates a DateForm
 * whose button cycles the time format and calls back dateFormatChanged to redraw. init must then
 * run to build the button grid, register with the logger, and set up tab stops and the two heading
 * lines. Each update rebuilds the whole text, one tab-separated row per matching line: optional
 * message number, connection, formatted time, gap from the previous row, and message. Dispose
 * hides the window and clears the GenerationInfo link to it.
 */
package Jeli.LoggingServer;

import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliTextFrame;
import Jeli.Widgets.TextDisplayButtonCallBack;

import java.util.Vector;

/**
 * This class is the TextDisplay that displays the messages of a
 * single generation.
 */
public class GenerationFrame extends JeliTextFrame implements
    TextDisplayButtonCallBack, DateFormButtonCallBack 
{
  /**
   * Shared list of all events; only EVENT_STR entries whose generationId equals id are shown.
   */
  private Vector logEntries;
  private GenerationInfo info;
  private String id;
  private SLogger logger;
  private int lines = 0;
  private boolean showMsg = true;
  /**
   * Per-column tab settings passed with the heading lines; index 3 is 2 while the message column
   * is shown and 0 while it is hidden.
   */
  private int [] ttabs;
  /**
   * Number of heading columns underlined: 5 with message numbers, 4 without.
   */
  private int lastUnderline = 5;
  /**
   * Largest tab count per line seen so far; fixtabs only ever raises it.
   */
  private int numtabs = 5;
  private DateForm dateForm;
  private boolean useSendTime = false;


  public GenerationFrame(Vector logEntries, GenerationInfo info, String id, 
		                 SLogger logger) 
  {
    // This title is replaced at once by resetLabel.
    super(0, 8, 90, "Generator Frame " + id, Utility.hm, null);
    this.logEntries = logEntries;
    this.info = info;
    this.id = id;
    this.logger = logger;
    resetLabel();
    dateForm = new DateForm();
    dateForm.makeButtons();
    dateForm.setDateFormButtonCallBack(0,this);
  }


  public void dateFormatChanged(int id)
  {
    update();
  }


  /**
   * Counts the tabs in each newline-ended line and keeps the maximum, so "a\tb\tc\n" gives 2. New
   * tab stops are requested only when that count exceeds numtabs, so the column count never
   * shrinks.
   */
  private void fixtabs(String str)
  {
    int tabcnt = 0;
    int mtabs = 0;

    if (str == null) return;
    for (int k = 0; k < str.length(); k++)
    {
      if (str.charAt(k) == '\t') tabcnt++;
      if (str.charAt(k) == '\n')
      {
        if (tabcnt > mtabs) mtabs = tabcnt;
        tabcnt = 0;
      }
    }
    if (tabcnt > mtabs) mtabs = tabcnt;
    if (mtabs > numtabs)
    {
      setNewTabs(mtabs);
      numtabs = mtabs;
    }
  }


  public void init(boolean useSendTime)
  {
    this.useSendTime = useSendTime;
    String [][] labels = new String[3][3];
    JeliButton [][] buttons = new JeliButton[3][3];
    labels[0][0] = "Lines:";
    labels[0][1] = "Show Message";
    labels[0][2] = "Hide";
    labels[1][0] = null;
    labels[1][1] = "Always Show Heading";
    labels[1][2] = "Dispose";
    if (useSendTime)
      labels[2][0] = "Show Send Time";
    else
      labels[2][0] = "Show Receive Time";
    labels[2][1] = "Dynamic Tabs";
    labels[2][2] = null;

    // The slot with a null label holds the DateForm's own button, whose label is set by the
    // DateForm.
    buttons[1][0] = dateForm.timeSinceStartButton;

    setButtons(labels, buttons);
    setCallBack(this);

    logger.registerLog(this);

    // Tab stops at 5, 10, 15, 20 and 30; the first four are right-aligned below so numbers line
    // up.
    int [] tlist = new int[5];
    tlist[0] = 5;
    tlist[1] = 10;
    tlist[2] = 15;
    tlist[3] = 20;
    tlist[4] = 30;
    ttabs = new int[6];
    ttabs[0] = 1;
    ttabs[1] = 2;
    ttabs[2] = 2;
    ttabs[3] = 2;
    ttabs[4] = 0;
    ttabs[5] = 0;
    setTabs(tlist);
    setTabPositionRight(0);
    setTabPositionRight(1);
    setTabPositionRight(2);
    setTabPositionRight(3);     // By default, align numbers to the right.

    setDynamicTabs(true);
    setShowTabs(true);
    // Keeps the two heading lines fixed at the top; "Scroll Heading" switches this off.
    setNoScrollTop(2);

    append("\t\t\tTime\t\t\n", ttabs);
    append("Msg\tCon\tTime\tBetween\tOutput\t\n", ttabs);
    setLastUnderline(5);
  }


  public void jeliButtonPushed(JeliButton jb)
  {
    // Buttons are told apart by their current label, and each push swaps in the next label, so one
    // button cycles through states such as Dynamic Tabs, Set Tabs, Fixed Tabs and back.
    String label = jb.getLabel();

    if (label.equals("Scroll Heading"))
    {
      jb.setLabel("Always Show Heading");
      setNoScrollTop(2);
      update();
    }
    
    else if (label.equals("Always Show Heading"))
    {
      jb.setLabel("Scroll Heading");
      setNoScrollTop(0);
      update();
    }
    
    else if (label.equals("Dynamic Tabs"))
    {
      jb.setLabel("Set Tabs");
      setDynamicTabs(false);
      setSetTabs(true);
    }
    
    else if (label.equals("Set Tabs"))
    {
      jb.setLabel("Fixed Tabs");
      setDynamicTabs(false);
      setSetTabs(false);
    }
    
    else if (label.equals("Fixed Tabs"))
    {
      jb.setLabel("Dynamic Tabs");
      setDynamicTabs(true);
      setSetTabs(false);
    }
    
    else if (label.equals("Dispose"))
    {
      setVisible(false);
      // Dropping the reference stops GenerationInfo.addEntry from updating this hidden frame.
      info.gf = null;
    }

    else if (label.equals("Show Message"))
    {
      jb.setLabel("Omit Message");
      showMsg = false;
      // After clearing, resetTabs switches the column layout and its update call rebuilds the
      // text.
      clear();
      resetTabs();
    }
    
    else if (label.equals("Omit Message"))
    {
      jb.setLabel("Show Message");
      showMsg = true;
      clear();
      resetTabs();
    }
    
    else if (label.equals("Show Receive Time"))
    {
      jb.setLabel("Show Send Time");
      useSendTime = true;
      update();
    }
    
    else if (label.equals("Show Send Time"))
    {
      jb.setLabel("Show Receive Time");
      useSendTime = false;
      update();
    }
    
    else 
      super.jeliButtonPushed(jb);
  }


  private void resetLabel()
  {
    setLabel("Generation Frame " + id + " from connection" +
		     info.getConnectionIdStringPlural());
  }


  private void resetTabs()
  {
    // Hiding the message number removes a column, so the underline covers four columns and column
    // 3 becomes left-aligned.
    if (showMsg)
    {
      setLastUnderline(5);
      lastUnderline = 5;
      ttabs[3] = 2;
      setTabPositionRight(3);
      setInhibitEndTab(0);
    }
    
    else
    {
      setLastUnderline(4);
      lastUnderline = 4;
      ttabs[3] = 0;
      setTabPositionLeft(3);
      setInhibitEndTab(1);
    }

    update();
  }


/**
 * This is called when a button in the display is pushed.
 */
  public void textDisplayButtonCallBack(int bid, String label) 
  {
    if (label.equals("Dispose"))
    {
      setVisible(false);
      info.gf = null;
    }
  }


/**
 * This is called to ask for a new button label.
 */
  public void textDisplayLabelCallBack(int bid) {}


/**
 * Passes the given text to the logger for this generation.
 */
  public void textDisplayLogCallBack(int bid, String label) 
  {
    logger.logGeneration(id,label);
  }


/**
 * This is to update the display to the current list of lines.
 */
  public void update() 
  {
    String str = "";
    lines = 0;
    long prevtime = -1;
    long prevlocalsec = -1;
    long prevlocalusec = -1;
    String msgInfo = "";
    for (int i = 0; i < logEntries.size(); i++) 
    {
      EventString gs = (EventString) logEntries.elementAt(i);
      // Connection open and close events, and lines of other generations, are skipped.
      if (gs.eventType == EventString.EVENT_STR &&
          gs.generationId.equals(id))
      {
		// msgInfo stays "" when numbers are hidden, because it is reset at the start of each
		// update.
		if (showMsg) msgInfo = gs.number+"\t";
	    if (useSendTime)
        {
          str += msgInfo+gs.connectionId+"\t"+
	             dateForm.getStringFromSeconds
                 (gs.localsec,gs.localusec)+"\t";
          // The gap is measured from the previous shown row. For example, 5 s 900000 us followed
          // by 6 s 100000 us gives 0.200000. The first row, a row without a local time (-1), and
          // the row after one are left blank.
          if (prevlocalsec != -1 && gs.localsec != -1)
          {
            double l = (gs.localsec-prevlocalsec)+
				         ((gs.localusec-prevlocalusec)/(double)1000000);
            str += Utility.n_places(l,6);
          }
          str += "\t"+gs.str+"\t\n";
          prevlocalsec = gs.localsec;
          prevlocalusec = gs.localusec;
        }
        else
        {
          str += msgInfo+gs.connectionId+"\t"+
	             dateForm.getStringFromDate(gs.time)+"\t";
          // Receive times are in milliseconds, so rows 1500 ms apart show 1.500.
          if (prevtime != -1)
            str += Utility.n_places((gs.time - prevtime)/(double)1000,3);
          str += "\t"+gs.str+"\t\n";
          prevtime = gs.time;
        }
        lines++;
      }
    }

    inhibitDisplay(true);
    getArea().setText("");
    if (showMsg)
    {
      append("\t\t\tTime\t\t\n", ttabs);
      append("Msg\tCon\tTime\tBetween\tOutput\t\n", ttabs);
    }
    else
    {
      append("\t\tTime\t\t\n", ttabs);
      append("Con\tTime\tBetween\tOutput\t\n", ttabs);
    }
    setLastUnderline(lastUnderline);
    // Tab stops are widened before appending, so they cover the widest row.
    fixtabs(str);
    append(str);
    inhibitDisplay(false);
    // The top-left button shows how many rows were listed.
    setButtonLabel(0, 0, "Lines: " + lines);
    // Refreshes the title, because addEntry can add connections to the generation.
    resetLabel();
  }
}
