/*
 * Opens a TwoDLook and reads its private parts by name, checking that a click selects a cell and
 * fills the fields and the plot, a move updates the value, an x past the last column is refused,
 * new z limits rescale the image, and the zoom slider resizes it.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSlider;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Test;

/** The 2-D viewer on a 5 x 4 array whose value at x, y is 10 * x + y, zoom 2. */
public class TwoDLookTest {

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	@Test
	public void selectsPlotsAndRescales() throws Exception {
		float[][] data = new float[5][4];
		for (int x = 0; x < 5; x++)
			for (int y = 0; y < 4; y++)
				data[x][y] = 10 * x + y;
		// The one-element array lets the lambda hand the built viewer back.
		TwoDLook[] opened = new TwoDLook[1];
		Gui.edt(() -> opened[0] = new TwoDLook(null, "look", data, false));
		TwoDLook look = opened[0];
		Object controls = Gui.get(look, "controlsPane");
		JFormattedTextField xField = Gui.get(controls, "xField");
		JFormattedTextField value = Gui.get(controls, "valueField");
		JComponent image = Gui.get(look, "imagePane");

		Gui.edt(() -> {
			Gui.paint(image);
			// At zoom 2 the offsets 2 * 3 + 1 and 2 * 2 + 1 land inside cell (3, 2), so the value
			// is 10 * 3 + 2 = 32.
			Gui.click(image, look.xOffset + 2 * 3 + 1, look.yOffset + 2 * 2 + 1, 1);
		});
		assertEquals(3, ((Number) xField.getValue()).intValue());
		assertEquals(2, ((Number) ((JFormattedTextField) Gui.get(controls, "yField")).getValue()).intValue());
		assertEquals(32, ((Number) value.getValue()).floatValue(), 0);
		XYDataset plot = ((ChartPanel) Gui.get(look, "plotPane")).getChart().getXYPlot().getDataset();
		assertEquals(4, plot.getItemCount(0));
		// The plot holds the 4 values of column 3, so item 1 is 10 * 3 + 1 = 31.
		assertEquals(31, plot.getYValue(0, 1), 0);

		Gui.edt(() -> Gui.move(image, look.xOffset + 2 * 1 + 1, look.yOffset + 1));
		assertEquals(10, ((Number) value.getValue()).floatValue(), 0);

		Gui.edt(() -> Gui.type(xField, "5"));
		// Column 5 does not exist, since x runs from 0 to 4, so xPos stays at 3.
		assertEquals(3, look.xPos);

		Gui.edt(() -> {
			Gui.type((JFormattedTextField) Gui.get(controls, "z1Field"), "0");
			Gui.type((JFormattedTextField) Gui.get(controls, "z2Field"), "40");
			Gui.paint(image);
		});
		BufferedImage shown = Gui.get(look, "bufim");
		// Cell (2, 0) holds 20, halfway from 0 to 40, so it is grey 127; cell (4, 1) holds 41,
		// above z2, so it is 255.
		assertEquals(127, shown.getRaster().getSample(2, 0, 0));
		assertEquals(255, shown.getRaster().getSample(4, 1, 0));

		Gui.edt(() -> ((JSlider) Gui.get(controls, "zoomSlider")).setValue(3));
		// Each of the 5 x 4 cells becomes 3 pixels square.
		assertEquals(new Dimension(15, 12), image.getPreferredSize());
	}
}
