/*
 * Stand-in for the Legend of the CSS xygraph plotting library, which no served package provides:
 * names the traces of one y axis, each beside a short line, in their colours.
 */
package org.csstudio.swt.xygraph.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class Legend extends Figure {
	final List<Trace> traces = new ArrayList<Trace>();

	Legend() {
		setOpaque(true);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		Rectangle area = getClientArea();
		int x = area.x + 10;
		int y = area.y + area.height / 2;
		for (Trace trace : traces) {
			if (trace.traceColor != null)
				graphics.setForegroundColor(trace.traceColor);
			graphics.setLineWidth(2);
			graphics.drawLine(x, y, x + 20, y);
			graphics.setLineWidth(1);
			int textHeight = FigureUtilities.getTextExtents(trace.name, getFont()).height;
			graphics.drawText(trace.name, x + 25, y - textHeight / 2);
			x += 45 + FigureUtilities.getTextWidth(trace.name, getFont());
		}
	}
}
