package talvevan.util;

import java.awt.GridBagConstraints;

// GBC is a GridBagConstraints whose setters return this, so a layout
// constraint can be built and chained in one expression.

public class GBC extends GridBagConstraints {

      private static final long serialVersionUID = 1L;

      public GBC(int gridx, int gridy, int gridwidth, int gridheight) {

            this.gridx = gridx;
            this.gridy = gridy;
            this.gridwidth = gridwidth;
            this.gridheight = gridheight;

      }

      public GBC setWeight(double weightx, double weighty) {

            this.weightx = weightx;
            this.weighty = weighty;
            return this;

      }

      public GBC setAnchor(int anchor) {

            this.anchor = anchor;
            return this;

      }

      public GBC setFill(int fill) {

            this.fill = fill;
            return this;

      }


}
