/**
 * Drives a discrete-time simulation by owning the clock and an EventList of upcoming events for
 * numbered participants. createHungryEvent schedules the end of thinking and records a starve
 * deadline after it: at time 10, with thinking 4 and starve 6, the event is at 14 and the deadline
 * at 20. createFinishEatingEvent schedules the end of eating in the same way. incrementTime and
 * setTime refresh the frame, canvas and Gantt chart, and incrementTimeUptoEvent jumps to one tick
 * before the next event. getCurrentEvent pops only events that are due, while getNextEvent pops
 * regardless of time.
 */
public class StarvingDriver {

  private StarvingFrame frame;
  private EventList list;
  private int currentTime;
  private StepSynchronizer sync;
  
  public StarvingDriver(StarvingFrame frame) {
    this.frame = frame;
    list = new EventList();
    currentTime = 0;
    frame.diningCanvas.setDriver(this);
    sync = new StepSynchronizer();
  }

  public StepSynchronizer getSynchronizer() { return sync; }

  public void createHungryEvent(int which) {
    int thinkingTime = frame.diningCanvas.getNextThinkingTime(which);
    int starveTime = frame.diningCanvas.getNextStarveTime(which);
    int tTime = thinkingTime+currentTime;
    int sTime = tTime+starveTime;
    list.insertEvent(new HungryEvent(which, tTime));
    frame.diningCanvas.setStarveTime(which, tTime, sTime);
    frame.setFinishThinkingTime(which, tTime);
  }

  public void createFinishEatingEvent(int which) {
    int eatingTime = frame.diningCanvas.getNextEatingTime(which);
    int eTime = eatingTime+currentTime;
    list.insertEvent(new FinishEatingEvent(which, eTime));
    frame.setFinishEatingTime(which, eTime);
  }
    
  public void showEvents() {
    list.showEventList();
  }

  public String getEvents() {
    return list.getEventList();
  }

  public synchronized void incrementTime() {
    currentTime++;
    frame.getInfo().append("Time is now " + currentTime);
    frame.setTime(currentTime);
    frame.diningCanvas.handleDisplay();
    frame.updateGantt(currentTime);
  }

  public synchronized void incrementTimeUptoEvent() {
    int nextTime = list.getNextEventTime();
    if (currentTime < nextTime-1) setTime(nextTime-1);
  }

  public synchronized void setTime(int tm) {
    if (currentTime == tm) return;
    currentTime = tm;
    frame.getInfo().append("Time is now " + currentTime);
    frame.setTime(currentTime);
    frame.diningCanvas.handleDisplay();
    frame.updateGantt(currentTime);
  }

  public synchronized StarvingEvent getCurrentEvent() {
    if (list.getNextEventTime() > currentTime) return null;
    return list.removeNextEvent();
  }

  public synchronized StarvingEvent getNextEvent() {
    return list.removeNextEvent();
  }

  public synchronized boolean checkCurrentEvent() {
    // return true if an event is due by the current time
    if (list.getNextEventTime() > currentTime) return false;
    return true;
  }

  public int getTime() {
    return currentTime;
  }

  public StarvingFrame getFrame() {
    return frame;
  }

  public int getNumberStarved() {
    return frame.getNumberStarved();
  }

}
