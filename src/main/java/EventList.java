/*
 * Keeps pending simulation events in a synchronized vector sorted by ascending time, so the
 * earliest event is always at the front. insertEvent places new events in order, getNextEventTime
 * peeks at the front and removeNextEvent pops it, and two methods render the whole list as text.
 */
import java.util.Vector;

public class EventList {
  private Vector elist;
  
  public EventList() {
    elist = new Vector();
  }

  public synchronized int getNextEventTime() {
    // An empty list reports Integer.MAX_VALUE, so any comparison against the current time treats
    // it as having nothing due.
    if (elist.size() == 0) return Integer.MAX_VALUE;  // big value
    return ((StarvingEvent) elist.firstElement()).time;
  }
     
  public synchronized StarvingEvent removeNextEvent() {
    if (elist.size() == 0) return null;
    StarvingEvent event = (StarvingEvent) elist.firstElement();
    elist.removeElementAt(0);
    return event;
  }

  public synchronized void insertEvent(StarvingEvent event) {
    int time = event.time;
    // Linear scan for the first strictly later time: with times 3, 5, 5, 8 a new event at 5 goes
    // before 8, after both 5s, so equal times keep insertion order.
    for (int i=0; i<elist.size(); i++) {
      if (time < ((StarvingEvent) elist.elementAt(i)).time) {
        elist.insertElementAt(event, i);
        return;
      }
    }
    elist.addElement(event);
  }

  public synchronized void showEventList() {
    System.out.println("Event list has size " + elist.size());
    for (int i=0; i<elist.size(); i++) {
      StarvingEvent event = (StarvingEvent) elist.elementAt(i);
      System.out.println(i + ": " + event.which + " " + event.name + " " + event.time);
    }
  }

  public synchronized String getEventList() {
    // Builds the same text that showEventList prints, but returns it.
    String result = "Event list has size " + elist.size() + "\n";
    for (int i=0; i<elist.size(); i++) {
      StarvingEvent event = (StarvingEvent) elist.elementAt(i);
      result += i + ": " + event.which + " " + event.name + " " + event.time + "\n";
    }
    return result;
  }
}
