/*
 * Parses a generated label and checks typed values: integers as Long, text as String without
 * quotes or comments, lists as lists with units dropped, and that setting changes only keywords
 * already present.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import talvevan.imageio.MetaDataManager;

public class MetaDataManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void givesLabelValuesByTypeAndChangesThem() throws Exception {
		File cube = Cubes.cube(tmp.getRoot(), "k.cub", true, "SUN_INTEGER", 4, 3, 6, 0, 2,
				"TARGET_NAME = \"SATURN\" /* the planet */\r\nSTART_TIME = 2005-100T10:00:00.000Z\r\n"
						+ "EXPOSURE_DURATION = (80.000000,\r\n  2560.000000) <MS>\r\n");
		MetaDataManager label = new MetaDataManager();
		label.initialize(cube.getAbsolutePath());

		assertEquals(512L, label.getKeywordValue("RECORD_BYTES"));
		assertEquals(3L, label.getKeywordValue("^QUBE"));
		assertEquals("SATURN", label.getKeywordValue("TARGET_NAME"));
		assertEquals("2005-100T10:00:00.000Z", label.getKeywordValue("START_TIME"));
		// The list continues over a line break and the <MS> unit is dropped.
		assertEquals(Arrays.asList(80.0, 2560.0), label.getKeywordValue("EXPOSURE_DURATION"));
		// CORE_ITEMS keeps label order, here bil: samples, bands, lines.
		assertEquals(Arrays.asList(4L, 6L, 3L), label.getKeywordValue("CORE_ITEMS"));
		assertEquals(1.5, ((java.util.Vector<?>) label.getKeywordValue("BAND_BIN_CENTER")).get(0));
		assertEquals(Arrays.asList("PLANE0", "PLANE1"), label.getKeywordValue("BAND_SUFFIX_NAME"));
		assertNull(label.getKeywordValue("SAMPLING_MODE_ID"));
		// Only exact keywords match: QUBE is neither ^QUBE nor a keyword.
		assertNull(label.getKeywordValue("QUBE"));

		label.setKeywordValue("TARGET_NAME", "TITAN");
		label.setKeywordValue("^QUBE", 4L);
		assertEquals("TITAN", label.getKeywordValue("TARGET_NAME"));
		assertEquals(4L, label.getKeywordValue("^QUBE"));
		// Setting an absent keyword adds nothing.
		label.setKeywordValue("NO_SUCH_KEYWORD", 1L);
		assertNull(label.getKeywordValue("NO_SUCH_KEYWORD"));
	}
}
