/*
 * Models one philosopher in a starving-philosophers simulation, drawing its state box and
 * condition box and recording its history for reports. Callers move it between thinking, hungry
 * and eating with the set* methods. Each change appends a (state, time) Point to stateList and
 * opens a Gantt record while closing the previous one. drawState turns the hunger deadline into a
 * shrinking health bar and records the death time once it runs out. At report time,
 * createDataArrays turns stateList into per-state durations, and createAllData pools them across
 * philosophers for the summary HTML rows.
 */
import Jeli.Logging.GanttChart;
import Jeli.Logging.GanttInfo;
import Jeli.Probability.Distribution;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Vector;

public class StarvingPhilosopher{
   private static final int STATE_THINKING=0;
   private static final int STATE_HUNGRY=1;
   private static final int STATE_EATING=2;
   /**
    * Names are padded with spaces so the times in getStateHistory line up.
    */
   private static final String[] STATE_NAMES={"Thinking","Hungry  ","Eating   "};
   private static String[] ganttKey={"Thinking", "Hungry", "Eating"};
   /**
    * Shared Gantt record list supplied by setGanttChart. setEating and setHungry append to it
    * without checking it, so setGanttChart must be called before them.
    */
   private Vector ganttList;

   private Component com;
   private int stateWidth,stateHeight;
   /**
    * Top-left corner of the state box on the caller's graphics, derived from a centre point in
    * setStatePosition.
    */
   private int stateX=10,stateY=5;
   private int stateInnerX=3,stateInnerY=3;
   private int stateInnerWidth,stateInnerHeight;
   private Image stateImage;
   private Graphics stateGraphics;
   /**
    * Font metrics of the off-screen state image, used to centre the single-letter state labels.
    */
   private FontMetrics stateFM;
   private int stateFontY;
   private int conditionWidth,conditionHeight;
   private int conditionX=10,conditionY=5;
   private int conditionInnerX=2,conditionInnerY=2;
   private int conditionInnerWidth,conditionInnerHeight;
   /**
    * Inset of the coloured inner rectangle drawn while waiting on a condition; it lies inside the
    * white area inset by conditionInnerX/Y.
    */
   private int conditionInner1X=4,conditionInner1Y=4;
   private int conditionInner1Width,conditionInner1Height;
   private Image conditionImage;
   private Graphics conditionGraphics;
   private int state=STATE_THINKING;
   private boolean conditionWaiting=false;
   private boolean check=false;
   private Color checkColor=new Color(220,220,220);
   /**
    * Absolute time at which a hungry philosopher starves; -1 means no deadline is set, and
    * setEating resets it to that.
    */
   private int timeToStarve=-1;
   /**
    * Length of the starvation window, used as the denominator of the health fraction in drawState.
    */
   private int initialStarveTime;
   private Distribution thinkingDistribution;
   private Distribution eatingDistribution;
   private Distribution starvingDistribution;
   /**
    * Sample lists hold Points of (sampled duration, time drawn). stateList holds Points of (state
    * code, time of change).
    */
   private Vector thinkingList,eatingList,starvingList,stateList;
   private double health=1.0;
   private int healthWidth;
   private int hungryWidth;
   private int which;
   /**
    * Time of starvation, or -1 while alive. It is set at most once, by drawState.
    */
   private int deathTime=-1;
   private StarvingPInfoFrame dif=null;
   private int stateChangeTime;
   private int finishEatingTime=-1;
   private int finishThinkingTime=-1;
   private GanttInfo ganttEating=null;
   private GanttInfo ganttHungry=null;
   private GanttInfo ganttThinking=null;
   /**
    * Most recently opened Gantt record, whose end updateGantt keeps moving to the current time.
    */
   private GanttInfo ganttLast=null;
   private boolean leftHungry=false;
   private boolean rightHungry=false;
   /**
    * Per-state interval lengths rebuilt by createDataArrays. They are public so createAllData can
    * pool them across philosophers.
    */
   public int[] thinkingTimes;
   public int[] eatingTimes;
   public int[] hungryTimes;
   private boolean hartleyStarving=false;
   private int lastEatingTime=0;
   private int lastThinkingTime=0;
   private int lastStarvingTime=0;
   /**
    * When false, the last state change is left out of the statistics, so only completed intervals
    * are counted.
    */
   private boolean includeLastTime=false;
   /**
    * Pooled durations of all philosophers, rebuilt by createAllData.
    */
   public static int[] summaryThinkingTimes;
   public static int[] summaryEatingTimes;
   public static int[] summaryHungryTimes;
   private Color c;

   public StarvingPhilosopher(Component com,
                              int which,
                              Distribution eat,
                              Distribution think,
                              Distribution starve){
      this.com=com;
      this.which=which;
      thinkingDistribution=think;
      eatingDistribution=eat;
      starvingDistribution=starve;
      thinkingList=new Vector();
      eatingList=new Vector();
      starvingList=new Vector();
      stateList=new Vector();
   }

   /**
    * Also fixes the widths of the side bars (stateInnerX) and hunger markers (twice that). For
    * example, w=40 and h=30 give a 34x24 inner area, 3-pixel bars and 6-pixel markers. The
    * background uses the colour from setColor, so setColor must come first.
    */
   public void setStateSize(int w,int h){
      stateWidth=w;stateHeight=h;
      healthWidth=stateInnerX;
      hungryWidth=2*stateInnerX;
      stateInnerWidth=w-2*stateInnerX;
      stateInnerHeight=h-2*stateInnerY;
      stateImage=com.createImage(w,h);
      stateGraphics=stateImage.getGraphics();
      stateGraphics.setColor(c);
      stateGraphics.fillRect(0,0,stateWidth,stateHeight);
      stateGraphics.setColor(Color.black);
      stateGraphics.fillRect(stateWidth/2,stateHeight/2,3,3);
      stateFM=com.getFontMetrics(stateGraphics.getFont());
      // Vertical baseline that centres the text. With ascent 12 and height 30 it is (12+30)/2=21.
      stateFontY=(stateFM.getMaxAscent()+stateHeight)/2;
   }

   /**
    * Centres the box on p, so setStateSize must have set the width and height first.
    */
   public void setStatePosition(Point p){
      stateX=p.x-stateWidth/2;
      stateY=p.y-stateHeight/2;
   }

   public void setConditionSize(int w,int h){
      conditionWidth=w;conditionHeight=h;
      conditionInnerWidth=w-2*conditionInnerX;
      conditionInnerHeight=h-2*conditionInnerY;
      conditionInner1Width=w-2*conditionInner1X;
      conditionInner1Height=h-2*conditionInner1Y;
      conditionImage=com.createImage(w,h);
      conditionGraphics=conditionImage.getGraphics();
      conditionGraphics.setColor(c);
      conditionGraphics.fillRect(0,0,conditionWidth,conditionHeight);
      conditionGraphics.setColor(Color.black);
      conditionGraphics.fillRect(conditionWidth/2,conditionHeight/2,3,3);
      // Repaints the inner area to match the current waiting flag after the image is recreated.
      setCondition();
   }

   public void setConditionPosition(Point p){
      conditionX=p.x-conditionWidth/2;
      conditionY=p.y-conditionHeight/2;
   }

   /**
    * Repaints the whole off-screen image each call: background, then letter or health bar, then
    * hunger markers. It then copies the image to g. sflag turns on starvation tracking.
    */
   public void drawState(Graphics g,boolean sflag,int currentTime){
      // A checked philosopher gets a light grey background instead of white.
      if (check) stateGraphics.setColor(checkColor);
      else stateGraphics.setColor(Color.white);
      stateGraphics.fillRect(stateInnerX,stateInnerY,stateInnerWidth,stateInnerHeight);
      if (state==STATE_EATING){
         drawStringInState("E");
      }
      else if (state==STATE_THINKING){
         drawStringInState("T");
      }
      else if (state==STATE_HUNGRY){
         if ((timeToStarve>=0)&&(sflag)){
            // Fraction of the starvation window left. With deadline 100 and window 40, time 80
            // gives 0.5; past 100 it goes negative.
            double healthFraction=(double)(timeToStarve-currentTime)/initialStarveTime;
            drawStringWithBar("H",healthFraction);
            // Death is recorded only on the first negative fraction. Later redraws keep the
            // original time.
            if (deathTime<0){
               if (healthFraction<0){
                  deathTime=currentTime;
                  stateChangeTime=currentTime;
                  // Needs the info frame from setInfo.
                  dif.setDead(currentTime);
               }
            }
         }
         else drawStringInState("H");
      }
      else drawStringInState("U");
      // The markers take the current colour left by the label drawing, and sit just inside the
      // side bars.
      if (leftHungry)
         stateGraphics.fillRect(stateInnerX+healthWidth,stateInnerY,hungryWidth,hungryWidth);
      if (rightHungry)
         stateGraphics.fillRect(stateInnerX+stateInnerWidth-healthWidth-hungryWidth,stateInnerY,
                                hungryWidth,hungryWidth);
      g.drawImage(stateImage,stateX,stateY,null);
   }

   public void drawCondition(Graphics g){
      g.drawImage(conditionImage,conditionX,conditionY,null);
   }

   /**
    * Clears the starvation deadline, logs the change and closes the open hungry Gantt record at
    * cTime.
    */
   public void setEating(int cTime){
      timeToStarve=-1;
      state=STATE_EATING;
      stateChangeTime=cTime;
      finishEatingTime=-1;
      stateList.addElement(new Point(state,cTime));
      // A new record starts and ends at cTime; updateGantt and the next state change extend its
      // end.
      ganttEating=new GanttInfo(which,state,cTime,cTime);
      ganttLast=ganttEating;
      ganttList.addElement(ganttEating);
      if (ganttHungry!=null) ganttHungry.end=cTime;
      hartleyStarving=false;
   }

   /**
    * Unlike setEating and setHungry, Gantt records here are only touched when a list has been
    * supplied.
    */
   public void setThinking(int cTime){
      state=STATE_THINKING;
      stateChangeTime=cTime;
      stateList.addElement(new Point(state,cTime));
      if (ganttList!=null){
         ganttThinking=new GanttInfo(which,state,cTime,cTime);
         ganttLast=ganttThinking;
         ganttList.addElement(ganttThinking);
         if (ganttEating!=null) ganttEating.end=cTime;
      }
      finishThinkingTime=-1;
      hartleyStarving=false;
   }

   public void setHungry(int cTime){
      state=STATE_HUNGRY;
      stateList.addElement(new Point(state,cTime));
      ganttHungry=new GanttInfo(which,state,cTime,cTime);
      ganttLast=ganttHungry;
      if (ganttThinking!=null) ganttThinking.end=cTime;
      ganttList.addElement(ganttHungry);
      stateChangeTime=cTime;
   }

   public void setHartleyStarving(){
      hartleyStarving=true;
   }

   public boolean getHartleyStarving(){
      return hartleyStarving;
   }

   /**
    * Paints a white frame inset by conditionInnerX/Y, with a coloured rectangle inside it, marking
    * the philosopher as waiting.
    */
   public void setConditionWaiting(){
      conditionWaiting=true;
      conditionGraphics.setColor(Color.white);
      conditionGraphics.fillRect(conditionInnerX,conditionInnerY,
                                 conditionInnerWidth,conditionInnerHeight);
      conditionGraphics.setColor(c);
      conditionGraphics.fillRect(conditionInner1X,conditionInner1Y,
                                 conditionInner1Width,conditionInner1Height);
   }

   /**
    * Paints the whole inner area white, removing the coloured rectangle.
    */
   public void clearConditionWaiting(){
      conditionWaiting=false;
      conditionGraphics.setColor(Color.white);
      conditionGraphics.fillRect(conditionInnerX,conditionInnerY,
                                 conditionInnerWidth,conditionInnerHeight);
   }
   
   /**
    * Redraws from the flag alone, so the picture survives recreating the image in
    * setConditionSize.
    */
   private void setCondition(){
      if (conditionWaiting) setConditionWaiting();
      else clearConditionWaiting();
   }
   
   public void setColor(Color c){
      this.c=c;
   }

   private void drawStringInState(String str){
      stateGraphics.setColor(Color.black);
      // Centres the string horizontally on the box's midpoint.
      int x=stateWidth/2-stateFM.stringWidth(str)/2;
      int y=stateFontY;
      stateGraphics.drawString(str,x,y);
   }

   /**
    * Draws the label with matching bars on the left and right inner edges, growing upward from the
    * bottom. A negative fraction blacks out the whole inner area instead.
    */
   private void drawStringWithBar(String str,double fract){
      stateGraphics.setColor(Color.black);
      if (fract<0.0){
         stateGraphics.fillRect(stateInnerX,stateInnerY,stateInnerWidth,stateInnerHeight);
         return;
      }
      int x=stateWidth/2-stateFM.stringWidth(str)/2;
      int y=stateFontY;
      stateGraphics.drawString(str,x,y);
      // Rounded to the nearest pixel: fraction 0.5 of a 24-pixel area gives (int)12.5=12.
      int barHeight=(int)(fract*stateInnerHeight+0.5);
      x=stateWidth-healthWidth-stateInnerX;
      y=stateInnerY+(stateInnerHeight-barHeight);
      stateGraphics.setColor(c);
      stateGraphics.fillRect(x,y,healthWidth,barHeight);
      stateGraphics.fillRect(stateInnerX,y,healthWidth,barHeight);
   }

   /**
    * With sflag set, a philosopher whose deadline has passed reports false here even though its
    * state is still hungry.
    */
   public boolean isHungry(int ctime,boolean sflag){
      if (sflag)
         if ((timeToStarve>=0)&&(timeToStarve<ctime)) return false;
      return state==STATE_HUNGRY;
   }
   
   public boolean isEating(){
      return state==STATE_EATING;
   }

   public boolean isThinking(){
      return state==STATE_THINKING;
   }

   public boolean isStarved(){
      return (deathTime>=0);
   }

   /**
    * Bounds are inclusive, so a point exactly on the right or bottom edge counts as inside.
    */
   public boolean checkInsideState(int x,int y){
      if (x<stateX) return false;
      if (y<stateY) return false;
      if (x>stateX+stateWidth) return false;
      if (y>stateY+stateHeight) return false;
      return true;
   }

   public boolean checkInsideCondition(int x,int y){
      if (x<conditionX) return false;
      if (y<conditionY) return false;
      if (x>conditionX+conditionWidth) return false;
      if (y>conditionY+conditionHeight) return false;
      return true;
   }

   public void setCheck(boolean f){
      check=f;
   }

   /**
    * stime is the absolute deadline and ttime the current time. For example, (100, 60) gives a
    * 40-unit window for the health bar.
    */
   public void setTimeToStarve(int stime,int ttime){
      timeToStarve=stime;
      initialStarveTime=stime-ttime;
   }

   /**
    * A null argument leaves the current distribution in place. The same applies to the two setters
    * below.
    */
   public void setThinkingDistribution(Distribution dist){
      if (dist!=null)
         thinkingDistribution=dist;
   }

   public void setEatingDistribution(Distribution dist){
      if (dist!=null)
         eatingDistribution=dist;
   }

   public void setStarvingDistribution(Distribution dist){
      if (dist!=null)
         starvingDistribution=dist;
   }

   public Distribution getThinkingDistribution(){
      return thinkingDistribution;
   }

   public Distribution getEatingDistribution(){
      return eatingDistribution;
   }

   public Distribution getStarvingDistribution(){
      return starvingDistribution;
   }

   /**
    * Truncates the sample to an int, logs it with the current time and keeps it as the last value.
    * The eating and starving versions below do the same.
    */
   public int getNextThinkingTime(int ct){
      int val=(int)thinkingDistribution.next();
      lastThinkingTime=val;
      thinkingList.addElement(new Point(val,ct));
      return val;
   }

   public int getNextStarvingTime(int ct){
      int val=(int)starvingDistribution.next();
      starvingList.addElement(new Point(val,ct));
      lastStarvingTime=val;
      return val;
   }
   
   public int getNextEatingTime(int ct){
      int val=(int)eatingDistribution.next();
      eatingList.addElement(new Point(val,ct));
      lastEatingTime=val;
      return val;
   }
   
   public String getThinkingTimes(){
      return getTimes(thinkingList);
   }

   public String getStarvingTimes(){
      return getTimes(starvingList);
   }

   public String getEatingTimes(){
      return getTimes(eatingList);
   }

   /**
    * Returns only the sampled durations, each followed by a space. An empty list gives an empty
    * string.
    */
   public String getTimes(Vector v){
      String str="";
      for (int i=0; i<v.size(); i++){
        Point p=(Point)v.elementAt(i);
        str+=p.x+" ";
      }
      return str;
   }

   /**
    * One line per recorded change: padded state name, then the time it happened.
    */
   public String getStateHistory(){
      String str="History for "+which+"\n";
      for (int i=0; i<stateList.size(); i++){
        Point p=(Point)stateList.elementAt(i);
        str+=STATE_NAMES[p.x]+"   "+p.y+"\n";
      }
      return str;
   }

   public void testDists(){
      System.out.println("  Thinking Distribution: "+thinkingDistribution.getShortDescriptor());
      testDist(thinkingDistribution);
      System.out.println("  Eating Distribution: "+eatingDistribution.getShortDescriptor());
      testDist(eatingDistribution);
      System.out.println("  Starving Distribution: "+starvingDistribution.getShortDescriptor());
      testDist(starvingDistribution);
   }
   
   /**
    * Draws 1000 samples and prints a histogram: the count below 0, ten counts for values 0 to 9,
    * then the count at 10 or above.
    */
   public void testDist(Distribution d){
      int[] counts=new int[10];
      for (int i=0; i<10; i++) counts[i]=0;
      int lowcount=0,highcount=0;
      for (int i=0; i<1000; i++){
         int val=(int)d.next();
         if (val<0) lowcount++;
         else if (val>=10) highcount++;
         else counts[val]++;
      }
      System.out.print("     "+lowcount+" ");
      for (int i=0; i<10; i++) System.out.print(counts[i]+" ");
      System.out.println(""+highcount);
   }

   public int getDeathTime(){
      return deathTime;
   }

   public void setInfo(StarvingPInfoFrame dif){
      this.dif=dif;
   }

   public int getStateChangeTime(){
      return stateChangeTime;
   }

   public int getTimeToStarve(){
      return timeToStarve;
   }

   public void setFinishEatingTime(int tm){
      finishEatingTime=tm;
   }
   
   public void setFinishThinkingTime(int tm){
      finishThinkingTime=tm;
   }
   
   public int getFinishEatingTime(){
      return finishEatingTime;
   }
   
   public int getFinishThinkingTime(){
      return finishThinkingTime;
   }
   
   /**
    * Weighted sum of the scalar fields, the three distributions' own checksums and every logged
    * sample. Each sample is scaled by the square root of its index, so the first entry of each
    * list adds nothing.
    */
   public double getChecksumValue(){
      double val=284.345*state+
                 238.789*initialStarveTime+
                 345.123*timeToStarve+
                 328.475*health+
                 219.456*which+
                 434.874*deathTime+
                 215.873*stateChangeTime+
                 471.432*finishEatingTime+
                 215.903*finishThinkingTime;
      val+=1.643*thinkingDistribution.getChecksumValue()+
           1.8745*eatingDistribution.getChecksumValue()+
           1.375*starvingDistribution.getChecksumValue();
      if (thinkingList!=null)
         for (int i=0; i<thinkingList.size(); i++){
            Point p=(Point)thinkingList.elementAt(i);
            if (p!=null) val+=Math.sqrt(i)*(1.432*p.x+1.643*p.y);
         }
      if (eatingList!=null)
         for (int i=0; i<eatingList.size(); i++){
            Point p=(Point)eatingList.elementAt(i);
            if (p!=null) val+=Math.sqrt(i)*(1.869*p.x+1.243*p.y);
         }
      if (starvingList!=null)
         for (int i=0; i<starvingList.size(); i++){
            Point p=(Point)starvingList.elementAt(i);
            if (p!=null) val+=Math.sqrt(i)*(1.486*p.x+1.783*p.y);
         }
      return val;
   }

   /**
    * Registers the key and opens a first record from time 0 in the current state, which is
    * thinking unless a set* method ran earlier.
    */
   public void setGanttChart(GanttChart gc,Vector list){
      gc.setKey(ganttKey);
      gc.setKeyBarLength(30);
      ganttList=list;
      ganttThinking=new GanttInfo(which,state,0.0,0.0);
      ganttList.addElement(ganttThinking);
      ganttLast=ganttThinking;
   }

   /**
    * Stretches the open record to cTime so the chart shows the current state's progress.
    */
   public void updateGantt(int cTime){
      if (ganttLast!=null)
         ganttLast.end=cTime;
   }
   
   public static String getStartTableString(){
      String str="";
      str+=getHTMLTableHeader();
      return str;
   }

   public static String getEndTableString(){
      return getHTMLTableFooter();
   }

   public static String getShortHTMLTableHeader(){
      String str="<center><TABLE Border=1>\n"+
      "<TR>\n"+
      "<TD ALign=right>State</TD>\n"+
      "<TD ALign=right>Count</TD>\n"+
      "<TD ALign=right>Time</TD>\n"+
      "<TD ALign=right>Fraction</TD>\n"+
      "<TD ALign=right>Average Time</TD>\n"+
      "<TD ALign=right>Min Time</TD>\n"+
      "<TD ALign=right>Max Time</TD>\n"+
      "<TD ALign=right>Standard Deviation</TD>\n"+
      "</TR>\n";
      return str;
   }

   private static String getHTMLTableHeader(){
      String str="<center><TABLE Border=1>\n"+
      "<TR>\n"+
      "<TD Align=center>Philosopher</TD>\n"+
      "<TD ALign=right>State</TD>\n"+
      "<TD ALign=right>Count</TD>\n"+
      "<TD ALign=right>Time</TD>\n"+
      "<TD ALign=right>Fraction</TD>\n"+
      "<TD ALign=right>Average Time</TD>\n"+
      "<TD ALign=right>Min Time</TD>\n"+
      "<TD ALign=right>Max Time</TD>\n"+
      "<TD ALign=right>Standard Deviation</TD>\n"+
      "</TR>\n";
      return str;
   }
   
   private static String getHTMLTableFooter(){
      String str="</TR></TABLE></center>\n<p>\n";
      return str;
   }

   /**
    * Rebuilds the duration arrays, then emits one table row each for thinking, eating and hungry.
    * The state codes are passed to StandardData.
    */
   public String getHTMLTableData(int currentTime){
      createDataArrays(currentTime);
      StandardData sd;
      sd=StandardData.createData(which,STATE_THINKING,currentTime,thinkingTimes);
      String str=sd.getHTMLTableDescriptor();
      sd=StandardData.createData(which,STATE_EATING,currentTime,eatingTimes);
      str+=sd.getHTMLTableDescriptor();
      sd=StandardData.createData(which,STATE_HUNGRY,currentTime,hungryTimes);
      str+=sd.getHTMLTableDescriptor();
      return str;
   }

   /**
    * Turns the change log into interval lengths. Each start time is stored, then replaced by the
    * difference when the next change arrives. Example: log (T,0),(H,5),(E,8),(T,12) with
    * includeLastTime false ignores the final entry but uses its time to close eating. The result
    * is thinking [5], hungry [3], eating [4].
    */
   private void createDataArrays(int currentTime){
      int thinkingEntries=0;
      int eatingEntries=0;
      int hungryEntries=0;
      int ignoreCount;
      if (includeLastTime) ignoreCount=0;
      else ignoreCount=1;
      // First pass only counts entries per state so the arrays can be sized exactly.
      for (int i=0; i<stateList.size()-ignoreCount; i++){
        Point p=(Point)stateList.elementAt(i);
        if (p.x==STATE_THINKING) thinkingEntries++;
        else if (p.x==STATE_EATING) eatingEntries++;
        else if (p.x==STATE_HUNGRY) hungryEntries++;
      }
      thinkingTimes=null;
      eatingTimes=null;
      hungryTimes=null;
      // With nothing to measure, all three arrays stay null.
      if (stateList.size()<=ignoreCount) return;
      if (thinkingEntries>0)
         thinkingTimes=new int[thinkingEntries];
      if (eatingEntries>0)
         eatingTimes=new int[eatingEntries];
      if (hungryEntries>0)
         hungryTimes=new int[hungryEntries];
      int thinkingIndex=-1;
      int eatingIndex=-1;
      int hungryIndex=-1;
      Point p=null;
      for (int i=0; i<stateList.size()-ignoreCount; i++){
         p=(Point)stateList.elementAt(i);
         if (p.x==STATE_THINKING){
            if (eatingIndex>=0)
               eatingTimes[eatingIndex]=p.y-eatingTimes[eatingIndex];
            thinkingIndex++;
            thinkingTimes[thinkingIndex]=p.y;
         }
         else if (p.x==STATE_EATING){
            hungryTimes[hungryIndex]=p.y-hungryTimes[hungryIndex];
            eatingIndex++;
            eatingTimes[eatingIndex]=p.y;
         }
         else if (p.x==STATE_HUNGRY){
            // Thinking is closed by hungry, hungry by eating, and eating by thinking, matching the
            // order set by the set* methods.
            thinkingTimes[thinkingIndex]=p.y-thinkingTimes[thinkingIndex];
            hungryIndex++;
            hungryTimes[hungryIndex]=p.y;
         }
      }
      p=(Point)stateList.lastElement();
      // The final interval is counted up to and including currentTime. For example, with the log
      // above including (T,12) and currentTime 20, the last thinking interval becomes 20+1-12=9.
      if (includeLastTime){
         if (p.x==STATE_THINKING){
            thinkingTimes[thinkingIndex]=currentTime+1-thinkingTimes[thinkingIndex];
         }
         else if (p.x==STATE_EATING){
            eatingTimes[eatingIndex]=currentTime+1-eatingTimes[eatingIndex];
         }
         else if (p.x==STATE_HUNGRY){
            hungryTimes[hungryIndex]=currentTime+1-hungryTimes[hungryIndex];
         }
         return;
      }
      // When the last entry is ignored, its time still closes the interval of the state before it.
      int lastTime=p.y;
      if (p!=null){
         if (p.x==STATE_THINKING){
            if (eatingIndex>=0)
               eatingTimes[eatingIndex]=lastTime-eatingTimes[eatingIndex];
         }
         else if (p.x==STATE_EATING){
            if (hungryIndex>=0)
               hungryTimes[hungryIndex]=lastTime-hungryTimes[hungryIndex];
         }
         else if (p.x==STATE_HUNGRY){
            if (thinkingIndex>=0)
               thinkingTimes[thinkingIndex]=lastTime-thinkingTimes[thinkingIndex];
         }
      }
   }

   /**
    * Concatenates every philosopher's duration arrays into the static summary arrays. It reads the
    * arrays left by each philosopher's last createDataArrays call, so getHTMLTableData should run
    * for each first.
    */
   private static void createAllData(StarvingPhilosopher[] philo){
      int thinkingEntries=0;
      int eatingEntries=0;
      int hungryEntries=0;
      int thinkingIndex=0;
      int eatingIndex=0;
      int hungryIndex=0;
      for (int i=0; i<philo.length; i++){
         if (philo[i].thinkingTimes!=null)
            thinkingEntries+=philo[i].thinkingTimes.length;
         if (philo[i].eatingTimes!=null)
            eatingEntries+=philo[i].eatingTimes.length;
         if (philo[i].hungryTimes!=null)
            hungryEntries+=philo[i].hungryTimes.length;
      }
      // Diagnostic print of the pooled entry counts.
      System.out.println("Total Entries: "+thinkingEntries+" "+
                         eatingEntries+" "+hungryEntries);
      summaryThinkingTimes=null;
      if (thinkingEntries>0)
         summaryThinkingTimes=new int[thinkingEntries];
      summaryEatingTimes=null;
      if (eatingEntries>0)
         summaryEatingTimes=new int[eatingEntries];
      summaryHungryTimes=null;
      if (hungryEntries>0)
         summaryHungryTimes=new int[hungryEntries];
      for (int i=0; i<philo.length; i++){
         if (philo[i].thinkingTimes!=null)
            for (int j=0; j<philo[i].thinkingTimes.length; j++){
               summaryThinkingTimes[thinkingIndex++]=philo[i].thinkingTimes[j];
            }
         if (philo[i].eatingTimes!=null)
            for (int j=0; j<philo[i].eatingTimes.length; j++)
               summaryEatingTimes[eatingIndex++]=philo[i].eatingTimes[j];
         if (philo[i].hungryTimes!=null)
            for (int j=0; j<philo[i].hungryTimes.length; j++)
               summaryHungryTimes[hungryIndex++]=philo[i].hungryTimes[j];
      }
   }
   
   /**
    * Produces the pooled rows, passing -1 in place of a philosopher index. The time argument is
    * scaled by the number of philosophers to match arrays that hold every philosopher's intervals.
    */
   public static String getSummaryHTMLTableData(StarvingPhilosopher[] philo,int currentTime){
      createAllData(philo);
      StandardData sd;
      sd=StandardData.createData(-1,STATE_THINKING,philo.length*currentTime,summaryThinkingTimes);
      String str=sd.getHTMLTableDescriptor();
      sd=StandardData.createData(-1,STATE_EATING,philo.length*currentTime,summaryEatingTimes);
      str+=sd.getHTMLTableDescriptor();
      sd=StandardData.createData(-1,STATE_HUNGRY,philo.length*currentTime,summaryHungryTimes);
      str+=sd.getHTMLTableDescriptor();
      return str;
   }

   /**
    * Shows or hides the small marker in the upper-left of the state box on the next drawState.
    * setRightHungry does the same at the upper-right.
    */
   public void setLeftHungry(boolean f){
      leftHungry=f;
   }

   public void setRightHungry(boolean f){
      rightHungry=f;
   }

   public boolean getLeftHungry(){
      return leftHungry;
   }

   public boolean getRightHungry(){
      return rightHungry;
   }

   /**
    * Affects only later createDataArrays calls.
    */
   public void setIncludeLastTime(boolean f){
      includeLastTime=f;
   }

   /**
    * Passed on only when an info frame is attached.
    */
   public void setMono(boolean f){
      if (dif!=null) dif.setMono(f);
   }
}
