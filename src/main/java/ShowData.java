/*
 * Opens a window that lays out summary statistics from a StandardData as a grid. There is a header
 * row, then one row per ArrayData: count, total, average, minimum, maximum and standard deviation.
 * The failure rows appear only when the StandardData flags are set. One GridBagConstraints object
 * is threaded through setupLayout and add_row, and each row advances its gridy. Every label and
 * the Done button go into buttonList, so the window can set their classification together and
 * remove them from Utility.hm when it is closed.
 */
import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliFrame;
import Jeli.Widgets.JeliGridLayout;
import Jeli.Widgets.JeliLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Point;
import java.util.Vector;

public class ShowData  extends JeliFrame {

    /**
     * Only doneButton is put in buttonList. disposeButton is laid out but is not classified or
     * removed with the others.
     */
    private JeliButton doneButton, disposeButton;
    private Point pos;
    private StandardData SD;
    private String classification = null;
    /**
     * Holds the Done button and every label in the order they are created. setClassifications and
     * jeliButtonPushed walk this list.
     */
    private Vector buttonList;

    /**
     * The steps run in a fixed order. buttonList must exist before setupLayout fills it, and pack
     * must come before the move so the size is known. setClassifications runs after layout so that
     * every label is already in the list.
     */
    public ShowData(String name, StandardData SD, Component com){
        super(name);
        this.SD = SD;
        doneButton = new JeliButton("Done",this);
        doneButton.setPositionCenter();
        disposeButton = new JeliButton("Dispose",this);
        disposeButton.setPositionCenter();
        setBackground(Color.white);
        buttonList = new Vector();
        buttonList.addElement(doneButton);
        setupLayout();
        pack();
        // Places the window's corner at the absolute screen position of com.
        pos = Utility.getAbsolutePosition(com);
        Utility.move(this,pos.x,pos.y);
        setClassifications(getTitle());
        setVisible(true);
    }
    /**
     * The grid has seven columns. Column 0 holds the row titles and columns 1 to 6 hold Number,
     * Total, Average, Minimum, Maximum and SD. The "Cycles" heading spans columns 2 to 6.
     */
    public void setupLayout() {
        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        //  Row 1
        c.gridx = 2; c.gridy = 0; c.gridwidth=5;
        JeliLabel label = new JeliLabel("Cycles");
        label.setPositionCenter();
        buttonList.addElement(label);
        label.setButtonSize();
        gbl.setConstraints(label,c);
        this.add(label);
        //  Row 2
        c.gridwidth=1; c.gridy++; c.gridx=1;
        label = new JeliLabel("Number");
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();

        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        label = new JeliLabel("Total");
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        label = new JeliLabel("Average");
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        label = new JeliLabel("Mimimum");
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        label = new JeliLabel("Maximum");
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        label = new JeliLabel("SD");
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        // Only rows passed true show a count in the Number column. The producer and consumer cycle
        // rows leave it blank.
        add_row(gbl, c, "Runs",SD.cycles,true);
        add_row(gbl, c, "Producer Cycles",SD.producer_cycles, false);
        add_row(gbl, c, "Consumer Cycles",SD.consumer_cycles, false);
        // These rows read the internal and external ArrayData fields. Those fields are built in
        // StandardData.setCyclesData only when the matching flag is true.
        if(SD.CheckInternal()){
            add_row(gbl, c, "Internal Failure",SD.internal,true);
            add_row(gbl, c, "Internal Producer Failure",SD.internal_producer,true);
            add_row(gbl, c, "Internal Consumer Failure",SD.internal_consumer,true);
            
        }
        if(SD.CheckExternal()){
            add_row(gbl, c, "External Failure",SD.external,true);
            add_row(gbl, c, "External Skip Failure",SD.external_skip,true);
            add_row(gbl, c, "External Repeat Failure",SD.external_repeat,true);
        }
        // Done and Dispose sit side by side in a one-by-two panel. The panel is placed one row
        // below the last data row and spans all seven columns.
        Panel p = new Panel();
        p.setLayout(new JeliGridLayout(1,2));
        p.add(doneButton);
        p.add(disposeButton);
        c.gridy++;
        c.gridx = 0; c.gridwidth=7;
        gbl.setConstraints(p,c);
        this.add(p);
    }

    /**
     * Moves c down one row and fills columns 0 to 6. c is changed in place, so the caller's next
     * row continues from the new gridy.
     */
    public void add_row( GridBagLayout gbl, GridBagConstraints c,  String text, ArrayData data, boolean numflag){
        JeliLabel label;
        c.gridy++;
        c.gridx = 0;
        label = new JeliLabel(text);
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        if(numflag) label = new JeliLabel("" + data.size);
        else  label = new JeliLabel("");
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        // When data has no entries, this column and the four after it stay blank.
        if(data.size == 0 ) label = new JeliLabel("");
        else label = new JeliLabel("" + data.total);
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        if(data.size == 0 ) label = new JeliLabel("");
        else label = new JeliLabel(Utility.n_places(data.average,2));
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        if(data.size == 0 ) label = new JeliLabel("");
        else label = new JeliLabel("" + data.min);
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        if(data.size == 0 ) label = new JeliLabel("");
        else label = new JeliLabel("" + data.max);
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);
        c.gridx++;
        if(data.size == 0 ) label = new JeliLabel("");
        else label = new JeliLabel(Utility.n_places(data.sd,2));
        buttonList.addElement(label);
        label.setButtonSize();
        label.setPositionRight();
        gbl.setConstraints(label,c);
        this.add(label);

    }

    /**
     * Both buttons hide the window and pass each buttonList entry to removeButton. Dispose also
     * clears SD's reference, so the next showData call builds a new window, and disposes this one.
     */
    public void jeliButtonPushed(JeliButton button){
        if(button == doneButton){
            Utility.hide(this);
            for(int i=0; i < buttonList.size(); i++) Utility.hm.removeButton((JeliButton)buttonList.elementAt(i));
        }
        if(button == disposeButton) {
            Utility.hide(this);
            for(int i=0; i < buttonList.size(); i++) Utility.hm.removeButton((JeliButton)buttonList.elementAt(i));
            SD.disposeData();
            dispose();
        }
    }
    /**
     * Text, integer and double input from the buttons is ignored. Only presses are handled.
     */
    public void jeliButtonGotString(JeliButton button, String text) { }
    public void jeliButtonGotInteger(JeliButton button, int value){ }
    public void jeliButtonGotDouble(JeliButton button, double value){ }

    /**
     * This is a single string for the window itself. It is separate from the per-button
     * classifications that setClassifications gives to buttonList.
     */
    public String getClassification(){ return classification; }
    public void setClassification(String classification){ this.classification = classification; }
    /**
     * Casts every entry, labels included, to JeliButton, and gives each one the same
     * classification string.
     */
    private void setClassifications(String s){
        for(int i=0; i<buttonList.size(); i++){
            JeliButton b = (JeliButton)buttonList.elementAt(i);
            b.setClassification(s);
        }
    }
}
