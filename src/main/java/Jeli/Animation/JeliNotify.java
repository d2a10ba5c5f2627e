/*
 * MoveAlongLine calls notifyMe once, with its arg, when its move ends.
 */
package Jeli.Animation;

public interface JeliNotify {
    public void notifyMe(Object arg);
}
