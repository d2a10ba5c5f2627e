/**
 * Creates a StarvingEvent typed as finish-eating for one participant and time.
 */
public class FinishEatingEvent extends StarvingEvent {

  public FinishEatingEvent(int which, int time) {
    super(which, EVENT_TYPE_FINISH_EATING, time);
  }

}
