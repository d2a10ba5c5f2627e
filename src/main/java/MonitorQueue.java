/*
 * Models a fixed-capacity queue drawn as a vertical column of colored slots in an off-screen
 * image. A shared sentinel item marks a slot claimed by getBottomPoint or vacated by pendingItem;
 * addItem fills a sentinel slot, and deleteTopReservedItem closes the gap. pendingItem chooses
 * which item leaves according to the queueing discipline. Every add and removal is logged to a
 * history. setQueueSize must run before drawing, because queueImage stays null until then.
 */
import Jeli.Animation.JeliNotify;
import Jeli.Probability.Distribution;
import Jeli.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Vector;

public class MonitorQueue {
	private Component com;
  private int queueWidth;
  private int queueHeight;
  private int queueX = 10;
  private int queueY = 5;
  private Image queueImage;
  private Graphics queueGraphics;
  private int maxSize;
  private int pad;
  private ColorList colorlist;
  private MonitorQueueItem[] filled;
  private int pieceHeight;
  private int itemsTotal = 0;
  /**
   * Sentinel compared by identity; its which of -1 makes the slot paint white.
   */
  private MonitorQueueItem reserved;
  private int queuenum;
  /**
   * Which value of the last item taken by pendingItem; getTop reports it while slot 0 holds the
   * sentinel.
   */
  private int topitem = -1;
  /**
   * 0 takes from the front, 1 takes the last occupied slot, and any other value picks a slot from
   * disciplineDistribution.
   */
  private int queueingDiscipline = 0;
  private Distribution disciplineDistribution;
  private Vector history;
  private StarvingCanvas sc;
  private Color c;
  
  public MonitorQueue(int num, int ms, int pad, ColorList colorlist, Distribution dd, Component com,
                      StarvingCanvas sc) {
    queuenum = num;
    maxSize = ms;
    this.pad = pad;
    this.colorlist = colorlist;
    this.com = com;
    this.sc = sc;
    filled = new MonitorQueueItem[ms];
    reserved = new MonitorQueueItem(-1, -1, null);
    for (int i=0; i<ms; i++) filled[i] = null;
    disciplineDistribution = dd;
    history = new Vector();
  }

  public void setQueueSize(int w, int h) {
    queueWidth = w;
    queueHeight = h;
    queueImage = com.createImage(w, h);
		queueGraphics = queueImage.getGraphics();
    queueGraphics.setColor(c);
    queueGraphics.fillRect(0, 0, queueWidth, queueHeight);
    queueGraphics.setColor(Color.black);
    queueGraphics.fillRect(queueWidth / 2, queueHeight / 2, 3, 3);
    // Integer division: height 100, pad 5 and maxSize 4 give (100-10)/4 = 22 pixels per slot,
    // leaving 2 pixels unused at the bottom.
    pieceHeight = (queueHeight - 2 * pad) / maxSize;
    setQueueImage();
  }

  private void setQueueImage() {
    if (queueImage == null) return;
    // Black border of width pad around an inner area in color c, then one band per slot: white
    // when empty or reserved, otherwise the color of the occupant's which.
    queueGraphics.setColor(Color.black);
    queueGraphics.fillRect(0, 0, queueWidth, queueHeight);
    queueGraphics.setColor(c);
    queueGraphics.fillRect(pad, pad, queueWidth - 2 * pad, queueHeight - 2 * pad);
    for (int i=0; i<maxSize; i++) {
      Color pc = Color.white;
      if (filled[i] != null && filled[i].which >= 0)
        pc = colorlist.getColor(filled[i].which);
      queueGraphics.setColor(pc);
      queueGraphics.fillRect(pad, pad + i * pieceHeight,
                             queueWidth - 2 * pad, pieceHeight);
    }
  }

  public void setQueuePosition(Point p) {
    // Centers the queue on p, so setQueueSize must already have set the width and height.
    queueX = p.x - queueWidth / 2;
    queueY = p.y - queueHeight / 2;
  }

  public void drawQueue(Graphics g) {
    if (queueImage == null) return;
    g.drawImage(queueImage, queueX, queueY, null);
  }

  public void drawQueue(Graphics imageGraphics, Graphics textGraphics, String text) {
    if (queueImage == null) return;
    imageGraphics.drawImage(queueImage, queueX, queueY, null);
    // Label is centered horizontally just above the queue's top edge.
    Utility.drawCenteredString(queueX + queueWidth/2, queueY - 2,
                               text, textGraphics);
  }
  
  public void setColor(Color c) { this.c = c; }

  public Point getBottomPoint() {
    // reserve a spot
    int num = itemsTotal;
    // Claims the next free slot with the sentinel and returns its center: with queueY 5, pad 5,
    // pieceHeight 22 and two items queued, y = 5+5+44+11 = 65.
    filled[num] = reserved;
    itemsTotal++;
    return new Point(queueX + queueWidth / 2,
                     queueY + pad + num * pieceHeight + pieceHeight / 2);
  }
    
  public Point getTopPoint() {
    // Under the front-first discipline the item leaves from slot 0; otherwise the first sentinel
    // marks where pendingItem took it from, with the top slot used when none is found.
    if (queueingDiscipline == 0) {
      return new Point(queueX + queueWidth / 2,
                       queueY + pad + pieceHeight / 2);
    }
    int where = findReserved();
    if (where == -1) where = 0;
    return new Point(queueX + queueWidth / 2,
                     queueY + pad + where * pieceHeight + pieceHeight / 2);
  }

  public synchronized void addItem(int which, JeliNotify dn, int time) {
    // A full queue drops the item without logging it.
    if (itemsTotal == maxSize) return;
    filled[itemsTotal] = new MonitorQueueItem(queuenum, which, dn);
    itemsTotal++;
    history.addElement(new QueueHistoryItem(which, time, true));
    setQueueImage();
  }

  public synchronized void addItem(int which, int pos, int time) {
    // Reuses the given slot only if it still holds the sentinel; otherwise the item is appended at
    // the end.
    if (filled[pos] == reserved) {
      filled[pos] = new MonitorQueueItem(queuenum, which, null);
    history.addElement(new QueueHistoryItem(which, time, true));
      setQueueImage();
    }
    else {
    addItem(which, null, time);
   }
  }

  public synchronized void addItem(int which, int time) {
    // Fills the first sentinel slot, so an item whose animation aimed at getBottomPoint lands
    // there; if there is none, it appends.
    for (int i=0; i<itemsTotal; i++) {
      if (filled[i] == reserved) {
        filled[i] = new MonitorQueueItem(queuenum, which, null);
        history.addElement(new QueueHistoryItem(which, time, true));
        setQueueImage();
        return;
      }
    }
    addItem(which, null, time);
    setQueueImage();
  }

  public synchronized MonitorQueueItem pendingItem() {
    if (itemsTotal == 0) return null;
    // A lone item is taken from slot 0 under any discipline.
    if (queueingDiscipline == 0 || itemsTotal == 1) {
      MonitorQueueItem item = filled[0];
      // The slot becomes the sentinel instead of shifting the queue, so getTopPoint can locate it
      // and deleteTopReservedItem can close the gap later.
      filled[0] = reserved;
      topitem = item.which;
      history.addElement(new QueueHistoryItem(item.which,
                                              sc.getCurrentTime(), false));
      setQueueImage();
      return item;
    }
    int where;
    if (queueingDiscipline == 1) where = itemsTotal-1;
    else where = (int) (itemsTotal*disciplineDistribution.next());
    MonitorQueueItem item = filled[where];
    filled[where] = reserved;
    topitem = item.which;
    history.addElement(new QueueHistoryItem(item.which,
                                            sc.getCurrentTime(), false));
    setQueueImage();
    return item;
  }
    
  public synchronized void deleteTopReservedItem() {
    if (itemsTotal == 0) return;
    int i=0;
    // Finds the first sentinel; for [A, R, B] it shifts B up, leaving [A, B] and itemsTotal 2.
    for (i=0; i<itemsTotal; i++) {
      if (filled[i] == reserved) break;
    }
    if (i == itemsTotal) {
      System.out.println("Reserved item not found");
      return;
    }
    // shift up
    for (; i<itemsTotal-1; i++) {
      filled[i] = filled[i+1];
    }
    itemsTotal--;
    // Clearing the freed tail slot keeps painting and getChecksumValue from seeing the last item
    // twice.
    filled[itemsTotal] = null;
    setQueueImage();
  }
    
  public void show() {
    // used for debugging
    System.out.println("Items: " + itemsTotal);
    for (int i=0; i<itemsTotal; i++) {
      System.out.println(i + ": " + filled[i].which);
    }
  }

    
  public boolean checkInside(int x, int y) {
    if (x < queueX) return false;
    if (y < queueY) return false;
    // Bounds are inclusive on all four edges.
    if (x > queueX + queueWidth) return false;
    if (y > queueY + queueHeight) return false;
    return true;
  }

  public int getSize() {
    return itemsTotal;
  }

  public synchronized int getTop() {
    // A null slot 0 means the queue is empty.
    if (filled[0] == null) return -1;
    if (filled[0] == reserved) return topitem;
    return filled[0].which;
  }

  private int findReserved() {
    for (int i=0; i<itemsTotal; i++) {
      if (filled[i] == reserved) return i;
    }
    return -1;
  }

  public void setQueueingDiscipline(int disc) {
    queueingDiscipline = disc;
  }


  public double getChecksumValue() {
    // Combines the fields with fixed weights, then weights each occupied slot by the square root
    // of its index, so slot 0 adds nothing.
    double val;
    val = 312.582*queuenum + 573.953*maxSize + 931.589*pad + 295.583*itemsTotal
      + 492.874*queueingDiscipline + 703.592*topitem
      + 1.764*disciplineDistribution.getChecksumValue();
    for (int i=0; i<filled.length; i++) {
      if (filled[i] == null) continue;
      val += 5.285 * Math.sqrt(i) * filled[i].getChecksumValue();
    }
    return val;
  }

  public String getHistoryString() {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<history.size(); i++) {
      QueueHistoryItem qhi = (QueueHistoryItem) history.elementAt(i);
      if (qhi.add) {
        sb.append("  " + qhi.time + ": added " + qhi.which + "\n");
      }
      else {
        sb.append("  " + qhi.time + ": removed " + qhi.which + "\n");
      }
    }
    return sb.toString();
  }


}
