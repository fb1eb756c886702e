/*
 * Stand-in for the Trace of the CSS xygraph plotting library, which no served package provides:
 * draws its data provider's points as a line in its colour, on the plot area.
 */
package org.csstudio.swt.xygraph.figures;

import org.csstudio.swt.xygraph.dataprovider.CircularBufferDataProvider;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class Trace {
	final String name;
	final Axis xAxis;
	final Axis yAxis;
	private final CircularBufferDataProvider dataProvider;
	Color traceColor;

	public Trace(String name, Axis xAxis, Axis yAxis, CircularBufferDataProvider dataProvider) {
		this.name = name;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.dataProvider = dataProvider;
	}

	public void setTraceColor(Color traceColor) {
		this.traceColor = traceColor;
	}

	void paint(Graphics graphics, Rectangle plot) {
		int size = dataProvider.getSize();
		int[] points = new int[2 * size];
		for (int i = 0; i < size; i++) {
			points[2 * i] = xAxis.getValuePosition(dataProvider.getX(i), plot.x, plot.width);
			points[2 * i + 1] = yAxis.getValuePosition(dataProvider.getY(i), plot.y, plot.height);
		}
		if (traceColor != null)
			graphics.setForegroundColor(traceColor);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		graphics.setLineWidth(2);
		graphics.drawPolyline(points);
		graphics.setLineWidth(1);
	}
}
