/*
 * Stand-in for the XYGraph of the CSS xygraph plotting library, which no served package provides:
 * a Draw2d figure that lays out a plot area, a primary x and y axis and one legend per y axis that
 * has traces, and paints them.
 */
package org.csstudio.swt.xygraph.figures;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.RGB;

public class XYGraph extends Figure {
	public static final RGB[] DEFAULT_TRACES_COLOR = {
		new RGB(21, 21, 196), new RGB(242, 26, 26), new RGB(33, 179, 33), new RGB(0, 0, 0) };
	private static final int Y_AXIS_WIDTH = 60;
	private static final int X_AXIS_HEIGHT = 40;
	private static final int LEGEND_HEIGHT = 24;
	private static final int MARGIN = 15;

	public final Axis primaryXAxis = new Axis(true);
	public final Axis primaryYAxis = new Axis(false);
	private final PlotArea plotArea = new PlotArea(this);
	private final Map<Axis, Legend> legendMap = new LinkedHashMap<Axis, Legend>();
	final List<Trace> traces = new ArrayList<Trace>();

	public XYGraph() {
		setOpaque(true);
		add(plotArea);
		add(primaryXAxis);
		add(primaryYAxis);
	}

	public PlotArea getPlotArea() {
		return plotArea;
	}

	public Map<Axis, Legend> getLegendMap() {
		return legendMap;
	}

	public void addTrace(Trace trace) {
		traces.add(trace);
		Legend legend = legendMap.get(trace.yAxis);
		if (legend == null) {
			legend = new Legend();
			legendMap.put(trace.yAxis, legend);
			add(legend);
		}
		legend.traces.add(trace);
		revalidate();
		repaint();
	}

	public void removeTrace(Trace trace) {
		traces.remove(trace);
		Legend legend = legendMap.get(trace.yAxis);
		if (legend != null) {
			legend.traces.remove(trace);
			if (legend.traces.isEmpty()) {
				legendMap.remove(trace.yAxis);
				remove(legend);
			}
		}
		revalidate();
		repaint();
	}

	@Override
	protected void layout() {
		Rectangle area = getClientArea();
		int legendsHeight = LEGEND_HEIGHT * legendMap.size();
		Rectangle plot = new Rectangle(area.x + Y_AXIS_WIDTH, area.y + Axis.TITLE_HEIGHT,
				Math.max(0, area.width - Y_AXIS_WIDTH - MARGIN),
				Math.max(0, area.height - Axis.TITLE_HEIGHT - X_AXIS_HEIGHT - legendsHeight));
		plotArea.setBounds(plot);
		// The axes draw along the plot area; their bounds leave room for labels at its ends.
		primaryXAxis.setBounds(new Rectangle(area.x, plot.bottom(), area.width, X_AXIS_HEIGHT));
		primaryYAxis.setBounds(new Rectangle(area.x, area.y, area.width, plot.bottom() + MARGIN - area.y));
		int y = plot.bottom() + X_AXIS_HEIGHT;
		for (Legend legend : legendMap.values()) {
			legend.setBounds(new Rectangle(plot.x, y, plot.width, LEGEND_HEIGHT));
			y += LEGEND_HEIGHT;
		}
	}
}
