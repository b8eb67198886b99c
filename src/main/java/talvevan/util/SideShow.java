/*
 * Swing panel that draws a stored image through a supplied AffineTransformOp at the origin, sized
 * to the image times the zoom, so 100 by 80 at zoom 3 asks for 300 by 240.
 */
package talvevan.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

// SideShow shows a zoomed image

public class SideShow extends JPanel {
      
      private static final long serialVersionUID = 1L;
      BufferedImage bufim;
      AffineTransformOp op;

      int ourzoom, iw, ih;

      public SideShow(int iWidth, int iHeight, int zoom, BufferedImage abufim, AffineTransformOp aop) {

            // Only this size uses zoom; the drawn scale comes from the op alone, so a different
            // factor there leaves the image out of step with the panel.
            setPreferredSize(new Dimension(iWidth*zoom, iHeight*zoom));
            bufim = abufim;
            ourzoom = zoom;
            iw = iWidth;
            ih = iHeight;
            op = aop;

      }

      @Override
      public void paintComponent(Graphics g) {

            // Fills the background first, so earlier paints don't show around the image.
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            // Translate, scale to the provided zoom value
            g2.drawImage(bufim, op, 0, 0);

      }


}
