/*
 * Runs a modal SWT window for viewing and editing a list of battery discharge profiles, each
 * holding two voltages, a minimum-voltage limit, and a time and two supply currents for each of
 * four power modes. A caller hands over the list with SetDialogData, then calls open, which builds
 * the widgets, runs its own event loop until the window closes and returns whether Ok was pressed.
 * The text fields are bound to one working DischargeProfile: SetDischargeProfile copies a list
 * entry into it, and SaveCurrentProfile copies it back to the entry at currentSelection, so each
 * action that moves the selection saves first. A wake frequency, in events per chosen time unit,
 * is derived from the four mode times and recomputed whenever a mode field changes.
 */
package com.pelnelio.batteryestimator;

import com.pelnelio.batteryestimator.model.DischargeProfile;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class DischargeProfileManagerDlg extends Dialog {

	/**
	 * Added to the combo text of read-only entries by UpdateProfileList; the profile's stored name
	 * is left as it is.
	 */
	static String READ_ONLY_STRING_MODIFIER = " (Read-only)";
	
	/**
	 * The caller's own list, edited in place. Switching profiles, New, Duplicate, Delete and
	 * Import all write into it at once, so Cancel only skips saving the profile currently on
	 * screen.
	 */
	DischargeProfileList dischargeList;
	/**
	 * Names put in the combo when the dialog is built. It needs an entry at currentSelection,
	 * because the name field is filled from that combo row.
	 */
	String[] listofProfiles;
	/**
	 * Index into dischargeList.profileList of the profile the working copy was loaded from and is
	 * saved back to. It is kept equal to the selected combo row.
	 */
	int currentSelection;
	
	/**
	 * Result of open. It is false from the constructor until Ok sets it, so closing from the title
	 * bar returns false just as Cancel does.
	 */
	Boolean OKBtnPressed;
	
	/**
	 * Unit the wake frequency is shown in. It must be one of the names ConvertFrequency checks,
	 * and starts as Second to match the first item of the unit combo.
	 */
	private String newUnits;
 	
 	// Data
	private double wakeFrequency;

	private Combo comboDischargeProfile;
	private Text profileDescription;
	private Text txtMinV;
	/**
	 * This is the dialog shell itself, set by createDialogArea. The button row is added to it
	 * after all the groups.
	 */
	private Composite container;
	private Combo comboWakeUpFreq;
	
	// Images
	private Canvas canvas_powerModesImage;
	private Image powerModesImage;
	
	private Image IvsVImage;
	/**
	 * Working copy edited through the bound text fields. The same instance lives for the whole
	 * dialog; loading another profile overwrites its fields.
	 */
	private DischargeProfile dischargeProfile;
	
	private Text txtMode2Time;
	private Label lblDescription;
	private Text txtV1;
	private Text txtV2;
	private Text txtMode1Time;
	private Text txtMode1CurrentV2;
	private Text txtMode1CurrentV1;
	private Text txtMode2CurrentV2;
	private Text txtMode2CurrentV1;

	private Text txtIdleModeTime;
	private Text txtIdleModeCurrentV2;
	private Text txtIdleModeCurrentV1;
	private Text txtSleepModeTime;
	private Text txtSleepModeCurrentV2;
	private Text txtSleepModeCurrentV1;
	private Text txtWakeFrequency;
	private Button btnCheckMinVoltage;
	private Text textProfileName;
	/**
	 * Shell created by open. The deferred wake-frequency refresh checks whether it has been
	 * disposed.
	 */
	private Shell dialog;
	private Button btnDeleteProfile;
	
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public DischargeProfileManagerDlg(Shell parent) {

		super(parent);
	 	setText("Discharge Profile View");

	 	// Starts with the first profile selected and the frequency in events per second.
	 	// SetDialogData replaces the list and selection before open runs.
	 	wakeFrequency =0;
		newUnits = new String("Second");

		dischargeProfile = new DischargeProfile();
		OKBtnPressed = false;
		currentSelection = 0;
	}
	
	/**
	 * Must be called before open. createDialogArea loads dischargeList at currentSelection and
	 * selects that combo row, so a null list or an out-of-range index fails there.
	 */
	public void SetDialogData(DischargeProfileList dischargeList, String[] listofProfiles, int currentSelection)
	{
		this.dischargeList = dischargeList;
		this.listofProfiles = listofProfiles;
		this.currentSelection = currentSelection;
	}
	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Boolean open() {
		Shell parent = getParent();
	 	
		// Application-modal, so other windows of the application take no input while this one is
		// open.
		dialog = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
		dialog.setText("Discharge Profile Manager");
		
		dialog.setSize(400, 733);
		// Builds every group, loads the selected profile and binds the fields, all before the
		// button row is added.
		createDialogArea(dialog);
		
		// Empty cell in the shell's two-column grid, placed ahead of the button row.
		new Label(dialog, SWT.NONE);
		Composite compButtons = new Composite(container, SWT.FILL);

		GridLayout gd_compButtons = new GridLayout(2, true);
		gd_compButtons.marginHeight = 0;
		gd_compButtons.verticalSpacing = 0;
		compButtons.setLayout(gd_compButtons);
		compButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 1, 1));

		Button buttonOK = new Button(compButtons, SWT.PUSH);			
		buttonOK.setText("Ok");
		buttonOK.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		buttonOK.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) 
			{
				// Ok saves the profile on screen into its list entry before closing; Cancel closes
				// without this step.
				OKBtnPressed = true;
				
				SaveCurrentProfile();
				dialog.dispose();
			}
		});
		
		Button buttonCancel = new Button(compButtons, SWT.PUSH);
		buttonCancel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		buttonCancel.setText("Cancel");
		buttonCancel.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) 
			{

				OKBtnPressed = false;
				dialog.dispose();
				
			}
		});
		
		// Sized once the button row exists, then opened
		dialog.pack();
		dialog.open();
		
		// Local event loop: open blocks here until a button or the title bar disposes the shell.
		Display display = parent.getDisplay();
		
		while (!dialog.isDisposed()) 
		{
			if (!display.readAndDispatch()) 
			{
				display.sleep();
			}
		}
		// The two images belong to no widget, so they are freed here once the shell is gone.
		powerModesImage.dispose();
		IvsVImage.dispose();

		return OKBtnPressed;
	}
	
	/**
	 * Returns the same list object passed to SetDialogData, with every saved edit already applied
	 * to it.
	 */
	public DischargeProfileList GetDischargeList()
	{
		return dischargeList;
	}
	
	/// <summary>
	/// Save the current profile.
	/// </summary>
	void SaveCurrentProfile()
	{
		// Store the discharge profile
		dischargeList.profileList.get(currentSelection).setActiveMode1CurrentAtV1(dischargeProfile.getActiveMode1CurrentAtV1());
		// Copies the working copy back into the list entry at currentSelection, field by field,
		// and an editable profile's name from the name field; a read-only one keeps its name. It
		// must run before currentSelection moves to another index, or the edits land on the wrong
		// profile.
		if (!dischargeProfile.isReadOnly())
			dischargeList.profileList.get(currentSelection).setName(textProfileName.getText());
		dischargeList.profileList.get(currentSelection).setActiveMode1CurrentAtV2(dischargeProfile.getActiveMode1CurrentAtV2());
		dischargeList.profileList.get(currentSelection).setActiveMode1Time(dischargeProfile.getActiveMode1Time());
		dischargeList.profileList.get(currentSelection).setActiveMode2CurrentAtV1(dischargeProfile.getActiveMode2CurrentAtV1());
		dischargeList.profileList.get(currentSelection).setActiveMode2CurrentAtV2(dischargeProfile.getActiveMode2CurrentAtV2());
		dischargeList.profileList.get(currentSelection).setActiveMode2Time(dischargeProfile.getActiveMode2Time());
		dischargeList.profileList.get(currentSelection).setDescription(dischargeProfile.getDescription());
		dischargeList.profileList.get(currentSelection).setIdleModeCurrentAtV1(dischargeProfile.getIdleModeCurrentAtV1());
		dischargeList.profileList.get(currentSelection).setIdleModeCurrentAtV2(dischargeProfile.getIdleModeCurrentAtV2());
		dischargeList.profileList.get(currentSelection).setIdleModeTime(dischargeProfile.getIdleModeTime());
		// The read-only flag is copied back as well. The working copy only gets it from
		// SetDischargeProfile, so it comes back unchanged.
		dischargeList.profileList.get(currentSelection).setIsReadOnly(dischargeProfile.isReadOnly());
		dischargeList.profileList.get(currentSelection).setMinVoltageLimit(dischargeProfile.getMinVoltageLimit());
		dischargeList.profileList.get(currentSelection).setSleepModeCurrentAtV1(dischargeProfile.getSleepModeCurrentAtV1());
		dischargeList.profileList.get(currentSelection).setSleepModeCurrentAtV2(dischargeProfile.getSleepModeCurrentAtV2());
		dischargeList.profileList.get(currentSelection).setSleepModeTime(dischargeProfile.getSleepModeTime());
		dischargeList.profileList.get(currentSelection).setUseMinVoltageLimit(dischargeProfile.isUseMinVoltageLimit());
		dischargeList.profileList.get(currentSelection).setV1(dischargeProfile.getV1());
		dischargeList.profileList.get(currentSelection).setV2(dischargeProfile.getV2());			
	}
	
	/**
	 * Loads the list entry at index into the working copy, field by field. It does not change
	 * currentSelection, the combo or the name field, so callers update those themselves. An index
	 * outside the list throws from get.
	 */
	public  void SetDischargeProfile(int index)
	{
		DischargeProfile profile;
		// The working copy is overwritten in place rather than replaced, because the data bindings
		// observe this exact dischargeProfile instance. A new object would leave the text fields
		// bound to the old one.
		profile = dischargeList.profileList.get(index);	
		
		dischargeProfile.setActiveMode1CurrentAtV1(profile.getActiveMode1CurrentAtV1());
		dischargeProfile.setActiveMode1CurrentAtV2(profile.getActiveMode1CurrentAtV2());
		dischargeProfile.setActiveMode1Time(profile.getActiveMode1Time());
		dischargeProfile.setActiveMode2CurrentAtV1(profile.getActiveMode2CurrentAtV1());
		dischargeProfile.setActiveMode2CurrentAtV2(profile.getActiveMode2CurrentAtV2());
		dischargeProfile.setActiveMode2Time(profile.getActiveMode2Time());
		dischargeProfile.setDescription(profile.getDescription());
		dischargeProfile.setIdleModeCurrentAtV1(profile.getIdleModeCurrentAtV1());
		dischargeProfile.setIdleModeCurrentAtV2(profile.getIdleModeCurrentAtV2());
		dischargeProfile.setIdleModeTime(profile.getIdleModeTime());
		dischargeProfile.setIsReadOnly(profile.isReadOnly());
		dischargeProfile.setMinVoltageLimit(profile.getMinVoltageLimit());
		dischargeProfile.setSleepModeCurrentAtV1(profile.getSleepModeCurrentAtV1());
		dischargeProfile.setSleepModeCurrentAtV2(profile.getSleepModeCurrentAtV2());
		dischargeProfile.setSleepModeTime(profile.getSleepModeTime());
		dischargeProfile.setUseMinVoltageLimit(profile.isUseMinVoltageLimit());
		dischargeProfile.setV1(profile.getV1());
		dischargeProfile.setV2(profile.getV2());
		
		// Recomputed because the loaded profile's times replace the previous profile's.
		UpdateWakeFrequency();		
		// The check box is not bound, so it follows each profile loaded here once it exists.
		if (btnCheckMinVoltage != null)
			btnCheckMinVoltage.setSelection(dischargeProfile.isUseMinVoltageLimit());
	}	
	
	/// <summary>
	/// Function Name:UpdateWakeFrequency
	/// Description: This updates the wake frequency
	/// Parameters: none
	/// Return Value: none
	/// </summary> 
	private void UpdateWakeFrequency()
	{
	    // Update the wake up frequency
	    double sleep = Math.max(dischargeProfile.getSleepModeTime(),0);
	    // Like the sleep time above, negative times are clamped to zero, so they cannot shorten
	    // the cycle.
	    double idle = Math.max(dischargeProfile.getIdleModeTime(),0);
	    double active1 = Math.max(dischargeProfile.getActiveMode1Time(),0);
	    double active2 = Math.max(dischargeProfile.getActiveMode2Time(),0);
	    // Sleep time is in ms and the other three are in us, so sleep is scaled by 1000 to sum one
	    // wake cycle in microseconds. A million over that sum gives cycles per second. Example:
	    // sleep 100 ms, idle 500 us, active 300 and 200 us gives 101000 us, or about 9.90 per
	    // second.
	    double num = 1000 * 1000;
	    double den = sleep * 1000 + idle + active1 + active2;
	    // When all four times are zero, the result is zero instead of a division by zero.
	    if(den != 0)
	          wakeFrequency = num / den;
	    else
	         wakeFrequency = 0;
	    
	    // The rate is always computed per second and then converted. For example, 9.90 per second
	    // becomes about 594 per Minute.
	    wakeFrequency = ConvertFrequency(wakeFrequency,"Second",newUnits);
	    
	    // This runs from SetDischargeProfile inside createDialogArea before
	    // CreateWakeUpFrequencyGroup has built txtWakeFrequency, so it must tolerate the field
	    // being null.
	    if(txtWakeFrequency!=null){
	    	// String.valueOf prints the full double value, with no rounding.
	    	txtWakeFrequency.setText(String.valueOf(wakeFrequency));
	    }
	}
	
	/// <summary>
	/// Function Name:SetControlsReadOnly
	/// Description: Sets the controls to readonly
	/// Parameters: bool bReadOnly
	/// Return Value: none
	/// </summary> 
	void SetControlsReadOnly(Boolean bReadOnly)
	{
		// Update UI to not allow changing of built-in values		
	
		Boolean enabled = !bReadOnly;
		// Every widget listed must already exist, so this is only called after createDialogArea
		// has built them. The description is both disabled and made non-editable. The combo, New,
		// Duplicate, Import and the wake controls stay usable for read-only profiles.
		profileDescription.setEnabled(enabled);
		btnCheckMinVoltage.setEnabled(enabled);
		txtMinV.setEnabled(enabled);
		txtV2.setEnabled(enabled);
		txtV1.setEnabled(enabled);
		txtMode1Time.setEnabled(enabled);
		txtMode1CurrentV2.setEnabled(enabled);
		txtMode1CurrentV1.setEnabled(enabled);
		txtMode2Time.setEnabled(enabled);
		txtMode2CurrentV2.setEnabled(enabled);
		txtMode2CurrentV1.setEnabled(enabled);
		txtIdleModeTime.setEnabled(enabled);
		txtIdleModeCurrentV2.setEnabled(enabled);
		txtIdleModeCurrentV1.setEnabled(enabled);
		txtSleepModeTime.setEnabled(enabled);
		txtSleepModeCurrentV2.setEnabled(enabled);
		txtSleepModeCurrentV1.setEnabled(enabled);
		textProfileName.setEnabled(enabled);
		profileDescription.setEditable(enabled);
		// Delete is disabled as well, so read-only profiles cannot be removed from this dialog.
		btnDeleteProfile.setEnabled(enabled);
	}	
	
	
	/// <summary>
	/// Function Name: AddToListofProfiles
	/// Description: This adds to the list of profiles
	/// Parameters: int index
	/// Return Value: none
	/// </summary> 
	void AddToListofProfiles(int index)
	{
		// Appends the name as a new combo item but selects index. That is the new item only when
		// index equals the item count before the add. It also enables the controls and fills the
		// name field, but does not load the profile into the working copy.
		String name = dischargeList.profileList.get(index).getName();
		comboDischargeProfile.add(name);
		comboDischargeProfile.select(index);
		
		SetControlsReadOnly(false);
		textProfileName.setText(name);
		
	}
	void UpdateProfileList(Boolean bKeepCurSel)
	{
		// Rebuilds the combo from the list, so combo rows and list indexes match again after New,
		// Duplicate, Delete or Import.
		comboDischargeProfile.removeAll();
		
		String name =null;
		for(int i=0;i<dischargeList.GetLength();i++)
		{
			name =  dischargeList.profileList.get(i).getName();
			if(dischargeList.profileList.get(i).isReadOnly())
			{
				comboDischargeProfile.add(name + READ_ONLY_STRING_MODIFIER);
			}
			else
			{
				comboDischargeProfile.add(name);

			}
		}
		
		// The last entry is selected and loaded. The list must hold at least one profile, since
		// the index is the item count minus one.
		int index = comboDischargeProfile.getItemCount() - 1;
		String[] items = comboDischargeProfile.getItems();
		name = items[index];

		comboDischargeProfile.select(index);
		// currentSelection moves here without a save, so each caller runs SaveCurrentProfile
		// before calling this.
		currentSelection = index;
		SetControlsReadOnly(dischargeList.profileList.get(index).isReadOnly());
		// The name field gets the combo text, which for a read-only entry includes
		// READ_ONLY_STRING_MODIFIER. SaveCurrentProfile never copies a read-only profile's name
		// back.
		textProfileName.setText(name);

		// Assign the correct value
		SetDischargeProfile(index);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	
	
	public void createDialogArea(Composite parent) 
	{
		// Loaded first, so the initial check box state and the bindings see the selected profile.
		// The text fields are created afterwards, and bindValues at the end pushes the loaded
		// values into them.
		SetDischargeProfile(currentSelection);
		
		// The dialog shell becomes the two-column grid that holds the image row and all the
		// groups.
		container = parent;

		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		CreateImageSection(container);
		
		Group grpDischargeProfile = new Group(container, SWT.NONE);

		GridLayout gl_profile = new GridLayout(4, false);
		gl_profile.verticalSpacing = 4;
		grpDischargeProfile.setLayout(gl_profile);
		GridData gd_grpDischargeProfile = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 2);
		gd_grpDischargeProfile.heightHint = 140;
		grpDischargeProfile.setLayoutData(gd_grpDischargeProfile);
		grpDischargeProfile.setText("Discharge Profile");
		
		Label lblName = new Label(grpDischargeProfile, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblName.setBounds(6, 18, 35, 15);
		lblName.setText("Name:");
		
		// Read-only style: names are changed through the name field below, not typed into the
		// combo.
		comboDischargeProfile = new Combo(grpDischargeProfile, SWT.READ_ONLY);
		comboDischargeProfile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		comboDischargeProfile.setBounds(16, 39, 458, 23);
		
		comboDischargeProfile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Save the profile the user is currently working on
				SaveCurrentProfile();
				
				int index = comboDischargeProfile.getSelectionIndex();
				// Update the newly selected profile
				SetDischargeProfile(index);
				SetControlsReadOnly(dischargeProfile.isReadOnly());
				
				// Store the selected index for later use
				currentSelection = index;
				// The name field gets the row text, which includes the suffix for read-only
				// profiles.
				textProfileName.setText(comboDischargeProfile.getItem(index));
			}
		});
		
		new Label(grpDischargeProfile, SWT.NONE);
				
		// Populate the list with profile names
		if (listofProfiles != null)
		{
			for (int i = 0; i < listofProfiles.length; i++) 
			{
				comboDischargeProfile.add(listofProfiles[i]);
			}
			// The combo starts on currentSelection, matching the profile already loaded into the
			// working copy.
			comboDischargeProfile.select(currentSelection);
		}
		
		Button btnNewProfile = new Button(grpDischargeProfile, SWT.NONE);
		btnNewProfile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnNewProfile.setText("New");
		btnNewProfile.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event e) 
			{
				switch(e.type) 
				{
					case SWT.Selection:
					{
						 // Keep the edits made to the current profile first.
						 SaveCurrentProfile();
						 // NewProfile's result decides whether anything was added. On false the
						 // dialog stays as it was, apart from the save just made.
						 Boolean bNewProfile = dischargeList.NewProfile();
						 if (bNewProfile == true)
						 {
							 // The new profile is taken to be the last list entry, which is also
							 // the entry UpdateProfileList selects and loads.
							 int index = dischargeList.profileList.size() - 1;
							 // Assign the correct values to the new profile
							 SetDischargeProfile(index);
							
							 // Update the list box
							 UpdateProfileList(false);
						 }
					}
				}
			}
		});
		
		new Label(grpDischargeProfile, SWT.NONE);
		
		textProfileName = new Text(grpDischargeProfile, SWT.BORDER);
		textProfileName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	
		new Label(grpDischargeProfile, SWT.NONE);
		// Initialize the value
		textProfileName.setText(comboDischargeProfile.getItem(currentSelection));
		textProfileName.addKeyListener(new KeyListener() 
		{
			@Override
			public void keyReleased(KeyEvent e) 
			{
				// Each key release renames the combo entry at currentSelection; SaveCurrentProfile
				// stores the name in the profile. GTK drops the selection of a renamed entry, so
				// it is selected again for Duplicate and Delete.
				comboDischargeProfile.setItem(currentSelection, textProfileName.getText());
				comboDischargeProfile.select(currentSelection);
			}
			@Override
			public void keyPressed(KeyEvent e) {}
		});
		
		
		Button btnDuplicateProfile = new Button(grpDischargeProfile, SWT.NONE);
		btnDuplicateProfile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnDuplicateProfile.setText("Duplicate");
		btnDuplicateProfile.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event e) 
			{
				switch(e.type) 
				{
						case SWT.Selection:
						{
							 // Duplicate the profile, with the edits made to it
							SaveCurrentProfile();
							// getSelectionIndex returns -1 when no row is selected, and the range
							// check then skips the action.
							int index = comboDischargeProfile.getSelectionIndex();
							if (index >= 0 && index < dischargeList.GetLength())
							{
								dischargeList.DuplicateProfile(index);
								// UpdateProfileList then replaces this load by selecting and
								// loading the last entry.
								SetDischargeProfile(index);
								UpdateProfileList(false);
							}
						}
				}
			}
		});
		lblDescription = new Label(grpDischargeProfile,  SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescription.setBounds(6, 18, 35, 15);
		lblDescription.setText("Description:");
		
		profileDescription = new Text(grpDischargeProfile, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER);
		GridData gd_profileDescription = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 3);
		gd_profileDescription.minimumHeight = 65;
		profileDescription.setLayoutData(gd_profileDescription);
		// Starts non-editable; SetControlsReadOnly sets editability for the loaded profile at the
		// end of createDialogArea.
		profileDescription.setEditable(false);
		profileDescription.setBounds(16, 85, 458, 68);
		
		new Label(grpDischargeProfile, SWT.NONE);
		
		profileDescription.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
			}
		});
	
		btnDeleteProfile = new Button(grpDischargeProfile, SWT.NONE);
		btnDeleteProfile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		btnDeleteProfile.setText("Delete");
		btnDeleteProfile.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event e) 
			{
				switch(e.type) 
				{
						case SWT.Selection:
						{
							 // Delete the discharge profile, keeping the edits made to it if it stays
							SaveCurrentProfile();
							// Same range check as Duplicate, so Delete does nothing when no row is
							// selected.
							int index = comboDischargeProfile.getSelectionIndex();
							if (index >= 0 && index < dischargeList.GetLength())
							{
								// After deleting, the preceding profile, if any, is loaded, then
								// UpdateProfileList reselects and reloads the last entry.
								dischargeList.DeleteProfile(index);
								// Try to get the previous profile
								if (index > 0)
									SetDischargeProfile(index - 1);
								UpdateProfileList(false);
							}
						}
				}
			}
		});
		
		new Label(grpDischargeProfile, SWT.NONE);
		
		new Label(grpDischargeProfile, SWT.NONE);
		
		Button btnImportProfile = new Button(grpDischargeProfile, SWT.NONE);
		btnImportProfile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		btnImportProfile.setText("Import...");
		btnImportProfile.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event e) 
			{
				switch(e.type) 
				{
					case SWT.Selection:
					{
						// Keep the edits made to the current profile first.
						SaveCurrentProfile();
						// A fresh top-level shell parents the import dialog. It is disposed once
						// the dialog's blocking open returns.
						Shell shell = new Shell();
						ProfileImportDlg dialog = new ProfileImportDlg(shell);
						Boolean bOpen = dialog.open();
						shell.dispose();
						// Profiles from dischargeListOut are appended only on a true result. After
						// each one the list is sorted and the combo rebuilt, which selects and
						// loads the last entry.
						if (bOpen)
						{
							for(int i=0;i< dialog.dischargeListOut.profileList.size();i++)
							{
								dischargeList.profileList.add(dialog.dischargeListOut.profileList.get(i));
								dischargeList.Sort();
								// Update the list of profiles
								UpdateProfileList(false);
							}							
						}
					}
				}
			}
		});
		
		new Label(grpDischargeProfile, SWT.NONE);
		
		new Label(grpDischargeProfile, SWT.NONE);
		new Label(grpDischargeProfile, SWT.NONE);
	
		Group grpOpVoltage = new Group(container, SWT.NONE);
		grpOpVoltage.setLayout(new RowLayout(SWT.HORIZONTAL));
		grpOpVoltage.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

		grpOpVoltage.setText("Minimum System Operating Voltage");
			
		btnCheckMinVoltage = new Button(grpOpVoltage, SWT.CHECK);
		btnCheckMinVoltage.setText("Minimum Voltage:");
		
		// The initial check state is read from the list entry; SetDischargeProfile sets it for each
		// profile loaded later, and the listener keeps the working copy updated.
		btnCheckMinVoltage.setSelection(dischargeList.profileList.get(currentSelection).isUseMinVoltageLimit());
			
		btnCheckMinVoltage.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event e) 
			{
				switch(e.type) 
				{
					case SWT.Selection:
					{
						// Only the working copy changes here; SaveCurrentProfile later copies the
						// flag into the list entry.
						Boolean checked = btnCheckMinVoltage.getSelection();
						dischargeProfile.setUseMinVoltageLimit(checked);
					}
				}
			}
		});
	
		// Bound to minVoltageLimit in bindValues. Whether it is enabled depends only on the
		// read-only flag, not on the check box.
		txtMinV = new Text(grpOpVoltage, SWT.BORDER);
		txtMinV.setLayoutData(new RowData(75, SWT.DEFAULT));
		
		Label lblMinVUnits = new Label(grpOpVoltage, SWT.NONE);
		lblMinVUnits.setText("V");

		Group grpVoltage = new Group(container, SWT.NONE);
		RowLayout rl_grpVoltage = new RowLayout(SWT.HORIZONTAL);
		rl_grpVoltage.justify = true;
		grpVoltage.setLayout(rl_grpVoltage);
		grpVoltage.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		grpVoltage.setText("Voltage");
		
		Composite comp1 = new Composite(grpVoltage, SWT.FILL);
		comp1.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label lblV2 = new Label(comp1, SWT.NONE);
		lblV2.setText("V2:");
		
		txtV2 = new Text(comp1, SWT.BORDER);
		txtV2.setLayoutData(new RowData(75, SWT.DEFAULT));
		
		Label lblV2Units = new Label(comp1, SWT.NONE);
		lblV2Units.setText("V");
		
		Composite comp2 = new Composite(grpVoltage, SWT.FILL);
		comp2.setLayout(new RowLayout(SWT.HORIZONTAL));

		Label lblV1 = new Label(comp2, SWT.NONE);
		lblV1.setText("V1:");
		
		txtV1 = new Text(comp2, SWT.BORDER);
		txtV1.setLayoutData(new RowData(75, SWT.DEFAULT));
		
		Label lblV1Units = new Label(comp2, SWT.NONE);
		lblV1Units.setText("V");
		
		Group grpActiveMode1 = new Group(container, SWT.NONE);
		GridLayout gd_grpActiveMode1 = new GridLayout(3, false);
		grpActiveMode1.setLayout(gd_grpActiveMode1);
		grpActiveMode1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		grpActiveMode1.setText("Active Mode 1");
		
	
		// Each call builds a caption, a text box and a unit label, and returns the box for
		// bindValues. Times are in us, except sleep in ms, which matches what the wake-frequency
		// formula expects.
		txtMode1Time = CreateTimeModeComposite(grpActiveMode1, "Time:", "us");
		txtMode1CurrentV2 = CreateTimeModeComposite(grpActiveMode1, "VDD/DC+ Supply\n Current @V2:", "ua");
		txtMode1CurrentV1 = CreateTimeModeComposite(grpActiveMode1, "VDD/DC+ Supply\n Current @V1:", "ua");
		
		Group grpActiveMode2 = new Group(container, SWT.NONE);		
		GridLayout gd_grpActiveMode2 = new GridLayout(3, false);
		grpActiveMode2.setLayout(gd_grpActiveMode2);
		grpActiveMode2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		grpActiveMode2.setText("Active Mode 2");
		
		txtMode2Time = CreateTimeModeComposite(grpActiveMode2, "Time:", "us");
		txtMode2CurrentV2 = CreateTimeModeComposite(grpActiveMode2, "VDD/DC+ Supply\n Current @V2:", "ua");
		txtMode2CurrentV1 = CreateTimeModeComposite(grpActiveMode2, "VDD/DC+ Supply\n Current @V1:", "ua");
		
		Group grpIdleMode = new Group(container, SWT.NONE);		
		GridLayout gd_grpIdleMode = new GridLayout(3, false);
		grpIdleMode.setLayout(gd_grpIdleMode);
		grpIdleMode.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		grpIdleMode.setText("Idle Mode");
		
		txtIdleModeTime 	= CreateTimeModeComposite(grpIdleMode, "Time:", "us");
		txtIdleModeCurrentV2 = CreateTimeModeComposite(grpIdleMode, "VDD/DC+ Supply\n Current @V2:", "ua");
		txtIdleModeCurrentV1 = CreateTimeModeComposite(grpIdleMode, "VDD/DC+ Supply\n Current @V1:", "ua");
		
		Group grpSleepMode = new Group(container, SWT.NONE);		
		GridLayout gd_grpSleepMode = new GridLayout(3, false);
		grpSleepMode.setLayout(gd_grpSleepMode);
		grpSleepMode.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		grpSleepMode.setText("Sleep Mode");		

		txtSleepModeTime 	   = CreateTimeModeComposite(grpSleepMode, "Time:", "ms");
		txtSleepModeCurrentV2 = CreateTimeModeComposite(grpSleepMode, "VDD/DC+ Supply\n Current @V2:", "ua");
		txtSleepModeCurrentV1 = CreateTimeModeComposite(grpSleepMode, "VDD/DC+ Supply\n Current @V1:", "ua");
		// Empty labels pad the three-column mode groups: Active Mode 1 gets two and the others get
		// three.
		new Label(grpActiveMode1, SWT.NONE);
		new Label(grpActiveMode1, SWT.NONE);
		new Label(grpActiveMode2, SWT.NONE);
		new Label(grpActiveMode2, SWT.NONE);
		new Label(grpActiveMode2, SWT.NONE);
		new Label(grpIdleMode, SWT.NONE);
		new Label(grpIdleMode, SWT.NONE);
		new Label(grpIdleMode, SWT.NONE);
		new Label(grpSleepMode, SWT.NONE);
		new Label(grpSleepMode, SWT.NONE);
		new Label(grpSleepMode, SWT.NONE);
		
		Group grpWakeUpFreq = new Group(container, SWT.NONE);		
		GridLayout gd_grpWakeUpFreq = new GridLayout(3, false);
		grpWakeUpFreq.setLayout(gd_grpWakeUpFreq);
		grpWakeUpFreq.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		grpWakeUpFreq.setText("Wake Up Frequency");
		
		CreateWakeUpFrequencyGroup(grpWakeUpFreq);
		
				
		new Label(grpWakeUpFreq, SWT.NONE);
		new Label(grpWakeUpFreq, SWT.NONE);

		// padding at the bottom
		new Label(dialog, SWT.NONE);
		
		// Sets the enabled state for the profile loaded at the start.
		SetControlsReadOnly(dischargeProfile.isReadOnly());
		
		// Binding comes last, once every text field exists and the working copy holds the selected
		// profile.
		bindValues();
	}
	
	
	private void bindValues() 
	{
		// Each field is bound to the DischargeProfile property of the given name on the working
		// copy. The name, the check box and the wake frequency are not bound.
		createTextBind(profileDescription,  "description");
		createTextBind(txtMinV,  			"minVoltageLimit");
		createTextBind(txtV1,       		"v1");
		createTextBind(txtV2,       		"v2");
		
		createTextBind(txtMode1CurrentV1, 	"activeMode1CurrentAtV1");
		createTextBind(txtMode1CurrentV2, 	"activeMode1CurrentAtV2");
		createTextBind(txtMode1Time,      	"activeMode1Time");
		
		createTextBind(txtMode2CurrentV1, 	"activeMode2CurrentAtV1");
		createTextBind(txtMode2CurrentV2, 	"activeMode2CurrentAtV2");
		createTextBind(txtMode2Time,      	"activeMode2Time");
		
		createTextBind(txtIdleModeCurrentV1, "idleModeCurrentAtV1");
		createTextBind(txtIdleModeCurrentV2, "idleModeCurrentAtV2");
		createTextBind(txtIdleModeTime,      "idleModeTime");
		
		createTextBind(txtSleepModeCurrentV1, "sleepModeCurrentAtV1");
		createTextBind(txtSleepModeCurrentV2, "sleepModeCurrentAtV2");
		createTextBind(txtSleepModeTime,      "sleepModeTime");
  	}
  	
  	/**
  	 * Each binding gets its own context and links the widget text, observed on every Modify event,
  	 * with the named bean property of dischargeProfile in both directions. Converting between text
  	 * and the property's type is left to the binding's default converters.
  	 */
  	private void createTextBind(Widget widget, String propertyName) {
  		DataBindingContext ctx = new DataBindingContext();
 		IObservableValue widgetValue = WidgetProperties.text(SWT.Modify).observe(widget);
 		IObservableValue modelValue = BeanProperties.value(DischargeProfile.class, propertyName).observe(dischargeProfile);
 		ctx.bindValue(widgetValue, modelValue);
  	}
	

	public static Display getDisplay() 
	{
		// Used when loading the images and for the deferred wake-frequency refresh.
		Display display = Display.getCurrent();
		//may be null if outside the UI thread
		if (display == null)
			display = Display.getDefault();
		return display;
    }
	
	
	/// <summary>
	/// Creates the image at the top
	/// </summary>
	private void CreateImageSection(Composite parent)
	{
		// Spans both columns and four rows of the shell grid, above the groups.
		Composite comp = new Composite(parent, SWT.FILL);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 4));
		comp.setLayout(new GridLayout(2, true));

		// Add the power modes image
		canvas_powerModesImage = new Canvas(comp, SWT.NONE);
		GridData gd_canvas_powerModesImage = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_canvas_powerModesImage.horizontalIndent = 150;
		gd_canvas_powerModesImage.heightHint = 225;
		canvas_powerModesImage.setLayoutData(gd_canvas_powerModesImage);

		// Both images are loaded from the classpath root and disposed at the end of open.
		powerModesImage = new Image(getDisplay(), this.getClass().getResourceAsStream("/icons/PowerModes.bmp"));
		canvas_powerModesImage.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// Each image is drawn at the top-left corner at its own size, without scaling.
				if(powerModesImage!=null){
					event.gc.drawImage(powerModesImage, 0, 0);	
				}
			}
		});
		
		// Add the current vs. voltage image
		Canvas canvas_IvsVImage = new Canvas(comp, SWT.NONE);
		GridData gd_canvas_IvsVImage= new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_canvas_IvsVImage.horizontalIndent = 150;
		gd_canvas_IvsVImage.heightHint = 225;
		canvas_IvsVImage.setLayoutData(gd_canvas_IvsVImage);

		IvsVImage = new Image(getDisplay(), this.getClass().getResourceAsStream("/icons/IvsV.bmp"));
		canvas_IvsVImage.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				if(IvsVImage!=null){
					event.gc.drawImage(IvsVImage, 0, 0);	
				}
			}
		});		
		
	}
	
	private void CreateWakeUpFrequencyGroup(Composite parent)
	{

		Composite comp = new Composite(parent, SWT.FILL);
		comp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		comp.setLayout(new GridLayout(4, false));
		
		Label lblFrequency = new Label(comp, SWT.WRAP);
		lblFrequency.setAlignment(SWT.RIGHT);
		lblFrequency.setText("Frequency:");
		
		txtWakeFrequency = new Text(comp, SWT.BORDER);
		
		Label lblWakeEvents = new Label(comp, SWT.NONE);
		lblWakeEvents.setText("Wake Events /");
				
		comboWakeUpFreq = new Combo(comp, SWT.READ_ONLY);
		comboWakeUpFreq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// These strings are the unit names ConvertFrequency recognises. The selected one becomes
		// newUnits.
		comboWakeUpFreq.setItems(new String[] {"Second", "Minute", "Hour", "Day"});
		comboWakeUpFreq.select(0);
		
		

		comboWakeUpFreq.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int index = comboWakeUpFreq.getSelectionIndex();
				newUnits = comboWakeUpFreq.getItem(index);
				// Changing the unit recomputes the rate from the mode times instead of converting
				// the shown value.
				UpdateWakeFrequency();
			}
		});
		
		// Shows the initial frequency, now that txtWakeFrequency exists.
		UpdateWakeFrequency();
	}
	
	double ConvertFrequency(double frequency, String units, String newUnits)
	{
		// Turns a rate per units into a rate per newUnits: it divides by the seconds in units,
		// then multiplies by the seconds in newUnits. Example: 2 per Minute to Hour is 2 / 60 *
		// 3600 = 120. An unrecognised name skips its own step only.
		double seconds_per_min = 60;
		double seconds_per_hour = 3600;
		double seconds_per_day = 86400;
		double seconds_per_sec=1;
		
		if(units.equals("Second"))
		{
			frequency/=seconds_per_sec;
		}
		
		if(units.equals("Minute"))
		{
			frequency/=seconds_per_min;
		}
		
		if(units.equals("Hour"))
		{
			frequency/=seconds_per_hour;
		}
		
		if(units.equals("Day"))
		{
			frequency/=seconds_per_day;
		}
		
		
		if(newUnits.equals("Second"))
		{
			frequency*=seconds_per_sec;
		}
		
		if(newUnits.equals("Minute"))
		{
			frequency*=seconds_per_min;
		}
		
		if(newUnits.equals("Hour"))
		{
			frequency*=seconds_per_hour;
		}
		
		if(newUnits.equals("Day"))
		{
			frequency*=seconds_per_day;
		}
		

		return frequency;
	}
	
	Text CreateTimeModeComposite(Composite parent, String caption, String units)
	{
		// Each box sits in its own three-column composite of caption, text and unit label.
		Composite comp = new Composite(parent, SWT.FILL);
		comp.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		GridLayout gl_comp = new GridLayout(3, false);
		gl_comp.marginHeight = 2;
		gl_comp.verticalSpacing = 2;
		comp.setLayout(gl_comp);
		

		Label lblCaption = new Label(comp, SWT.WRAP);
		lblCaption.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
		lblCaption.setAlignment(SWT.RIGHT);
		lblCaption.setText(caption);
		
		Text txtModeTime = new Text(comp, SWT.BORDER);
		GridData gd_txtModeTime = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		// Fixed width hint so every mode box lines up at the same size.
		gd_txtModeTime.widthHint = 75;
		txtModeTime.setLayoutData(gd_txtModeTime);
		// Every edit of any time or current field recomputes the displayed wake frequency from the
		// working copy, once the binding, whose listener runs after this one, has updated it.
		txtModeTime.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// The disposed check covers a refresh queued just before the window closed, which
				// would otherwise write to a disposed text field.
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!dialog.isDisposed())
							UpdateWakeFrequency();
					}
				});
			}
		});
		
		Label lblUnits = new Label(comp, SWT.NONE);
		lblUnits.setText(units);
		
		return txtModeTime;
	}
}
