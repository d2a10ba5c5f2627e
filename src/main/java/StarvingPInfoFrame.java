import Jeli.Utility;
import Jeli.Widgets.JeliTextFrame;

import java.awt.Color;

/**
 * The window of one philosopher: its state changes with their times. Its Log button reaches the
 * main window's textDisplayLogCallBack with the philosopher's number.
 */
public class StarvingPInfoFrame extends JeliTextFrame {

  private static final int[] HEADING_ALIGN = {0, 2};
  private boolean mono = false;
  private Color textColor = Color.black;

  public StarvingPInfoFrame(int which, int rows, int cols, String label, StarvingFrame df) {
    super(which, rows, cols, label, Utility.hm, df);
    String[][] labels = {{"Hide"}};
    setButtons(labels);
    setTabs(new int[] {10, 20});
    setTabPositionRight(1);
    append("State\tTime\n", HEADING_ALIGN);
    setLastUnderline(2);
  }

  /**
   * c1 is the background of the text, c2 the philosopher's colour, which frames it and, unless
   * the display is mono, colours the lines added afterwards.
   */
  public void setColors(Color c1, Color c2) {
    getArea().setBackground(c1);
    setBackground(c2);
    textColor = c2.darker();
    setForegroundColor(mono ? Color.black : textColor);
  }

  public void setMono(boolean f) {
    mono = f;
    setForegroundColor(mono ? Color.black : textColor);
  }

  public void setThinking(int time) { append("Thinking\t" + time + "\n"); }

  public void setHungry(int time) { append("Hungry\t" + time + "\n"); }

  public void setEating(int time) { append("Eating\t" + time + "\n"); }

  public void setDead(int time) { append("Dead\t" + time + "\n"); }
}
