/*
 * Checks that a thumbnail whose image is wider than its view lays out a scrolling view of the full
 * image width.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A Show All thumbnail whose zoomed image is wider than its 128 x 128 view. */
public class ShowImTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aZoomedImageWiderThanTheViewScrolls() throws Exception {
		File cube = Cubes.cube(tmp.getRoot(), "w.cub", true, "SUN_INTEGER", 40, 8, 6, 0, 0, "");
		ShowIm[] made = new ShowIm[1];
		Gui.edt(() -> {
			made[0] = new ShowIm(cube, 5, true, 0, 1, 4, false);
			// Sizing and validating on the event thread lay out the scroll pane before the view
			// size is read; 160 is the 40 samples times four.
			made[0].setSize(made[0].getPreferredSize());
			made[0].validate();
		});
		assertEquals(new Dimension(160, 128), made[0].imDisp.getViewport().getViewSize());
	}
}
