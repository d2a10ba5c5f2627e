package Jeli.Logging;

/**
 * One bar of a Gantt chart: row which was in state from start to end.
 */
public class GanttInfo {

    public int which;
    public int state;
    public double start;
    public double end;

    public GanttInfo(int which, int state, double start, double end) {
        this.which = which;
        this.state = state;
        this.start = start;
        this.end = end;
    }
}
