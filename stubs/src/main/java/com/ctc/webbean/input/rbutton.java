/*
 * Stand-in for the maker's visual beans, written from the project's callers: only the members
 * UserWidgets and CommWidget call.
 */
package com.ctc.webbean.input;

import com.ctc.webbean.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A switch with its label. A latched switch writes valueOn or valueOff in turn on each press; a
 * momentary one writes valueOn while pressed and valueOff on release. With readBack its lit state
 * follows the polled value. Toggle style draws a lever, otherwise a round push button.
 */
public class rbutton extends widget {
	boolean latched = true;
	boolean readBack = false;
	float valueOn = 1, valueOff = 0;
	boolean autoOffColor = false;
	Color onColor = Color.green, offColor = Color.gray;
	boolean toggleStyle = false;
	boolean on = false;

	public rbutton() {
		setPreferredSize(new java.awt.Dimension(64, 144));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				press(true);
			}

			public void mouseReleased(MouseEvent e) {
				press(false);
			}
		});
	}

	/** A press (down) or release of the switch. */
	public void press(boolean down) {
		if (latched && down)
			setOn(!on);
		else if (!latched)
			setOn(down);
	}

	void setOn(boolean state) {
		if (write(state ? valueOn : valueOff))
			on = state;
		repaint();
	}

	public boolean isOn() {
		return on;
	}

	public void setValue(Object v) {
		super.setValue(v);
		if (readBack)
			on = shown() == valueOn;
	}

	public void setLatched(Boolean b) {
		latched = b.booleanValue();
	}

	public void setReadBack(boolean b) {
		readBack = b;
	}

	public void setValueOn(Float f) {
		valueOn = f.floatValue();
	}

	public void setValueOff(Float f) {
		valueOff = f.floatValue();
	}

	public void setAutoOffColor(boolean b) {
		autoOffColor = b;
	}

	public void setOnColor(Color c) {
		onColor = c;
	}

	public void setOffColor(Color c) {
		offColor = c;
	}

	public void setToggleStyle(Boolean b) {
		toggleStyle = b.booleanValue();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintLabel(g);
		Color off = autoOffColor ? onColor.darker().darker() : offColor;
		int top = labelHeight + 10;
		int w = Math.min(getWidth() - 16, 40);
		int x = (getWidth() - w) / 2;
		if (toggleStyle) {
			int h = Math.max(20, getHeight() - top - 10);
			g.setColor(Color.darkGray);
			g.fillRoundRect(x, top, w, h, 10, 10);
			g.setColor(on ? onColor : off);
			g.fillRoundRect(x + 4, on ? top + 4 : top + h / 2, w - 8, h / 2 - 4, 8, 8);
		} else {
			g.setColor(on ? onColor : off);
			g.fillOval(x, top, w, w);
			g.setColor(Color.darkGray);
			g.drawOval(x, top, w, w);
		}
		g.setColor(Color.black);
		g.drawString(on ? "ON" : "OFF", x + 4, Math.min(getHeight() - 4, top + (toggleStyle ? getHeight() - top - 14 : w + 16)));
	}
}
