/*
 * Interactive panel for shaping a smooth curve through control points kept in Px and Py at indices
 * 1 to n, with y measured upward from the bottom edge. Mouse presses insert or delete points, and
 * drags move the nearest point or, in the right-hand strip, set the tension Al; each handler then
 * calls drawSpline and repaint. drawSpline renders points, polyline, Al marker, curve and axes
 * into an off-screen image that paint copies to the screen, using cubic weights precomputed once
 * in B0 to B3.
 */
package com.ctc.web.webmon.util;

import com.ctc.web.webmon.monitor.PlottingParameters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class Spline extends JPanel implements MouseListener, MouseMotionListener
  {
  Image    buffImage;
  Graphics buffGraphics;
  /**
   * n is the point count, n1 = n+1 is both the loop bound and the trailing phantom index, and n2 =
   * n+2 is the array length; all three change together.
   */
  int      n   = 3;
  int      n1, n2, w, h, h1;
  double [] Px, Py, B0, B1, B2, B3;
  /**
   * Tension divisor for the tangents. Dragging the right strip sets it from just above 0 to 12.
   */
  double Al = 6;

  public Spline(PlottingParameters params)
    {
    w = 400;
    h = 800;
    h1 = h-1;

    setBackground(Color.white);
    setPreferredSize(new Dimension(400,800));
    setSize(400,800);
    n  = 2;
    n1 = n + 1;
    n2 = n + 2;
    // Slots 0 and n1 are left for the phantom end points that drawSpline fills in; with w 400 and
    // h 800 the two starting points are (80,160) and (320,160).
    Px = new double[n2];
    Py = new double[n2];
    Px[1] = .2 * w;
    Px[2] = .8 * w;
    Py[1] = .2 * h;
    Py[2] = .2 * h;
    
    System.out.println("x= " + size().width + ", y = " + size().height);

    // Cubic Bernstein weights for 26 steps of t from 0 to 1 by 0.04; at t 0.5 they are 0.125,
    // 0.375, 0.375 and 0.125, which sum to 1.
    B0 = new double[26];
    B1 = new double[26];
    B2 = new double[26];
    B3 = new double[26];
    double t = 0.0;
    for (int i = 0; i < 26; i++)
      {
      double t1 = 1 - t;
      double t12 = t1 * t1;
      double t2  = t * t;
      B0[i] = t1 * t12;
      B1[i] = 3 * t * t12;
      B2[i] = 3 * t2 * t1;
      B3[i] = t * t2;
      t += .04;
      }


    addMouseMotionListener(this);
    addMouseListener(this);
    drawSpline();
    }

  public void update(Graphics g)
    {
    paint(g);
    }

  public void destroy()
    {
    removeMouseMotionListener(this);
    removeMouseListener(this);
    }

  public void mouseMoved(MouseEvent e)
    {
    }

  public void mouseClicked(MouseEvent e)
    {
    e.getClickCount();
    }

  public void mouseEntered(MouseEvent e)
    {
    }

  public void mouseExited(MouseEvent e)
    {
    }

  public void mouseReleased(MouseEvent e)
    {
    }

  /**
   * The y is flipped and clamped to 0..h1. x stays left of the Al strip. Ctrl deletes the nearest
   * point while more than one is left, and Shift inserts one; when both are held, the delete runs
   * first.
   */
  public void mousePressed(MouseEvent e)
    {
    // Remove a Point:
    int y = h1 - e.getY();
    if (y < 0) y = 0;
    if (y > h1) y = h1;
    int x = e.getX();
    if (x > w-15) x = w-15;
    if (e.isControlDown() && n > 1)
      {
      // Shifting later points down over the nearest one removes it; with n 3, deleting point 2
      // copies point 3 into slot 2 and n becomes 2, while the arrays keep their length.
      int iMin = getPoint(x, y);
      // Delete point and shift the rest:
      for (int i = iMin; i < n; i++)
        {
        Px[i] = Px[i + 1];
        Py[i] = Py[i + 1];
        }
      n2--;
      n1--;
      n--;
      drawSpline();
      repaint();
      }

    // Insert a Point:
    if (e.isShiftDown())
      {
      // The new point goes right after the nearest one: with n 2 and point 1 nearest, iMin is 2,
      // slot 1 is kept, old slots 2 and 3 move to 3 and 4, and the click fills slot 2.
      int iMin = getPoint(x, y) + 1;
      // Insert a point:
      n++;
      n1++;
      n2++;
      double px[] = new double[n2];
      double py[] = new double[n2];
      for (int i = 1; i < iMin; i++)
        {
        px[i] = Px[i];
        py[i] = Py[i];
        }

      for (int i = iMin; i < n1; i++)
        {
        px[i + 1] = Px[i];
        py[i + 1] = Py[i];
        }

      Px = px;
      Py = py;
      Px[iMin] = x;
      Py[iMin] = y;
      drawSpline();
      repaint();
      }
    }

  public void mouseDragged(MouseEvent e)
    {
    int y = h1 - e.getY();
    if (y < 0) y = 0;
    if (y > h1) y = h1;
    int x = e.getX();
    if (x > w-15)
      {
      if (x < w-10) return; 
       // With h1 799, y 1 gives about 0.015, y 400 about 6, and y 799 gives 12.
       Al = 12.0*Math.max(y, 1)/h1;
       
      }
    else
      {
      if (x < 0) x = 0;
      // The nearest point is recomputed on every drag event, so dragging one point onto another
      // can pass the drag to that point.
      int iMin = getPoint(x, y);
      Px[iMin] = x;
      Py[iMin] = y;
      }

    drawSpline();
    repaint();
    }

  // Get closest point number:
  public int getPoint(int x, int y)
    {
    int iMin    = 1;
    double Rmin = 1e10;
    for (int i = 1; i < n1; i++)
    {
        double xi = x - Px[i];
        double yi = y - Py[i];
        double r2 = xi*xi + yi*yi;
        if (r2 < Rmin)
        {
            iMin    = i;
            Rmin = r2;
        }
    }
    return iMin;
    }

  // Draw Markers on grid points and
  // Connect them with lines:
  public void drawSpline()
    {
    // createImage returns null while the panel is not displayable. w, h and h1 follow the size.
    buffImage = createImage(size().width, size().height);
if (buffImage == null ) return;
    buffGraphics = buffImage.getGraphics();
    w  = size().width;
    h  = size().height;
    h1 = h-1;

    buffGraphics.setColor(Color.white);
    buffGraphics.clearRect(0, 0, w, h);

    // Draw Grid points:
    buffGraphics.setColor(Color.blue);
    for (int i = 1; i < n1; i++)
    {
        int X    = (int) Px[i];
        int Y    = h1 - (int) Py[i];
        buffGraphics.drawRect(X - 1, Y - 1, 3, 3);
    }
    
    // Draw Grid Lines:
    int Xo = (int) Px[1];
    int Yo = h1 - (int) Py[1];
    int Xold = Xo;
    int Yold = Yo;
    for (int i = 2; i < n1; i++)
    {
        int X = (int) Px[i];
        int Y = h1 - (int) Py[i];
        buffGraphics.drawLine(Xo, Yo, X, Y);
        Xo = X;
        Yo = Y;
    }
    //Draw Al:
    buffGraphics.setColor(Color.red);
    // The marker height follows the drag mapping, with Al 12 at the top and near 0 at the bottom.
    buffGraphics.drawRect(w-7, h1-(int)(h1*Al/12), 5, 5);

    // Draw Spline:
    Px[0]  = Px[1] - (Px[2] - Px[1]);
    Py[0]  = Py[1] - (Py[2] - Py[1]);
    Px[n1] = Px[n] + (Px[n] - Px[n - 1]);
    Py[n1] = Py[n] + (Py[n] - Py[n - 1]);
    // Each segment from point i to i+1 is a cubic Bezier with inner controls P[i] +
    // (P[i+1]-P[i-1])/Al and P[i+1] - (P[i+2]-P[i])/Al; Al 6 gives a Catmull-Rom curve, and a
    // smaller Al gives longer tangents.
    for (int i = 1; i < n; i++)
    {
        for (int k = 0; k < 26; k++)
        {
            int X = (int) (Px[i] * B0[k] +
                           (Px[i] + (Px[i + 1] - Px[i - 1]) / Al) * B1[k] + 
                           (Px[i + 1] - (Px[i + 2] - Px[i]) / Al) * B2[k] +
                           Px[i + 1] * B3[k]);
            int Y = h1 - (int) (Py[i] * B0[k] +
                            (Py[i] + (Py[i + 1] - Py[i - 1]) / Al) * B1[k] +
                            (Py[i + 1] - (Py[i + 2] - Py[i]) / Al) * B2[k] +
                            Py[i + 1] * B3[k]);
            buffGraphics.drawLine(Xold, Yold, X, Y);
            Xold = X;
            Yold = Y;
        }
    }
    
    // Draw axes
    buffGraphics.setColor(Color.black);
    int offset=10;
    buffGraphics.drawLine(offset,h-offset,offset,offset);
    buffGraphics.drawLine(offset,h-offset,w-offset,h-offset);
    }

  public void paint(Graphics g)
    {
    setBackground(Color.white);
    // The buffer is rebuilt on every paint, so handlers that call drawSpline before repaint render
    // it twice.
    drawSpline();
    if (buffImage != null ) g.drawImage(buffImage, 0, 0, Color.white, this);
    }
  }
