/*
 * Wraps one component in a one-cell grid panel whose preferred size is fixed at 10 by 10 pixels.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;

public class SmallSlider extends Panel {
    private Component slider;

    public SmallSlider(Component slider){
        this.slider = slider;
        setLayout(new GridLayout(1,1));
        add(slider);
    }
    public Dimension getPreferredSize(){ return new Dimension(10,10);}
    
}
