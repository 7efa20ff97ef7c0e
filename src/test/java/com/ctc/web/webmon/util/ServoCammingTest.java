/*
 * Opens the ServoCamming window and draws its Spline panel on the event thread. It then checks the
 * vertical flip height and that Ctrl-clicking the same point three times leaves a single point.
 */
package com.ctc.web.webmon.util;

import static org.junit.Assert.*;

import com.ctc.web.webmon.monitor.PlottingParameters;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.TestControllers;

public class ServoCammingTest {

	@Test
	public void theCurveIsDrawnInTheOpenedPanelAndCtrlClicksLeaveOnePoint() throws Exception {
		ServoCamming cam = new ServoCamming(new PlottingParameters("127.0.0.2", "Servo", "1", "Cam Profile", 50, 500),
				TestControllers.login(), "127.0.0.2", "", null);
		TestControllers.show(cam);
		final Spline s = cam.chartPanel;
		SwingUtilities.invokeAndWait(() -> s.drawSpline());
		// points are flipped against the panel's own height, not the 800 it asked for
		assertEquals(s.getHeight() - 1, s.h1);
		// All three presses run on the event thread, at the same spot with Ctrl held.
		SwingUtilities.invokeAndWait(() -> {
			for (int k = 0; k < 3; k++)
				s.mousePressed(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, 100, 50, 1, false));
		});
		// Repeated Ctrl-clicks at one spot leave n at 1.
		assertEquals(1, s.n);
		cam.setClosed(true);
	}
}
