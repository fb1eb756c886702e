/*
 * Shows a modal dialog where the user picks an .ini file of discharge profiles, sees the loaded
 * profiles by name, and copies the chosen ones into the public dischargeListOut. open builds the
 * shell and calls createDialogArea for the file picker and list box. It then adds Import and
 * Cancel buttons and runs the event loop until a button or the close box disposes the shell,
 * returning whether Import was pressed. The list box rows are filled from dischargeList in the
 * same order, which lets Import map selected row indices straight back to profiles.
 */
package com.pelnelio.batteryestimator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProfileImportDlg extends Dialog {
	private Shell dialog;
	/**
	 * Set to true only by the Import handler, so closing through the title bar returns false just
	 * like Cancel.
	 */
	private boolean OKBtnPressed = false;
	private Composite container;
	private Text textCustomFilePath;
	/**
	 * Every profile loaded from the last picked file, after sorting; row i of the list box shows
	 * element i.
	 */
	private DischargeProfileList dischargeList = new DischargeProfileList();
	/**
	 * Import appends the selected profiles here; nothing in this class clears it.
	 */
	public DischargeProfileList dischargeListOut = new DischargeProfileList();  //output discharge list
	private List profileList;

	public ProfileImportDlg(Shell parent) {
		super(parent);
	}

	/**
	 * Used by the file button handler to parent a throwaway shell, so it works whichever thread
	 * calls it.
	 */
	public static Display getDisplay()
	{
		Display display = Display.getCurrent();
		//may be null if outside the UI thread
		if (display == null)
			display = Display.getDefault();
		return display;
	}

	public Boolean open()
	{
		Shell parent = getParent();
		dialog = new Shell(parent, SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		dialog.setText("Import Custom Profiles");
		dialog.setSize(571, 246);

		// Must run before the button row below, because it sets container, which that row is added
		// to.
		createDialogArea(dialog);
		//create OK and cancel button

		Composite compButtons = new Composite(container, SWT.FILL);
		GridLayout gd_compButtons = new GridLayout(2, true);
		gd_compButtons.marginHeight = 0;
		gd_compButtons.verticalSpacing = 0;
		compButtons.setLayout(gd_compButtons);
		compButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 1, 1));

		Button buttonOK = new Button(compButtons, SWT.PUSH);
		buttonOK.setText("Import");
		buttonOK.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		buttonOK.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event)
			{
				OKBtnPressed = true;
				
				//iterate through all selection.
				//for each index, add profile to output
				int[] selections = profileList.getSelectionIndices();
				// Selection indices are positions in dischargeList.profileList; e.g. rows 0 and 2
				// selected copy profiles 0 and 2 in that order. With nothing selected nothing is
				// added, but open still returns true.
				for (int loopIndex = 0; loopIndex < selections.length; loopIndex++){
					dischargeListOut.profileList.add(dischargeList.profileList.get(selections[loopIndex]));
				}
				// Disposing the shell ends the event loop in open, which then returns.
				dialog.dispose();
			}
		});
		Button buttonCancel = new Button(compButtons, SWT.PUSH);
		buttonCancel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		buttonCancel.setText("Cancel");
		buttonCancel.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				OKBtnPressed = false;
				dialog.dispose();
			}
		});

		// Sized once the button row exists, so it fits beneath the group.
		dialog.pack();
		dialog.open();
		Display display = parent.getDisplay();
		// Pumps UI events until Import, Cancel or the close box disposes the dialog, so open
		// blocks until the user is done.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return OKBtnPressed;
	}

	public void createDialogArea(Composite parent)
	{
		// container is the dialog shell itself; open later adds the button row to it.
		container = parent;
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Group grpCustomProfiles = new Group(container, SWT.NONE);
		grpCustomProfiles.setLayout(new GridLayout(2, false));
		GridData gd_grpCustomProfiles = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		gd_grpCustomProfiles.heightHint = 212;
		gd_grpCustomProfiles.widthHint = 554;
		grpCustomProfiles.setLayoutData(gd_grpCustomProfiles);
		grpCustomProfiles.setText("Custom Profiles");

		textCustomFilePath = new Text(grpCustomProfiles, SWT.BORDER);
		textCustomFilePath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Button btnOpenFile = new Button(grpCustomProfiles, SWT.NONE);
		btnOpenFile.setText("...");
		btnOpenFile.addListener (SWT.Selection, new Listener () {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					Display display = getDisplay();
					// A temporary shell parents the file dialog and is disposed right after it
					// closes.
					Shell shell = new Shell(display);
					FileDialog fd = new FileDialog(shell, SWT.OPEN);
					fd.setText("Open");
					fd.setFilterPath("C:/");
					String[] filterExt = { "*.ini", "*.*" };
					fd.setFilterExtensions(filterExt);
					String selected = fd.open();
					shell.dispose();
					//dialog was cancelled
					if (selected == null)
						break;
					textCustomFilePath.setText(selected);
					dischargeList.LoadProfilesFromFile(selected, false);
					// Sorting happens before the list box is filled, so row order matches the
					// sorted list that Import indexes into.
					dischargeList.Sort();

					//populate list box after loading profiles from file, in place of what it showed
					profileList.removeAll();
					for (int loopIndex = 0; loopIndex < dischargeList.profileList.size(); loopIndex ++){
						profileList.add(dischargeList.profileList.get(loopIndex).getName()); 
					}
					break;
				default:
					break;
				}
			}
		});
		
		Label lblSelectProfiles = new Label(grpCustomProfiles, SWT.NONE);
		lblSelectProfiles.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		lblSelectProfiles.setText("Select Custom Profiles to import:");
		
		// An empty filler label takes the second column of the two-column grid, so the list box
		// starts on a new row.
		new Label(grpCustomProfiles, SWT.NONE);
		
		profileList = new List(grpCustomProfiles, SWT.BORDER | SWT.MULTI);
		GridData gd_list = new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1);
		gd_list.widthHint = 506;
		gd_list.heightHint = 152;
		profileList.setLayoutData(gd_list);
		
		// Fills the second column beside the list box, completing its row.
		new Label(grpCustomProfiles, SWT.NONE);
	}

}
