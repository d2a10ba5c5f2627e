package Jeli.Widgets;

/**
 * Told about the buttons of a JeliTextFrame; id is the frame's id.
 */
public interface TextDisplayButtonCallBack {
    public void textDisplayButtonCallBack(int id, String label);
    public void textDisplayLabelCallBack(int id);
    public void textDisplayLogCallBack(int id, String logFileName);
}
