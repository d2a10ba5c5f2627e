/*
 * Animates a filled rectangle along a line through MoveAlongLine, centering it on the current
 * point and drawing a line from that point to the destination.
 */
import Jeli.Animation.JeliNotify;
import Jeli.Animation.MoveAlongLine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

public class MoveRectangle extends MoveAlongLine {
  
  public MoveRectangle(Point start, Point end, Dimension size, Color c,
                       long startTime, long duration, JeliNotify dn, Object arg) {
    super(start, end, size, c, startTime, duration, dn, arg);
  }

  protected void draw(Graphics g, int x, int y, int w, int h) {
    g.fillRect(x - size.width/2, y - size.height/2, w, h);
    g.drawLine(x, y, end.x, end.y);
  }
}
