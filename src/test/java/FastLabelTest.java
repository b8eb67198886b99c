/*
 * Checks that FastLabel reads label values forward only, so a keyword behind the current place, or
 * any keyword of a missing file, yields "none" until rewind.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import talvevan.imutil.FastLabel;

public class FastLabelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsForwardAndRewinds() throws Exception {
		File cube = Cubes.cube(tmp.getRoot(), "f.cub", true, "SUN_INTEGER", 4, 3, 6, 0, 0,
				"TARGET_NAME = \"Saturn\"\r\n");
		FastLabel label = new FastLabel(cube.getAbsolutePath());
		assertEquals("SATURN", label.find("TARGET_NAME"));
		assertEquals("none", label.find("RECORD_BYTES"));
		// CORE_ITEMS lies after TARGET_NAME, yet it is not found once the failed RECORD_BYTES
		// search has run past it.
		assertEquals("none", label.find("CORE_ITEMS"));
		label.rewind();
		assertEquals("512", label.find("RECORD_BYTES"));
		// Bil order lists samples, bands, lines: 4, 6, 3.
		assertEquals("(4,6,3)", label.find("CORE_ITEMS"));
		assertEquals("none", label.find("SAMPLING_MODE_ID"));
	}

	@Test
	public void aMissingFileHasNoKeywords() throws Exception {
		FastLabel label = new FastLabel(new File(tmp.getRoot(), "gone.cub").getAbsolutePath());
		assertEquals("none", label.find("CORE_ITEMS"));
	}
}
