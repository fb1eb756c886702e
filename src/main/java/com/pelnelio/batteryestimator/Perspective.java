package com.pelnelio.batteryestimator;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory
{
	/**
	 * Sets up the initial layout: no editor area and a fixed layout
	 */
	public void createInitialLayout(IPageLayout layout)
	{
		layout.setEditorAreaVisible(false);
		// A fixed layout stops users from rearranging this perspective's views.
		layout.setFixed(true);
	}
}
