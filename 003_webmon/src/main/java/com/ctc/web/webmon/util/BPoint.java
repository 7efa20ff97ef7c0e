/*
 * Mutable integer x, y pair, built from two values, zeroed, or copied from another point.
 */
package com.ctc.web.webmon.util;

class BPoint {
	int x, y;
	
	BPoint(BPoint p) {
		x = p.x; y = p.y;
	}

	BPoint(int _x, int _y) {
		x = _x; y = _y;
	}

	BPoint() {
		x = 0; y = 0;
	}
	
	void copy(BPoint p) {
		x = p.x;
		y = p.y;
	}
}
