/*
 * Builds and drives the battery life estimator's Eclipse view. createPartControl lays out the
 * profile and battery choosers, result fields, graph and export controls, then finds the bundle
 * directory, reads the settings file, loads battery types and discharge profiles into their combos
 * and binds the result fields to the shared SimulationResults bean. Simulate validates the chosen
 * pair and checks a rough life estimate, then steps simEngine for each enabled configuration,
 * filling time, voltage, current and capacity lists at indices SINGLE, PARALLEL and SERIES.
 * InitTimeUnits must then set timeScale and unitConversionMultiplier before lifetimes, captions,
 * limit lines and plot are recomputed. Export writes the lists to CSV on a worker thread, and
 * Close saves the settings.
 */
package com.pelnelio.batteryestimator;

import com.pelnelio.batteryestimator.iniparser.FileWriterUtil;
import com.pelnelio.batteryestimator.iniparser.IniParser;
import com.pelnelio.batteryestimator.model.DischargeProfile;
import com.pelnelio.batteryestimator.model.SimulationResults;
import com.pelnelio.batteryestimator.simulationengine.BDF;
import com.pelnelio.batteryestimator.simulationengine.PRF;
import com.pelnelio.batteryestimator.simulationengine.SimEngine;
import com.pelnelio.batteryestimator.simulationengine.SimulationData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.csstudio.swt.xygraph.dataprovider.CircularBufferDataProvider;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Legend;
import org.csstudio.swt.xygraph.figures.PlotArea;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.figures.XYGraph;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;

/**
 *===============================================================================
 *
 * @file  MainView.java
 *
 * Dialog for display of main calculation window for the Battery Life Estimator.
 *
 ******************************************************************************/

public class MainView extends ViewPart {
	/**
	 * Written to the settings file's Version key on save; InitSettingsIni accepts versions up to
	 * 1.2, so a file this view saves is read back by its second, newer branch.
	 */
	static final double BATTERY_ESTIMATOR_VERSION = 1.2;
	/**
	 * Upper bound in years for a run: SimulateAll refuses to simulate when the rough estimate for
	 * any configuration reaches it, and InitMinVoltageLimit uses it as the far x end of the limit
	 * line.
	 */
	static final double BATTERY_ESTIMATOR_MAX_LIFE_YEARS = 100.0;
	/**
	 * Looked up directly in exeDirectory, which is either empty or ends with a slash, so no
	 * separator is added between the two.
	 */
	static final String BATTERY_ESTIMATOR_SETTINGS_NAME = "BatteryLifeEstimatorSettings.ini";
	static final String BATTERY_TYPE_DIRECTORY = "batterytypes";
	static final String DISCHARGE_PROFILE_DIRECTORY = "DischargeProfiles";
	static final String DISCHARGE_PROFILE_FACTORY_NAME = "FactoryProfiles.ini";
	static final String DISCHARGE_PROFILE_CUSTOM_NAME = "CustomProfiles.ini";
	/**
	 * Appended to read-only profile names in the combo; because the saved selection is taken from
	 * the combo text, it carries this suffix too.
	 */
	static final String READ_ONLY_STRING_MODIFIER = " (Read-only)";
	/**
	 * Application directory paths of this length or longer are not used; InitDirectoryStrings then
	 * falls back to relative directory names.
	 */
	public static final int _MAX_PATH = 260;
	/**
	 * Indices of the three configurations in every per-configuration list and value of simResults.
	 * SimulateBatteryType and SaveLogFile map each engine configuration to one of them, and the
	 * result columns are bound in the order Single, Parallel, Series, which is indices 0, 1, 2.
	 */
	private static final int SINGLE = 0;
	private static final int PARALLEL = 1;
	private static final int SERIES = 2;
	/**
	 * Both lists are filled in createPartControl; each combo is filled in list order, so a combo
	 * position is also a list position, which every handler that indexes a list by the combo
	 * selection relies on.
	 */
	BatteryTypeList batteryList;
	DischargeProfileList dischargeList;
	/**
	 * Model shared by the bound text fields, the plot and the CSV export; SimulateAll clears and
	 * refills it on each run.
	 */
	SimulationResults simResults;
	/**
	 * Engine used for the full runs; SimulateBatteryType initialises it again before each
	 * configuration is stepped.
	 */
	SimEngine simEngine;
	// Empty until the settings file names them, so a missing file leaves them empty.
	String iniLogPath = "";
	/**
	 * Graph colours from the settings file; they stay null when the file is missing or its version
	 * is rejected, and only the three plot colours get default values after a successful load.
	 */
	Color iniBkColor;
	Color iniAxisColor;
	Color iniLabelColor;
	Color iniVoltageLimitColor;
	Color iniSinglePlotColor;
	Color iniParallelPlotColor;
	Color iniSeriesPlotColor;
	/**
	 * Saved combo item texts, compared case-insensitively with the combo items at start so the
	 * previous selections are restored.
	 */
	String iniDischargeSelText = "";
	String iniBatterySelText = "";
	/**
	 * Read only from a settings version other than 1.0 (up to 1.2); a version 1.0 file leaves it
	 * null.
	 */
	Color iniLifeLimitColor;
	public static final String ID = "BatteryEstimator.view";
	private Text profileDescription;
	/**
	 * Display-only result fields, disabled and filled through data binding; fields 1, 2 and 3 show
	 * Single, Parallel and Series, the order of indices 0, 1 and 2.
	 */
	private Text capacity1;
	private Text capacity2;
	private Text capacity3;
	private Text current1;
	private Text current2;
	private Text current3;
	private Text discharge1;
	private Text discharge2;
	private Text discharge3;
	private Text life1;
	private Text life2;
	private Text life3;
	private FormToolkit toolkit;
	private ScrolledForm form;
	private XYGraph xyGraph;
	/**
	 * Read-only combos, so only list entries can be chosen; their selection indices are used
	 * directly as indices into batteryList and dischargeList.
	 */
	Combo comboBatteryTypes;
	Canvas canvas_batteryImage;
	public Combo comboDischargeProfile;

	/**
	 * Picture of the selected battery, created from a resource stream and owned by this view, so
	 * it is disposed before each replacement and in dispose.
	 */
	Image batteryImage;
	Composite composite;

	/**
	 * Defaults of 0.85 and 1000 steps per year; InitSettingsIni keeps copies of these and restores
	 * them when the file holds an efficiency outside (0, 1] or a precision outside 1 to 10000.
	 */
	private double iniBatteryEfficiency = 0.85;
	private double iniSimStepsPerYear = 1000.0;
	/**
	 * Set by InitDirectoryStrings: either the bundle directory with a trailing slash, or empty, in
	 * which case the two data directories are relative names ending in a backslash.
	 */
	private String exeDirectory;
	private String batteryTypeDirectory;
	private String dischargeProfileDirectory;
	private Text textLogFilePath;
	enum SCALE {
		SCALE_HOURS,
		SCALE_DAYS,
		SCALE_YEARS
	};
	/**
	 * Unit of the x axis and of the shown lifetimes; unitConversionMultiplier converts years into
	 * that unit (1, 365 or 8760). InitTimeUnits sets both together, and the multiplier is 0 until
	 * it first runs.
	 */
	private SCALE timeScale;
	private double unitConversionMultiplier;
	/**
	 * Mirrors textLogFilePath through its modify listener; Export reads it, and a finished
	 * simulation copies it into iniLogPath so it is saved.
	 */
	private String logPath;
	/**
	 * Traces currently on the graph, kept so the next plot or limit update can remove them before
	 * adding new ones; null until first added.
	 */
	private Trace traceSingle;
	private Trace traceSeries;
	private Trace traceParallel;
	private Trace traceMinVoltage;
	private Trace traceMaxYears;
	/**
	 * Editable legend fields, bound two-way to the maxLifeUnits and minVoltageLimit properties of
	 * simResults.
	 */
	private Text maxLife;
	private Text minVoltage;
	/**
	 * Unit captions beside the max life and the three lifetimes, rewritten by InitTimeUnitCaptions
	 * whenever the time scale changes.
	 */
	private Label label_max_life_units;
	private Label label_life_units1;
	private Label label_life_units2;
	private Label label_life_units3;

	/**
	 * Only builds the model objects and resets the trace references; widgets and file data are set
	 * up later in createPartControl.
	 */
	public MainView() {
		batteryList = new BatteryTypeList();
		batteryImage = null;
		dischargeList = new DischargeProfileList();
		simResults = new SimulationResults();
		simEngine = new SimEngine();
		timeScale = SCALE.SCALE_YEARS;
		unitConversionMultiplier = 0.0;
		traceSingle    = null;
		traceSeries    = null;
		traceParallel  = null;
		traceMinVoltage = null;
		traceMaxYears = null;
	}


	/**
	 * Get a shell
	 *
	 * @return a shell
	 */
	public static Shell getShell() {
		// Each call makes a new top-level shell on the current or default display, used here as
		// the parent of message dialogs.
		Display display = getDisplay();
		Shell shell = new Shell(display);
		return shell;
	}

	/**
	 * getDisplay
	 * @return a display
	 */
	public static Display getDisplay() {
		Display display = Display.getCurrent();
		// may be null if outside the UI thread
		if (display == null)
			display = Display.getDefault();
		return display;
	}

	/**
	 * SetDischargeProfile
	 * @param index index
	 * @param dischargeProfile discharge profile
	 */
	public void SetDischargeProfile(int index, DischargeProfile dischargeProfile) {
		// Copies each field of the given profile onto the list entry at index, so the entry object
		// itself stays in the list; the name is not among the copied fields. An index outside the
		// list throws from ArrayList.get.
		DischargeProfile profile = dischargeList.profileList.get(index);
		profile.setActiveMode1CurrentAtV1(dischargeProfile.getActiveMode1CurrentAtV1());
		profile.setActiveMode1CurrentAtV2(dischargeProfile.getActiveMode1CurrentAtV2());
		profile.setActiveMode1Time(dischargeProfile.getActiveMode1Time());
		profile.setActiveMode2CurrentAtV1(dischargeProfile.getActiveMode2CurrentAtV1());
		profile.setActiveMode2CurrentAtV2(dischargeProfile.getActiveMode2CurrentAtV2());
		profile.setActiveMode2Time(dischargeProfile.getActiveMode2Time());
		profile.setDescription(dischargeProfile.getDescription());
		profile.setIdleModeCurrentAtV1(dischargeProfile.getIdleModeCurrentAtV1());
		profile.setIdleModeCurrentAtV2(dischargeProfile.getIdleModeCurrentAtV2());
		profile.setIdleModeTime(dischargeProfile.getIdleModeTime());
		profile.setIsReadOnly(dischargeProfile.isReadOnly());
		profile.setMinVoltageLimit(dischargeProfile.getMinVoltageLimit());
		profile.setSleepModeCurrentAtV1(dischargeProfile.getSleepModeCurrentAtV1());
		profile.setSleepModeCurrentAtV2(dischargeProfile.getSleepModeCurrentAtV2());
		profile.setSleepModeTime(dischargeProfile.getSleepModeTime());

		profile.setUseMinVoltageLimit(dischargeProfile.isUseMinVoltageLimit());
		profile.setV1(dischargeProfile.getV1());
		profile.setV2(dischargeProfile.getV2());
	}

	/**
	 * UpdateDischargeList
	 * @param dischargeListIn discharge profile list
	 */
	private void UpdateDischargeList(DischargeProfileList dischargeListIn) {
		ArrayList<DischargeProfile> profileList = dischargeList.profileList;
		int length = profileList.size();
		for (int i = 0; i < length; i++) {
			if (!profileList.get(i).isReadOnly())
				SetDischargeProfile(i, profileList.get(i));
		}

		// The combo is rebuilt so its texts match dischargeList, keeping the selected position,
		// and the list is then written to the custom profiles file in dischargeProfileDirectory.
		UpdateProfileCombo();

		//write to file.
		dischargeList.SaveProfilesToFile(dischargeProfileDirectory, "/" + DISCHARGE_PROFILE_CUSTOM_NAME, false);
	}

	/**
	 * Create contents of the view part.
	 *
	 * @param parent the parent
	 */
	// This is a callback that will allow us
	// to create the viewer and initialize it.
	@SuppressWarnings("deprecation")
	public void createPartControl(Composite parent) {
		// Two-column grid: the left column holds the profile, battery, result and export controls,
		// the right column the graph and its legend, and the Close button spans both columns below
		// them.
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		GridLayout layout = new GridLayout(2, false);
		form.getBody().setLayout(layout);

		composite = new Composite(form.getBody(), SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, true);
		gl_composite.verticalSpacing = 5;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		composite.setLayoutData(gd_composite);
		Color bgColor = composite.getBackground();
		form.setBackground(bgColor);

		// Three columns: the name label, then the combo beside the Manage button, then the
		// description area spanning two columns and three rows beside the Advanced button, with
		// empty labels filling the unused cells.
		Group grpDischargeProfile = new Group(composite, SWT.NONE);
		GridLayout gl_profile = new GridLayout(3, false);
		gl_profile.marginHeight = 3;
		gl_profile.verticalSpacing = 3;
		grpDischargeProfile.setLayout(gl_profile);
		GridData gd_grpDischargeProfile = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		gd_grpDischargeProfile.widthHint = 475;
		gd_grpDischargeProfile.heightHint = 138;
		grpDischargeProfile.setLayoutData(gd_grpDischargeProfile);
		grpDischargeProfile.setText("Discharge Profile");

		Label lblName = new Label(grpDischargeProfile, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblName.setBounds(6, 18, 35, 15);
		lblName.setText("Name:");

		comboDischargeProfile = new Combo(grpDischargeProfile, SWT.READ_ONLY);
		GridData gd_comboDischargeProfile = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_comboDischargeProfile.widthHint = 370;
		comboDischargeProfile.setLayoutData(gd_comboDischargeProfile);
		comboDischargeProfile.setBounds(16, 39, 458, 23);
		toolkit.adapt(comboDischargeProfile);
		toolkit.paintBordersFor(comboDischargeProfile);
		comboDischargeProfile.setBounds(16, 39, 561, 21);
		// Shows the chosen profile's description; combo positions equal dischargeList positions
		// because UpdateProfileCombo fills the combo in list order.
		comboDischargeProfile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int index = comboDischargeProfile.getSelectionIndex();
				profileDescription.setText(dischargeList.profileList.get(index).getDescription());
			}
		});

		Button btnManageProfile = new Button(grpDischargeProfile, SWT.NONE);
		btnManageProfile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnManageProfile.setText("Manage...");
		btnManageProfile.addListener (SWT.Selection, new Listener () {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
				case SWT.Selection:
					Shell shell = new Shell();
					DischargeProfileManagerDlg dialog = new DischargeProfileManagerDlg (shell);
					// The dialog gets the live dischargeList with the combo texts and selection;
					// only when it returns true is the list saved and the combo rebuilt.
					dialog.SetDialogData(dischargeList, comboDischargeProfile.getItems(), comboDischargeProfile.getSelectionIndex());
					if (dialog.open()) {
						UpdateDischargeList(dialog.dischargeList);
					}
					break;
				}
			}
		});

		Composite compDescription = new Composite(grpDischargeProfile, SWT.NONE);
		GridLayout gl_compDescription = new GridLayout(1, true);
		gl_compDescription.marginHeight = 3;
		gl_compDescription.verticalSpacing = 2;
		compDescription.setLayout(gl_compDescription);
		GridData gd_compDescription = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3);
		compDescription.setLayoutData(gd_compDescription);

		Label lblDescription = new Label(compDescription, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		lblDescription.setBounds(6, 64, 468, 15);
		lblDescription.setText("Description:");

		profileDescription = new Text(compDescription, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		GridData gd_profileDescription = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		gd_profileDescription.minimumHeight = 65;
		profileDescription.setLayoutData(gd_profileDescription);
		profileDescription.setEditable(false);
		profileDescription.setBounds(16, 85, 458, 68);

		new Label(grpDischargeProfile, SWT.NONE);

		Button btnAdvancedSettings = new Button(grpDischargeProfile, SWT.NONE);
		btnAdvancedSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnAdvancedSettings.setText("Advanced...");
		btnAdvancedSettings.addListener (SWT.Selection, new Listener () {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
				case SWT.Selection:
					Shell shell = new Shell ();
					SimulationSettingDlg dialog = new SimulationSettingDlg(shell);
					// The dialog starts from the current precision; an accepted value is used by
					// the next run as returned, because the 1 to 10000 range check only happens
					// when settings are loaded.
					dialog.simStepsPerYear = iniSimStepsPerYear;
					if (dialog.open()) {
						iniSimStepsPerYear = dialog.simStepsPerYear;
					}
					break;
				}
			}
		});

		new Label(grpDischargeProfile, SWT.NONE);

		Group grpBatteryType = new Group(composite, SWT.NONE);
		GridData gd_grpBatteryType = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		grpBatteryType.setText("Battery Type");
		GridLayout gl_grpBatteryType = new GridLayout(1, false);
		gl_grpBatteryType.horizontalSpacing = 1;
		grpBatteryType.setLayout(gl_grpBatteryType);
		gd_grpBatteryType.widthHint = 475;
		gd_grpBatteryType.heightHint = 240;
		grpBatteryType.setLayoutData(gd_grpBatteryType);

		comboBatteryTypes = new Combo(grpBatteryType, SWT.READ_ONLY);
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_combo.widthHint = 400;
		comboBatteryTypes.setLayoutData(gd_combo);
		toolkit.adapt(comboBatteryTypes);
		toolkit.paintBordersFor(comboBatteryTypes);
		comboBatteryTypes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int index = comboBatteryTypes.getSelectionIndex();
				// Battery pictures are classpath resources under /batterytypes named by the type's
				// bitmap path; the previous image is disposed before being replaced so its system
				// handle is freed.
				String strImagePath = new String("/" + BATTERY_TYPE_DIRECTORY + "/" + batteryList.batteryList.get(index).bitmapPath);
				if (batteryImage != null)
					batteryImage.dispose();
				// A missing picture leaves no image to paint.
				InputStream stream = this.getClass().getResourceAsStream(strImagePath);
				batteryImage = (stream != null) ? new Image(getDisplay(), stream) : null;
				// The redraw goes through the paint listener added in InitBatteryTypes, which
				// draws batteryImage at the top left when the event carries no image of its own.
				canvas_batteryImage.redraw();
				canvas_batteryImage.forceFocus();
				composite.layout(true,true);
			}
		});

		// Picture area painted by the listener that InitBatteryTypes attaches once battery types
		// are loaded.
		canvas_batteryImage = new Canvas(grpBatteryType, SWT.MULTI);
		GridData gd_canvas_batteryImage = new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1);
		gd_canvas_batteryImage.heightHint = 208;
		gd_canvas_batteryImage.widthHint = 445;
		canvas_batteryImage.setLayoutData(gd_canvas_batteryImage);

		// Column captions for the result groups below; the unnamed labels act as spacers so that,
		// with justify on, the three captions sit roughly over the three value columns.
		Composite cmpLabels = new Composite(composite, SWT.NONE);
		GridData gd_cmpLabels = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_cmpLabels.horizontalIndent = 25;
		cmpLabels.setLayoutData(gd_cmpLabels);
		RowLayout rl_cmpLabels = new RowLayout(SWT.HORIZONTAL);
		rl_cmpLabels.justify = true;
		rl_cmpLabels.fill = true;
		rl_cmpLabels.pack = false;
		cmpLabels.setLayout(rl_cmpLabels);

		Label label_Single = new Label(cmpLabels, SWT.NONE);
		label_Single.setText("Single");

		new Label(cmpLabels, SWT.NONE);

		new Label(cmpLabels, SWT.NONE);

		Label label_Parallel = new Label(cmpLabels, SWT.NONE);
		label_Parallel.setText("Parallel");

		new Label(cmpLabels, SWT.NONE);

		new Label(cmpLabels, SWT.NONE);

		Label label_Series = new Label(cmpLabels, SWT.NONE);
		label_Series.setText("Series");

		new Label(cmpLabels, SWT.NONE);

		new Label(cmpLabels, SWT.NONE);

		// Each result group lays out three value fields with unit labels in a single row; the
		// fields are disabled because they only show values bound from simResults.
		Group grpEstimatedCapacity = new Group(composite, SWT.NONE);
		RowLayout rl_grpEstimatedCapacity = new RowLayout(SWT.HORIZONTAL);
		rl_grpEstimatedCapacity.justify = true;
		rl_grpEstimatedCapacity.wrap = false;
		grpEstimatedCapacity.setLayout(rl_grpEstimatedCapacity);
		GridData gd_grpEstimatedCapacity = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		gd_grpEstimatedCapacity.widthHint = 475;
		grpEstimatedCapacity.setLayoutData(gd_grpEstimatedCapacity);
		grpEstimatedCapacity.setText("Estimated Capacity (Fully-Charged Battery)");

		capacity1 = new Text(grpEstimatedCapacity, SWT.BORDER);
		capacity1.setLayoutData(new RowData(75, SWT.DEFAULT));
		capacity1.setEnabled(false);

		Label label_capacity_units1 = new Label(grpEstimatedCapacity, SWT.NONE);
		label_capacity_units1.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_capacity_units1.setText("mAh");

		capacity2 = new Text(grpEstimatedCapacity, SWT.BORDER);
		capacity2.setLayoutData(new RowData(75, SWT.DEFAULT));
		capacity2.setEnabled(false);

		Label label_capacity_units2 = new Label(grpEstimatedCapacity, SWT.NONE);
		label_capacity_units2.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_capacity_units2.setText("mAh");

		capacity3 = new Text(grpEstimatedCapacity, SWT.BORDER);
		capacity3.setLayoutData(new RowData(75, SWT.DEFAULT));
		capacity3.setEnabled(false);

		Label label_capacity_units3 = new Label(grpEstimatedCapacity, SWT.NONE);
		label_capacity_units3.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_capacity_units3.setText("mAh");

		Group grpAverageCurrentfullycharged = new Group(composite, SWT.NONE);
		GridData gd_grpAverageCurrentfullycharged = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		gd_grpAverageCurrentfullycharged.widthHint = 475;
		grpAverageCurrentfullycharged.setLayoutData(gd_grpAverageCurrentfullycharged);
		RowLayout rl_grpAverageCurrentfullycharged = new RowLayout(SWT.HORIZONTAL);
		rl_grpAverageCurrentfullycharged.justify = true;
		rl_grpAverageCurrentfullycharged.wrap = false;
		grpAverageCurrentfullycharged.setLayout(rl_grpAverageCurrentfullycharged);
		grpAverageCurrentfullycharged.setText("Average Current (Fully-Charged Battery)");

		current1 = new Text(grpAverageCurrentfullycharged, SWT.BORDER);
		current1.setLayoutData(new RowData(75, SWT.DEFAULT));
		current1.setEnabled(false);

		Label label_current_units1 = new Label(grpAverageCurrentfullycharged, SWT.NONE);
		label_current_units1.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_current_units1.setText("uA");

		current2 = new Text(grpAverageCurrentfullycharged, SWT.BORDER);
		current2.setLayoutData(new RowData(75, SWT.DEFAULT));
		current2.setEnabled(false);

		Label label_current_units2 = new Label(grpAverageCurrentfullycharged, SWT.NONE);
		label_current_units2.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_current_units2.setText("uA");

		current3 = new Text(grpAverageCurrentfullycharged, SWT.BORDER);
		current3.setLayoutData(new RowData(75, SWT.DEFAULT));
		current3.setEnabled(false);

		Label label_current_units3 = new Label(grpAverageCurrentfullycharged, SWT.NONE);
		label_current_units3.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_current_units3.setText("uA");

		Group grpSelfDischargeCurrent = new Group(composite, SWT.NONE);
		GridData gd_grpSelfDischargeCurrent = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		gd_grpSelfDischargeCurrent.widthHint = 475;
		grpSelfDischargeCurrent.setLayoutData(gd_grpSelfDischargeCurrent);
		RowLayout rl_grpSelfDischargeCurrent = new RowLayout(SWT.HORIZONTAL);
		rl_grpSelfDischargeCurrent.wrap = false;
		rl_grpSelfDischargeCurrent.justify = true;
		grpSelfDischargeCurrent.setLayout(rl_grpSelfDischargeCurrent);
		grpSelfDischargeCurrent.setText("Self Discharge Current");

		discharge1 = new Text(grpSelfDischargeCurrent, SWT.BORDER);
		discharge1.setLayoutData(new RowData(75, SWT.DEFAULT));
		discharge1.setEnabled(false);

		Label label_discharge_units1 = new Label(grpSelfDischargeCurrent, SWT.NONE);
		label_discharge_units1.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_discharge_units1.setText("uA");

		discharge2 = new Text(grpSelfDischargeCurrent, SWT.BORDER);
		discharge2.setLayoutData(new RowData(75, SWT.DEFAULT));
		discharge2.setEnabled(false);

		Label label_discharge_units2 = new Label(grpSelfDischargeCurrent, SWT.NONE);
		label_discharge_units2.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_discharge_units2.setText("uA");

		discharge3 = new Text(grpSelfDischargeCurrent, SWT.BORDER);
		discharge3.setLayoutData(new RowData(75, SWT.DEFAULT));
		discharge3.setEnabled(false);

		Label label_discharge_units3 = new Label(grpSelfDischargeCurrent, SWT.NONE);
		label_discharge_units3.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_discharge_units3.setText("uA");

		Group grpEstimatedSystemOperating = new Group(composite, SWT.NONE);
		GridData gd_grpEstimatedSystemOperating = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		gd_grpEstimatedSystemOperating.widthHint = 475;
		grpEstimatedSystemOperating.setLayoutData(gd_grpEstimatedSystemOperating);
		RowLayout rl_grpEstimatedSystemOperating = new RowLayout(SWT.HORIZONTAL);
		rl_grpEstimatedSystemOperating.wrap = false;
		rl_grpEstimatedSystemOperating.justify = true;
		grpEstimatedSystemOperating.setLayout(rl_grpEstimatedSystemOperating);
		grpEstimatedSystemOperating.setText("Estimated System Operating Time");

		life1 = new Text(grpEstimatedSystemOperating, SWT.BORDER);
		life1.setLayoutData(new RowData(75, SWT.DEFAULT));
		life1.setEnabled(false);

		label_life_units1 = new Label(grpEstimatedSystemOperating, SWT.NONE);
		label_life_units1.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_life_units1.setText("years");

		life2 = new Text(grpEstimatedSystemOperating, SWT.BORDER);
		life2.setLayoutData(new RowData(75, SWT.DEFAULT));
		life2.setEnabled(false);

		label_life_units2 = new Label(grpEstimatedSystemOperating, SWT.NONE);
		label_life_units2.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_life_units2.setText("years");

		life3 = new Text(grpEstimatedSystemOperating, SWT.BORDER);
		life3.setLayoutData(new RowData(75, SWT.DEFAULT));
		life3.setEnabled(false);

		label_life_units3 = new Label(grpEstimatedSystemOperating, SWT.NONE);
		label_life_units3.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_life_units3.setText("years");

		Button btnSimulate = new Button(composite, SWT.NONE);
		btnSimulate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSimulate.setText("Simulate");
		btnSimulate.addListener (SWT.Selection, new Listener () {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
				case SWT.Selection:
					// A combo with no selection gives -1; the bounds checks reject that before
					// either validator reads the lists, and both validators show their own warning
					// and return false on a problem.
					int batterySel = comboBatteryTypes.getSelectionIndex();
					int dischargeSel = comboDischargeProfile.getSelectionIndex();
					if(batterySel >= 0
							&& batterySel < batteryList.GetLength()
							&& dischargeSel >= 0
							&& dischargeSel < dischargeList.GetLength()
							&& ValidateBatteryType(batterySel, dischargeSel)
							&& ValidateDischargeProfile(dischargeSel)) {
						SimulateAll(batterySel, dischargeSel);
					}
					break;
				}
			}
		});

		Group grpOutputFilename = new Group(composite, SWT.NONE);
		GridData gd_grpOutputFilename = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_grpOutputFilename.widthHint = 475;
		grpOutputFilename.setLayoutData(gd_grpOutputFilename);
		RowLayout rl_grpOutputFilename = new RowLayout(SWT.HORIZONTAL);
		grpOutputFilename.setLayout(rl_grpOutputFilename);
		grpOutputFilename.setText("Output Filename");

		// Typing here updates logPath at once, so Export uses the text as typed even before a
		// simulation; only a finished simulation copies it into iniLogPath for saving.
		textLogFilePath = new Text(grpOutputFilename, SWT.BORDER);
		textLogFilePath.setLayoutData(new RowData(350, SWT.DEFAULT));
		textLogFilePath.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				logPath = textLogFilePath.getText();
			}
		});

		Button btnOpenFile = new Button(grpOutputFilename, SWT.NONE);
		btnOpenFile.setText("...");
		btnOpenFile.addListener (SWT.Selection, new Listener () {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
				case SWT.Selection:
					Display display = getDisplay();
					Shell shell = new Shell(display);
					// Save dialog starting in C:/ with CSV files listed first; the chosen name
					// becomes the base to which LogDataToFile appends a configuration suffix and
					// .csv.
					FileDialog fd = new FileDialog(shell, SWT.SAVE);
					fd.setText("Save As");
					String[] filterExt = { "*.csv", "*.*" };
					fd.setFilterExtensions(filterExt);
					fd.setFilterPath("C:/");
					String selected = fd.open();
					// null when the dialog was cancelled
					if (selected != null) {
						textLogFilePath.setText(selected);
						logPath = selected;
					}
					break;
				}
			}
		});

		Button btnExportData = new Button(grpOutputFilename, SWT.NONE);
		btnExportData.setText("Export Data");
		btnExportData.addListener (SWT.Selection, new Listener () {
			@SuppressWarnings("deprecation")
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
				case SWT.Selection:
					// Export runs only with a non-empty path. run(true, true, ...) executes
					// LogDataToFile on a separate thread with a Cancel button, which SaveLogFile
					// polls through monitor.isCanceled; exceptions thrown inside are only printed.
					if (logPath.length() > 0) {
						Display display = getDisplay();
						Shell shell = new Shell(display);
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
						try {
							dialog.run(true, true, new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor)
								{
									LogDataToFile(monitor, logPath);
									monitor.done();
								}
							});
						}
						catch (InvocationTargetException e1) {
							e1.printStackTrace();
						}

						catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					break;
				}
			}
		});

		Composite cmpGraph = new Composite(form.getBody(), SWT.NONE);
		GridData gd_cmpGraph = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		cmpGraph.setLayoutData(gd_cmpGraph);
		GridLayout gl_cmpGraph = new GridLayout();
		cmpGraph.setLayout(gl_cmpGraph);
		// A Draw2d LightweightSystem hosts the XYGraph figure on this canvas; the figure is set as
		// its contents further down.
		Canvas canvas = new Canvas(cmpGraph, SWT.NONE);
		GridData gd_canvas = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		canvas.setLayoutData(gd_canvas);
		LightweightSystem lws = new LightweightSystem(canvas);

		Button btnClose = new Button(form.getBody(), SWT.CENTER);
		GridData gd_btnClose = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1);
		gd_btnClose.widthHint = 75;
		btnClose.setLayoutData(gd_btnClose);
		btnClose.setBounds(481, 799, 39, 25);
		btnClose.setText("Close");
		btnClose.addListener (SWT.Selection, new Listener () {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
				case SWT.Selection:
					// Settings are saved first, then the whole Display is disposed, which closes
					// every shell created on it.
					SaveSettingsIni();
					getDisplay().dispose();
					break;
				}
			}
		});

		xyGraph = new XYGraph();
		lws.setContents(xyGraph);
		xyGraph.primaryXAxis.setTitle(("Time  (Years)"));
		xyGraph.primaryYAxis.setTitle(("Battery Voltage (Volts)"));

		Group grpLegend = new Group(cmpGraph, SWT.NONE);
		grpLegend.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		grpLegend.setText("");
		RowLayout rl_grpLegend = new RowLayout(SWT.HORIZONTAL);
		rl_grpLegend.wrap = false;
		grpLegend.setLayout(rl_grpLegend);

		Label label_minvolt = new Label(grpLegend, SWT.NONE);
		label_minvolt.setAlignment(SWT.RIGHT);
		label_minvolt.setText("Min System Voltage");

		minVoltage = new Text(grpLegend, SWT.BORDER);
		minVoltage.setLayoutData(new RowData(67, SWT.DEFAULT));

		Label label_volts = new Label(grpLegend, SWT.NONE);
		label_volts.setLayoutData(new RowData(16, SWT.DEFAULT));
		label_volts.setText("V");

		Label label_maxlife = new Label(grpLegend, SWT.NONE);
		label_maxlife.setAlignment(SWT.RIGHT);
		label_maxlife.setText("Max Battery Life");

		maxLife = new Text(grpLegend, SWT.BORDER);
		maxLife.setLayoutData(new RowData(50, SWT.DEFAULT));

		label_max_life_units = new Label(grpLegend, SWT.NONE);
		label_max_life_units.setLayoutData(new RowData(35, SWT.DEFAULT));
		label_max_life_units.setText("years");

		//initialize directory strings for loading battery types and discharge profiles.
		InitDirectoryStrings();
		//load settings from the ini file.
		InitSettingsIni();
		// The saved path can only be shown after InitSettingsIni has read it.
		textLogFilePath.setText(iniLogPath);
		logPath = iniLogPath;

		// Colours come from the settings read just above; after a missing file or a rejected
		// version they are still null here.
		PlotArea plotArea = xyGraph.getPlotArea();
		plotArea.setBackgroundColor(iniBkColor);
		xyGraph.primaryXAxis.setShowMajorGrid(true);
		xyGraph.primaryXAxis.setForegroundColor(iniLabelColor);
		xyGraph.primaryXAxis.setMajorGridColor(iniAxisColor);
		xyGraph.primaryYAxis.setShowMajorGrid(true);
		xyGraph.primaryYAxis.setForegroundColor(iniLabelColor);
		xyGraph.setBackgroundColor(iniBkColor);
		xyGraph.setForegroundColor(iniBkColor); //this call may not be necessary

		//display results.
		InitBatteryTypes();
		InitDischargeProfiles();
		// Order matters: battery types and profiles must be loaded before anything selects them,
		// and InitTimeUnits must run before InitValues, the captions and the limit routines, which
		// read the multiplier and scale. With no data yet GetMaxXValue gives 0.5, so the view
		// starts on the day scale. bindValues comes last so the fields pick up the model values
		// set by these calls.
		InitValues();
		InitTimeUnits();
		InitTimeUnitCaptions();
		InitMinVoltageLimit();
		InitMaxLifeLimit();
		bindValues();

		// Caption backgrounds use the plot colours, so the three captions serve as the key for the
		// three traces.
		label_Single.setBackground(iniSinglePlotColor);
		label_Series.setBackground(iniSeriesPlotColor);
		label_Parallel.setBackground(iniParallelPlotColor);
	}

	/**
	 * bind values
	 */
	private void bindValues() {
		// Text fields 1, 2 and 3 take indices 0, 1 and 2 of the capacity, current and
		// self-discharge values, which are Single, Parallel and Series.
		createTextBind(capacity1, "estimatedCapacity0");
		createTextBind(capacity2, "estimatedCapacity1");
		createTextBind(capacity3, "estimatedCapacity2");
		createTextBind(current1, "averageCurrent0");
		createTextBind(current2, "averageCurrent1");
		createTextBind(current3, "averageCurrent2");
		createTextBind(discharge1, "selfDischargeCurrent0");
		createTextBind(discharge2, "selfDischargeCurrent1");
		createTextBind(discharge3, "selfDischargeCurrent2");
		createTextBind(life1, "estimatedBatteryLifeSingle");
		createTextBind(life2, "estimatedBatteryLifeParallel");
		createTextBind(life3, "estimatedBatteryLifeSeries");
		createTextBind(maxLife, "maxLifeUnits");
		createTextBind(minVoltage, "minVoltageLimit");
	}

	/**
	 * rebinds widget to model property value
	 * @param widget widget
	 * @param propertyName property name
	 */
	private void createTextBind(Widget widget, String propertyName) {
		// A new context per field. bindValue copies the model value into the widget at once and
		// converts between text and the property type; typing into an editable field such as
		// maxLife writes back into simResults, and model changes reach the widget when
		// SimulationResults reports them as bean property changes.
		DataBindingContext ctx = new DataBindingContext();
		IObservableValue widgetValue = WidgetProperties.text(SWT.Modify).observe(widget);
		IObservableValue modelValue = BeanProperties.value(SimulationResults.class, propertyName).observe(simResults);
		ctx.bindValue(widgetValue, modelValue);
	}

	/**
	 * ValidateBatteryType
	 * @param batteryIndex battery index
	 * @param dischargeProfileIndex discharge profile
	 * @return result
	 */
	Boolean ValidateBatteryType(int batteryIndex, int dischargeProfileIndex) {
		// Only ERROR_BATTERY_NONE gives true; the two voltage errors show a warning, and any other
		// result returns false without a message.
		boolean retVal = false;
		boolean metronProfile = false;
		// A profile name containing F96x sets metronProfile, which is passed on to
		// BatteryTypeList.ValidateBatteryType with the battery index.
		String dischargeName = dischargeList.profileList.get(dischargeProfileIndex).getName();
		if (dischargeName.contains("F96x"))
			metronProfile = true;
		BatteryTypeList.BATTERYERRORTYPE batteryError = batteryList.ValidateBatteryType(batteryIndex, metronProfile);
		String errorMsgCaption = new String("Invalid Battery Type");
		switch (batteryError) {
		case ERROR_BATTERY_NONE:
			retVal = true;
			break;
		case ERROR_BATTERY_VOLTAGE_TOO_HIGH:
			MessageDialog.openWarning(getShell(), errorMsgCaption, "Average battery voltage specified in the selected Battery Type is too high.  The valid range is 0 to 3.6 Volts.  Please select a valid Battery Type.");
			break;
		case ERROR_BATTERY_VOLTAGE_TOO_LOW:
			MessageDialog.openWarning(getShell(), errorMsgCaption, "Average battery voltage specified in the selected Battery Type is too low.  The valid range is 0 to 3.6 Volts.  Please select a valid Battery Type.");
			break;
		default:
			break;
		}
		return retVal;
	}

	/**
	 * ValidateDischargeProfile
	 * @param dischargeIndex discharge index
	 * @return result
	 */
	Boolean ValidateDischargeProfile(int dischargeIndex) {
		// Only ERROR_DISCHARGE_NONE returns true, with no dialog; every other result falls through
		// to a single warning carrying the message chosen below and returns false.
		Boolean retVal = false;
		String msg = null;
		DischargeProfileList.DISCHARGEPROFILEERROR dischargeError = dischargeList.ValidateDischargeProfile(dischargeIndex);
		String errorMsgCaption = new String("Invalid Discharge Profile");

		switch (dischargeError) {
		case ERROR_DISCHARGE_NONE:
			return true;
		case ERROR_DISCHARGE_V1_LESS_THAN_V2:
			msg = new String("V1 must be greater than V2 in the selected Discharge Profile.  Please select a valid Discharge Profile.");
			break;
		case ERROR_DISCHARGE_INVALID_VOLTAGE:
			msg = new String("Invalid voltage specified in the selected Discharge Profile.  The valid range is 0.9 - 3.6 Volts.  Please select a valid Discharge Profile.");
			break;
		case ERROR_DISCHARGE_INVALID_CURRENT:
			msg = new String("Invalid current specified in the selected Discharge Profile.  The valid range is 0 - 50000 uA.  Please select a valid Discharge Profile.");
			break;
		case ERROR_DISCHARGE_INVALID_TIME:
			msg = new String("Invalid time specified in the selected Discharge Profile.  The valid range is 0 - 129.6E9 us.  The valid sleep mode range is 0 - 129.6E6 ms.  Please select a valid Discharge Profile.");
			break;
		case ERROR_DISCHARGE_I1_LESS_THAN_I2:
			msg = new String("Current at V1 must be greater than or equal to current at V2 in the selected Discharge Profile.  Please select a valid Discharge Profile.");
			break;
		case ERROR_DISCHARGE_Y_INT_NEGATIVE:
			msg = new String("Y-intercept must be greater than or equal to 0 in the selected Discharge Profile.  Please select a valid Discharge Profile.");
			break;
		case ERROR_DISCHARGE_TIMESTEP_ZERO:
			msg = new String("Sum of all discharge mode times must be greater than 0.  Please select a valid Discharge Profile.");
			break;
		case ERROR_DISCHARGE_INVALID_LIMIT_VOLTAGE:
			msg = new String("Invalid minimum operating voltage specified in the selected Discharge Profile.  The valid range is 1.8 - 4.0 Volts.  Please select a valid Discharge Profile.");
			break;
		default:
			break;
		}

		MessageDialog.openWarning(getShell(), errorMsgCaption, msg);
		return retVal;
	}

	/**
	 * ClearSimResults
	 */
	void ClearSimResults() {
		// Resets every scalar result to 0, so a configuration skipped in this run shows 0 rather
		// than a value from an earlier run; the per-sample lists are cleared separately by
		// SimulateAll.
		simResults.setAverageBatteryVoltage(0.0);

		simResults.setAverageCurrent0(0.0);
		simResults.setAverageCurrent1(0.0);
		simResults.setAverageCurrent2(0.0);

		simResults.setEstimatedBatteryLife0(0.0);
		simResults.setEstimatedBatteryLife1(0.0);
		simResults.setEstimatedBatteryLife2(0.0);

		simResults.setEstimatedBatteryLifeParallel(0.0);
		simResults.setEstimatedBatteryLifeSeries(0.0);
		simResults.setEstimatedBatteryLifeSingle(0.0);

		simResults.setEstimatedCapacity0(0.0);
		simResults.setEstimatedCapacity1(0.0);
		simResults.setEstimatedCapacity2(0.0);

		simResults.setMaxLifeUnits(0.0);
		simResults.setMaxLifeYears(0.0);

		simResults.setMinVoltageLimit(0.0);

		simResults.setSelfDischargeCurrent0(0.0);
		simResults.setSelfDischargeCurrent1(0.0);
		simResults.setSelfDischargeCurrent2(0.0);

		simResults.setSimStep(0.0);
	}

	/**
	 * SimulateAll
	 * @param batterySel battery select
	 * @param dischargeSel discharge select
	 */
	void SimulateAll(int batterySel, int dischargeSel) {
		// used to check if battery life is under 100.
		SimEngine seTestSingle = new SimEngine();
		SimEngine seTestParallel = new SimEngine();
		SimEngine seTestSeries = new SimEngine();
		double estLifeSingle = 0.0;
		double estLifeParallel = 0.0;
		double estLifeSeries = 0.0;
		double estLifeLongest = 0.0;

		// Engine inputs for all four engines are built once here from the selected battery and
		// profile.
		BDF bdf = GetBDF(batterySel);
		PRF prf = GetPRF(dischargeSel);
		ClearSimResults();
		// Every time, voltage, current and capacity list is emptied so the plot, the limit lookups
		// and the export see only this run's samples.
		simResults.getTimeDataDays(SINGLE).clear();
		simResults.getTimeDataHours(SINGLE).clear();
		simResults.getTimeDataYears(SINGLE).clear();
		simResults.getTimeDataDays(SERIES).clear();
		simResults.getTimeDataHours(SERIES).clear();
		simResults.getTimeDataYears(SERIES).clear();
		simResults.getTimeDataDays(PARALLEL).clear();
		simResults.getTimeDataHours(PARALLEL).clear();
		simResults.getTimeDataYears(PARALLEL).clear();
		simResults.getVoltageData(SINGLE).clear();
		simResults.getVoltageData(SERIES).clear();
		simResults.getVoltageData(PARALLEL).clear();
		simResults.getCurrentData(SINGLE).clear();
		simResults.getCurrentData(SERIES).clear();
		simResults.getCurrentData(PARALLEL).clear();
		simResults.getCapacityData(SINGLE).clear();
		simResults.getCapacityData(SERIES).clear();
		simResults.getCapacityData(PARALLEL).clear();
		// The minimum voltage limit comes from the profile and the max life from the battery, and
		// all three configurations start enabled before the checks below can turn some off.
		simResults.setUseMinVoltageLimit(dischargeList.profileList.get(dischargeSel).isUseMinVoltageLimit());
		simResults.setMinVoltageLimit(dischargeList.profileList.get(dischargeSel).getMinVoltageLimit());
		simResults.setUseMaxLife(batteryList.batteryList.get(batterySel).useMaxLife);
		simResults.setMaxLifeYears(batteryList.batteryList.get(batterySel).maxLifeYears);
		simResults.setIsSingle(true);
		simResults.setIsParallel(true);
		simResults.setIsSeries(true);
		// The step set just below is in days, 365 divided by the steps per year: 0.365 with the
		// default of 1000. It is written into the export header.
		simResults.setAverageBatteryVoltage(bdf.one_cell_avg_voltage);
		//if 10 000 loops per year is used, each loop will correspond to 0.0365 days.
		simResults.setSimStep(365.0/iniSimStepsPerYear);
		//initialize to check if battery life is less than 100;
		seTestSingle.Init(SimEngine.BATTERY_CONFIGURATION.BC_SINGLE, iniSimStepsPerYear, bdf, prf, iniBatteryEfficiency);
		// The three test engines are separate from simEngine and are only used for the rough
		// estimate and the starting voltages below.
		seTestParallel.Init(SimEngine.BATTERY_CONFIGURATION.BC_PARALLEL, iniSimStepsPerYear, bdf, prf, iniBatteryEfficiency);
		seTestSeries.Init(SimEngine.BATTERY_CONFIGURATION.BC_SERIES, iniSimStepsPerYear, bdf, prf, iniBatteryEfficiency);
		//needed to estimate simulation length.
		estLifeSingle = 1000.0*seTestSingle.GetEstimatedCapacity() / (seTestSingle.GetAverageCurrent() + seTestSingle.GetSelfDischargeCurrent()) / 24.0 / 365.0;
		// Capacity in mAh times 1000 gives uAh; divided by the total current in uA it gives hours,
		// then days and years. Example: 1000 mAh at 10 uA average plus 1 uA self discharge gives
		// 1,000,000 / 11 = 90,909 hours, about 3788 days or 10.4 years.
		estLifeParallel = 1000.0*seTestParallel.GetEstimatedCapacity() / (seTestParallel.GetAverageCurrent() + seTestParallel.GetSelfDischargeCurrent()) / 24.0 / 365.0;
		estLifeSeries = 1000.0*seTestSeries.GetEstimatedCapacity() / (seTestSeries.GetAverageCurrent() + seTestSeries.GetSelfDischargeCurrent()) / 24.0 / 365.0;

		//determine if min system voltage requires any configuration to be omitted.
		double initialVoltageSingle = seTestSingle.BATTERY_SolveVoltage(1.0); //fully charged
		double initialVoltageParallel = seTestParallel.BATTERY_SolveVoltage(1.0); //fully charged
		seTestSeries.BATTERY_SolveVoltage(1.0); //fully charged
		// A cell average above 1.8 V leaves only Series enabled. Otherwise, with the limit on, a
		// configuration whose full-charge voltage is already under the limit is left out; for
		// example a limit of 2.0 V and a Single start of 1.5 V turns Single off.
		if (bdf.one_cell_avg_voltage > 1.8) {
			simResults.setIsSingle(false);
			simResults.setIsParallel(false);
			//don't need to account for case where max is single but not parallel because
			//this is logically not possible.
		}
		else if (simResults.isUseMinVoltageLimit() == true) {
			//omit simulation if min voltage exceeds the starting voltage.
			if (initialVoltageSingle < simResults.getMinVoltageLimit())
				simResults.setIsSingle(false);
			if (initialVoltageParallel < simResults.getMinVoltageLimit())
				simResults.setIsParallel(false);
		}

		//simulation is only run if the longest estimated life is under the limit.
		estLifeLongest = max(max(estLifeSingle, estLifeParallel), estLifeSeries);
		// Each enabled configuration is simulated in turn, and a false result stops before the
		// display update. When the longest estimate is 100 years or more nothing is simulated; the
		// lists were already cleared above, but the graph is not redrawn in that branch.
		if (estLifeLongest < BATTERY_ESTIMATOR_MAX_LIFE_YEARS) {
			//perform simulation for single.
			if (simResults.isSingle() && SimulateBatteryType(SimEngine.BATTERY_CONFIGURATION.BC_SINGLE, bdf, prf, "Simulating Single - ") != true)
				return;
			//perform simulation for parallel.
			if (simResults.isParallel() && SimulateBatteryType(SimEngine.BATTERY_CONFIGURATION.BC_PARALLEL, bdf, prf, "Simulating Parallel - ") != true)
				return;
			//perform simulation for series.
			if (simResults.isSeries() && SimulateBatteryType(SimEngine.BATTERY_CONFIGURATION.BC_SERIES, bdf, prf, "Simulating Series - ") != true)
				return;
			//save log file path.
			iniLogPath = logPath;
			// The time units must be set first, because the shown lifetimes, the captions, the limit
			// lines and the plot all read timeScale and unitConversionMultiplier.
			InitTimeUnits();
			InitValues();
			InitTimeUnitCaptions();
			// The min voltage step replaces each lifetime with the time its voltage first reaches
			// the limit, and the max life step then caps it, so the cap wins when both apply.
			InitMinVoltageLimit();
			InitMaxLifeLimit();
			PlotGraph();
		}
		else {
			// The message reports the longest of the three rough estimates, in years.
			String msg = new String("Estimated battery life is " + String.valueOf(estLifeLongest) + ".  Simulation length must not exceed " + String.valueOf(BATTERY_ESTIMATOR_MAX_LIFE_YEARS) + " years.  " +
					"Please modify the settings for the selected discharge profile or select a different battery type.");
			MessageDialog.openWarning(getShell(), "Warning", msg);
		}
	}

	/**
	 * PlotGraph
	 */
	void PlotGraph() {
		String xAxisLabel;
		// Traces from the previous plot are removed before new ones are built, so repeated runs do
		// not stack lines.
		if (traceSingle != null)
			xyGraph.removeTrace(traceSingle);
		if (traceSeries != null)
			xyGraph.removeTrace(traceSeries);
		if (traceParallel != null)
			xyGraph.removeTrace(traceParallel);
		// init time units also sets the unit conversion multiplier.
		InitTimeUnits();
		// Each provider's buffer is sized to its series length below; an empty series keeps the
		// provider's default size.
		CircularBufferDataProvider traceDataProviderSingle = new CircularBufferDataProvider(false);
		CircularBufferDataProvider traceDataProviderSeries = new CircularBufferDataProvider(false);
		CircularBufferDataProvider traceDataProviderParallel = new CircularBufferDataProvider(false);
		double[] xdataSingle;
		double[] xdataSeries;
		double[] xdataParallel;

		// determine time scale.
		if (timeScale.equals(SCALE.SCALE_YEARS)) {
			xdataSingle = getDoubleArray(simResults.getTimeDataYears(SINGLE));
			xdataSeries = getDoubleArray(simResults.getTimeDataYears(SERIES));
			xdataParallel = getDoubleArray(simResults.getTimeDataYears(PARALLEL));
			xAxisLabel = ("Time  (Years)");
			if (xdataSingle.length > 0)
				traceDataProviderSingle.setBufferSize(simResults.getTimeDataYears(SINGLE).size());
			if (xdataSeries.length > 0)
				traceDataProviderSeries.setBufferSize(simResults.getTimeDataYears(SERIES).size());
			if (xdataParallel.length > 0)
				traceDataProviderParallel.setBufferSize(simResults.getTimeDataYears(PARALLEL).size());
		}
		else if (timeScale.equals(SCALE.SCALE_DAYS)) {
			xdataSingle = getDoubleArray(simResults.getTimeDataDays(SINGLE));
			xdataSeries = getDoubleArray(simResults.getTimeDataDays(SERIES));
			xdataParallel = getDoubleArray(simResults.getTimeDataDays(PARALLEL));
			xAxisLabel = ("Time  (Days)");
			if (xdataSingle.length > 0)
				traceDataProviderSingle.setBufferSize(simResults.getTimeDataDays(SINGLE).size());
			if (xdataSeries.length > 0)
				traceDataProviderSeries.setBufferSize(simResults.getTimeDataDays(SERIES).size());
			if (xdataParallel.length > 0)
				traceDataProviderParallel.setBufferSize(simResults.getTimeDataDays(PARALLEL).size());
		}
		else {
			xdataSingle = getDoubleArray(simResults.getTimeDataHours(SINGLE));
			xdataSeries = getDoubleArray(simResults.getTimeDataHours(SERIES));
			xdataParallel = getDoubleArray(simResults.getTimeDataHours(PARALLEL));
			xAxisLabel = ("Time  (Hours)");
			if (xdataSingle.length > 0)
				traceDataProviderSingle.setBufferSize(simResults.getTimeDataHours(SINGLE).size());
			if (xdataSeries.length > 0)
				traceDataProviderSeries.setBufferSize(simResults.getTimeDataHours(SERIES).size());
			if (xdataParallel.length > 0)
				traceDataProviderParallel.setBufferSize(simResults.getTimeDataHours(PARALLEL).size());
		}

		//lines must be cleared and added so stop the last line from connecting to the first
		//where they would have the same time.
		double[] ydataSingle = getDoubleArray(simResults.getVoltageData(SINGLE));
		double[] ydataSeries = getDoubleArray(simResults.getVoltageData(SERIES));
		double[] ydataParallel = getDoubleArray(simResults.getVoltageData(PARALLEL));
		traceDataProviderSingle.setCurrentXDataArray(xdataSingle);
		traceDataProviderSingle.setCurrentYDataArray(ydataSingle);
		traceDataProviderSeries.setCurrentXDataArray(xdataSeries);
		traceDataProviderSeries.setCurrentYDataArray(ydataSeries);
		traceDataProviderParallel.setCurrentXDataArray(xdataParallel);
		traceDataProviderParallel.setCurrentYDataArray(ydataParallel);

		// GetMaxXValue now reads the list of the chosen unit and 5% headroom is added, so a
		// longest run of 2.0 years gives an axis of 0 to 2.1. The voltage axis is fixed at 0.5 to
		// 3.8 V.
		xyGraph.primaryXAxis.setRange(0.0, (GetMaxXValue()*1.05) );
		xyGraph.primaryXAxis.setAutoScale(false);
		xyGraph.primaryXAxis.setDashGridLine(true);
		xyGraph.primaryXAxis.setTitle(xAxisLabel);
		xyGraph.primaryYAxis.setRange(0.5, 3.8);
		xyGraph.primaryYAxis.setAutoScale(false);
		xyGraph.primaryYAxis.setDashGridLine(true);
		xyGraph.primaryYAxis.setTitle(("Battery Voltage (Volts)"));


		// Traces are created anew on each plot, coloured with the plot colours from the settings.
		traceSingle = new Trace("Single Plot", xyGraph.primaryXAxis, xyGraph.primaryYAxis, traceDataProviderSingle);
		traceParallel = new Trace("Parallel Plot", xyGraph.primaryXAxis, xyGraph.primaryYAxis, traceDataProviderParallel);
		traceSeries = new Trace ( "Series Plot", xyGraph.primaryXAxis, xyGraph.primaryYAxis,traceDataProviderSeries);

		traceSingle.setTraceColor(iniSinglePlotColor);
		traceSeries.setTraceColor(iniSeriesPlotColor);
		traceParallel.setTraceColor(iniParallelPlotColor);

		xyGraph.addTrace(traceSingle);
		xyGraph.addTrace(traceSeries);
		xyGraph.addTrace(traceParallel);
		// The legend of the first axis in the legend map gets the plot background colour.
		Map<Axis, Legend> legendMap = xyGraph.getLegendMap();
		Object[] yAxes = legendMap.keySet().toArray();

		if(yAxes!=null){
			Legend legend = legendMap.get(yAxes[0]);
			legend.setBackgroundColor(iniBkColor);
		}
	}

	/**
	 * getDoubleArray
	 * @param arrayList array list
	 * @return double array
	 */
	private double[] getDoubleArray(ArrayList<Double> arrayList) {
		// Unboxes each element in order; an empty list gives an empty array.
		double[] arr = new double[arrayList.size()];
		for (int i =0; i < arrayList.size(); i++) {
			arr[i] = arrayList.get(i);
		}
		return arr;
	}

	//simulate individual battery types.
	/**
	 * SimulateBatteryType
	 * @param type battery configuration type
	 * @param pBdf
	 * @param pPrf
	 * @param caption caption
	 * @return result
	 */
	boolean SimulateBatteryType(SimEngine.BATTERY_CONFIGURATION type, BDF pBdf, PRF pPrf, String caption)
	{
		// The engine is fed its own previous output at each step, starting from zero time, voltage
		// and current.
		SimulationData simdata = new SimulationData(0.0,0.0,0.0);
		int index = 0;
		// The index starts at SINGLE (0) and is switched for the parallel and series
		// configurations.
		if (type.equals(SimEngine.BATTERY_CONFIGURATION.BC_SINGLE))
			index = SINGLE;
		else if (type.equals(SimEngine.BATTERY_CONFIGURATION.BC_PARALLEL))
			index = PARALLEL;
		else if (type.equals(SimEngine.BATTERY_CONFIGURATION.BC_SERIES))
			index = SERIES;

		simEngine.Init(type, iniSimStepsPerYear, pBdf, pPrf, iniBatteryEfficiency);

		// The first sample recorded below is the starting state: time 0, the voltage the engine
		// gives at full charge (1.0), the combined average and self-discharge current, and 100%
		// capacity.
		double capacity = 100.0;
		double time = 0.0;

		// The three summary values come from the freshly initialised engine before any step is
		// taken.
		simResults.setEstimatedCapacity( simEngine.GetEstimatedCapacity(), index);
		simResults.setAverageCurrent( simEngine.GetAverageCurrent(), index);
		simResults.setSelfDischargeCurrent( simEngine.GetSelfDischargeCurrent(), index);
		//initialize data;
		simResults.getTimeDataHours(index).add(time/1000.0/3600.0);
		simResults.getTimeDataDays(index).add(time/1000.0/3600.0/24.0);
		simResults.getTimeDataYears(index).add(time/1000.0/3600.0/24.0/365.0);
		simResults.getVoltageData(index).add(simEngine.BATTERY_SolveVoltage(1.0));
		simResults.getCurrentData(index).add(simEngine.GetAverageCurrent()+simEngine.GetSelfDischargeCurrent());
		simResults.getCapacityData(index).add(capacity);
		// Runs until the engine reports no capacity left. Step times are in milliseconds, so
		// 3.1536e10 ms, one 365-day year, is stored as 8760 hours, 365 days and 1.0 year. Every
		// list gets one entry per step, which keeps them the same length.
		while (capacity > 0.0) {

			//do the simulation
			simdata = simEngine.Simulate(simdata.time,simdata.voltage,simdata.current);
			capacity = simdata.remaining_capacity_percent;
			//fill simulation data
			simResults.getTimeDataHours(index).add(simdata.time/1000.0/3600.0);
			simResults.getTimeDataDays(index).add(simdata.time/1000.0/3600.0/24.0);
			simResults.getTimeDataYears(index).add(simdata.time/1000.0/3600.0/24.0/365.0);
			simResults.getVoltageData(index).add(simdata.voltage);
			simResults.getCurrentData(index).add(simdata.current);
			simResults.getCapacityData(index).add(capacity);
		}
		// The lifetime in years is the time of the last step, the one at which capacity reached
		// zero or below; InitValues later converts it into the shown unit.
		simResults.setEstimatedBatteryLife( ((simdata.time)/1000.0/3600.0/24.0/365.0), index);
		return true;
	}

	/**
	 * GetBDF
	 * @param batterySel battery select
	 * @return result
	 */
	BDF GetBDF(int batterySel) {
		// Copies the selected battery's fields into the engine input, including the seven capacity
		// polynomial coefficients at indices 0 to 6.
		BDF bdf = new BDF();
		bdf.battery_type = batteryList.batteryList.get(batterySel).typeName;
		bdf.battery_image_path = batteryList.batteryList.get(batterySel).bitmapPath;
		bdf.one_cell_battery_name = batteryList.batteryList.get(batterySel).typeName;
		bdf.one_cell_capacity_poly[0] = batteryList.batteryList.get(batterySel).capacity[0];
		bdf.one_cell_capacity_poly[1] = batteryList.batteryList.get(batterySel).capacity[1];
		bdf.one_cell_capacity_poly[2] = batteryList.batteryList.get(batterySel).capacity[2];
		bdf.one_cell_capacity_poly[3] = batteryList.batteryList.get(batterySel).capacity[3];
		bdf.one_cell_capacity_poly[4] = batteryList.batteryList.get(batterySel).capacity[4];
		bdf.one_cell_capacity_poly[5] = batteryList.batteryList.get(batterySel).capacity[5];
		bdf.one_cell_capacity_poly[6] = batteryList.batteryList.get(batterySel).capacity[6];

		bdf.one_cell_voltage_vector = batteryList.batteryList.get(batterySel).voltagePoints;
		bdf.one_cell_avg_voltage = batteryList.batteryList.get(batterySel).averageVoltage;
		bdf.one_cell_self_discharge_current = batteryList.batteryList.get(batterySel).selfDischargeCurrent;
		return bdf;
	}

	/**
	 * GetPRF
	 * @param dischargeSel discharge select
	 * @return result
	 */
	PRF GetPRF(int dischargeSel) {
		// Copies the selected profile's two voltages, the current of each mode at both voltages
		// and each mode's time into the engine input.
		PRF prf = new PRF();
		//initialize the rising linear slope information thing
		prf.v1 = dischargeList.profileList.get(dischargeSel).getV1();
		prf.v2 = dischargeList.profileList.get(dischargeSel).getV2();
		prf.iactive1_at_v1 = dischargeList.profileList.get(dischargeSel).getActiveMode1CurrentAtV1();
		prf.iactive1_at_v2 = dischargeList.profileList.get(dischargeSel).getActiveMode1CurrentAtV2();
		//us
		prf.time_us_active1 = dischargeList.profileList.get(dischargeSel).getActiveMode1Time();
		prf.iactive2_at_v1 = dischargeList.profileList.get(dischargeSel).getActiveMode2CurrentAtV1();
		prf.iactive2_at_v2 = dischargeList.profileList.get(dischargeSel).getActiveMode2CurrentAtV2();
		//us
		prf.time_us_active2 = dischargeList.profileList.get(dischargeSel).getActiveMode2Time();
		prf.iidle_at_v1 = dischargeList.profileList.get(dischargeSel).getIdleModeCurrentAtV1();
		prf.iidle_at_v2 = dischargeList.profileList.get(dischargeSel).getIdleModeCurrentAtV2();
		//us
		prf.time_us_idle = dischargeList.profileList.get(dischargeSel).getIdleModeTime();
		prf.isleep_at_v1 = dischargeList.profileList.get(dischargeSel).getSleepModeCurrentAtV1();
		prf.isleep_at_v2 = dischargeList.profileList.get(dischargeSel).getSleepModeCurrentAtV2();
		//ms
		prf.time_ms_sleep = dischargeList.profileList.get(dischargeSel).getSleepModeTime();
		return prf;
	}

	/**
	 * InitValues
	 */
	void InitValues() {
		// convert the estimated lifetimes from years to the current time unit.
		if (simResults.isSingle()) simResults.setEstimatedBatteryLifeSingle(simResults.getEstimatedBatteryLife0()*unitConversionMultiplier);
		// Example: 2.5 years on the day scale becomes 912.5 days. Disabled configurations keep the
		// 0 set by ClearSimResults.
		if (simResults.isParallel()) simResults.setEstimatedBatteryLifeParallel(simResults.getEstimatedBatteryLife1()*unitConversionMultiplier);
		if (simResults.isSeries()) simResults.setEstimatedBatteryLifeSeries(simResults.getEstimatedBatteryLife2()*unitConversionMultiplier);
	}

	/**
	 * InitMaxLifeLimit
	 */
	void InitMaxLifeLimit()
	{
		// With max life enabled, a vertical line is drawn at the max life in the current unit and
		// each enabled lifetime is capped at it. Example: a 10-year max life on the year scale
		// caps a computed 12 years to 10; on the day scale the line sits at 3650.
		double maxLifeInCurrentUnits = 0.0;
		if (simResults.isUseMaxLife() == true) {
			//init max life vertical line.
			maxLifeInCurrentUnits = simResults.getMaxLifeYears() * unitConversionMultiplier;
			simResults.setMaxLifeUnits(maxLifeInCurrentUnits);
			if (traceMaxYears != null)
				xyGraph.removeTrace(traceMaxYears);
			// the estimated battery life may be above the maximum battery life.  When that is the case, they are set to the max life.
			double[] xData = new double[2];
			double[] yData = new double[2];
			yData[0] = 0.0;
			yData[1] = 4.0;
			//x data is all bound by current max value.
			xData[0] = maxLifeInCurrentUnits;
			xData[1] = maxLifeInCurrentUnits;

			CircularBufferDataProvider traceDataProviderYears = new CircularBufferDataProvider(false);
			// A fixed two-point line from 0 to 4 V; the buffer of 100 only has to hold those two
			// samples.
			traceDataProviderYears.setBufferSize(100);
			traceDataProviderYears.setCurrentXDataArray(xData);
			traceDataProviderYears.setCurrentYDataArray(yData);
			traceMaxYears = new Trace("Max Battery Life", xyGraph.primaryXAxis, xyGraph.primaryYAxis, traceDataProviderYears);
			traceMaxYears.setTraceColor(iniLifeLimitColor);
			xyGraph.addTrace(traceMaxYears);

			//adjust simulation data as needed.
			if (simResults.isSingle()) {
				double minLife = (simResults.getEstimatedBatteryLifeSingle() < maxLifeInCurrentUnits) ? simResults.getEstimatedBatteryLifeSingle() : maxLifeInCurrentUnits;
				simResults.setEstimatedBatteryLifeSingle(minLife);
			}
			if (simResults.isParallel()) {
				double minLife = (simResults.getEstimatedBatteryLifeParallel() < maxLifeInCurrentUnits) ? simResults.getEstimatedBatteryLifeParallel() : maxLifeInCurrentUnits;
				simResults.setEstimatedBatteryLifeParallel(minLife);
			}

			if (simResults.isSeries()) {
				double minLife = (simResults.getEstimatedBatteryLifeSeries() < maxLifeInCurrentUnits) ? simResults.getEstimatedBatteryLifeSeries() : maxLifeInCurrentUnits;
				simResults.setEstimatedBatteryLifeSeries(minLife);
			}
		}
		else if (traceMaxYears != null)
			xyGraph.removeTrace(traceMaxYears);
	}

	/**
	 * InitTimeUnitCaptions
	 */
	void InitTimeUnitCaptions() {
		//set these captions here because they will always be the same.
		if (timeScale == SCALE.SCALE_YEARS) {
			// Keeps the four unit captions in step with the timeScale just chosen by
			// InitTimeUnits.
			label_life_units1.setText("years");
			label_life_units2.setText("years");
			label_life_units3.setText("years");
			label_max_life_units.setText("years");
		}
		else if (timeScale == SCALE.SCALE_DAYS) {
			label_life_units1.setText("days");
			label_life_units2.setText("days");
			label_life_units3.setText("days");
			label_max_life_units.setText("days");
		}
		else {
			label_life_units1.setText("hours");
			label_life_units2.setText("hours");
			label_life_units3.setText("hours");
			label_max_life_units.setText("hours");
		}
	}

	/**
	 * InitTimeUnits
	 */
	void InitTimeUnits() {

		//initialize time scale, use hours if less than one day.  Use days if less than one year.
		double maxTime = 0.0;
		// timeScale is set to years first because GetMaxXValue reads the list of the current
		// scale; the longest run in years then picks the unit. Example: 0.002 years, about 17.5
		// hours, is under 1/365, giving hours and 8760; 0.5 years gives days and 365; 2 years
		// stays in years with 1.
		timeScale = SCALE.SCALE_YEARS;
		maxTime = GetMaxXValue();
		if (maxTime < (1.0/365.0) ) {
			timeScale = SCALE.SCALE_HOURS;
			//don't adjust for estimated lifetime because it may be the maximum life.
			unitConversionMultiplier = 365.0 * 24.0;
		}
		else if (maxTime < 1) {
			timeScale = SCALE.SCALE_DAYS;
			unitConversionMultiplier = 365.0;
		}
		else {
			timeScale = SCALE.SCALE_YEARS;
			unitConversionMultiplier = 1.0;
		}
	}

	/**
	 * GetMaxXValue
	 * @return result
	 */
	double GetMaxXValue() {
		// Takes the last sample of each configuration's list in the current unit as its end time
		// and returns the largest. Empty lists count as 0, and when all are 0 it returns 0.5, so
		// the axis range and the unit choice get a non-zero span.
		double retVal = 0.0;
		double singleMaxX = 0.0;
		double doubleParallelMaxX = 0.0;
		double doubleSeriesMaxX = 0.0;
		int nsize;
		if (timeScale == SCALE.SCALE_YEARS)
		{
			if (simResults.getTimeDataYears(SINGLE).size() > 0)
				singleMaxX = simResults.getTimeDataYears(SINGLE).get(simResults.getTimeDataYears(SINGLE).size()-1);
			if (simResults.getTimeDataYears(SERIES).size() > 0)
				doubleSeriesMaxX = simResults.getTimeDataYears(SERIES).get(simResults.getTimeDataYears(SERIES).size()-1);
			if (simResults.getTimeDataYears(PARALLEL).size() > 0)
				doubleParallelMaxX = simResults.getTimeDataYears(PARALLEL).get(simResults.getTimeDataYears(PARALLEL).size()-1);
		}
		else if (timeScale == SCALE.SCALE_DAYS)
		{
			if (simResults.getTimeDataDays(SINGLE).size() > 0) {
				nsize = simResults.getTimeDataDays(SINGLE).size();
				singleMaxX = simResults.getTimeDataDays(SINGLE).get(nsize-1);
			}
			if (simResults.getTimeDataDays(SERIES).size() > 0)
				doubleSeriesMaxX = simResults.getTimeDataDays(SERIES).get(simResults.getTimeDataDays(SERIES).size()-1);
			if (simResults.getTimeDataDays(PARALLEL).size() > 0)
				doubleParallelMaxX = simResults.getTimeDataDays(PARALLEL).get(simResults.getTimeDataDays(PARALLEL).size()-1);
		}
		else
		{
			if (simResults.getTimeDataHours(SINGLE).size() > 0)
				singleMaxX = simResults.getTimeDataHours(SINGLE).get(simResults.getTimeDataHours(SINGLE).size()-1);
			if (simResults.getTimeDataHours(SERIES).size() > 0)
				doubleSeriesMaxX = simResults.getTimeDataHours(SERIES).get(simResults.getTimeDataHours(SERIES).size()-1);
			if (simResults.getTimeDataHours(PARALLEL).size() > 0)
				doubleParallelMaxX = simResults.getTimeDataHours(PARALLEL).get(simResults.getTimeDataHours(PARALLEL).size()-1);
		}

		retVal = max(max(singleMaxX, doubleParallelMaxX), doubleSeriesMaxX);
		if (retVal == 0.0) retVal = 0.5;
		return retVal;
	}


	/**
	 * InitMinVoltageLimit
	 */
	void InitMinVoltageLimit()
	{
		double timeToMinVoltageSingle = 0.0;
		double timeToMinVoltageParallel = 0.0;
		double timeToMinVoltageSeries = 0.0;
		// With the limit on, a horizontal line is drawn at the limit voltage from x = 0 to 100,
		// and each enabled lifetime is replaced by the first time its voltage curve reaches the
		// limit.
		if (simResults.isUseMinVoltageLimit() == true) {
			//init min system voltage horizontal line.
			if (traceMinVoltage != null)
				xyGraph.removeTrace(traceMinVoltage);

			double[] xData = new double[2];
			double[] yData = new double[2];
			//y is constant.
			yData[0] = simResults.getMinVoltageLimit();
			yData[1] = simResults.getMinVoltageLimit();
			//max x value is max life
			xData[0] = 0.0;
			xData[1] = BATTERY_ESTIMATOR_MAX_LIFE_YEARS;

			CircularBufferDataProvider traceDataProviderYears = new CircularBufferDataProvider(false);
			traceDataProviderYears.setBufferSize(100);
			traceDataProviderYears.setCurrentXDataArray(xData);
			traceDataProviderYears.setCurrentYDataArray(yData);
			traceMinVoltage = new Trace("Min System Voltage", xyGraph.primaryXAxis, xyGraph.primaryYAxis, traceDataProviderYears);
			traceMinVoltage.setTraceColor(iniVoltageLimitColor);
			xyGraph.addTrace(traceMinVoltage);

			//adjust simulation data as needed.
			if (simResults.isSingle()) {
				// The crossing is found on the year data and then scaled, so 1.5 years becomes
				// 547.5 days on the day scale; a curve that never reaches the limit gives 0.
				timeToMinVoltageSingle = CalculateHorizontalIntersection(simResults.getTimeDataYears(SINGLE), simResults.getVoltageData(SINGLE), simResults.getMinVoltageLimit());
				timeToMinVoltageSingle *= unitConversionMultiplier;
				simResults.setEstimatedBatteryLifeSingle(timeToMinVoltageSingle);
			}
			if (simResults.isParallel()) {
				timeToMinVoltageParallel = CalculateHorizontalIntersection(simResults.getTimeDataYears(PARALLEL), simResults.getVoltageData(PARALLEL), simResults.getMinVoltageLimit());
				timeToMinVoltageParallel *= unitConversionMultiplier;
				simResults.setEstimatedBatteryLifeParallel(timeToMinVoltageParallel);
			}

			if (simResults.isSeries()) {
				timeToMinVoltageSeries = CalculateHorizontalIntersection(simResults.getTimeDataYears(SERIES), simResults.getVoltageData(SERIES), simResults.getMinVoltageLimit());
				timeToMinVoltageSeries *= unitConversionMultiplier;
				simResults.setEstimatedBatteryLifeSeries(timeToMinVoltageSeries);
			}
		}
		else
		{
			// With the limit off, the limit shown in the legend field is 0 and a previous run's
			// line is taken away.
			simResults.setMinVoltageLimit(0.0);
			if (traceMinVoltage != null)
				xyGraph.removeTrace(traceMinVoltage);
		}
	}

	/**
	 * CalculateHorizontalIntersection
	 * @param xValues
	 * @param yValues
	 * @param intersectionYValue
	 * @return result
	 */
	double CalculateHorizontalIntersection(ArrayList<Double> xValues, ArrayList<Double> yValues, double intersectionYValue) {
		double intersectionXValue = 0.0;
		double y1, y2, x1, x2, m, b;
		int ysize = yValues.size();
		int xsize = xValues.size();


		int numValues = ((ysize < xsize) ? ysize : xsize ); //counts difference of one!

		// Walks consecutive sample pairs, only as many as the shorter list allows, and
		// interpolates linearly in the first segment whose end voltages bracket the level.
		// Example: points (0, 3.0), (1, 2.8), (2, 2.4) and level 2.6: the second segment brackets
		// it, m = -0.4, b = 3.2, x = 1.5.
		for (int i = 0; i < (numValues-1); i++) {
			y1 = yValues.get(i);
			y2 = yValues.get(i+1);
			//make sure one is between the other one.
			if ( (intersectionYValue >= y1 && intersectionYValue <= y2) || (intersectionYValue >= y2 && intersectionYValue <= y1) ) {
				x1 = xValues.get(i);
				x2 = xValues.get(i+1);
				// A vertical segment has no slope, so its x is returned directly.
				if (x1 == x2) {
					intersectionXValue = x1;
					return intersectionXValue;
				}
				m = (y2-y1)/(x2-x1);
				b = y1 - (m*x1);
				intersectionXValue = (intersectionYValue - b)/m;
				return intersectionXValue;
			}
		}
		// When no segment brackets the level, including lists with fewer than two samples, the
		// result is 0.0.
		return intersectionXValue;
	}

	// CalculateVerticalIntersection. Not used.
	/**
	 * CalculateVerticalIntersection
	 * @param xValues
	 * @param yValues
	 * @param intersectionXValue
	 * @return result
	 */
	double CalculateVerticalIntersection(ArrayList<Double> xValues, ArrayList<Double> yValues, double intersectionXValue) {
		double intersectionYValue = 0.0;
		double y1, y2, x1, x2, m, b;
		int ysize = yValues.size();
		int xsize = xValues.size();

		int numValues = ((ysize < xsize) ? ysize : xsize ); //counts difference of one!

		for (int i = 0; i < (numValues-1); i++) {
			x1 = xValues.get(i);
			x2 = xValues.get(i+1);
			if ( (intersectionXValue >= x1 && intersectionXValue <= x2) || (intersectionXValue >= x2 && intersectionXValue <= x1) ) {
				y1 = yValues.get(i);
				y2 = yValues.get(i+1);
				if (x1 == x2) {
					intersectionYValue = max(y1,y2);
					return intersectionYValue;
				}
				m = (y2-y1)/(x2-x1);
				b = y1 - (m*x1);
				intersectionYValue = (m*intersectionXValue) + b;
				return intersectionYValue;
			}
		}
		return intersectionYValue;
	}

	/**
	 * max
	 * @param value1
	 * @param value2 
	 * @return
	 */
	private double max(double value1, double value2) {
		// Returns value2 when value1 is not larger, which includes equal values and any comparison
		// involving NaN.
		if (value1 > value2)
			return value1;
		return value2;
	}

	/**
	 * LogDataToFile
	 * @param monitor
	 * @param path
	 */
	private void LogDataToFile(IProgressMonitor monitor, String path) {
		int numTasks = 0;
		int numMonitorTasks = 1;
		String filepath = new String(exeDirectory);
		if (path.length() > 0)
		{
			// build full path.
			File file = new File(path);
			// A relative name is placed in the platform install directory, keeping only the text
			// after the last separator. On Windows the URL path starts with "/" before the drive
			// letter, as in "/C:/app/", so the first character is dropped.
			if (!file.isAbsolute()) {

				String fullPath = file.getAbsolutePath();
				int lastIndex = fullPath.lastIndexOf(File.separatorChar);
				path = fullPath.substring(lastIndex + 1);
				String strOS = Platform.getOS();
				URL binaryURL = Platform.getInstallLocation().getURL();
				filepath = binaryURL.getPath();
				if (strOS.contains("win"))
					filepath = filepath.substring(1);
				filepath += path;
				path = filepath;
			}
			// Total work is the row count of every enabled configuration, matching the single unit
			// of work SaveLogFile reports per row.
			if (simResults.isSingle()) numTasks+=simResults.getTimeDataDays(SINGLE).size();
			if (simResults.isParallel()) numTasks += simResults.getTimeDataDays(PARALLEL).size();
			if (simResults.isSeries()) numTasks += simResults.getTimeDataDays(SERIES).size();

			monitor.beginTask("Logging data to " + path + ".", numTasks);
			// Saving Single is the only necessary task if 2 cell is not in use.
			if (simResults.isSingle()) {
				// Each enabled configuration goes to its own file, named by appending a suffix to
				// the full path text, so C:/data/out.csv gives C:/data/out.csv_ONECELL.csv; a
				// false result from SaveLogFile, such as after Cancel, stops the remaining files.
				if (SaveLogFile(monitor, SimEngine.BATTERY_CONFIGURATION.BC_SINGLE, path + "_ONECELL.csv", "Saving Single - ", numMonitorTasks++) != true)
					return;
			}
			if (simResults.isParallel() == true && SaveLogFile(monitor, SimEngine.BATTERY_CONFIGURATION.BC_PARALLEL, path + "_TWOCELL_PARALLEL.csv", "Saving Parallel - ", numMonitorTasks++) != true)
				return;
			if (simResults.isSeries() == true && SaveLogFile(monitor, SimEngine.BATTERY_CONFIGURATION.BC_SERIES, path + "_TWOCELL_SERIES.csv", "Saving Series - ", numMonitorTasks) != true)
				return;
		}
		else
		{
			MessageDialog.openInformation(getShell(), "Info", "Please enter a log filename.");
		}
	}

	/**
	 * SaveLogFile
	 *
	 * Logs individual data to file.
	 * @param monitor
	 * @param type
	 * @param filename
	 * @param caption
	 * @return result
	 */
	Boolean SaveLogFile(IProgressMonitor monitor, SimEngine.BATTERY_CONFIGURATION type, String filename, String caption, int numTasks) {
		// Returns true only after every row is written and the file closed; false when the file
		// cannot be opened or Cancel is seen while rows are written.
		Boolean pSuccess = new Boolean(false);
		FileWriterUtil file = new FileWriterUtil();
		File filePath = new File(filename);
		int index = 0;
		filePath = filePath.getAbsoluteFile();
		String msg = new String("Logging data to " + filePath + ".");
		monitor.setTaskName(msg);

		// Maps the engine configuration to its list index, SINGLE by default.
		if (type == SimEngine.BATTERY_CONFIGURATION.BC_SINGLE) index = SINGLE;
		else if (type == SimEngine.BATTERY_CONFIGURATION.BC_PARALLEL) index = PARALLEL;
		else if (type == SimEngine.BATTERY_CONFIGURATION.BC_SERIES) index = SERIES;
		int sample = 0, i = 0;

		//begin printing data.
		if (file.Open(filename) == true ) {
			//write info line.
			file.AddStrLine("Step (Days), Avg. Voltage (V), Avg. Current (uA), Self Discharge Current (uA), Est. Capacity (mA-H)");
			// A header and one summary line come first: step in days, average battery voltage, and
			// this configuration's average current, self-discharge current and estimated capacity,
			// followed by a blank line before the row header.
			file.AddDec3(simResults.getSimStep());

			file.AddStr(", ");
			file.AddDec3(simResults.getAverageBatteryVoltage());

			file.AddStr(", ");
			file.AddDec3(simResults.getAverageCurrent(index));

			file.AddStr(", ");
			file.AddDec3(simResults.getSelfDischargeCurrent(index));

			file.AddStr(", ");
			file.AddDec3Line(simResults.getEstimatedCapacity(index));
			//Write line terminator.
			file.AddStr("\r\n");
			//write header and begin writing data to file.
			file.AddStrLine("Time (Days), Voltage (V), Current (uA), Capacity (%)");

			// Rows take time in days, voltage, current and capacity at the same sample index,
			// which lines up because SimulateBatteryType appends to all these lists together.
			int sizeTimeDataDays = simResults.getTimeDataDays(index).size();
			i = sizeTimeDataDays * (numTasks-1);
			while (sample < sizeTimeDataDays) {
				// Cancel is checked before each row is written.
				if (monitor.isCanceled())
					return false;
				file.AddDec3(simResults.getTimeDataDays(index).get(sample));

				file.AddStr(", ");
				file.AddDec3(simResults.getVoltageData(index).get(sample));

				file.AddStr(", ");
				file.AddDec3(simResults.getCurrentData(index).get(sample));

				file.AddStr(", ");
				file.AddDec3Line(simResults.getCapacityData(index).get(sample));

				// One unit of work a row, of the rows of every file counted by beginTask.
				monitor.worked(1);
				sample++;
			}
			file.Close();
			pSuccess = true;
			return pSuccess;
		}
		return pSuccess;

	}
	@Override
	public void setFocus() {
		// Set the focus
		form.setFocus();
	}

	@Override
	public void dispose() {
		// The toolkit is disposed first, then the battery picture this view created, and the base
		// class last.
		toolkit.dispose();
		if (batteryImage != null)
			batteryImage.dispose();
		super.dispose();
	}



	/**
	 * InitBatteryTypes
	 */
	void InitBatteryTypes()
	{
		String strImagePath = null;
		// Loads the battery types found in batteryTypeDirectory and lists their names in list
		// order, so a combo position is also a batteryList position.
		batteryList.AddBatteryTypesFromDirectory(batteryTypeDirectory);
		//set values as needed.
		comboBatteryTypes.removeAll();
		for (int i = 0; i < batteryList.GetLength(); i++) {
			comboBatteryTypes.add(batteryList.batteryList.get(i).typeName);
		}
		if (batteryList.GetLength() > 0) {
			//select the saved battery type, or the first one.
			int sel = 0;
			// The saved name is matched ignoring case; without a match the first type stays
			// chosen.
			String[] listOfItems = comboBatteryTypes.getItems();
			for (int i = 0; i < listOfItems.length; i++) {
				if (listOfItems[i].equalsIgnoreCase(iniBatterySelText)) {
					sel = i;
					break;
				}
			}
			comboBatteryTypes.select(sel);
			if (sel>= 0 && sel < batteryList.GetLength()) {
				if (batteryImage != null)
					batteryImage.dispose();
				strImagePath = new String("/" + BATTERY_TYPE_DIRECTORY + "/" + batteryList.batteryList.get(sel).bitmapPath);
			}
			else
			{
				//assume default battery is the first in the list
				if (batteryImage != null)
					batteryImage.dispose();
				strImagePath = new String("/" + BATTERY_TYPE_DIRECTORY + "/" + batteryList.batteryList.get(0).bitmapPath);
			}

			InputStream stream = this.getClass().getResourceAsStream(strImagePath);
			if (stream != null)
				batteryImage = new Image(getDisplay(), stream);
			// The paint listener is attached only here and only when at least one battery type
			// exists; it draws an image passed in the event's data if there is one, otherwise
			// batteryImage, at the top left.
			canvas_batteryImage.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					if (event.data != null) {
						event.gc.drawImage((Image) event.data, 0, 0);
					}
					else if (batteryImage != null) {
						event.gc.drawImage(batteryImage, 0, 0);
					}
				}
			});
		}
	}

	/**
	 * InitDischargeProfiles
	 */
	void InitDischargeProfiles() {
		// Factory and custom profiles come from separate files, the factory file loaded with true
		// and the custom file with false; the list is then sorted and the combo filled in sorted
		// order.
		dischargeList.LoadProfilesFromFile(dischargeProfileDirectory + "/" + DISCHARGE_PROFILE_FACTORY_NAME, true);
		dischargeList.LoadProfilesFromFile(dischargeProfileDirectory + "/" + DISCHARGE_PROFILE_CUSTOM_NAME, false);
		//sort profiles.
		dischargeList.Sort();
		UpdateProfileCombo();
		//select proper value - based on the saved selection.
		String[] listofitems = comboDischargeProfile.getItems();

		// Items carry the read-only suffix, and the saved text was taken from the combo, so they
		// compare equal ignoring case. Without a match i ends at the item count, an index
		// Combo.select ignores, so the selection UpdateProfileCombo made, position 0 on first
		// load, stays.
		int index = 0;
		int i = 0;
		for (i = 0; i < listofitems.length; i++) {
			index = listofitems[i].compareToIgnoreCase(iniDischargeSelText);
			if (index == 0)
				break;
		}
		comboDischargeProfile.select(i);
		UpdateDescription();
	}

	/**
	 * UpdateProfileCombo
	 */
	void UpdateProfileCombo() {
		// The selected position, not the name, is kept across the rebuild; -1 and 0 both become 0.
		// Read-only profiles are listed with the suffix appended.
		int sel = comboDischargeProfile.getSelectionIndex();
		comboDischargeProfile.removeAll();
		for (int i = 0; i < dischargeList.GetLength(); i++) {
			if (dischargeList.profileList.get(i).isReadOnly()) {
				comboDischargeProfile.add(dischargeList.profileList.get(i).getName() + READ_ONLY_STRING_MODIFIER);
			} else {
				comboDischargeProfile.add(dischargeList.profileList.get(i).getName());
			}
		}
		comboDischargeProfile.select((sel > 0) ? sel : 0);
		UpdateDescription();
	}

	/**
	 * updateDescription
	 */
	void UpdateDescription() {
		// Clears the description when no valid profile is selected.
		int sel = comboDischargeProfile.getSelectionIndex();
		if (sel >= 0 && sel < dischargeList.GetLength()) {
			profileDescription.setText(dischargeList.profileList.get(sel).getDescription());
		}
		else {
			profileDescription.setText("");
		}
	}


	/**
	 * GetApplicationDirectory
	 * @return result
	 */
	String GetApplicationDirectory(){
		// Resolves the root entry of the BatteryEstimator bundle to a local file URL with
		// FileLocator, then turns it into a plain path. java.io.File normalises the URL text, so
		// on Windows file:/C:/app/ becomes file:\C:\app and six characters are cut, giving C:\app;
		// elsewhere file:/opt/app/ becomes file:/opt/app and five are cut, giving /opt/app. If
		// toFileURL fails, the error is printed and null returned.
		String fileName = null;
		char[] dst = new char[256];
		//get bundle to retrieve parts
		org.osgi.framework.Bundle jarBundle = Platform
				.getBundle("BatteryEstimator");

		//get path to bin folder.
		URL url = jarBundle.getEntry("/");
		try {
			fileName = FileLocator.toFileURL(url).toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//file format: file:\path\to\folder
		//remove "file:\" from front.
		if (fileName != null) {
			File fileDir = new File(fileName);
			fileName =  fileDir.getPath();
			if (fileName.contains("file:\\")) {
				fileName.getChars(6, fileName.length(), dst, 0);
				return fileName.substring(6);
			}
			else if (fileName.contains("file:/"))
				return fileName.substring(5);
		}
		return fileName;
	}

	/**
	 * InitDirectoryStrings
	 */
	void InitDirectoryStrings() {

		// A usable directory, non-empty and shorter than 260 characters, gets a trailing slash and
		// the two data directory names appended; otherwise the names are taken relative to the
		// working directory.
		String appDir = GetApplicationDirectory();
		if (appDir.length() > 0 && appDir.length() < _MAX_PATH) {
			appDir += "/";
			exeDirectory = appDir;
			batteryTypeDirectory = appDir + BATTERY_TYPE_DIRECTORY;
			dischargeProfileDirectory = appDir + DISCHARGE_PROFILE_DIRECTORY;
		} else
		{
			//use PWD to find path directories.
			exeDirectory = "";
			batteryTypeDirectory = BATTERY_TYPE_DIRECTORY + "\\";
			dischargeProfileDirectory = DISCHARGE_PROFILE_DIRECTORY + "\\";
		}
	}

	/**
	 * InitSettingsIni
	 */
	void InitSettingsIni() {
		IniParser ini = new IniParser();

		// Current values are kept so out-of-range values read below can be put back.
		double defaultBatteryEfficiency = iniBatteryEfficiency;
		double defaultSimStepsPerYear = iniSimStepsPerYear;
		Boolean valid = true;
		double version = 0.0;
		String error;
		// The file is read from exeDirectory. Version 0 counts as missing; exactly 1.0 reads the
		// older keys, with LimitColor for the voltage line and no life limit colour; any other
		// value up to 1.2 reads VoltageLimitColor and LifeLimitColor; a higher version shows an
		// error and returns before the colour defaults and range checks.
		if (ini.LoadIniFile(exeDirectory + BATTERY_ESTIMATOR_SETTINGS_NAME) == true)
		{
			//check version data
			version = ini.iniData.GetKeyValueDec(valid, true, "Version", "BatteryEstimatorVersion", 0);
			if (version != 0.0) {
				if (version == 1.0) {
					iniBatteryEfficiency = ini.iniData.GetKeyValueDec(valid, false, "Efficiency", "DCDCEfficiency", 0);
					iniLogPath = ini.iniData.GetKeyValueStr(valid, false, "Log", "LogPath", 0);
					iniBkColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "BkColor");
					iniAxisColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "AxisColor");
					iniLabelColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "LabelColor");
					iniVoltageLimitColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "LimitColor");
					iniSinglePlotColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "SinglePlotColor");
					iniParallelPlotColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "ParallelPlotColor");
					iniSeriesPlotColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "SeriesPlotColor");
					iniSimStepsPerYear = ini.iniData.GetKeyValueDec(valid, false, "Settings", "SimulationPrecision", 0);
					iniDischargeSelText = ini.iniData.GetKeyValueStr(valid, false, "Settings", "DischargeProfileSelection", 0);
					iniBatterySelText = ini.iniData.GetKeyValueStr(valid, false, "Settings", "BatteryTypeSelection", 0);
				}
				else if (version <= 1.2) {
					iniBatteryEfficiency = ini.iniData.GetKeyValueDec(valid, false, "Efficiency", "DCDCEfficiency", 0);
					iniLogPath = ini.iniData.GetKeyValueStr(valid, false, "Log", "LogPath", 0);
					iniBkColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "BkColor");
					iniAxisColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "AxisColor");
					iniLabelColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "LabelColor");
					iniVoltageLimitColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "VoltageLimitColor");
					iniLifeLimitColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "LifeLimitColor");
					iniSinglePlotColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "SinglePlotColor");
					iniParallelPlotColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "ParallelPlotColor");
					iniSeriesPlotColor = ini.iniData.GetKeyValueRGB(valid, false, "Graph", "SeriesPlotColor");
					iniSimStepsPerYear = ini.iniData.GetKeyValueDec(valid, false, "Settings", "SimulationPrecision", 0);
					iniDischargeSelText = ini.iniData.GetKeyValueStr(valid, false, "Settings", "DischargeProfileSelection", 0);
					iniBatterySelText = ini.iniData.GetKeyValueStr(valid, false, "Settings", "BatteryTypeSelection", 0);
				}
				else {
					//error invalid version
					error = new String("Error loading " + BATTERY_ESTIMATOR_SETTINGS_NAME + ": invalid ini version " + String.valueOf(version) + ".");
					MessageDialog.openError(getShell(), "Error", error);
					//assume default values.
					return;
				}
				//initialize color settings if unset. This could occur when retrieving a file from a previous edition of the program.
				if (iniSinglePlotColor == null)
					iniSinglePlotColor = XYGraphMediaFactory.getInstance().getColor(XYGraph.DEFAULT_TRACES_COLOR[0]);
				// Defaults are taken from the XYGraph default trace colours at positions 0, 1 and
				// 2 for Single, Series and Parallel.
				if (iniSeriesPlotColor == null)
					iniSeriesPlotColor = XYGraphMediaFactory.getInstance().getColor(XYGraph.DEFAULT_TRACES_COLOR[1]);
				if (iniParallelPlotColor == null)
					iniParallelPlotColor = XYGraphMediaFactory.getInstance().getColor(XYGraph.DEFAULT_TRACES_COLOR[2]);

				//error check
				if (iniBatteryEfficiency <= 0.0 || iniBatteryEfficiency > 1.0)
					iniBatteryEfficiency = defaultBatteryEfficiency;
				// Example: an efficiency of 1.5 or a precision of 20000 steps per year is replaced
				// by the value held before loading, 0.85 or 1000 by default.
				if (iniSimStepsPerYear < 1.0 || iniSimStepsPerYear > 10000.0)
					iniSimStepsPerYear = defaultSimStepsPerYear;
			}
			else
			{
				//error - no version data.
				error = new String("Error loading " + BATTERY_ESTIMATOR_SETTINGS_NAME + ": could not retrieve INI version.");
				MessageDialog.openError(getShell(), "Error", error);
			}
		}
		else
		{
			//assume default values because the settings don't exist.
			error = new String("Error loading " + BATTERY_ESTIMATOR_SETTINGS_NAME + ": could not load INI file.");
			MessageDialog.openError(getShell(), "Error", error);
		}
	}

	/**
	 * SaveSettingsIni
	 */
	void SaveSettingsIni() {
		Boolean valid = true;
		IniParser ini = new IniParser();
		String sectionName, keyName;
		// The current combo texts, including any read-only suffix, become the saved selections;
		// with nothing selected, the values loaded at start are written back.
		int dischargeSel = comboDischargeProfile.getSelectionIndex();
		int batterySel = comboBatteryTypes.getSelectionIndex();
		if (dischargeSel >= 0)
			iniDischargeSelText = comboDischargeProfile.getItem(dischargeSel);
		if (batterySel >= 0)
			iniBatterySelText = comboBatteryTypes.getItem(batterySel);

		//create version information
		//section to save easily.
		sectionName = new String("Version");
		//create section.
		ini.iniData.CreateSection(sectionName);
		//create key pair
		keyName = new String("BatteryEstimatorVersion");
		// Each value needs its section and key created first; the version written is the constant
		// 1.2, so the next load takes the newer key set.
		ini.iniData.CreateKey(sectionName, keyName);
		//add version information.
		ini.iniData.AddKeyValueDec(valid, sectionName, keyName, BATTERY_ESTIMATOR_VERSION);

		//save Efficiency Setting
		//section to save easily.
		sectionName = new String("Efficiency");
		//create section.
		ini.iniData.CreateSection(sectionName);
		//create key pair
		keyName = new String("DCDCEfficiency");
		ini.iniData.CreateKey(sectionName, keyName);
		//add iniBatteryEfficiency.
		ini.iniData.AddKeyValueDec(valid, sectionName, keyName, iniBatteryEfficiency);

		//save Log Path Setting
		sectionName = new String("Log") ;
		ini.iniData.CreateSection(sectionName);
		keyName = new String("LogPath");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueStr(valid, sectionName, keyName, iniLogPath);

		//save Graph settings.
		sectionName = new String("Graph") ;
		ini.iniData.CreateSection( sectionName );
		//save background color
		keyName = new String("BkColor");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueRGB(valid, sectionName, keyName, iniBkColor);
		//save axis color
		keyName = new String("AxisColor");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueRGB(valid, sectionName, keyName, iniAxisColor);
		//save label color
		keyName = new String("LabelColor");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueRGB(valid, sectionName, keyName, iniLabelColor);
		//save voltage limit color
		keyName = new String("VoltageLimitColor");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueRGB(valid, sectionName, keyName, iniVoltageLimitColor);
		//save life limit color.
		keyName = new String("LifeLimitColor");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueRGB(valid, sectionName, keyName, iniLifeLimitColor);
		//save single plot color.
		keyName = new String("SinglePlotColor");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueRGB(valid, sectionName, keyName, iniSinglePlotColor);
		//save parallel plot color.
		keyName = new String("ParallelPlotColor");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueRGB(valid, sectionName, keyName, iniParallelPlotColor);
		//save series plot color.
		keyName = new String("SeriesPlotColor");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueRGB(valid, sectionName, keyName, iniSeriesPlotColor);

		//save simulation related settings.
		sectionName = new String("Settings");
		ini.iniData.CreateSection(sectionName);
		//save discharge profile combo text.
		keyName = new String("DischargeProfileSelection");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueStr(valid, sectionName, keyName, iniDischargeSelText);

		//save battery type combo text.
		keyName = new String("BatteryTypeSelection");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueStr(valid, sectionName, keyName, iniBatterySelText);

		//save simulation precision setting.
		keyName = new String("SimulationPrecision");
		ini.iniData.CreateKey(sectionName, keyName);
		ini.iniData.AddKeyValueDec(valid, sectionName, keyName, iniSimStepsPerYear);

		//save ini file; close without saving if the values are invalid.
		if (valid == true) {
			// Written to the same exeDirectory path InitSettingsIni reads from.
			ini.SaveIniFile(exeDirectory + BATTERY_ESTIMATOR_SETTINGS_NAME);
		}
	}

	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * Returns an array input as it is and an empty array for anything else.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof Object[]) {
				return (Object[]) parent;
			}
			return new Object[0];
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			return getText(obj);
		}

		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		/**
		 * Every element gets the workbench's shared IMG_OBJ_ELEMENTS image; column text comes from
		 * LabelProvider.getText, which uses the element's toString.
		 */
		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS");
		}
	}
}
