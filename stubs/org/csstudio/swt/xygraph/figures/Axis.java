/*
 * Stand-in for the Axis of the CSS xygraph plotting library, which no served package provides:
 * draws its range as a scale with ticks, tick labels and its title along the graph's plot area,
 * in its foreground colour, and maps values to pixels for the plot area.
 */
package org.csstudio.swt.xygraph.figures;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class Axis extends Figure {
	/** Room above the plot area for the vertical axis's title. */
	static final int TITLE_HEIGHT = 24;
	private static final int TICK_LENGTH = 5;
	private static final int TICK_SPACING = 50;

	private final boolean horizontal;
	private String title = "";
	private double min = 0.0;
	private double max = 10.0;
	boolean showMajorGrid;
	private boolean dashGridLine;
	private Color majorGridColor;

	Axis(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public void setTitle(String title) {
		this.title = title;
		repaint();
	}

	public void setRange(double min, double max) {
		this.min = min;
		this.max = max;
		getParent().repaint();
	}

	/**
	 * The stand-in always keeps the range last given to setRange.
	 */
	public void setAutoScale(boolean autoScale) {
	}

	public void setShowMajorGrid(boolean showMajorGrid) {
		this.showMajorGrid = showMajorGrid;
	}

	public void setDashGridLine(boolean dashGridLine) {
		this.dashGridLine = dashGridLine;
	}

	public void setMajorGridColor(Color majorGridColor) {
		this.majorGridColor = majorGridColor;
	}

	/**
	 * Pixel of value on a scale that starts at start (left or top) and spans length pixels;
	 * vertical scales grow upward.
	 */
	int getValuePosition(double value, int start, int length) {
		double fraction = (max > min) ? (value - min) / (max - min) : 0.0;
		int offset = (int) Math.round(Math.max(-1e6, Math.min(1e6, fraction * length)));
		return horizontal ? start + offset : start + length - offset;
	}

	/**
	 * Tick values at a step of 1, 2 or 5 times a power of ten, about TICK_SPACING pixels apart.
	 */
	List<Double> getTicks(int length) {
		List<Double> ticks = new ArrayList<Double>();
		double raw = (max - min) / Math.max(1, length / TICK_SPACING);
		if (!(raw > 0) || Double.isInfinite(raw))
			return ticks;
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = magnitude * ((raw <= magnitude) ? 1 : (raw <= 2 * magnitude) ? 2 : (raw <= 5 * magnitude) ? 5 : 10);
		for (double tick = Math.ceil(min / step) * step; tick <= max + step * 1e-9; tick += step)
			ticks.add(Math.abs(tick) < step * 1e-9 ? 0.0 : tick);
		return ticks;
	}

	void setGridStyle(Graphics graphics) {
		graphics.setForegroundColor(majorGridColor != null ? majorGridColor : getForegroundColor());
		graphics.setLineStyle(dashGridLine ? Graphics.LINE_DASH : Graphics.LINE_SOLID);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		Rectangle b = getBounds();
		Rectangle plot = ((XYGraph) getParent()).getPlotArea().getBounds();
		DecimalFormat format = new DecimalFormat("0.####");
		graphics.setForegroundColor(getForegroundColor());
		graphics.setLineStyle(Graphics.LINE_SOLID);
		Dimension titleSize = FigureUtilities.getTextExtents(title, getFont());
		if (horizontal) {
			graphics.drawLine(plot.x, b.y, plot.right(), b.y);
			for (double tick : getTicks(plot.width)) {
				int x = getValuePosition(tick, plot.x, plot.width);
				String label = format.format(tick);
				graphics.drawLine(x, b.y, x, b.y + TICK_LENGTH);
				graphics.drawText(label, x - FigureUtilities.getTextWidth(label, getFont()) / 2, b.y + TICK_LENGTH + 1);
			}
			graphics.drawText(title, plot.x + (plot.width - titleSize.width) / 2, b.bottom() - titleSize.height - 2);
		}
		else {
			graphics.drawLine(plot.x - 1, plot.y, plot.x - 1, plot.bottom());
			for (double tick : getTicks(plot.height)) {
				int y = getValuePosition(tick, plot.y, plot.height);
				String label = format.format(tick);
				Dimension size = FigureUtilities.getTextExtents(label, getFont());
				graphics.drawLine(plot.x - 1 - TICK_LENGTH, y, plot.x - 1, y);
				graphics.drawText(label, plot.x - TICK_LENGTH - 3 - size.width, y - size.height / 2);
			}
			graphics.drawText(title, b.x + 2, b.y + (TITLE_HEIGHT - titleSize.height) / 2);
		}
	}
}
