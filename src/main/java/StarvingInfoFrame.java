/*
 * Text window whose buttons append reports to its display: the event list, the entry and waiting
 * queue histories, and the canvas distributions. Each report is framed by appendLineIfNecessary so
 * it starts and ends on its own line. Label and log callbacks are forwarded to the owning frame.
 */
import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliTextFrame;
import Jeli.Widgets.TextDisplayButtonCallBack;

public class StarvingInfoFrame extends JeliTextFrame implements TextDisplayButtonCallBack {

  private StarvingFrame df;
  private String[][] buttonLabels;


  public StarvingInfoFrame(int id, int rows, int columns, String label,
                          HelpManager hm, StarvingFrame df) {
    super(id, rows, columns, label, hm, null);
    this.df = df;
    buttonLabels = new String[3][2];
    buttonLabels[0][0] = "Hide";
    buttonLabels[0][1] = "";
    buttonLabels[1][0] = "Show Events";
    buttonLabels[2][0] = "Show Distributions";
    buttonLabels[1][1] = "Show Entry Queue History";
    buttonLabels[2][1] = "Show Waiting Queue History";
    setCallBack(this);
    setButtons(buttonLabels);
  }

  /**
   * Dispatches on exact label text, so renaming a label in the constructor requires the matching
   * string here; any other label, including Hide, gets no action from this method.
   */
  public void textDisplayButtonCallBack(int id, String label) {
    if (label.equals("Show Events")) {
      jtd.appendLineIfNecessary();
      jtd.append(df.getEvents());
      jtd.appendLineIfNecessary();
      return;
    }
    if (label.equals("Show Entry Queue History")) {
      jtd.appendLineIfNecessary();
      jtd.append("Entry Queue History:\n");
      jtd.append(df.getQ1History());
      jtd.appendLineIfNecessary();
      return;
    }
    if (label.equals("Show Waiting Queue History")) {
      jtd.appendLineIfNecessary();
      jtd.append("Waiting Queue History:\n");
      jtd.append(df.getQ2History());
      jtd.appendLineIfNecessary();
      return;
    }
    if (label.equals("Show Distributions")) {
      jtd.appendLineIfNecessary();
      jtd.append(df.diningCanvas.getDistsString());
      jtd.appendLineIfNecessary();
      return;
    }
  }

  public void textDisplayLabelCallBack(int id) { df.textDisplayLabelCallBack(id); }

  public void textDisplayLogCallBack(int id, String str) { df.textDisplayLogCallBack(id, str); }
  
  
}
