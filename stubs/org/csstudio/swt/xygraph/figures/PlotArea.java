/*
 * Stand-in for the PlotArea of the CSS xygraph plotting library, which no served package
 * provides: fills its background, draws the axes' major grids, then the graph's traces.
 */
package org.csstudio.swt.xygraph.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class PlotArea extends Figure {
	private final XYGraph xyGraph;

	PlotArea(XYGraph xyGraph) {
		this.xyGraph = xyGraph;
		setOpaque(true);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		Rectangle plot = getBounds();
		Axis xAxis = xyGraph.primaryXAxis;
		Axis yAxis = xyGraph.primaryYAxis;
		if (xAxis.showMajorGrid) {
			xAxis.setGridStyle(graphics);
			for (double tick : xAxis.getTicks(plot.width)) {
				int x = xAxis.getValuePosition(tick, plot.x, plot.width);
				graphics.drawLine(x, plot.y, x, plot.bottom());
			}
		}
		if (yAxis.showMajorGrid) {
			yAxis.setGridStyle(graphics);
			for (double tick : yAxis.getTicks(plot.height)) {
				int y = yAxis.getValuePosition(tick, plot.y, plot.height);
				graphics.drawLine(plot.x, y, plot.right(), y);
			}
		}
		for (Trace trace : xyGraph.traces)
			trace.paint(graphics, plot);
	}
}
