/**
 * Creates a StarvingEvent typed as hungry for one participant and time.
 */
public class HungryEvent extends StarvingEvent {

  public HungryEvent(int which, int time) {
    super(which, EVENT_TYPE_HUNGRY, time);
  }

}
