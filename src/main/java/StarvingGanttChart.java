/*
 * Gantt chart built with the shared help manager and the same width for both size arguments, then
 * forceMS with 0.1.
 */
import Jeli.Logging.GanttChart;
import Jeli.Logging.Logger;
import Jeli.Utility;

import java.util.Vector;

public class StarvingGanttChart extends GanttChart {

  public StarvingGanttChart(String name, Vector glist, Logger
                                       logger, int wid) {
    super(name, glist, logger, Utility.hm, wid, wid);
    forceMS(0.1);
  }
}
