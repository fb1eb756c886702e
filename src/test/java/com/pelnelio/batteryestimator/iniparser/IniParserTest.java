/*
 * Checks IniParser round trips. Values built in iniData are saved, reloaded and compared exactly.
 * A hand-written file with an empty section and signed or leading-dot numbers is loaded, saved and
 * reloaded. An unknown token or a malformed number makes LoadIniFile return false.
 */
package com.pelnelio.batteryestimator.iniparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class IniParserTest {

	@Test
	public void savedFileLoadsBackWithTheSameValues() throws Exception {
		File file = File.createTempFile("roundtrip", ".ini");
		IniParser out = new IniParser();
		out.iniData.CreateSection("Profile A");
		// CreateKey precedes the Add calls here; each AddKeyValueDec appends a value, so SleepMode
		// holds three values read back by index 0 to 2.
		out.iniData.CreateKey("Profile A", "Description");
		// The quotes and the comma must survive the string quoting on save.
		out.iniData.AddKeyValueStr(true, "Profile A", "Description", "say \"hi\", then sleep");
		out.iniData.CreateKey("Profile A", "SleepMode");
		out.iniData.AddKeyValueDec(true, "Profile A", "SleepMode", 0.778);
		out.iniData.AddKeyValueDec(true, "Profile A", "SleepMode", -2.5);
		// The exponent form, compared with delta 0, checks that small values are written and read
		// back exactly.
		out.iniData.AddKeyValueDec(true, "Profile A", "SleepMode", 1.0E-4);
		assertTrue(out.SaveIniFile(file.getPath()));

		IniParser in = new IniParser();
		assertTrue(in.LoadIniFile(file.getPath()));
		assertEquals("say \"hi\", then sleep", in.iniData.GetKeyValueStr(true, true, "Profile A", "Description", 0));
		assertEquals(3, in.iniData.GetNumKeyValues("Profile A", "SleepMode"));
		assertEquals(0.778, in.iniData.GetKeyValueDec(true, true, "Profile A", "SleepMode", 0), 0.0);
		assertEquals(-2.5, in.iniData.GetKeyValueDec(true, true, "Profile A", "SleepMode", 1), 0.0);
		assertEquals(1.0E-4, in.iniData.GetKeyValueDec(true, true, "Profile A", "SleepMode", 2), 0.0);
		file.delete();
	}

	@Test
	public void handWrittenFileWithAnEmptySectionLoadsAndSavesAgain() throws Exception {
		File file = File.createTempFile("hand", ".ini");
		// A leading plus sign and a missing leading zero are both accepted as numbers.
		Files.write(file.toPath(), "[Empty]\n[Version]\nBatteryEstimatorVersion = +1.2\nRatio = .5\n".getBytes());
		IniParser ini = new IniParser();
		assertTrue(ini.LoadIniFile(file.getPath()));
		assertEquals(1.2, ini.iniData.GetKeyValueDec(true, true, "Version", "BatteryEstimatorVersion", 0), 0.0);
		assertEquals(0.5, ini.iniData.GetKeyValueDec(true, true, "Version", "Ratio", 0), 0.0);
		assertTrue(ini.SaveIniFile(file.getPath()));
		assertTrue(ini.LoadIniFile(file.getPath()));
		// The empty section is written again on save, so two sections come back.
		assertEquals(2, ini.iniData.GetNumSections());
		file.delete();
	}

	@Test
	public void unknownTokenOrMalformedNumberFailsTheLoad() throws Exception {
		File file = File.createTempFile("bad", ".ini");
		// The unknown @ token fails the whole load, not just its line.
		Files.write(file.toPath(), "[Version]\nBatteryEstimatorVersion = 1.2\n@oops = 1\n".getBytes());
		assertFalse(new IniParser().LoadIniFile(file.getPath()));
		// A second decimal point makes the number malformed.
		Files.write(file.toPath(), "[Version]\nBatteryEstimatorVersion = 1.2.3\n".getBytes());
		assertFalse(new IniParser().LoadIniFile(file.getPath()));
		file.delete();
	}
}
