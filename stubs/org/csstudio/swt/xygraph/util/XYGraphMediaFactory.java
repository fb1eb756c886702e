/*
 * Stand-in for the XYGraphMediaFactory of the CSS xygraph plotting library, which no served
 * package provides: hands out one shared Color for each RGB.
 */
package org.csstudio.swt.xygraph.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class XYGraphMediaFactory {
	private static XYGraphMediaFactory instance;
	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public static synchronized XYGraphMediaFactory getInstance() {
		if (instance == null)
			instance = new XYGraphMediaFactory();
		return instance;
	}

	public synchronized Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
