package Jeli.Widgets;

import Jeli.Logging.LogState;
import Jeli.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;

/**
 * A window with a label line on top, a JeliTextDisplay (jtd) in the middle and a grid of buttons
 * below. Its buttons report to jeliButtonPushed: Hide hides the window, the Log button (shown
 * while logging is on) and the label line go to their callbacks, and any other label goes to
 * cb.textDisplayButtonCallBack. The id is passed back in every callback.
 */
public class JeliTextFrame extends JeliFrame implements LogState {

    protected JeliTextDisplay jtd;
    private int id;
    private HelpManager hm;
    private TextDisplayButtonCallBack cb;
    private JeliButton labelButton;
    private JeliButton logButton;
    private String logFileName = null;
    private Panel buttonPanel = new Panel();
    private JeliButton[][] buttons = new JeliButton[0][0];

    /**
     * A window of rows x columns characters of text, not yet shown.
     */
    public JeliTextFrame(int id, int rows, int columns, String label, HelpManager hm,
                         TextDisplayButtonCallBack cb) {
        super(label);
        this.id = id;
        this.hm = hm;
        this.cb = cb;
        jtd = new JeliTextDisplay();
        jtd.rows = rows;
        jtd.columns = columns;
        labelButton = makeButton(label);
        logButton = makeButton("Log");
        logButton.setVisible(false);
        Panel top = new Panel(new BorderLayout());
        top.add(labelButton, BorderLayout.CENTER);
        top.add(logButton, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(jtd, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    private JeliButton makeButton(String label) {
        JeliButton b = new JeliButton(label, this);
        // Every JeliButton already registers itself with Utility.hm.
        if (hm != null && hm != Utility.hm) hm.addButton(b);
        return b;
    }

    public void setCallBack(TextDisplayButtonCallBack cb) {
        this.cb = cb;
    }

    public void setLabel(String label) {
        labelButton.setLabel(label);
    }

    public JeliTextDisplay getArea() {
        return jtd;
    }

    /**
     * Appends s as at least one whole line: a last line without '\n' is ended.
     */
    public void append(String s) {
        jtd.append(s);
        jtd.appendLineIfNecessary();
    }

    /**
     * Appends heading lines: column k is aligned by align[k], 0 left, 1 centre, 2 right.
     */
    public void append(String s, int[] align) {
        jtd.appendLines(s, align);
        jtd.appendLineIfNecessary();
    }

    public void clear() {
        jtd.setText("");
    }

    public void setButtons(String[][] labels) {
        setButtons(labels, null);
    }

    /**
     * A grid of buttons: a null label puts the given button in its cell (or leaves the cell empty
     * when none is given), "" leaves the cell blank, any other label makes a button.
     */
    public void setButtons(String[][] labels, JeliButton[][] given) {
        int rows = labels.length;
        int cols = rows == 0 ? 0 : labels[0].length;
        buttonPanel.removeAll();
        buttonPanel.setLayout(new JeliGridLayout(rows, cols));
        buttons = new JeliButton[rows][cols];
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++) {
                if (labels[i][j] == null) buttons[i][j] = given == null ? null : given[i][j];
                else if (labels[i][j].length() > 0) buttons[i][j] = makeButton(labels[i][j]);
                buttonPanel.add(buttons[i][j] == null ? new Panel() : buttons[i][j]);
            }
        pack();
    }

    public void setButtonLabel(int row, int col, String label) {
        buttons[row][col].setLabel(label);
    }

    public void jeliButtonPushed(JeliButton jb) {
        if (jb == logButton) {
            if (cb != null) cb.textDisplayLogCallBack(id, logFileName);
        }
        else if (jb == labelButton) {
            if (cb != null) cb.textDisplayLabelCallBack(id);
        }
        else if (jb.getLabel().equals("Hide")) setVisible(false);
        else if (cb != null) cb.textDisplayButtonCallBack(id, jb.getLabel());
    }

    /**
     * Tab stops in characters: column k ends at stops[k].
     */
    public void setTabs(int[] stops) {
        jtd.tabs = (int[])stops.clone();
        jtd.refit();
    }

    /**
     * Ensures at least n stops, spacing new ones like the last ones.
     */
    public void setNewTabs(int n) {
        jtd.moreTabs(n);
        jtd.refit();
    }

    public void setTabPositionRight(int col) {
        if (!jtd.right.contains(Integer.valueOf(col))) jtd.right.addElement(Integer.valueOf(col));
        jtd.repaint();
    }

    public void setTabPositionLeft(int col) {
        jtd.right.removeElement(Integer.valueOf(col));
        jtd.repaint();
    }

    /**
     * While on, stops widen to the widest cell of each column; they never narrow.
     */
    public void setDynamicTabs(boolean f) {
        jtd.dynamicTabs = f;
        jtd.refit();
    }

    /**
     * While on, a click in the text moves the nearest stop there instead of calling the mouse
     * callback.
     */
    public void setSetTabs(boolean f) {
        jtd.setTabs = f;
    }

    /**
     * Marks the stops with ticks on the top edge.
     */
    public void setShowTabs(boolean f) {
        jtd.showTabs = f;
        jtd.repaint();
    }

    /**
     * The last n tabs of a line end no column: the text after them runs on.
     */
    public void setInhibitEndTab(int n) {
        jtd.inhibitEndTab = n;
        jtd.refit();
    }

    /**
     * The first n lines stay in view while the rest scrolls.
     */
    public void setNoScrollTop(int n) {
        jtd.noScrollTop = n;
        jtd.repaint();
    }

    /**
     * Underlines the last line appended across its first n columns.
     */
    public void setLastUnderline(int n) {
        jtd.underlineLast(n);
    }

    /**
     * While true appends do not redraw; false redraws once.
     */
    public void inhibitDisplay(boolean f) {
        jtd.inhibit = f;
        if (!f) jtd.repaint();
    }

    /**
     * Lines appended from now on are indented by n more levels (two spaces a level).
     */
    public void incrementLevel(int n) {
        jtd.level += n;
    }

    public Color getForegroundColor() {
        return jtd.color;
    }

    /**
     * Lines appended from now on take colour c.
     */
    public void setForegroundColor(Color c) {
        jtd.color = c;
    }

    /**
     * Shows the Log button while logging is on; it passes logFileName to the log callback.
     */
    public void setLogState(boolean logging, String logFileName) {
        this.logFileName = logFileName;
        logButton.setVisible(logging);
        validate();
    }
}
