package talvevan.util;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

// FullRepaintManager repaints the whole content of a window whenever any
// part of it is dirty, so painting that depends on the area around a
// component (antialiased text, overlapping panels) is never left half done.

public class FullRepaintManager extends RepaintManager {

      @Override
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {

            // Climb to the outermost Swing component of the window
            Container top = c;
            for (Container p = c.getParent(); p instanceof JComponent; p = p.getParent())
                  top = p;
            super.addDirtyRegion((JComponent) top, 0, 0, top.getWidth(), top.getHeight());

      }


}
