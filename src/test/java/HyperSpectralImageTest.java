/*
 * Reads generated cubes in both layouts, byte orders and item types, comparing every core value
 * with Cubes.core, then checks side and back planes, plane and skewer views, failure on a missing
 * or short file, and a write and read round trip.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import talvevan.imageio.AncillaryDataManager;
import talvevan.imageio.HyperSpectralImage;

public class HyperSpectralImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each cube is 5 samples, 4 lines and 6 bands; its name joins type and layout so calls within
	 * one test do not overwrite each other.
	 */
	private HyperSpectralImage read(boolean bil, String type, int sides, int backs) throws Exception {
		File cube = Cubes.cube(tmp.getRoot(), type + bil + ".cub", bil, type, 5, 4, 6, sides, backs, "");
		HyperSpectralImage hsi = new HyperSpectralImage();
		hsi.initialize(cube.getAbsolutePath());
		assertEquals(5, hsi.getWidth());
		assertEquals(4, hsi.getHeight());
		assertEquals(6, hsi.getDepth());
		for (int s = 0; s < 5; s++)
			for (int l = 0; l < 4; l++)
				for (int b = 0; b < 6; b++)
					assertEquals(type + bil, Cubes.core(s, l, b), hsi.getXYZValue(s, l, b), 0);
		return hsi;
	}

	@Test
	public void readsBilIntegerWithSideAndBackPlanes() throws Exception {
		HyperSpectralImage hsi = read(true, "SUN_INTEGER", 1, 2);
		AncillaryDataManager planes = hsi.ancillaryDataManager;
		assertEquals(1, planes.getXADepth());
		// Side planes index [band][line], back planes [sample][line].
		assertEquals(Cubes.side(5, 3, 0), planes.getXAncillary(0)[5][3], 0);
		assertEquals(2, planes.getZADepth());
		assertEquals(Cubes.back(4, 2, 1), planes.getZAncillary(1)[4][2], 0);

		assertEquals(Cubes.core(4, 1, 2), hsi.getXYPlane(2)[4][1], 0);
		assertEquals(Cubes.core(4, 1, 2), hsi.getXZPlane(1)[4][2], 0);
		assertEquals(Cubes.core(4, 1, 2), hsi.getYZPlane(4)[1][2], 0);
		assertEquals(Cubes.core(3, 1, 2), hsi.getXSkewer(1, 2)[3], 0);
		assertEquals(Cubes.core(4, 3, 2), hsi.getYSkewer(4, 2)[3], 0);
		assertEquals(Cubes.core(4, 1, 5), hsi.getZSkewer(4, 1)[5], 0);
	}

	@Test
	public void readsRealCubesWithBackPlanesInBothOrders() throws Exception {
		assertEquals(Cubes.back(4, 2, 1), read(true, "PC_REAL", 1, 2).ancillaryDataManager.getZAncillary(1)[4][2], 0);
		assertEquals(Cubes.back(4, 2, 1), read(false, "SUN_REAL", 1, 2).ancillaryDataManager.getZAncillary(1)[4][2], 0);
	}

	@Test
	public void readsBsqIntegerPastItsSidePlanes() throws Exception {
		// In BSQ the side items follow each line and must be skipped; one and two side planes give
		// different strides.
		read(false, "PC_INTEGER", 1, 0);
		read(false, "SUN_INTEGER", 2, 0);
	}

	@Test
	public void aMissingOrTruncatedCubeFailsToLoad() throws Exception {
		assertEquals(-1, new HyperSpectralImage().initialize(new File(tmp.getRoot(), "gone.cub").getAbsolutePath()));
		File cube = Cubes.cube(tmp.getRoot(), "cut.cub", true, "SUN_INTEGER", 5, 4, 6, 0, 0, "");
		RandomAccessFile data = new RandomAccessFile(cube, "rw");
		// Cutting 10 bytes off the data makes the load fail with -1 as well.
		data.setLength(data.length() - 10);
		data.close();
		assertEquals(-1, new HyperSpectralImage().initialize(cube.getAbsolutePath()));
	}

	@Test(expected = IOException.class)
	public void writingToAFullDiskFails() throws Exception {
		HyperSpectralImage made = new HyperSpectralImage();
		made.initialize(3, 4, 6);
		made.write(new File("/dev/full"), "BSQ");
	}

	@Test
	public void aWrittenCubeReadsBackTheSameValues() throws Exception {
		HyperSpectralImage made = new HyperSpectralImage();
		made.initialize(3, 4, 6);
		for (int b = 0; b < 6; b++) {
			float[][] plane = new float[3][4];
			for (int s = 0; s < 3; s++)
				for (int l = 0; l < 4; l++)
					plane[s][l] = Cubes.core(s, l, b) + 0.25f;
			made.setXYPlane(b, plane);
		}
		float[][] line = new float[3][6];
		line[2][5] = -1.5f;
		made.setXZPlane(3, line);
		File file = new File(tmp.getRoot(), "made.cub");
		made.write(file, "BSQ");

		HyperSpectralImage hsi = new HyperSpectralImage();
		hsi.initialize(file.getAbsolutePath());
		assertEquals(Arrays.asList(3L, 4L, 6L), hsi.metaDataManager.getKeywordValue("CORE_ITEMS"));
		RandomAccessFile data = new RandomAccessFile(file, "r");
		data.seek(((Long) hsi.metaDataManager.getKeywordValue("^QUBE") - 1) * 512);
		assertEquals(Cubes.core(0, 0, 0) + 0.25f, data.readFloat(), 0);
		data.close();
		for (int s = 0; s < 3; s++)
			for (int l = 0; l < 4; l++)
				for (int b = 0; b < 6; b++)
					assertEquals(made.getXYZValue(s, l, b), hsi.getXYZValue(s, l, b), 0);
		assertEquals(Cubes.core(2, 1, 4) + 0.25f, hsi.getXYZValue(2, 1, 4), 0);
		assertEquals(-1.5f, hsi.getXYZValue(2, 3, 5), 0);
	}
}
