package Jeli.Widgets;

/**
 * Marks a canvas that shows help notes where the mouse rests.
 */
public interface HelpNoteInfo {
}
