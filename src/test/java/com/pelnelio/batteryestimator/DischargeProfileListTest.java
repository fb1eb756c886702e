/*
 * Exercises DischargeProfileList on the shipped factory profile file. It covers loading as
 * read-only, the naming rules of New and Duplicate, refusal to delete read-only profiles, the
 * order of validation errors, and sorting. It also checks a save and load round trip and refusal
 * of a newer file version. factoryProfiles is also used by DialogsTest and MainViewTest, so its
 * sorted order sets the indices those tests use.
 */
package com.pelnelio.batteryestimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.pelnelio.batteryestimator.DischargeProfileList.DISCHARGEPROFILEERROR;
import com.pelnelio.batteryestimator.model.DischargeProfile;

public class DischargeProfileListTest {
	static final String FACTORY = "src/main/resources/DischargeProfiles/FactoryProfiles.ini";

	static DischargeProfileList factoryProfiles() {
		DischargeProfileList list = new DischargeProfileList();
		// True loads the profiles as read-only; Sort then puts 1. Sensor Node at index 0.
		list.LoadProfilesFromFile(FACTORY, true);
		list.Sort();
		return list;
	}

	@Test
	public void shippedProfilesLoadReadOnlyAndValid() {
		DischargeProfileList list = factoryProfiles();
		assertEquals(3, list.GetLength());
		assertEquals("1. Sensor Node", list.profileList.get(0).getName());
		for (int i = 0; i < list.GetLength(); i++) {
			assertTrue(list.profileList.get(i).isReadOnly());
			assertEquals(DISCHARGEPROFILEERROR.ERROR_DISCHARGE_NONE, list.ValidateDischargeProfile(i));
		}
		// The Data Logger at index 1 uses the minimum voltage limit; DialogsTest relies on that.
		assertTrue(list.profileList.get(1).isUseMinVoltageLimit());
	}

	@Test
	public void newDuplicateAndDeleteKeepNamesUniqueAndFactoryProfiles() {
		DischargeProfileList list = factoryProfiles();
		assertTrue(list.NewProfile());
		// A second New finds its name taken and gets the suffix (2).
		assertTrue(list.NewProfile());
		assertEquals("New Profile", list.profileList.get(3).getName());
		assertEquals("New Profile (2)", list.profileList.get(4).getName());
		// Duplicating New Profile (2) gives New Profile (3), the next free suffix of the base
		// name.
		assertTrue(list.DuplicateProfile(4));
		assertEquals("New Profile (3)", list.profileList.get(5).getName());
		// A copy of a read-only factory profile comes out editable, with the same values.
		assertTrue(list.DuplicateProfile(0));
		DischargeProfile copy = list.profileList.get(6);
		assertEquals("1. Sensor Node (2)", copy.getName());
		assertFalse(copy.isReadOnly());
		assertEquals(list.profileList.get(0).getSleepModeTime(), copy.getSleepModeTime(), 0.0);

		// Deleting a read-only profile returns false and keeps it; deleting the copy at index 6
		// leaves six.
		assertFalse(list.DeleteProfile(0));
		assertTrue(list.DeleteProfile(6));
		assertEquals(6, list.GetLength());
	}

	@Test
	public void validationNamesTheFirstBrokenRule() {
		DischargeProfileList list = factoryProfiles();
		DischargeProfile profile = list.profileList.get(0);
		// Raising V2 to 3.6 V puts it above V1, which is reported first.
		profile.setV2(3.6);
		assertEquals(DISCHARGEPROFILEERROR.ERROR_DISCHARGE_V1_LESS_THAN_V2, list.ValidateDischargeProfile(0));
		profile.setV2(1.8);
		// With V2 back at 1.8 V, the current at V2 is made one more than the current at V1.
		profile.setActiveMode1CurrentAtV2(profile.getActiveMode1CurrentAtV1() + 1);
		assertEquals(DISCHARGEPROFILEERROR.ERROR_DISCHARGE_I1_LESS_THAN_I2, list.ValidateDischargeProfile(0));
		// V1 at 3.7 V is over the standard limit, and this error wins over the current error, so
		// voltages are checked first.
		profile.setV1(3.7);
		assertEquals(DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_VOLTAGE, list.ValidateDischargeProfile(0));
		// The F96x prefix in the name raises the voltage limit, so 3.7 V passes and the current
		// error shows again.
		profile.setName("F96x " + profile.getName());
		assertEquals(DISCHARGEPROFILEERROR.ERROR_DISCHARGE_I1_LESS_THAN_I2, list.ValidateDischargeProfile(0));
	}

	@Test
	public void sortPutsNumberedNamesFirstAndKeepsTheOthersInOrder() {
		DischargeProfileList list = factoryProfiles();
		for (String name : new String[] { "Rev. B", "Night Logger", "4. Field Unit", "Day Logger" }) {
			list.NewProfile();
			list.profileList.get(list.GetLength() - 1).setName(name);
		}
		// Numbered names sort first in number order. Rev. B, though it has a period, ranks with
		// the unnumbered names, whose insertion order is kept.
		list.Sort();
		assertEquals("3. Radio Beacon", list.profileList.get(2).getName());
		assertEquals("4. Field Unit", list.profileList.get(3).getName());
		assertEquals("Rev. B", list.profileList.get(4).getName());
		assertEquals("Night Logger", list.profileList.get(5).getName());
		assertEquals("Day Logger", list.profileList.get(6).getName());
		// The comparator returns 0 for two unnumbered names, which is why a stable sort keeps them
		// in insertion order.
		assertEquals(0, DischargeProfile.COMPARE_BY_NAME.compare(list.profileList.get(6), list.profileList.get(5)));
	}

	@Test
	public void savedUserProfilesLoadBackAndNewerVersionsAreRefused() throws Exception {
		File dir = Files.createTempDirectory("profiles").toFile();
		DischargeProfileList list = factoryProfiles();
		// The copy of the Data Logger lands at index 3 and is the only user profile.
		list.DuplicateProfile(1);
		DischargeProfile saved = list.profileList.get(3);
		// Quotes in the description check that string quoting survives saving.
		saved.setDescription("Logger \"B\"");
		assertTrue(list.SaveProfilesToFile(dir.getPath(), "/CustomProfiles.ini", false));

		DischargeProfileList loaded = new DischargeProfileList();
		loaded.LoadProfilesFromFile(dir.getPath() + "/CustomProfiles.ini", false);
		// Only the user profile comes back, so read-only profiles are not written with false.
		assertEquals(1, loaded.GetLength());
		DischargeProfile profile = loaded.profileList.get(0);
		assertEquals("2. Data Logger (2)", profile.getName());
		assertEquals("Logger \"B\"", profile.getDescription());
		assertFalse(profile.isReadOnly());
		assertTrue(profile.isUseMinVoltageLimit());
		assertEquals(saved.getMinVoltageLimit(), profile.getMinVoltageLimit(), 0.0);
		assertEquals(saved.getActiveMode1CurrentAtV2(), profile.getActiveMode1CurrentAtV2(), 0.0);
		assertEquals(saved.getActiveMode1Time(), profile.getActiveMode1Time(), 0.0);
		assertEquals(saved.getSleepModeCurrentAtV1(), profile.getSleepModeCurrentAtV1(), 0.0);
		assertEquals(saved.getSleepModeTime(), profile.getSleepModeTime(), 0.0);

		File newer = new File(dir, "Newer.ini");
		String text = new String(Files.readAllBytes(new File(dir, "CustomProfiles.ini").toPath()));
		// The version text is rewritten to 1.3, newer than the program supports, and the load then
		// adds nothing.
		Files.write(newer.toPath(), text.replace("1.2", "1.3").getBytes());
		DischargeProfileList refused = new DischargeProfileList();
		refused.LoadProfilesFromFile(newer.getPath(), false);
		assertEquals(0, refused.GetLength());
	}
}
