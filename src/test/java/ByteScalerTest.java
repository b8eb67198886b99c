/*
 * Checks how ByteScaler maps float images onto 0..255, with automatic limits, a fixed floor, or a
 * floor and ceiling, and that out-of-range pixels are clipped in the image itself.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import talvevan.imutil.ByteScaler;

/** Images are [x][y]; the scaled values come row by row. */
public class ByteScalerTest {

	private static float[][] image() {
		return new float[][] { { 10, 40 }, { 20, 50 }, { 30, 265 } };
	}

	@Test
	public void autoscaleSpansTheImageMinimumToMaximum() {
		ByteScaler bs = new ByteScaler();
		// Limits 10 and 265 span exactly 255, so each value just drops by 10: rows 10,20,30 and
		// 40,50,265 give 0,10,20,30,40,255.
		assertArrayEquals(new int[] { 0, 10, 20, 30, 40, 255 }, bs.scale(image()));
		assertEquals(10, bs.getMin(), 0);
		assertEquals(265, bs.getMax(), 0);
	}

	@Test
	public void aFloorClipsBelowIt() {
		ByteScaler bs = new ByteScaler(20);
		float[][] image = image();
		image[0][0] = 0;
		image[2][1] = 275;
		assertArrayEquals(new int[] { 0, 0, 10, 20, 30, 255 }, bs.scale(image));
		assertEquals(20, image[0][0], 0);
		assertEquals(20, bs.getMin(), 0);
		assertEquals(275, bs.getMax(), 0);
	}

	@Test
	public void aFloorAndCeilingClipBothEnds() {
		ByteScaler bs = new ByteScaler(20, 40);
		float[][] image = image();
		// With limits 20 and 40, the value 30 maps to 10/20 of 255, truncated to 127; 40 and above
		// give 255.
		assertArrayEquals(new int[] { 0, 0, 127, 255, 255, 255 }, bs.scale(image));
		assertEquals(40, image[2][1], 0);
		assertEquals(40, bs.getMax(), 0);
	}
}
