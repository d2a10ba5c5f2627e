/*
 * Draws and tracks an animated monitor-based dining philosophers simulation on a double-buffered
 * AWT canvas. paint rebuilds the off-screen image when the size changes (setupImages, then
 * setCoordinates), and fillImage draws the table, each philosopher's state and condition boxes,
 * the entry queue q1, the wait queue q2, the lock box and any tokens in flight. Simulation code
 * reaches the canvas through the public calls: state changes (setHungry, setEating), lock
 * ownership (isFree, setFree), queue insertions, and addMove calls that queue MoveRectangle
 * tokens. The animation thread runs only while tokens are moving. The owner field and the moving
 * list are shared between simulation threads and painting.
 */
import Jeli.Animation.AnimationDisplayer;
import Jeli.Animation.AnimationThread;
import Jeli.Animation.JeliNotify;
import Jeli.Animation.VirtualTime;
import Jeli.Logging.GanttChart;
import Jeli.Probability.Distribution;
import Jeli.Utility;
import Jeli.Widgets.HelpNoteInfo;
import Jeli.Widgets.JeliCanvas;
import Jeli.Widgets.JeliLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class StarvingCanvas extends JeliCanvas
	implements ColorList, AnimationDisplayer, HelpNoteInfo
{
  // constants
    public static final int MONITOR_OUT      = 0;
    public static final int MONITOR_OWN      = 1;
    public static final int MONITOR_CONDITION_SET      = 2;
    public static final int MONITOR_Q1       = 3;
    public static final int MONITOR_Q2       = 4;
    private static final int PAD             = 2;
    /**
     * Tags stored in the x field of the Point returned by whichInside; the y field holds the
     * philosopher index.
     */
    private static final int STATE              = 0;
    private static final int CONDITION          = 1;
    private static final int UNKNOWN          = 2;
    /**
     * About 0.823, so condition boxes sit just inside the table rim: with tableRadius 100 their
     * centres lie at radius 82.
     */
    private static final double CONDITION_FACTOR = 1.0 - Math.sqrt(2.0) / 8.0;

    // Members
    private Image            canvasImage;
    /**
     * Lock for the buffered image and its graphics contexts; paint and fillImage both hold it, and
     * Java monitors are reentrant, so the nested entry from paint into fillImage does not block.
     */
    private Object           canvasSynchronizer;
    private Graphics         canvasGraphics;
    private Graphics         canvasTextGraphics;
    private int              canvasWidth       = 0;
    private int              canvasHeight      = 0;
    /**
     * One quarter of the smaller canvas side, set by setCoordinates; every other layout size is
     * derived from it.
     */
    private int tableRadius;
    private Point            tablePosition;
    private Point            centerPoint;
    private Point            centerPosition;
    private StarvingPhilosopher philo[];
    private StarvingPInfoFrame philoInfo[];
    private Dimension philoStateSize;
    private Dimension philoConditionSize;
    private MonitorQueue q1;
    private MonitorQueue q2;
    private Dimension monitorQueueSize;
    private Color colors[]               =
		{Color.green, Color.red, Color.blue, Color.magenta,
		 Color.cyan, Color.gray, Color.pink, Color.orange, Color.lightGray};
    /**
     * Index of the philosopher holding the monitor lock, or -1 when it is free; written only under
     * this object's lock by setOwner, setFree and isFree.
     */
    private int              owner        = -1;
    private int currentTime;

    /**
     * MoveRectangle tokens still in flight; fillImage drops each one once its draw reports it
     * finished.
     */
    private Vector moving;
    /**
     * Side of each moving token, tableRadius/4-8; with tableRadius 100 that is 17 pixels.
     */
    private Dimension monitorBoxSize;
    private AnimationThread animationThread;
    /**
     * When true and the lock is held, the lock box is filled with ownerColor instead of the
     * owner's colour; it stays set until setInhibitOwner(false) is called.
     */
    private boolean inhibitOwner = false;

    /**
     * Widget tag captured on mouse press; a click counts only if the release lands on an equal
     * tag.
     */
    private Point pressedWidget;
    private Point releasedWidget;
    
    private StarvingDriver driver = null;

    private Color backColor = Utility.jeliVeryLightYellow;
    private Color ownerColor = new Color(200, 200, 200);

    private VirtualTime vt;
    private int numPhilos;
    private boolean animate = true;
    private boolean starvingFlag = false;

    /**
     * Half the side of the lock box, recomputed as tableRadius/8 on every fillImage, so it is 0
     * until the first fill; checkInsideMonitor reads it.
     */
    private int monitorRadius;
    
    private StarvingFrame diningFrame;
    
    /**
     * Cleared after the first completed paint so that diningFrame.initialPaintDone runs exactly
     * once.
     */
    private boolean initialPaint = true;

    // What algorithm are we using
    public static int ALG_CLASSICAL = 0;
    public static int ALG_POLITE = 1;
    public static int ALG_HARTLEY = 2;
    /**
     * Equal to ALG_HARTLEY, the highest valid value for algorithmType.
     */
    public static int ALG_COUNT = 2;   // highest numbered algorithm
    private int algorithmType = ALG_CLASSICAL;

    // Do we want to use the scheme that covers the entire chart,(including
    // from the last time an ocurrence happened until the current time), or
    // just to when the last occurrence happened.  By default we use the one
    // up to the last occurrence.
    private boolean includeLastTime = false;
    
    private JeliLabel quitButton;
    /**
     * Top-left corner of the quit button, set during each fillImage and read by insideQuit, so
     * hit-testing uses the last drawn position.
     */
    private int quitX;
    private int quitY;
    
    private boolean monoFlag = false;
  
    /**
     * Builds both monitor queues first, then each philosopher with its own info frame. The frame
     * is registered with the enclosing frame's log buttons and coloured like its philosopher.
     * Colours come from getColor while monoFlag is still false.
     */
    public StarvingCanvas(int num, StarvingFrame df,
	      Distribution eat, Distribution think, Distribution starve,
	      Distribution q1d, Distribution q2d)
    {
	setName("Starving Canvas");
        diningFrame = df;
	numPhilos = num;
	q1 = new MonitorQueue(1, numPhilos, 2, this, q1d, this, this);
	q2 = new MonitorQueue(2, numPhilos, 2, this, q2d, this, this);

	philo = new StarvingPhilosopher[numPhilos];
	philoInfo = new StarvingPInfoFrame[numPhilos];
	for (int i = 0; i < numPhilos; ++i)
	  {
	      philo[i] = new StarvingPhilosopher(this, i, eat, think, starve);
              philo[i].setColor(getColor(i));
              philoInfo[i] = new StarvingPInfoFrame(i, 20, 30, "Philosopher " + i, df);
              diningFrame.registerLogButton(philoInfo[i]);
              philoInfo[i].setColors(Color.white, getColor(i));
              philo[i].setInfo(philoInfo[i]);
              philo[i].setMono(monoFlag);
	      // currentTime is still 0 here, so every philosopher's history begins thinking at time 0.
	      setThinking(i);   // start out thinking
	}
	
	moving = new Vector();
	
	animationThread = new AnimationThread(100, this);
	animationThread.setName("SP AnimationThread");
	
	canvasSynchronizer = new Object();
	
	// set up the quit button
	quitButton = new JeliLabel("Quit");
	quitButton.setDisplayCanvas(this);
	quitButton.setBackground(Utility.jeliLightRed);
	addCheatCode("SPstat");   // start displaying stats
    }
    /**
     * hnt belongs to the JeliCanvas base class and may be null; the wait and keep times are only
     * set when it exists.
     */
    public void startHelpNotes()
    {
    	setHelpNoteInfo(this);
	    if (hnt != null) {
		    hnt.setWaitTime(500);
		    hnt.setKeepTime(20000);
	    }
    }
    public void stopHelpNotes()
    {
    	setHelpNoteInfo(null);
    }

    public void setStarving(boolean f)
    // has the starving feature been activated?
    {
	    starvingFlag = f;
    }
    public boolean getStarving() {return starvingFlag;}
    
    public void setTimer(VirtualTime vt)
    // set the virtual timer
    {
    	this.vt = vt;
    }
    private Point getStatePoint(int which)
    {
	// Philosophers are spaced evenly on a circle of radius 1.5 × tableRadius, outside the table;
	// with 5 philosophers, philosopher 1 sits 72 degrees clockwise from the top.
	return getRadialPoint(3 * tableRadius / 2, 2.0 * which * Math.PI / numPhilos);
    }
    private Point getConditionPoint(int which)  // condition queue
    {
	// Same angle as the state point but at CONDITION_FACTOR × tableRadius, so each condition box
	// lines up with its philosopher.
	return getRadialPoint((int)(tableRadius * CONDITION_FACTOR), 2.0 * which * Math.PI / numPhilos);
    }
    private Point getQ1Point()  // top of q1
    {
        // Angle -π/2 puts q1 one third of the table radius left of centre; q2 uses +π/2 and sits
        // to the right.
        return getRadialPoint(tableRadius / 3,  -Math.PI / 2);
    }
    private Point getQ1BottomPoint()   // where items are added
    {
    	return q1.getBottomPoint();
    }
    private Point getQ1TopPoint()
    {
    	return q1.getTopPoint();
    }

    private Point getQ2Point()      // top of q2
    {
        return getRadialPoint(tableRadius / 3, Math.PI / 2);
    }
    private Point getQ2BottomPoint()  // where to move an entry to the queue
    {
    	return q2.getBottomPoint();
    }
    private Point getQ2TopPoint()
    {
    	return q2.getTopPoint();
    }
    /**
     * Called from paint whenever the bounds differ from the saved size, and from setMono. It
     * reallocates the off-screen image and recomputes the layout. It also pushes every size and
     * position into the philosophers and queues, which draw themselves from those values.
     */
    private void setupImages()
    {
		traceM();
		Rectangle currentSize = getBounds();
		// save canvas size
		canvasWidth = currentSize.width;
		canvasHeight = currentSize.height;
	
		// create a new buffered image
		canvasImage = createImage(canvasWidth, canvasHeight);
		// createImage gives null when the width or height is zero or the component cannot yet
		// display, so every later layout step is skipped until a usable size arrives.
		if (canvasImage == null)
		    return;   // sizes are no good
		// get graphics contexts
		canvasGraphics = canvasImage.getGraphics();
		canvasTextGraphics = canvasImage.getGraphics();
		canvasTextGraphics.setColor(Color.black);
	
		// set font
		canvasTextGraphics.setFont(new Font("Dialog", Font.PLAIN, 9));
	
		setCoordinates();	// set up coordinates
		
		for (int i = 0; i < numPhilos; ++i)
		{
		    philo[i].setStateSize(philoStateSize.width, philoStateSize.height);
		    Point p = getStatePoint(i);
		    philo[i].setStatePosition(p);
		    philo[i].setConditionSize(philoConditionSize.width, philoConditionSize.height);
		    p = getConditionPoint(i);
		    philo[i].setConditionPosition(p);
		}
		q1.setColor(Color.pink);
		q1.setQueueSize(monitorQueueSize.width, monitorQueueSize.height); 
		q1.setQueuePosition(getQ1Point());  // top left
		q2.setColor(Color.pink);
		q2.setQueueSize(monitorQueueSize.width, monitorQueueSize.height); 
		q2.setQueuePosition(getQ2Point());  // top left
		// With tableRadius 100 each token is 17 × 17 pixels.
		monitorBoxSize = new Dimension(tableRadius/4-8, tableRadius/4-8);
    }
    
    private void fillPhiloStates()
    {
    }

    /**
     * Redraws the whole scene into the buffer, back to front: background, table, philosophers,
     * queues, lock, time, help note, tokens, then the quit button. Drawing tokens after the rest
     * keeps them on top.
     */
    private void fillImage()
    {
	traceF();
	synchronized (canvasSynchronizer)
	{
	    // check for null image
	    if (canvasImage == null)
		return;
	    Rectangle currentSize = getBounds();
	    Rectangle quitSize = quitButton.getJeliButtonBounds();

	    // clear to background color
	    canvasGraphics.setColor(backColor);
	    canvasGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
	    
	    canvasGraphics.setColor(Color.black);
	    canvasGraphics.drawOval(tablePosition.x, tablePosition.y, 2 * tableRadius, 2 * tableRadius);
	    fillPhiloStates();
	    for (int i = 0; i < numPhilos; ++i)
	    {
		philo[i].drawState(canvasGraphics, starvingFlag, currentTime);
		philo[i].drawCondition(canvasGraphics);
	    }
	    q1.drawQueue(canvasGraphics, canvasTextGraphics, "entry");
	    q2.drawQueue(canvasGraphics, canvasTextGraphics, "wait");
	    // Recomputed on every fill so the lock box and checkInsideMonitor follow the current table
	    // size.
	    monitorRadius = tableRadius / 8;
	    Utility.drawCenteredString(centerPoint.x, centerPoint.y - monitorRadius - 2,
			    "lock", canvasTextGraphics);
	    // -1 means nobody holds the lock. While inhibitOwner is set, a neutral fill replaces the
	    // owner's color, because a token is on its way to or from the lock. The owner is read once,
	    // since a philosopher thread may free the lock while this paints.
	    int lockOwner = owner;
	    if (lockOwner == -1)
		    drawBoxes(centerPoint, 2, monitorRadius, Color.black, Color.white);
	    else if (inhibitOwner)
		    drawBoxes(centerPoint, 2, monitorRadius, Color.black, Color.white,
		    		ownerColor);
	    else
	    	drawBoxes(centerPoint, 2, monitorRadius, Color.black, Color.white,
	    			getColor(lockOwner));

	    // draw the current time
	    canvasGraphics.setColor(Color.black);
	    // The clock is the simulation time passed to setTime, not the virtual time used for
	    // animation.
	    canvasGraphics.drawString("time: " + currentTime, 10, canvasHeight - 10);
	    
	    // do the notes
	    Point displayPoint = getDisplayPoint();
	    if (displayPoint != null)
	    {
	    	Image im = makeImage(messageFromPoint(displayPoint));
	    	Point notePoint = getImagePosition(im, displayPoint);
	    	if (notePoint != null)
	    		canvasGraphics.drawImage(im, notePoint.x, notePoint.y, null);
	    }

	    // draw the moving objects
	    // MoveRectangles know their own colors
	    long realTime = vt.getVirtualTime();
	    // vt is read on every fill, so setTimer must have been called before the first paint that
	    // reaches this point.
	    for (int i = 0; i < moving.size(); ++i)
	    {
		MoveRectangle mr = (MoveRectangle)moving.elementAt(i);
		if (mr.draw(realTime, canvasGraphics))
		{
		    // Removing shifts later elements down one place; decrementing i makes the next pass
		    // test the element that moved into this slot.
		    moving.removeElementAt(i);   // done with it
		    --i;
		}
	    }
	    // The animation thread runs only while something is moving. addMovingElement restarts it
	    // when the list goes from empty to one element. Both hold the list's lock, so an addition
	    // cannot fall between this check and the stop.
	    synchronized (moving)
	    {
		if (moving.size() == 0)
		    setAnimation(false);    // stop the thread
	    }
	    canvasGraphics.setColor(Color.black);
	    
	    // draw the quit button
	    quitX = currentSize.width - quitSize.width;
	    quitY = 0;
	    // The quit button is painted only on the frame numbered 0, in a graphics context
	    // translated to its corner.
	    if (diningFrame.getFrameNum() == 0)
	    {
	    	Graphics quitGraphics = canvasGraphics.
	    			create(quitX, quitY, currentSize.width, currentSize.height);
	    	quitButton.simulatePaint(quitGraphics);
	    	quitGraphics.dispose();
	    }
	}
    }
    /**
     * Edges are inclusive: with quitX 500 and a 40 × 20 button, x from 500 to 540 and y from 0 to
     * 20 count as inside.
     */
    private boolean insideQuit(int x, int y)
    {
    	int w = quitButton.getJeliButtonBounds().width;
    	int h = quitButton.getJeliButtonBounds().height;
    	if (x < quitX)
    		return false;
    	else if (y < quitY)
    		return false;
    	else if (x > quitX + w)
    		return false;
    	else if (y > quitY + h)
    		return false;
    	else return true;
    }
    /**
     * Lays everything out from the smaller side. For a 600 × 400 canvas: tableRadius 100, centre
     * (300,200), table corner (200,100), state boxes 50 × 50 and condition boxes 25 × 25.
     */
    private void setCoordinates()
    {
	if (canvasWidth == 0 || canvasHeight == 0)
	    return;
	
	int smallerSize = canvasWidth;
	if (smallerSize > canvasHeight)
	    smallerSize = canvasHeight;
	
	centerPoint = new Point(canvasWidth / 2, canvasHeight / 2);
	// Dividing by 4 keeps the state circle at 1.5 × tableRadius, plus half a state box, inside the
	// smaller side.
	tableRadius = smallerSize / 4;    // whole table
	tablePosition = new Point(centerPoint.x - tableRadius, centerPoint.y - tableRadius);
	philoStateSize = new Dimension(tableRadius / 2, tableRadius / 2);
	philoConditionSize = new Dimension(tableRadius / 4, tableRadius / 4);
	// Continuing 600 × 400 with 5 philosophers: 500/7 = 71, then 71/5 = 14 per slot, so each queue
	// is 25 wide and 14*5+4 = 74 high. Integer division rounds each step down.
	int tablePiece = 5 * tableRadius / 7;   // 5/7 of a table piece for the q1, 5/7 for q2
	tablePiece /= numPhilos;             // amount alloted to each element of the queue
	monitorQueueSize = new Dimension(tableRadius/4, tablePiece * numPhilos + 4);
    }

    /**
     * AWT's default update clears the component before paint; calling paint directly avoids that,
     * and the buffered image covers the whole area anyway.
     */
    public void update(Graphics g)
    {
	paint(g);
    }

    /**
     * Only callers holding canvasSynchronizer touch the buffer, so a resize cannot swap the image
     * while fillImage is drawing into it.
     */
    public void paint(Graphics g)
    {
	traceP();
	synchronized (canvasSynchronizer)
	{
	    Rectangle currentSize = getBounds();
	
	    // see if the size has changed since the last time
	    if (currentSize.width != canvasWidth ||
		    currentSize.height != canvasHeight)
		setupImages();
		// resizes the buffered image
	
        // check for null image
	    if (canvasImage == null)
		return;
	
	    // fill the buffered image
	    fillImage();

	    // dump the buffered image to the component
	    g.drawImage(canvasImage, 0, 0, null);
	    // Reached only after the buffer has been drawn to the screen, so the frame is told once
	    // that a real image is visible.
	    if (initialPaint)
	    	{
		    	diningFrame.initialPaintDone();
		    	initialPaint = false;
		    }
	}
    }
    /**
     * Angle 0 points straight up and grows clockwise on screen, because x uses the sine and y the
     * negated cosine of the angle. Example: r = 10, angle π/2 gives (cx+10, cy).
     */
    private Point getRadialPoint(int rad, double angle)
    // rad is the radius, angle in radians
    {
	int x = centerPoint.x + (int) (rad * Math.cos (Math.PI / 2 - angle));
	int y = centerPoint.y - (int) (rad * Math.sin (Math.PI / 2 - angle));
	return new Point(x, y);
    }
    /**
     * Draws a c1 square of side 2×radius with a c2 square inset by pad, which makes a c1 border
     * pad pixels wide.
     */
    private void drawBoxes(Point center, int pad, int radius, Color c1, Color c2)
    {
        canvasGraphics.setColor(c1);
        canvasGraphics.fillRect(center.x - radius, center.y - radius, 2 * radius, 2 * radius);
        canvasGraphics.setColor(c2);
        canvasGraphics.fillRect(center.x - radius + pad, center.y - radius + pad, 2 * (radius - pad), 2 * (radius - pad));
    }
    /**
     * Adds a third c3 square inset by 2×pad: with radius 12 and pad 2 the squares are 24, 20 and
     * 16 pixels wide.
     */
    private void drawBoxes(Point center, int pad, int radius, Color c1, Color c2, Color c3)
    {
        drawBoxes(center, pad, radius, c1, c2);
        canvasGraphics.setColor(c3);
        canvasGraphics.fillRect(center.x - radius + 2 * pad, center.y - radius + 2 * pad, 2 * (radius - 2 * pad), 2 * (radius - 2 * pad));
    }
    public void handleDisplay()
    {
    	repaint();
    }

    /**
     * Unlike setThinking and setEating, this ignores out-of-range indices and repaints
     * immediately.
     */
    public void setHungry(int n)
    {
    	if (n >= 0 && n < philo.length)
    	{
		    philo[n].setHungry(currentTime);
                    philoInfo[n].setHungry(currentTime);
		    repaint();
		}
    }
    /**
     * Records the change in both the philosopher and its info frame at the current simulation
     * time; no repaint is requested here.
     */
    public void setThinking(int n)
    {
    	philo[n].setThinking(currentTime);
        philoInfo[n].setThinking(currentTime);
    }
    public void setEating(int n)
    {
    	philo[n].setEating(currentTime);
        philoInfo[n].setEating(currentTime);
    }
    
    public void deleteReservedQ1Item()
    {
    	q1.deleteTopReservedItem();
    }
    public void deleteReservedQ2Item()
    {
    	q2.deleteTopReservedItem();
    }

    public void setTime(int time)
    {
	currentTime = time;
	repaint();
    }

    /**
     * These share this object's lock with isFree, so a release cannot interleave with a
     * test-and-set.
     */
    public synchronized void setOwner(int n)
    {
	owner = n;
    }
    public synchronized void setFree()
    {
        owner = -1;
    }
    /**
     * Atomic test-and-set: if the lock is free, the caller becomes owner and true is returned;
     * otherwise the owner is unchanged and false is returned.
     */
    public synchronized boolean isFree(int which)
    {
    	System.out.println("isFree entered by " + which);
    	if (owner == -1)
    	{
    		owner = which;
    		return true;
    	}
    	else
    		return false;
    }
    public void insertInQ1(int n, JeliNotify dn)
    // immediate insertion
    {
	q1.addItem(n, dn, currentTime);    // should be immediate
    }
    public void insertInQ1Position(int n, int pos)
    {
    	q1.addItem(n, pos, currentTime);
    }
    public void insertInQ2Reserved(int n)
    {
		q2.addItem(n, currentTime);    // immediate
    }
    /**
     * The condition-waiting mark is cleared before the philosopher is queued on q2, so its
     * condition box stops showing it as waiting.
     */
    public void insertInQ2(int n, JeliNotify dn)
    {
	    philo[n].clearConditionWaiting();
	    q2.addItem(n, dn, currentTime);   // immediate
    }
    /**
     * Left is the next index and right the previous, wrapping around: with 5 philosophers,
     * philosopher 0 has left 1 and right 4.
     */
    public boolean isLeftEating(int n)
    {
    	int left = (n + 1) % numPhilos;
    	return philo[left].isEating();
    }
    public boolean isRightEating(int n)
    {
    	int right = (n + numPhilos - 1) % numPhilos;
    	return philo[right].isEating();
    }
    public boolean isHungry(int n)
    {
    	return philo[n].isHungry(currentTime, starvingFlag);
    }
    public void setCheckLeft(int n, boolean f)
    // left waiter checks right guy for hunger
    {
    	int left = (n + 1) % numPhilos;
    	philo[left].setCheck(f);
    }
    public void setCheckRight(int n, boolean f)
    {
    	int right = (n + numPhilos - 1) % numPhilos;
    	philo[right].setCheck(f);
    }
    public void setCheckThis(int n, boolean f)
    // set the check flag of this philosopher itself
    {
    	philo[n].setCheck(f);
    }
    public void setWaiting(int n)
    {
    	philo[n].setConditionWaiting();
    }
    public void clearWaiting(int n)
    {
    	philo[n].clearConditionWaiting();
    }
    /**
     * If the first queue tried has no pending item, the result is whatever the other queue
     * returns, so null when neither has one.
     */
    public MonitorQueueItem getFromQueuePending()
    {
    	// choose from pending items; the frame decides which queue is tried first
    	int qnum = diningFrame.getFirstQueue();
    	if (qnum == 0)
    	{
		    MonitorQueueItem item = q1.pendingItem();
		    if (item != null)
		    	return item;
		    else
		    	return q2.pendingItem();
    	}
    	else
    	{
		    MonitorQueueItem item = q2.pendingItem();
		    if (item != null)
		    	return item;
		    else
		    	return q1.pendingItem();
    	}
    }

    public int getLeft(int n) {return (n + 1) % numPhilos;}
    public int getRight(int n) {return (n + numPhilos - 1) % numPhilos;}
    /**
     * Starting the thread only on the empty-to-one transition avoids restarting it for every
     * token. fillImage stops it under the same lock once the list empties.
     */
    private void addMovingElement(MoveRectangle mr)
    {
    	synchronized (moving)
    	{
    	moving.addElement(mr);
		if (moving.size() == 1)
		    setAnimation(true);
    	}
    }
    /**
     * The token starts at the current virtual time and is coloured like philosopher which. dn is
     * handed to the MoveRectangle, presumably for notification when the move ends.
     */
    public void addMove(int which, int duration, Point p1, Point p2, JeliNotify dn)
    {
    	long realTime = vt.getVirtualTime();
    	MoveRectangle mr = new MoveRectangle(p1, p2, monitorBoxSize, getColor(which), realTime, duration, dn, null);
    	addMovingElement(mr);
    }
    public void addMove(int which, int duration, Point p1, Point p2, JeliNotify dn, Object obj)
    // like addMove above, but also supply an object for the use of the notify function
    {
    	long realTime = vt.getVirtualTime();
    	MoveRectangle mr = new MoveRectangle(p1, p2, monitorBoxSize, getColor(which), realTime, duration, dn, obj);
    	addMovingElement(mr);
    }
    /**
     * Setting inhibitOwner first makes the lock box show the neutral fill while the token travels
     * towards the lock.
     */
    public void addMovePhiloToMonitor(int which, int duration, JeliNotify dn)
    {
	Point p = getStatePoint(which);
	setInhibitOwner(true);
        addMove(which, duration, p, centerPoint, dn);
    }
    public void addMoveMonitorToPhilo(int which, int duration, JeliNotify dn)
    {
	Point p = getStatePoint(which);
	setInhibitOwner(true);
	addMove(which, duration, centerPoint, p, dn);
    }
    public void addMoveMonitorToWaiting(int which, int duration, JeliNotify dn)
    {
	Point p = getConditionPoint(which);
	setInhibitOwner(true);
	addMove(which, duration, centerPoint, p, dn);
    }
    public void addMovePhiloToQ1(int which, int duration, JeliNotify dn, Object arg)

    {
	// Starts from the same point getStatePoint gives and ends at q1's insertion point; arg is
	// passed through to the MoveRectangle along with dn.
	Point p = getRadialPoint(3 * tableRadius / 2, 2.0 * which * Math.PI / numPhilos);
	Point q = getQ1BottomPoint();
	addMove(which, duration, p, q, dn, arg);
    }
    public void addMoveQ1ToMonitor(int which, int duration, JeliNotify dn)
    {
	Point p = getQ1TopPoint();
	addMove(which, duration, p, centerPoint, dn);
    }
    public void addMoveQ2ToMonitor(int which, int duration, JeliNotify dn)
    {
	Point p = getQ2TopPoint();
	addMove(which, duration, p, centerPoint, dn);
    }
    public void addMoveWaitingToQ2(int which, int duration, JeliNotify dn)
    {
	Point p = getConditionPoint(which);
	Point q = getQ2BottomPoint();
	addMove(which, duration, p, q, dn);
    }
    public void addMoveWaitingToQ2(int which, int duration, JeliNotify dn, Object arg)
    {
	Point p = getConditionPoint(which);
	Point q = getQ2BottomPoint();
	addMove(which, duration, p, q, dn, arg);
    }
    
    public void setAnimation(boolean f)  // set or stop animationThread
    {
	animationThread.setActive(f);
    }
    public void setInhibitOwner(boolean f)
    {
	inhibitOwner = f;
    }
    
    /**
     * Philosophers are tested in index order, state box before condition box, and the first hit
     * wins; queues and the lock are not tested here.
     */
    private Point whichInside(int x, int y)
    // the point can either be inside a state
    // circle: return Point(STATE, which)
    // or a condition circle: return Point(CONDITION, which)
    // if nowhere, return Point(UNKNOWN, 0)
    {
	for (int i = 0; i < numPhilos; ++i)
	{
	    if (philo[i].checkInsideState(x, y))
		return new Point(STATE, i);
	    if (philo[i].checkInsideCondition(x, y))
		return new Point(CONDITION, i);
	}
	return new Point(UNKNOWN, 0);
    }
    private void showWhere(Point p)
    {
    	if (p == null)
    		System.out.println("nowhere");
    	else if (p.x == STATE)
    		System.out.println("state " + p.y);
    	else if (p.x == CONDITION)
    		System.out.println("condition " + p.y);
    	else
    		System.out.println("unknown");
    }
    /**
     * Only the tag is stored; the click is decided on release.
     */
    public void mousePressed(MouseEvent e)
    {
    	pressedWidget = whichInside(e.getX(), e.getY());
    }
    public void mouseReleased(MouseEvent e)
    {
    	// The quit test does not return, so the release is still matched against widgets after
    	// diningFrame.quit runs.
    	if (insideQuit(e.getX(), e.getY()))
    	{
    		diningFrame.quit();
    	}
    	releasedWidget = whichInside(e.getX(), e.getY());
    	if (pressedWidget != null)
    	{
    		// Point.equals compares both fields, so a press and release on different philosophers,
    		// or on a state box and a condition box of the same one, is not a click. pressedWidget
    		// is null only before the first press.
    		if (pressedWidget.equals(releasedWidget))
    			// click the widget
    			handleClicked(pressedWidget);
    	}
    }
    /**
     * Only state boxes react, by showing that philosopher's info frame; condition and UNKNOWN tags
     * do nothing.
     */
    private void handleClicked(Point p)
    {
    	if (p.x == STATE)
    	    philoInfo[p.y].setVisible(true);
    }
    public boolean isThinking(int which)
    {
    	return philo[which].isThinking();
    }
    public boolean isEating(int which)
    {
    	return philo[which].isEating();
    }
    public void setDriver(StarvingDriver driver)
    {
    	this.driver = driver;
    }
    /**
     * Colours repeat every 9 philosophers: philosopher 9 is green like philosopher 0. In mono mode
     * GanttChart supplies the colour.
     */
    public Color getColor(int i)
    {
    	if (monoFlag)
    		return GanttChart.getMonoColor(i);
    	else
    		return colors[i % colors.length];
    }
    /**
     * The arguments are swapped here: the philosopher's setter takes the starve time first, then
     * the other time.
     */
    public void setStarveTime(int which, int ttime, int stime)
    // set time to starve for this philosopher
    {
    	philo[which].setTimeToStarve(stime, ttime);
    }
    public void trysleep(long time)
    // sleep for this time
    {
    	vt.trysleep(time);
    }
    public void setEatingDistribution(int which, Distribution dist)
    {
	philo[which].setEatingDistribution(dist);
    }
    public void setThinkingDistribution(int which, Distribution dist)
    {
	philo[which].setThinkingDistribution(dist);
    }
    public void setStarvingDistribution(int which, Distribution dist)
    {
	philo[which].setStarvingDistribution(dist);
    }
    /**
     * Each next-time query delegates to the philosopher, passing the current simulation time.
     */
    public int getNextThinkingTime(int which)
    {
	int val = philo[which].getNextThinkingTime(currentTime);
	return val;
    }
    public int getNextStarveTime(int which)
    {
	int val = philo[which].getNextStarvingTime(currentTime);
	return val;
    }
    public int getNextEatingTime(int which)
    {
	int val = philo[which].getNextEatingTime(currentTime);
	return val;
    }
    public void showDistributions()
    {
	System.out.println("Distributions follow:");
	for (int i = 0; i < numPhilos; ++i)
	{
	    System.out.println("   Philosopher " + i + ":");
	    System.out.println("      Thinking: " + philo[i].getThinkingDistribution().getDescriptor());
	    System.out.println("      Eating:   " + philo[i].getEatingDistribution().getDescriptor());
	    System.out.println("      Starving: " + philo[i].getStarvingDistribution().getDescriptor());
	}
    }
    public void showTimes(int which)
    {
        System.out.println("   Philosopher " + which + ":");
	    System.out.println("      Thinking: " + philo[which].getThinkingDistribution().getDescriptor());
	    System.out.println("        " + philo[which].getThinkingTimes());
	    System.out.println("      Eating:   " + philo[which].getEatingDistribution().getDescriptor());
	    System.out.println("        " +  philo[which].getEatingTimes());
	    System.out.println("      Starving: " + philo[which].getStarvingDistribution().getDescriptor());
	    System.out.println("        " +  philo[which].getStarvingTimes());
    }
    /**
     * Concatenates one block per philosopher in index order; with no philosophers it returns the
     * empty string.
     */
    public String getDistsString()
    // get distributions for all philosophers
    {
        String str = "";
        for (int i = 0; i < numPhilos; ++i)
        {
            str += getDistsString(i);
        }
        return str;
    }

    public String getDistsString(int which)
    // get distributions for one player
    // e.g.,
    // Distributions for Philosopher 4:
    //   Thinking: Pareto (1.2, 100)
    //   Eating:   Normal (20, 6)
    //   Starving: Normal (30, 6)
    {
	String str =
        "Distributions for Philosopher " +
	    which + ":" + "\n" +
        "   Thinking: " +
	    philo[which].getThinkingDistribution().getDescriptor() + "\n" +
	"   Eating:   " +
	    philo[which].getEatingDistribution().getDescriptor() + "\n" +
    	"   Starving: " +
	    philo[which].getStarvingDistribution().getDescriptor() + "\n";
	return str;
    }
    public String getTimesString(int which)
    // get eating, starving, thinking times
    {
	String str =
        "   Philosopher " + which + ":" + "\n" +
        "      Thinking: " +
	    philo[which].getThinkingDistribution().getDescriptor() + "\n" +
        "        " +
	    philo[which].getThinkingTimes() + "\n" +
	"      Eating:   " +
	    philo[which].getEatingDistribution().getDescriptor() + "\n" +
        "        " +
	    philo[which].getEatingTimes() + "\n" +
    	"      Starving: " +
	    philo[which].getStarvingDistribution().getDescriptor() + "\n" +
        "        " +
	    philo[which].getStarvingTimes() + "\n";
	return str;
    }
    public void testDist(int which)
    {
    	System.out.println("Testing Distributions for " + which);
    	philo[which].testDists();
    }
    public boolean isAnimate() {return animate;}
    public void setAnimate(boolean f) {animate = f;}
    
    public void showQ1() {q1.show();}
    public void showQ2() {q2.show();}
    
    public int getCurrentTime() {return currentTime;}

    public String getHelpNoteMessage(Point p)
    {
    	System.out.println("Entered getHelpNotMessage at " + p);
    	return "This is a test at " + p;
    }

    /**
     * For each philosopher in index order it tests that philosopher's state box, its condition
     * box, then the entry queue, the wait queue and the lock, and returns the first match. Null
     * results when nothing matches or there are no philosophers.
     */
    private String messageFromPoint(Point p)
    // what message should be printed at the given location?
    // if the point isn't close to anything, return null
    {
	for (int i = 0; i < numPhilos; ++i)
	{
	    if (philo[i].checkInsideState(p.x, p.y))
		return getPhilosopherInfoMessage(i);
	    if (philo[i].checkInsideCondition(p.x, p.y))
		return "inside condition " + i;
	    if (q1.checkInside(p.x, p.y))
	    {
		int num = q1.getSize(); // number of elements on queue
		int which = q1.getTop(); // get first element on queue
		// A non-positive size or a negative top index both count as empty; with exactly one entry
		// the top index names that philosopher.
		if (num <= 0 || which < 0)
		    return "Entry Queue is empty";
		else if (num == 1)
		    return "Entry Queue contains philosopher " + which;
		else return "Entry Queue contains " + num + " philosophers\n";
	    }
	    if (q2.checkInside(p.x, p.y))
	    {
		int num = q2.getSize(); // number of elements on queue
		int which = q2.getTop(); // get first element on queue
		if (num <= 0 || which < 0)
		    return "Waiting Queue is empty";
		else if (num == 1)
		    return "Waiting Queue contains philosopher " + which;
		else return "Waiting Queue contains " + num + " philosophers\n";
	    }
	    if (checkInsideMonitor(p))
		if (owner == -1)
		    return "monitor free";
		else
		    return "monitor owned by philosopher " + owner;
	}
	return null;
    }
    /**
     * Chooses the text by state in the order eating, thinking, hungry, and labels anything else
     * dead. Finish times are shown only when non-negative.
     */
    private String getPhilosopherInfoMessage(int n)
    // get the message for philosopher n
    // used in the notes
    {
    	int changeTime = philo[n].getStateChangeTime();
    	if (philo[n].isEating())
    	{
	    	int doneTime = philo[n].getFinishEatingTime();
	    	if (doneTime >= 0)
		    	return "Philosopher " + n + "\n  Eating\n     Since " + changeTime + "\n     Until " + doneTime + "\n";
		    else
		    	return "Philosopher " + n + "\n  Eating\n     Since " + changeTime + "\n";
		}
		else if (philo[n].isThinking())
		{
			int doneTime = philo[n].getFinishThinkingTime();
			if (doneTime >= 0)
		    	return "Philosopher " + n + "\n  Thinking\n     Since " + changeTime +  "\n     Until " + doneTime + "\n";
		    else
		    	return "Philosopher " + n + "\n  Thinking\n     Since " + changeTime + "\n";
		}
		else if (philo[n].isHungry(currentTime, starvingFlag))
		{
			int deadTime = philo[n].getTimeToStarve();
			// The death time is shown only when starving is active, and is printed one past the
			// stored value: a stored 40 reads "Dead at 41".
			if (deadTime >= 0 && starvingFlag)
		    	return "Philosopher " + n + "\n  Hungry\n     Since " + changeTime + "\n     Dead at " + (deadTime + 1) + "\n";
		    else
		    	return "Philosopher " + n + "\n  Hungry\n     Since " + changeTime + "\n";
		}
		else // dead!
		    return "Philosopher " + n + "\n  Dead\n     Since " + changeTime + "\n";

    }
    
    public void setFinishEatingTime(int which, int tm)
    {
    	philo[which].setFinishEatingTime(tm);
    }
    public void setFinishThinkingTime(int which, int tm)
    {
    	philo[which].setFinishThinkingTime(tm);
    }
        
    /**
     * Inclusive bounds around the lock box: with centre (300,200) and monitorRadius 12, points
     * from (288,188) to (312,212) are inside.
     */
    private boolean checkInsideMonitor(Point p)
    {
		int x = centerPoint.x - monitorRadius;
		int y = centerPoint.y - monitorRadius;
		int w = 2 * monitorRadius;
		int h = 2 * monitorRadius;
		if (p.x < x)
		    return false;
		else if (p.y < y)
		    return false;
		else if (p.x > x + w)
		    return false;
		else if (p.y > y + h)
		    return false;
		else return true;
    }
    public void setQueueingDiscipline(int disc)  // FIFO or LIFO
    {
	q1.setQueueingDiscipline(disc);
	q2.setQueueingDiscipline(disc);
    }
    /**
     * Each philosopher's checksum is weighted by 1.543 × √i, so philosopher 0 weighs 0 and
     * philosopher 4 weighs 3.086. A free lock adds -234.987.
     */
    public double getChecksumValue()
    // weighted sum of the queue and philosopher checksums,
    // the owner and the current time
    {
	double val = 1.481 * q1.getChecksumValue() + 1.284 * q2.getChecksumValue();
	for (int i = 0; i < philo.length; ++i)
	    val += 1.543 * Math.sqrt(i) * philo[i].getChecksumValue();
	val += 234.987 * owner + 4.987 * currentTime;
	return val;
    }
    
    public int getNumberStarved()
    // how many are dead now?
    {
    	int count = 0;
    	for (int i = 0; i < numPhilos; ++i)
    	{
    		if (philo[i].isStarved())
    			++count;
    	}
    	return count;
    }
    public Distribution getThinkingDist(int which)
    {
    	return philo[which].getThinkingDistribution();
    }
    public Distribution getEatingDist(int which)
    {
    	return philo[which].getEatingDistribution();
    }
    public Distribution getStarvingDist(int which)
    {
    	return philo[which].getStarvingDistribution();
    }
    public String getStateHistory(int which)
    // get a printable string with the history for this philosopher
    {
    	return philo[which].getStateHistory();
    }
    // updates of Gantt Charts stuff
    public void updateGantt(long cTime)
    // use times up to cTime
    {
    	for (int i = 0; i < numPhilos; ++i)
    		philo[i].updateGantt((int)cTime);
    }
    public String getPhiloLogString(int n)
    {
    	return philo[n].getHTMLTableData(currentTime);
    }
    public String getSummaryPhiloLogString()
    {
    	return StarvingPhilosopher.getSummaryHTMLTableData(philo, currentTime);
    }
    /**
     * n is the right neighbour of its left neighbour and the left neighbour of its right
     * neighbour, so the matching flag is cleared on each side.
     */
    public void setRightLeftNotHungry(int n)
    // set the right and left adjacent philosophers to "not hungry"
    // n has just finished eating
    {
    	int right = (n + numPhilos - 1) % numPhilos;
    	int left = (n + 1) % numPhilos;
    	philo[left].setRightHungry(false);
    	philo[right].setLeftHungry(false);
    }
    public void setLeftHungry(int n)
    // the one to the left of this philosopher is hungry
    {
    	// The polite algorithm records the flag; Hartley marks the hungry neighbour as starving,
    	// which getLeftHungry reads. The classical algorithm ignores these calls.
    	if (algorithmType == ALG_POLITE)
    		philo[n].setLeftHungry(true);
    	else if (algorithmType == ALG_HARTLEY)
    		philo[left(n)].setHartleyStarving();
    }
    public void setRightHungry(int n)
    // the one to the right of this philosopher is hungry
    {
    	if (algorithmType == ALG_POLITE)
    		philo[n].setRightHungry(true);
    	else if (algorithmType == ALG_HARTLEY)
    		philo[right(n)].setHartleyStarving();
    }
    public boolean getLeftHungry(int n)
    // is the one to the left of this philosopher hungry?
    {
    	if (algorithmType == ALG_POLITE)
    		return philo[n].getLeftHungry();
    	else if (algorithmType == ALG_HARTLEY)
    		return philo[left(n)].getHartleyStarving();
    	else
    		return false;
    }
    public boolean getRightHungry(int n)
    // is the one to the right of this philosopher hungry?
    {
    	if (algorithmType == ALG_POLITE)
    		return philo[n].getRightHungry();
    	else if (algorithmType == ALG_HARTLEY)
    		return philo[right(n)].getHartleyStarving();
    	else
    		return false;
    }
    public int getAlgorithmType() {return algorithmType;}
    public void setAlgorithmType(int type) {algorithmType = type;}
    /**
     * Same wrap-around as getLeft and getRight; numPhilos must be positive or the modulo divides
     * by zero.
     */
    private int left(int n) {return (n + 1) % numPhilos;}   // improves readability
    private int right(int n) {return (n + numPhilos - 1) % numPhilos;}   // improves readability
    public void setGanttChart(GanttChart gc, Vector v)
    // set the gantt chart into all the philosophers
    {
    	for (int i = 0; i < numPhilos; ++i)
    		philo[i].setGanttChart(gc, v);
    }
    public boolean getIncludeLastTime() {return includeLastTime;}
    /**
     * Stored here and pushed to every philosopher, which uses it when building its charts.
     */
    public void setIncludeLastTime(boolean f)
    {
    	includeLastTime = f;
    	for (int i = 0; i < numPhilos; ++i)
    		philo[i].setIncludeLastTime(f);
    }
    /**
     * Recolours the philosophers and their info frames, then rebuilds the buffer and layout
     * through setupImages before repainting.
     */
    public void setMono(boolean f)
    {
    	monoFlag = f;
    	for (int i = 0; i < numPhilos; ++i)
    	{
		    philo[i].setColor(getColor(i));
		    philo[i].setMono(f);
		    philoInfo[i].setColors(Color.white, getColor(i));	    		
    	}
    	setupImages();
    	repaint();
    }
    public String getQ1History() {return q1.getHistoryString();}
    public String getQ2History() {return q2.getHistoryString();}
}
