/*
 * AnimationThread calls handleDisplay every ms milliseconds while it is active.
 */
package Jeli.Animation;

public interface AnimationDisplayer {
    public void handleDisplay();
}
