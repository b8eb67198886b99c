/*
 * Paints a 2 x 1 image, black then red, through a SideShow with a threefold nearest-neighbour
 * scale, and checks the 6 x 3 preferred size and the colour of each scaled pixel.
 */
import static org.junit.Assert.assertEquals;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import org.junit.Test;

import talvevan.util.SideShow;

public class SideShowTest {

	@Test
	public void drawsTheImageZoomed() {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 0, 0xff0000);
		SideShow show = new SideShow(2, 1, 3, image, new AffineTransformOp(
				AffineTransform.getScaleInstance(3, 3), AffineTransformOp.TYPE_NEAREST_NEIGHBOR));
		assertEquals(6, show.getPreferredSize().width);
		assertEquals(3, show.getPreferredSize().height);
		show.setSize(show.getPreferredSize());
		BufferedImage drawn = Gui.paint(show);
		// x = 2 and x = 4 fall in the copies of source pixels 0 and 1, since 2 / 3 = 0 and 4 / 3 =
		// 1.
		assertEquals(0, drawn.getRGB(2, 2) & 0xffffff);
		assertEquals(0xff0000, drawn.getRGB(4, 2) & 0xffffff);
	}
}
