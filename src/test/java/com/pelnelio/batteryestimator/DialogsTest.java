/*
 * Drives SimulationSettingDlg and DischargeProfileManagerDlg through their own modal event loops.
 * whenOpen queues a runnable before open is called, and that runnable runs once open dispatches
 * events, finds the shell by its title and works widgets by sending Selection or KeyUp events to
 * them. Results seen inside the dialog are stored in arrays, because the lambdas cannot assign
 * locals, and are asserted after open returns. The manager tests check how New, Duplicate,
 * selecting and Delete change the DischargeProfileList they share with the dialog.
 */
package com.pelnelio.batteryestimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.Consumer;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Opens the real dialogs (a display is needed: xvfb-run) and works their controls from inside
 * their own event loops.
 */
public class DialogsTest {

	/**
	 * Depth-first over the widget tree, returning the first control of the type in child order.
	 * The text is read through Button.getText, so callers give text only when searching for
	 * buttons; null matches by type alone.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText())))
				return type.cast(child);
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null)
					return found;
			}
		}
		// Null lets a recursive caller go on to the next sibling.
		return null;
	}

	private static void press(Shell shell, String text) {
		// Fires the button's Selection listeners as a click would.
		find(shell, Button.class, text).notifyListeners(SWT.Selection, null);
	}

	/** Once the dialog titled title is open, works it from inside its event loop. */
	private static void whenOpen(String title, Consumer<Shell> steps) {
		Display display = Display.getDefault();
		// asyncExec runs this only when the event loop next dispatches; since open is called right
		// after, that is inside the dialog's loop, with its shell already listed.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells())
				if (title.equals(shell.getText()))
					steps.accept(shell);
		});
	}

	@Test
	public void precisionIsKeptOnOkAndNotOnCancel() {
		SimulationSettingDlg dialog = new SimulationSettingDlg(new Shell(Display.getDefault()));
		// A preset that differs from the scale value lets the Cancel check tell a discarded edit
		// from a kept one.
		dialog.simStepsPerYear = 1000.0;
		whenOpen("Simulation Precision", shell -> {
			// setSelection sends no event, so the 365 read back after Ok shows the dialog reads
			// the scale itself when Ok is pressed.
			find(shell, Scale.class, null).setSelection(365);
			press(shell, "Cancel");
		});
		assertFalse(dialog.open());
		assertEquals(1000.0, dialog.simStepsPerYear, 0.0);

		whenOpen("Simulation Precision", shell -> {
			find(shell, Scale.class, null).setSelection(365);
			press(shell, "Ok");
		});
		assertTrue(dialog.open());
		assertEquals(365.0, dialog.simStepsPerYear, 0.0);
	}

	@Test
	public void managerAddsANewUserProfileOnOk() {
		DischargeProfileList list = DischargeProfileListTest.factoryProfiles();
		DischargeProfileManagerDlg dialog = new DischargeProfileManagerDlg(new Shell(Display.getDefault()));
		// Labels mirror the three factory profiles; index 1 opens with the Data Logger selected.
		dialog.SetDialogData(list, new String[] { "1. Sensor Node (Read-only)", "2. Data Logger (Read-only)", "3. Radio Beacon (Read-only)" }, 1);
		boolean[] minVoltageChecked = new boolean[2];
		whenOpen("Discharge Profile Manager", shell -> {
			Button minVoltage = find(shell, Button.class, "Minimum Voltage:");
			// The check box is read before and after New, with the same widget reused, so its
			// state must follow the selected profile.
			minVoltageChecked[0] = minVoltage.getSelection();
			press(shell, "New");
			minVoltageChecked[1] = minVoltage.getSelection();
			press(shell, "Duplicate");
			// Picking a read-only profile and then the duplicate saves each one on the way.
			Combo profiles = find(shell, Combo.class, null);
			// Combo.select sends no event, so each selection is followed by an explicit Selection
			// notification.
			for (int index : new int[] { 0, 4 }) {
				profiles.select(index);
				profiles.notifyListeners(SWT.Selection, null);
			}
			Text name = find(shell, Text.class, null);
			name.setText("Bars Test Node");
			// KeyUp is the event the dialog's name handling reacts to; setText alone sends none.
			name.notifyListeners(SWT.KeyUp, null);
			press(shell, "Ok");
		});
		// The workbench gives the bindings this realm in the program.
		Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> assertTrue(dialog.open()));
		// New appended index 3 and Duplicate appended index 4, the copy that was renamed; its
		// description and V1 are copied from the new profile.
		assertEquals(5, list.GetLength());
		assertEquals("New Profile", list.profileList.get(3).getName());
		assertEquals("Bars Test Node", list.profileList.get(4).getName());
		assertEquals("1. Sensor Node", list.profileList.get(0).getName());
		// The copy is editable even though read-only profiles were selected along the way.
		assertFalse(list.profileList.get(4).isReadOnly());
		assertEquals("New Profile description", list.profileList.get(4).getDescription());
		assertEquals(3.0, list.profileList.get(4).getV1(), 0.0);
		// The Data Logger uses the limit and the new profile does not: the check box follows.
		assertTrue(minVoltageChecked[0]);
		assertFalse(minVoltageChecked[1]);
	}

	@Test
	public void managerDuplicatesEditsAndDeletesDownToAReadOnlyProfile() {
		DischargeProfileList list = DischargeProfileListTest.factoryProfiles();
		// Appends New Profile at index 3, matching the fourth label selected in the dialog.
		list.NewProfile();
		DischargeProfileManagerDlg dialog = new DischargeProfileManagerDlg(new Shell(Display.getDefault()));
		dialog.SetDialogData(list, new String[] { "1. Sensor Node (Read-only)", "2. Data Logger (Read-only)", "3. Radio Beacon (Read-only)", "New Profile" }, 3);
		String[] names = new String[2];
		boolean[] minVoltageEnabled = new boolean[1];
		whenOpen("Discharge Profile Manager", shell -> {
			Text name = find(shell, Text.class, null);
			name.setText("Edited Node");
			name.notifyListeners(SWT.KeyUp, null);
			press(shell, "Duplicate");
			// Names are read from the list while the dialog is still open, which shows the rename
			// was already written into the profile.
			names[0] = list.profileList.get(3).getName();
			names[1] = list.profileList.get(4).getName();
			// Each Delete removes the selected user profile; after both, the selection rests on a
			// read-only factory profile.
			press(shell, "Delete");
			press(shell, "Delete");
			minVoltageEnabled[0] = find(shell, Button.class, "Minimum Voltage:").getEnabled();
			// Cancel makes open return false, yet the deletions already made in the list stay.
			press(shell, "Cancel");
		});
		Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> assertFalse(dialog.open()));
		assertEquals("Edited Node", names[0]);
		assertEquals("Edited Node (2)", names[1]);
		// The last profile left is the read-only Radio Beacon: its values are locked.
		assertEquals(3, list.GetLength());
		assertFalse(minVoltageEnabled[0]);

		// A user profile at the top of the list deletes too.
		DischargeProfileList userOnly = new DischargeProfileList();
		// Only user profiles, with index 0 selected, covers deleting the first entry of the list.
		userOnly.NewProfile();
		userOnly.NewProfile();
		DischargeProfileManagerDlg first = new DischargeProfileManagerDlg(new Shell(Display.getDefault()));
		first.SetDialogData(userOnly, new String[] { "New Profile", "New Profile (2)" }, 0);
		whenOpen("Discharge Profile Manager", shell -> {
			press(shell, "Delete");
			press(shell, "Ok");
		});
		Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> assertTrue(first.open()));
		assertEquals(1, userOnly.GetLength());
		assertEquals("New Profile (2)", userOnly.profileList.get(0).getName());
	}
}
