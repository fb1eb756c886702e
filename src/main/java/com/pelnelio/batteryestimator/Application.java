/*
 * Creates the SWT display and runs the Eclipse workbench on it. The workbench opens one initial
 * perspective, and a window advisor sizes and titles the window. The workbench's return code is
 * then mapped to an application exit code. A dispose listener closes a running workbench when the
 * display is disposed elsewhere, and stop closes it on the UI thread. The finally block disposes
 * the display whether createAndRunWorkbench returns or throws.
 */
package com.pelnelio.batteryestimator;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Starts the workbench with the one perspective that holds MainView.
 */
public class Application implements IApplication {
	static final String PERSPECTIVE_ID = "BatteryEstimator.perspective";

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		// MainView's Close disposes the display: the workbench closes first, so that it shuts down
		// its parts before the framework stops.
		display.addListener(SWT.Dispose, event -> {
			// The finally block's own dispose also fires this listener after createAndRunWorkbench
			// has returned, so this check keeps that late call from reaching getWorkbench.
			if (PlatformUI.isWorkbenchRunning())
				PlatformUI.getWorkbench().close();
		});
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return PERSPECTIVE_ID;
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer) {
						@Override
						public void preWindowOpen() {
							// The window settings apply before the window opens: 1300 by 980
							// pixels, with no cool bar and no status line.
							getWindowConfigurer().setInitialSize(new Point(1300, 980));
							getWindowConfigurer().setShowCoolBar(false);
							getWindowConfigurer().setShowStatusLine(false);
							getWindowConfigurer().setTitle("Battery Life Estimator");
						}
					};
				}
			});
			// Only a restart request becomes EXIT_RESTART; every other workbench return code ends
			// with EXIT_OK.
			return (returnCode == PlatformUI.RETURN_RESTART) ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			// stop can be called off the UI thread, so close is run through syncExec on the
			// workbench's display, which blocks until it has run.
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
