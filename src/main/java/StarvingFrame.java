/*
 * Wires the simulator together: the constructor builds the log buttons, the info window, the
 * canvas, the driver and the Gantt chart in that order, then lays out the controls. Each press
 * reaches jeliButtonPushed, which starts a step run, sets the abort flag, or flips a setting and
 * relabels its button. Runs are guarded by stepThread, painted and abortFlag under this frame's
 * lock: startSteps sets stepThread, checkAbort reads the flag, and setStepDone clears both and
 * shows the time. Log requests from the info and philosopher windows come back through
 * textDisplayLogCallBack.
 */
import Jeli.Animation.VirtualTime;
import Jeli.Logging.StandardLogButtons;
import Jeli.Probability.Distribution;
import Jeli.Probability.UniformDistribution;
import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliFrame;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.TextDisplayButtonCallBack;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The main window of the Starving Philosophers simulator, and its start. It holds the table
 * canvas, the step controls, one button per setting (each button's label is its state), and the
 * buttons that open the info window, the Gantt chart and the log.
 */
public class StarvingFrame extends JeliFrame implements TextDisplayButtonCallBack {

  /**
   * The index of a label is the setting's value: for algorithms and disciplines it is also what
   * goes to the canvas, so the order here fixes the numbering.
   */
  private static final String[] ALGORITHMS = {"Classical", "Polite", "Hartley"};
  private static final String[] DISCIPLINES = {"FIFO", "LIFO", "Random"};
  private static final String[] QUEUES = {"Entry Queue First", "Waiting Queue First"};
  /**
   * Counts the frames made so far; each new frame takes the current count as its frameNum, so the
   * first frame is 0.
   */
  private static int frameCount = 0;

  public StarvingCanvas diningCanvas;
  private StarvingInfoFrame info;
  private StarvingDriver driver;
  private StarvingGanttChart gantt;
  private StandardLogButtons slb;
  /**
   * Non-null while a run is in progress; startSteps, the Abort press and setStepDone read or write
   * it under this frame's lock.
   */
  private StepThread stepThread = null;
  private boolean abortFlag = false;
  /**
   * Set by initialPaintDone; until then every step request is dropped.
   */
  private boolean painted = false;
  private int frameNum = frameCount++;
  private int numPhilos;
  private int algorithm = 0;
  private int discipline = 0;
  private int firstQueue = 0;

  private TextField stepsField;
  private JeliLabel statusLabel;
  private JeliButton stepsButton, eventButton, starveButton, abortButton;
  private JeliButton animateButton, starvingButton, algorithmButton, disciplineButton;
  private JeliButton queueButton, monoButton, lastTimeButton, notesButton;
  private JeliButton infoButton, ganttButton;

  /**
   * Builds the simulator for num philosophers: the log buttons, the canvas, the info window, the
   * driver with its clock and the Gantt chart, then schedules each philosopher's first hunger.
   */
  public StarvingFrame(int num, Distribution eat, Distribution think, Distribution starve,
                       Distribution q1d, Distribution q2d) {
    super("Starving Philosophers");
    numPhilos = num;
    slb = new StandardLogButtons(Utility.hm, "Unknown", "starving.html", ".",
                                 "Starving Philosophers", "Starving Philosophers", false, 0);
    // Id -1 lets textDisplayLogCallBack tell the info window from a philosopher's window, whose id
    // is the philosopher's number.
    info = new StarvingInfoFrame(-1, 20, 60, "Starving Philosophers Info", Utility.hm, this);
    slb.registerLog(info);
    diningCanvas = new StarvingCanvas(num, this, eat, think, starve, q1d, q2d);
    driver = new StarvingDriver(this);
    diningCanvas.setTimer(new VirtualTime());
    // The same Vector goes to the chart and the canvas, so both work on one list.
    Vector ganttList = new Vector();
    gantt = new StarvingGanttChart("Gantt Chart", ganttList, slb, 600);
    diningCanvas.setGanttChart(gantt, ganttList);
    // Needs the driver and the canvas built above; one hunger event for each philosopher, numbered
    // 0 to num-1.
    for (int i = 0; i < num; i++)
      driver.createHungryEvent(i);
    setupLayout();
  }

  private void setupLayout() {
    setLayout(new BorderLayout());
    add("Center", diningCanvas);
    Panel p = new Panel();
    // Nineteen components fill the 4 by 5 grid row by row, leaving the last cell empty.
    p.setLayout(new GridLayout(4, 5));
    // The default step count, also put back when the field does not parse.
    p.add(stepsField = new TextField("10"));
    p.add(stepsButton = new JeliButton("Run Steps", this));
    p.add(eventButton = new JeliButton("Next Event", this));
    p.add(starveButton = new JeliButton("Run Until Starve", this));
    p.add(abortButton = new JeliButton("Abort", this));
    p.add(animateButton = new JeliButton("Animation On", this));
    p.add(starvingButton = new JeliButton("Starving Off", this));
    p.add(algorithmButton = new JeliButton(ALGORITHMS[0], this));
    p.add(disciplineButton = new JeliButton(DISCIPLINES[0], this));
    p.add(queueButton = new JeliButton(QUEUES[0], this));
    p.add(monoButton = new JeliButton("Color", this));
    p.add(lastTimeButton = new JeliButton("Exclude Last Time", this));
    p.add(notesButton = new JeliButton("Notes Off", this));
    p.add(infoButton = new JeliButton("Info", this));
    p.add(ganttButton = new JeliButton("Gantt Chart", this));
    p.add(slb.getOpenButton());
    p.add(slb.getCommentButton());
    p.add(slb.getStartButton());
    // Shows the time between runs and the step count during one.
    p.add(statusLabel = new JeliLabel("Time: 0"));
    add("South", p);
    setSize(640, 720);
  }

  public StarvingInfoFrame getInfo() { return info; }

  public int getFrameNum() { return frameNum; }

  public int getFirstQueue() { return firstQueue; }

  /**
   * Steps start only after the canvas has been drawn once, since the animation needs its layout.
   */
  public void initialPaintDone() { painted = true; }

  public void registerLogButton(StarvingPInfoFrame f) { slb.registerLog(f); }

  /**
   * Ends the whole program, so closing the main window also closes the info, chart and philosopher
   * windows.
   */
  public void quit() { System.exit(0); }

  public void windowClosing(WindowEvent e) { quit(); }

  public void setTime(int t) { diningCanvas.setTime(t); }

  public void updateGantt(int t) {
    diningCanvas.updateGantt(t);
    gantt.repaint();
  }

  public void setFinishThinkingTime(int which, int t) { diningCanvas.setFinishThinkingTime(which, t); }

  public void setFinishEatingTime(int which, int t) { diningCanvas.setFinishEatingTime(which, t); }

  public int getNumberStarved() { return diningCanvas.getNumberStarved(); }

  public void setTimeStepsLeft(int n) { statusLabel.setLabel("Steps left: " + n); }

  public void setRunUntilStarve(int n) { statusLabel.setLabel("Steps run: " + n); }

  /**
   * The status line shows the steps while a run goes on, and the time once it has ended.
   */
  public synchronized void setStepDone() {
    // Clearing stepThread lets the next request through; clearing abortFlag keeps an Abort from
    // this run from carrying into the next one.
    stepThread = null;
    abortFlag = false;
    statusLabel.setLabel("Time: " + driver.getTime());
  }

  public synchronized boolean checkAbort() { return abortFlag; }

  public String getEvents() { return driver.getEvents(); }

  public String getQ1History() { return diningCanvas.getQ1History(); }

  public String getQ2History() { return diningCanvas.getQ2History(); }

  /**
   * One StepThread at a time: a request while one runs is ignored.
   */
  private synchronized void startSteps(int num, int type) {
    // A request while a run is on, or before the first paint, is dropped, not queued.
    if (stepThread != null || !painted) return;
    stepThread = new StepThread(num, type, driver);
  }

  public void jeliButtonPushed(JeliButton b) {
    if (b == stepsButton) {
      try {
        // Spaces are trimmed, so " 25 " gives 25; no range check is made here.
        startSteps(Integer.parseInt(stepsField.getText().trim()), StepThread.TYPE_TIME);
      } catch (NumberFormatException e) {
        // Text that is not an integer is replaced by the default, and no run starts.
        stepsField.setText("10");
      }
    }
    else if (b == eventButton) startSteps(1, StepThread.TYPE_STEP);
    else if (b == starveButton) startSteps(1, StepThread.TYPE_STARVE);
    else if (b == abortButton) {
      synchronized (this) {
        // Set only while a run exists, since startSteps does not clear the flag and a stray press
        // would otherwise leave it set for the next run.
        if (stepThread != null) abortFlag = true;
      }
    }
    else if (b == animateButton) {
      // The label is read back from the canvas after the flip, so it matches the canvas state.
      diningCanvas.setAnimate(!diningCanvas.isAnimate());
      b.setLabel(diningCanvas.isAnimate() ? "Animation On" : "Animation Off");
    }
    else if (b == starvingButton) {
      diningCanvas.setStarving(!diningCanvas.getStarving());
      b.setLabel(diningCanvas.getStarving() ? "Starving On" : "Starving Off");
    }
    else if (b == algorithmButton) {
      // Cycles 0, 1, 2, 0: for example index 2 (Hartley) wraps to 0 (Classical).
      algorithm = (algorithm + 1) % ALGORITHMS.length;
      diningCanvas.setAlgorithmType(algorithm);
      b.setLabel(ALGORITHMS[algorithm]);
    }
    else if (b == disciplineButton) {
      discipline = (discipline + 1) % DISCIPLINES.length;
      diningCanvas.setQueueingDiscipline(discipline);
      b.setLabel(DISCIPLINES[discipline]);
    }
    else if (b == queueButton) {
      // Toggles between 0 and 1; it is only stored here and read through getFirstQueue.
      firstQueue = 1 - firstQueue;
      b.setLabel(QUEUES[firstQueue]);
    }
    else if (b == monoButton) {
      // The label is the state: "Color" means colour is on now, so this press turns mono on and
      // the label becomes "Mono".
      boolean mono = b.getLabel().equals("Color");
      diningCanvas.setMono(mono);
      b.setLabel(mono ? "Mono" : "Color");
    }
    else if (b == lastTimeButton) {
      diningCanvas.setIncludeLastTime(!diningCanvas.getIncludeLastTime());
      b.setLabel(diningCanvas.getIncludeLastTime() ? "Include Last Time" : "Exclude Last Time");
    }
    else if (b == notesButton) {
      // The same scheme: a label of "Notes Off" means this press starts the notes.
      boolean on = b.getLabel().equals("Notes Off");
      if (on) diningCanvas.startHelpNotes();
      else diningCanvas.stopHelpNotes();
      b.setLabel(on ? "Notes On" : "Notes Off");
    }
    else if (b == infoButton) info.setVisible(true);
    else if (b == ganttButton) gantt.setVisible(true);
  }

  /**
   * Hide is handled inside JeliTextFrame before this callback; other button and label presses from
   * these windows are ignored.
   */
  public void textDisplayButtonCallBack(int id, String label) { }

  public void textDisplayLabelCallBack(int id) { }

  /**
   * A philosopher's window (id = its number) logs its table; the info window (id -1) logs every
   * philosopher's rows and then the summary table.
   */
  public void textDisplayLogCallBack(int id, String logFileName) {
    // Every log starts with the table opening, and each branch closes it with getEndTableString.
    String str = StarvingPhilosopher.getStartTableString();
    if (id >= 0) {
      slb.logStringSimple(str + diningCanvas.getPhiloLogString(id) +
                          StarvingPhilosopher.getEndTableString());
      return;
    }
    // With 5 philosophers this adds the rows of 0 to 4 into one table; a second, short table then
    // holds the summary.
    for (int i = 0; i < numPhilos; i++)
      str += diningCanvas.getPhiloLogString(i);
    slb.logStringSimple(str + StarvingPhilosopher.getEndTableString() +
                        StarvingPhilosopher.getShortHTMLTableHeader() +
                        diningCanvas.getSummaryPhiloLogString() +
                        StarvingPhilosopher.getEndTableString());
  }

  /**
   * The start: an optional number of philosophers, 5 by default. The distributions are seeded, so
   * a run can be repeated.
   */
  public static void main(String[] args) {
    int num = 5;
    // A non-numeric argument throws NumberFormatException and no window is made.
    if (args.length > 0) num = Integer.parseInt(args[0]);
    // In order, these are the eat, think, starve, q1d and q2d distributions.
    StarvingFrame f = new StarvingFrame(num,
        new UniformDistribution(3, 8, 2), new UniformDistribution(5, 15, 1),
        new UniformDistribution(15, 25, 3), new UniformDistribution(0, 1, 4),
        new UniformDistribution(0, 1, 5));
    f.setVisible(true);
  }
}
