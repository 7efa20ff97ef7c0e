/*
 * Internal frame that shows a Spline curve editor above a row of Set, Clear and Zoom buttons. The
 * constructor stores host and path before calling updateTitle, which needs both, then builds the
 * button row, stacks it under the chart with a separator, and packs and shows the frame. The
 * buttons only switch each other's enabled state: Set disables itself and Zoom and enables Clear,
 * Clear does the reverse, and Zoom has no action. The frame registers itself as its own
 * internal-frame listener, and all of those callbacks are empty.
 */
package com.ctc.web.webmon.util;

import com.ctc.web.webmon.monitor.PlottingParameters;
import com.ctc.webbean.controller.UserLogin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class ServoCamming extends JInternalFrame implements InternalFrameListener
  {
  Color                      background;
  
  int                        Ydim = 400;
  String                     host, path;
  boolean                    running = false;
  UserLogin                  login;
  JButton                    btnStart, btnStop, btnZoom;
  Spline                     chartPanel;

  public ServoCamming(PlottingParameters params, UserLogin user, String host,
                         String path, ImageIcon logo)
    {
    // Arguments are the title, then resizable, closable, maximizable and iconifiable; the title
    // shown is replaced just below by updateTitle.
    super("Configure Camming", true, true, true, true);

    setBackground(Color.white);
    // The host used in the title comes from the plotting parameters.
    this.host = params.getHost();
    this.path = path;
    login = user;
    if (logo != null) setFrameIcon(logo);

    // Set the title using a helper method
    updateTitle("Camming " + params.getType() + ", " + params.getResource());

    chartPanel = new Spline(params);
    setPreferredSize(new Dimension(300, 250));

    JPanel btnPanel = new JPanel();
    btnPanel.setBackground(Color.white);
    btnPanel.setMaximumSize(new Dimension(2000,80));
    btnPanel.setLayout(new BoxLayout(btnPanel,BoxLayout.LINE_AXIS));
    btnStart = new JButton("Set");
    btnStop = new JButton("Clear");
    btnZoom = new JButton("Zoom");

    btnStart.setToolTipText("Begin plotting.");
    btnStop.setToolTipText("Stop plotting.");
    btnZoom.setToolTipText("Reset Zoom to normal mode.");

    btnStart.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        btnStop.setEnabled(true);
        btnStart.setEnabled(false);
        btnZoom.setEnabled(false);
        }
      }
  );

    btnStop.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        btnStop.setEnabled(false);
        btnStart.setEnabled(true);
        btnZoom.setEnabled(true);
        }
      }
  );
    

btnZoom.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        }
      }
  );
    

// The start state matches a press of Set, with only Clear enabled.
btnStop.setEnabled(true);
    btnStart.setEnabled(false);
    btnZoom.setEnabled(false);

    btnPanel.add(Box.createRigidArea(new Dimension(0, 10)));
    btnPanel.add(btnStart);
    btnPanel.add(Box.createRigidArea(new Dimension(10, 10)));
    btnPanel.add(btnStop);
    btnPanel.add(Box.createRigidArea(new Dimension(20,10)));
    btnPanel.add(btnZoom);
    btnPanel.add(Box.createRigidArea(new Dimension(20,10)));

    JPanel mainPanel = new JPanel();
    mainPanel.setBackground(Color.white);
    mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.PAGE_AXIS));
    mainPanel.add(chartPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(10,10)));
    mainPanel.add(new JSeparator(JSeparator.HORIZONTAL));
    mainPanel.add(Box.createRigidArea(new Dimension(10,10)));
    mainPanel.add(btnPanel);
    
    // The content pane of an internal frame uses a BorderLayout, so the "Center" constraint lets
    // the panel fill the frame.
    getContentPane().add(mainPanel,"Center");
    setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
    pack();
    setVisible(true);
    // running is assigned only here, after the frame is shown, and isRunning reports it.
    running = true;
    addInternalFrameListener(this);
    }

  public UserLogin getLogin()
    {
    return login;
    }

  public boolean isRunning()
    {
    return running;
    }

  public String getHost()
    {
    return host;
    }

  public String getPath()
    {
    return path;
    }

  /**
   * An empty path falls back to the host inside the brackets; for example, title "Camming A, B"
   * with path "" and host "h" gives "Camming A, B (h)". Path must not be null, since length() is
   * called on it.
   */
  void updateTitle(String title)
    {
    if (getPath().length() == 0) setTitle(title + " (" + getHost() + ")");
    else
      setTitle(title + " (" + getPath() + ")");
    }

  /**
   * Frame events arrive here but are ignored; closing relies on DISPOSE_ON_CLOSE.
   */
  public void internalFrameClosing(InternalFrameEvent e)
    {
    }

  public void internalFrameClosed(InternalFrameEvent e)
    {
    }

  public void internalFrameOpened(InternalFrameEvent e)
    {
    }

  public void internalFrameIconified(InternalFrameEvent e)
    {
    }

  public void internalFrameDeiconified(InternalFrameEvent e)
    {
    }

  public void internalFrameActivated(InternalFrameEvent e)
    {
    }

  public void internalFrameDeactivated(InternalFrameEvent e)
    {
    }

  }
