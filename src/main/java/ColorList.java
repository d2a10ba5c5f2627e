/*
 * Maps an integer index to a display color; MonitorQueue uses it to paint each occupied slot.
 */
import java.awt.Color;

public interface ColorList {
  public Color getColor(int i);
}
