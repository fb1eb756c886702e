/*
 * Shows a modal dialog where the user sets how many simulation steps run per year with a slider
 * from 0 to 10000. The chosen value appears in a read-only box, in steps per year or steps per day
 * depending on the combo. The scale always holds steps per year; the combo only changes how the
 * box displays it. On Ok the scale's selection is written to simStepsPerYear and open returns
 * true. Cancel or the close box leaves the field unchanged and returns false.
 */
package com.pelnelio.batteryestimator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SimulationSettingDlg extends Dialog {

	/**
	 * True only after Ok; returned by open once the dialog is gone.
	 */
	private boolean OKBtnPressed = false;
	private Combo comboTime;
	private Scale scale;
	private Text textSimulations;
	/**
	 * Read while the dialog area is built, so set it before open(). The scale takes it
	 * truncated to an int, and Ok writes the scale's selection back.
	 */
	public double simStepsPerYear = 0;

	public SimulationSettingDlg(Shell parent) {
		super(parent);
	}

	public Boolean open()
	{
		Shell parent = getParent();
		// Declared final so the button listeners below can dispose it.
		final Shell dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialog.setMinimumSize(new Point(132, 50));
		dialog.setSize(208, 183);
		dialog.setText("Simulation Precision");

		createDialogArea(dialog);
		
		Composite compButtons = new Composite(dialog, SWT.FILL);
		GridLayout gd_compButtons = new GridLayout(2, true);
		gd_compButtons.marginHeight = 0;
		gd_compButtons.verticalSpacing = 0;
		compButtons.setLayout(gd_compButtons);
		compButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));

		Button buttonOK = new Button(compButtons, SWT.PUSH);
		buttonOK.setText("Ok");
		buttonOK.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Button buttonCancel = new Button(compButtons, SWT.PUSH);
		buttonCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		buttonCancel.setText("Cancel");
		
		buttonOK.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event)
			{
				OKBtnPressed = true;
				// The stored value is always a whole number of steps per year, even while the box
				// shows a per-day figure.
				simStepsPerYear = scale.getSelection();
				dialog.dispose();
			}
		});
		
		buttonCancel.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event)
			{
				OKBtnPressed = false;
				dialog.dispose();
			}
		});

		
		// pack resizes the shell to the preferred size of its contents, replacing the size set
		// above.
		dialog.pack();
		dialog.open();
		Display display = parent.getDisplay();
		// Blocks here, dispatching events, until Ok, Cancel or the close box disposes the dialog.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return OKBtnPressed;
	}
	
	private void createDialogArea(Shell dialog) {
		dialog.setLayout(new GridLayout(1, false));
		dialog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite composite = new Composite(dialog, SWT.FILL);
		GridLayout gl_composite = new GridLayout(3, false);
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		textSimulations = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		textSimulations.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The first text is the per-year value, which matches the combo starting on Year; later
		// changes go through UpdateEditBox.
		textSimulations.setText(String.valueOf(simStepsPerYear));
		textSimulations.setEditable(false);
		
		Label lblSimulation = new Label(composite, SWT.NONE);
		lblSimulation.setText("Simulation Steps /");
		
		comboTime = new Combo(composite, SWT.READ_ONLY);
		comboTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboTime.add("Day");
		comboTime.add("Year");
		// Index 1 is "Year".
		comboTime.select(1);
		comboTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				UpdateEditBox();
			}
		});

		Composite compositeSlider = new Composite(dialog, SWT.FILL);
		GridLayout gl_compositeSlider = new GridLayout(1, false);
		compositeSlider.setLayout(gl_compositeSlider);
		compositeSlider.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		scale = new Scale(compositeSlider, SWT.NONE);
		scale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		scale.setMaximum(10000);
		scale.setMinimum(0);
		scale.setPageIncrement(1000);
		// The cast drops the fraction; e.g. 3650.9 puts the slider at 3650.
		scale.setSelection((int) simStepsPerYear);
		scale.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				UpdateEditBox();
			}
		});
		
	}
	
	/**
	 * Converts the scale's per-year count for display; e.g. 3650 shows "3650.0" under Year and
	 * "10.0" under Day (3650 / 365.0).
	 */
	void UpdateEditBox()
	{
		final double stepsPerYear = scale.getSelection();
		Boolean isYears = GetUnits();
		if (isYears) {
			textSimulations.setText(String.valueOf(stepsPerYear));
		} else {
			textSimulations.setText(String.valueOf(stepsPerYear / 365.0));
		}
	}

	/**
	 * Returns true only when the selected entry's text is exactly "Year"; with no selection (index
	 * -1) it returns false, and UpdateEditBox shows per-day units.
	 */
	Boolean GetUnits() {
		Boolean isYears = false;
		int sel = comboTime.getSelectionIndex();
		if (sel >= 0) {
			String selText = comboTime.getText();
			isYears = (selText.equals("Year"));
		}
		return isYears;
	}

}
