/*
 * Stand-in for the CircularBufferDataProvider of the CSS xygraph plotting library, which no served
 * package provides: keeps the last bufferSize points of the x and y arrays it is given.
 */
package org.csstudio.swt.xygraph.dataprovider;

import java.util.Arrays;

public class CircularBufferDataProvider {
	private int bufferSize = 100;
	private double[] xData = new double[0];
	private double[] yData = new double[0];

	/**
	 * @param chronological whether points come in time order; every provider here plots its
	 *        arrays in the order given.
	 */
	public CircularBufferDataProvider(boolean chronological) {
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setCurrentXDataArray(double[] data) {
		xData = lastPoints(data);
	}

	public void setCurrentYDataArray(double[] data) {
		yData = lastPoints(data);
	}

	public int getSize() {
		return Math.min(xData.length, yData.length);
	}

	public double getX(int index) {
		return xData[index];
	}

	public double getY(int index) {
		return yData[index];
	}

	private double[] lastPoints(double[] data) {
		return Arrays.copyOfRange(data, Math.max(0, data.length - bufferSize), data.length);
	}
}
