import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Dimension;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The cube viewer on an 8 x 6 cube of 8 bands with a side plane and two back planes, zoom 4. */
public class HSIDisplayTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HSIDisplay viewer;

	/**
	 * The viewer's controlsPane, whose private fields hold the text fields and sliders; the modal
	 * test points it at the second viewer.
	 */
	private Object controls;

	@Before
	public void open() throws Exception {
		viewer = open(Cubes.cube(tmp.getRoot(), "v.cub", true, "SUN_INTEGER", 8, 6, 8, 1, 2, ""));
		controls = Gui.get(viewer, "controlsPane");
	}

	/**
	 * Builds the viewer on the event thread and hands it out through a one-element array, since
	 * the lambda cannot assign a local.
	 */
	private static HSIDisplay open(File cube) throws Exception {
		HSIDisplay[] opened = new HSIDisplay[1];
		Gui.edt(() -> opened[0] = new HSIDisplay(null, cube.getAbsolutePath(), false));
		return opened[0];
	}

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	private JFormattedTextField field(String name) throws Exception {
		return Gui.get(controls, name);
	}

	private float value(String name) throws Exception {
		return ((Number) field(name).getValue()).floatValue();
	}

	private XYDataset plot() throws Exception {
		return ((ChartPanel) Gui.get(viewer, "plotPane")).getChart().getXYPlot().getDataset();
	}

	/** A click on cube pixel s, l of the image, after a paint has placed the image. */
	private void clickPixel(int s, int l) throws Exception {
		JComponent image = Gui.get(viewer, "imagePane");
		Gui.edt(() -> {
			// The paint sets xOffset and yOffset; at zoom 4, adding 4 * s + 1 lands one pixel
			// inside that cube pixel's square.
			Gui.paint(image);
			Gui.click(image, viewer.xOffset + 4 * s + 1, viewer.yOffset + 4 * l + 1, 1);
		});
	}

	/**
	 * The 0..255 level drawn for pixel s, l, read from band 0 of the shown image.
	 */
	private int shown(int s, int l) throws Exception {
		return ((BufferedImage) Gui.get(viewer, "bufim")).getRaster().getSample(s, l, 0);
	}

	/**
	 * Band 5 opens with limits at its minimum 500 and maximum 557; series 0 is the spectrum at 0,0
	 * and series 1 the band marker.
	 */
	@Test
	public void opensOnBandFiveAutoscaledWithTheSpectrumAtZero() throws Exception {
		assertEquals(Cubes.core(0, 0, 5), value("z1Field"), 0);
		assertEquals(Cubes.core(7, 5, 5), value("z2Field"), 0);
		assertEquals(Cubes.core(0, 0, 5), value("valueField"), 0);
		assertEquals(255, shown(7, 5));
		XYDataset plot = plot();
		assertEquals(8, plot.getItemCount(0));
		assertEquals(Cubes.core(0, 0, 3), plot.getYValue(0, 3), 0);
		// the bad pixel of band 0 is zeroed, and stretches neither the plot nor the marker
		assertEquals(0, plot.getYValue(0, 0), 0);
		// The marker stands at x 5 and runs from 700, the top of the spectrum, down to 0 rather
		// than to -8192.
		assertEquals(5, plot.getXValue(1, 0), 0);
		assertEquals(Cubes.core(0, 0, 7), plot.getYValue(1, 0), 0);
		assertEquals(0, plot.getYValue(1, 1), 0);
	}

	@Test
	public void aClickOrTypedPositionSelectsThePixel() throws Exception {
		clickPixel(3, 2);
		assertEquals(3, value("sampleField"), 0);
		assertEquals(2, value("lineField"), 0);
		assertEquals(Cubes.core(3, 2, 5), value("valueField"), 0);
		assertEquals(Cubes.core(3, 2, 7), plot().getYValue(0, 7), 0);

		Gui.edt(() -> Gui.type(field("lineField"), "4"));
		assertEquals(Cubes.core(3, 4, 5), value("valueField"), 0);
		assertEquals(Cubes.core(3, 4, 7), plot().getYValue(0, 7), 0);

		// Sample 8 is past the last sample, 7, so the typed value is refused and the position
		// stays at 3.
		Gui.edt(() -> Gui.type(field("sampleField"), "8"));
		assertEquals(3, viewer.xPos);
		assertEquals(3, value("sampleField"), 0);
	}

	@Test
	public void theBandFieldRedrawsTheImageAndMovesTheMarker() throws Exception {
		// After the band change the marker is the last series, at x 6, and autoscale moves z1 to
		// band 6's minimum, 600.
		clickPixel(1, 1);
		Gui.edt(() -> Gui.type(field("bandField"), "6"));
		assertEquals(6, ((JSlider) Gui.get(controls, "bandSlider")).getValue());
		assertEquals(Cubes.core(1, 1, 6), ((float[][]) Gui.get(viewer, "blueBand"))[1][1], 0);
		assertEquals(Cubes.core(1, 1, 6), value("valueField"), 0);
		assertEquals(Cubes.core(0, 0, 6), value("z1Field"), 0);
		XYDataset plot = plot();
		assertEquals(6, plot.getXValue(plot.getSeriesCount() - 1, 0), 0);
	}

	@Test
	public void typedLimitsScaleOnlyWithAutoscaleOff() throws Exception {
		// With autoscale on, a typed limit is replaced by the band minimum 500.
		Gui.edt(() -> Gui.type(field("z1Field"), "520"));
		assertEquals(Cubes.core(0, 0, 5), value("z1Field"), 0);

		Gui.edt(() -> {
			// Pressing Autoscale turns it off; then 511 at 1,1 lies below 520 and shows 0, 525 at
			// 5,2 gives 5/20 of 255, truncated to 63, and 557 at 7,5 clips to 255.
			Gui.press(viewer, "Autoscale");
			Gui.type(field("z1Field"), "520");
			Gui.type(field("z2Field"), "540");
		});
		assertEquals(0, shown(1, 1));
		assertEquals(63, shown(5, 2));
		assertEquals(255, shown(7, 5));
	}

	@Test
	public void zoomAndBicubicChangeTheDrawing() throws Exception {
		// Zoom 2 scales the 8 x 6 cube to 16 x 12; the op starts bicubic and the button switches
		// it to nearest neighbour.
		Gui.edt(() -> ((JSlider) Gui.get(controls, "zoomSlider")).setValue(2));
		AffineTransformOp op = Gui.get(viewer, "op");
		assertEquals(2, op.getTransform().getScaleX(), 0);
		assertEquals(new Dimension(16, 12), ((JComponent) Gui.get(viewer, "imagePane")).getPreferredSize());
		assertEquals(AffineTransformOp.TYPE_BICUBIC, op.getInterpolationType());

		Gui.edt(() -> Gui.press(viewer, "Bicubic"));
		op = Gui.get(viewer, "op");
		assertEquals(AffineTransformOp.TYPE_NEAREST_NEIGHBOR, op.getInterpolationType());
	}

	@Test
	public void micronsUsesBandCentersAndOverplotKeepsSpectra() throws Exception {
		// Microns puts the band centres, 1.5 to 8.5, on the x axis.
		Gui.edt(() -> Gui.press(viewer, "Microns"));
		XYDataset plot = plot();
		assertEquals(1.5, plot.getXValue(0, 0), 0);
		assertEquals(8.5, plot.getXValue(0, 7), 0);

		Gui.edt(() -> Gui.press(viewer, "Overplot"));
		clickPixel(4, 3);
		plot = plot();
		// Overplot keeps the first spectrum as series 0 and adds the new one just before the
		// marker, which stays last; a rollover must add nothing.
		assertEquals(Cubes.core(0, 0, 7), plot.getYValue(0, 7), 0);
		assertEquals(Cubes.core(4, 3, 7), plot.getYValue(plot.getSeriesCount() - 2, 7), 0);

		int count = plot.getSeriesCount();
		Gui.edt(() -> ((JToggleButton) Gui.find(viewer, "Overplot")).getModel().setRollover(true));
		assertEquals(count, plot().getSeriesCount());
	}

	@Test
	public void aModalViewerIsDrawnBeforeItBlocks() throws Exception {
		// The modal viewer is queued with invokeLater so this thread stays free to poll, up to 200
		// times 50 ms, for a showing HSIDisplay other than the first.
		SwingUtilities.invokeLater(() -> new HSIDisplay(null, viewer.getTitle(), true));
		HSIDisplay modal = viewer;
		for (int i = 0; i < 200 && modal == viewer; i++) {
			Thread.sleep(50);
			modal = Gui.window(HSIDisplay.class);
		}
		controls = Gui.get(modal, "controlsPane");
		assertEquals(Cubes.core(0, 0, 5), value("z1Field"), 0);
	}

	@Test
	public void sidePlaneOpensTheSidePlane() throws Exception {
		// The side plane window keeps its data as [band][line].
		Gui.edt(() -> Gui.press(viewer, "SidePlane"));
		TwoDLook look = Gui.window(TwoDLook.class);
		assertNotNull(look);
		float[][] plane = Gui.get(look, "savedata");
		assertEquals(Cubes.side(6, 4, 0), plane[6][4], 0);
	}

	@Test
	public void trackingShowsBothBackPlanesUnderTheMouse() throws Exception {
		JComponent image = Gui.get(viewer, "imagePane");
		Gui.edt(() -> {
			// Tracking fills both back plane fields from the pixel under the mouse, here 6,3: 5036
			// and 6036.
			Gui.press(viewer, "Track Backplanes");
			Gui.paint(image);
			Gui.move(image, viewer.xOffset + 4 * 6 + 1, viewer.yOffset + 4 * 3 + 1);
		});
		assertEquals(Cubes.back(6, 3, 0), value("bp1Field"), 0);
		assertEquals(Cubes.back(6, 3, 1), value("bp2Field"), 0);

		// A cube without back planes shows a notice instead of the tracking button.
		HSIDisplay plain = open(Cubes.cube(tmp.getRoot(), "p.cub", true, "SUN_INTEGER", 8, 6, 8, 0, 0, ""));
		assertNotNull(Gui.find(plain, "Sorry, no backplanes"));
		assertNull(Gui.find(plain, "Track Backplanes"));
	}
}
