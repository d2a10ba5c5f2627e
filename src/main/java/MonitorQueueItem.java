/*
 * Queue entry holding an occupant number, the queue it came from, and an optional callback that
 * notifyMe fires only when it is present.
 */
import Jeli.Animation.JeliNotify;

public class MonitorQueueItem {
  public int which;
  private JeliNotify dn;
  public int queue;  // to know which queue this item came from

  public MonitorQueueItem(int queue, int which, JeliNotify dn) {
    this.which = which;
    this.dn = dn;
    this.queue = queue;
  }

  public void notifyMe() {
    if (dn != null) dn.notifyMe(null);
  }

  public double getChecksumValue() {
    return 129.543*which + 396.741*queue;
  }
}
