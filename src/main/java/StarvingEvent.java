/**
 * Simulation event holding a participant index, a type constant and a time; any type other than
 * hungry is named eating.
 */
public class StarvingEvent {

  public static final int EVENT_TYPE_HUNGRY = 0;
  public static final int EVENT_TYPE_FINISH_EATING = 1;
  
  int eventType;
  int which;
  int time;
  String name;

  public StarvingEvent(int which, int type, int time) {
    this.which = which;
    eventType = type;
    this.time = time;
    if (type == EVENT_TYPE_HUNGRY) name = "hungry";
    else name = "eating";
  }

}
