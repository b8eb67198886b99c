import talvevan.imageio.HyperSpectralImage;
import talvevan.imutil.ByteScaler;
import talvevan.util.GBC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
*
* Display a Hyperspectral Image as a gray level image,
* accompanied by a spectrum plot and controls to display 
* selected bands and inspect the spectrum. Uses the
* HyperSpectralImage class to manage the image cube and
* the imutil.ByteScaler class for image normalization.
* 
* Each HSIDisplay instance creates and manages a single 
* JDialog top level window.
* 
* declare
* 	HSIDisplay obj = new HSIDisplay(owner, filename, modal);
* 
*  owner		: owner frame of the dialog
*  filename	: cube file to load, also used as the window title
*  modal		: whether the dialog is modal
*
*  The band centers used for the micron axis are read from the
*  BAND_BIN_CENTER meta data key word. Backplanes are read from the
*  ancillary data and named by the BAND_SUFFIX_NAME key word.
*/
public class HSIDisplay extends JDialog {
	private static final long serialVersionUID = 1L;
	private float[][] blueBand; // pixel data from display band
	private float[][] backPlane1, backPlane2; // pixel data from two backplanes
	private int bp1, bp2; // indices for backplanes
	private int iWidth, iHeight, iDepth; // image cube size
	private int i; // general loop counter
	private BufferedImage bufim; // image buffer
	private HyperSpectralImage hsi; // the HSI object
	private String fileName; // local instance file name
	private AffineTransformOp op; // transform object for zooming in pane
	private float zoom = 4f; // zoom value for display
	private int band = 5; // initial image display band
	private ImagePanel imagePane; // to hold the image display
	private ControlPanel controlsPane; // to hold the controls
	private ChartPanel plotPane; // to hold the plot for the spectrum view
	private ChangeListener zoomListener; // listener for zoom slider
	private ChangeListener bandListener; // listener for band slider
	private float[] ydata; // spectrum values from pixel position
	private double ymin, ymax; // required for y range of plot
	/**
	 * Used as the scaling range only when autoscale is off; with autoscale on they are overwritten
	 * with the range found for each band.
	 */
	private float z1 = 0f, z2 = 1f; // initial scaling boundaries
	protected int xPos = 0; // initial X position
	protected int yPos = 0; // initial Y position
	private XYSeries series; // initial spectrum to display
	private XYSeries marker; // vertical bar to band position
	private XYDataset xyDataset; // plot series for spectrum
	private JFreeChart chart; // chart to hold the data series
	/**
	 * Becomes true after the first updatePlot; from then on the band slider removes the old marker
	 * before adding a new one.
	 */
	private boolean markerset = false; // initial marker state
	private boolean autoscale = true; // initial autoscaling state
	private boolean docubic = true; // initial interpolation type
	private boolean oplot = false; // initial spectrum plot state
	private boolean microns = false; // initial state for x-axis display 
	private boolean backplanes = false; // if the cube has backplanes
	private boolean tracking = false; // backplane tracking option
	
	private JPanel contentPane;
	private int backPlaneDepth = 0; 
	private Vector	backPlaneNames; 		
	private JScrollPane imDisp;
	private JScrollPane controlsDisp;
	private Vector bandbin;

	/**
	 * Set on every paint of the image pane and read by the mouse handlers to map screen points
	 * back to cube pixels.
	 */
	protected int xOffset;
	protected int yOffset;
	protected Frame myOwner;
	
  /**
   * Loads the cube, then builds the window. createUI must run before updateZoom and updateImage,
   * because updateImage writes into the Z1/Z2 fields and repaints the image pane, and both are
   * made in createUI.
   */
  public HSIDisplay(Frame owner, String filename, boolean modal) {
  	// uses superclass constructor to create window
  	super(owner, filename, modal);
  	myOwner	= owner;
  	fileName = filename; // set the local instance file name
    hsi = new HyperSpectralImage(); 
    // create the HSI instance, load file and extract header/metadata
  	hsi.initialize(fileName); 
  	iWidth = hsi.getWidth(); 
  	iHeight = hsi.getHeight();
  	iDepth = hsi.getDepth();
  	bandbin = (Vector) hsi.metaDataManager.getKeywordValue("BAND_BIN_CENTER");
  	backPlaneDepth = hsi.ancillaryDataManager.getZADepth();
  	// Backplanes are offered only with at least two planes, since the two selection lists start at
  	// indices 0 and 1.
  	if(backPlaneDepth > 1){
  		backplanes = true;
  		backPlaneNames = (Vector) hsi.metaDataManager.getKeywordValue("BAND_SUFFIX_NAME");
  		// ControlPanel later resets bp1 to 0 and bp2 to 1 and reloads both planes, so these loads
  		// are replaced there.
  		bp1 = 0;
  		backPlane1 = hsi.ancillaryDataManager.getZAncillary(bp1);
  	  bp2 = 1;
  		backPlane2 = hsi.ancillaryDataManager.getZAncillary(bp2);
  	}
  	createUI(); // use private method to create display
    updateZoom(); // initial image zoom
    updateImage(); // initial image display
    setVisible(true); // last, since a modal dialog blocks here
  }
  
  /* make the display */
  protected void createUI() {
    contentPane = new JPanel(new GridBagLayout());
    imagePane = new ImagePanel();    
    imagePane.setBackground(Color.black);
    imDisp = new JScrollPane(imagePane);
	  // fixed display size and dimensions for JScrollPane
	  imDisp.setPreferredSize(new Dimension(384, 384));
    controlsPane = new ControlPanel();
    controlsDisp = new JScrollPane(controlsPane);
	  // fixed display size and dimensions for JScrollPane
	  controlsDisp.setPreferredSize(new Dimension(266, 384));
	  // Must come before plotPane is used below, because updatePlot(true) is what creates
	  // plotPane.
	  controlsPane.updatePlot(true); // create first plot
	  plotPane.setPreferredSize( new Dimension(650, 200) );
	  contentPane.add(imDisp, new GBC(0, 0, 1, 1).setWeight(0.7, 0.7).setFill(
  		      GBC.BOTH).setAnchor(GBC.WEST));
	  contentPane.add(controlsDisp, new GBC(1, 0, 1, 1).setWeight(0.3, 0.7).setFill(
      GBC.BOTH).setAnchor(GBC.EAST));
	  contentPane.add(plotPane, new GBC(0, 1, 2, 1).setWeight(1.0, 0.3).setFill(
		      GBC.BOTH).setAnchor(GBC.SOUTH));
	  add(contentPane);
	  addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
	      dispose();
	    }
	  });
	  pack();
  }

  /* updateImage() - update the image in the current display        */
  protected void updateImage() {
	  // update image display
	  blueBand = hsi.getXYPlane(band);
    bufim = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_BYTE_GRAY);
    ByteScaler bs;
    if (autoscale)
      bs = new ByteScaler();
    else
      bs = new ByteScaler(z1, z2);
    
    int[] bluescaledMap = bs.scale(blueBand);
    
    if (autoscale) {
      z1 = bs.getMin();
      z2 = bs.getMax();
      controlsPane.z1Field.setValue(z1);
      controlsPane.z2Field.setValue(z2);
    }
    WritableRaster wr = bufim.getRaster();

    // Fills band 0 row by row, so bluescaledMap must hold iWidth*iHeight values, e.g. 8000 for a
    // 100x80 image.
    wr.setSamples(0, 0, iWidth, iHeight, 0, bluescaledMap);
    bufim.setData(wr);
    imagePane.update();
    	
  }
  
  /* updateZoom() - updates the affine transform for display zooming */
  protected void updateZoom() {
    AffineTransform transform = AffineTransform.getScaleInstance(zoom, zoom);
    if (docubic)
      op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BICUBIC);
    else
      op = new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
  }

  
  /* private class to hold the display controls */
  private class ControlPanel extends JPanel implements PropertyChangeListener {
	  private static final long serialVersionUID = -3802860593558546368L;
		public JFormattedTextField sampleField;
	  public JFormattedTextField lineField;
	  public JFormattedTextField bandField;
	  public JFormattedTextField valueField;
	  public JFormattedTextField z1Field;
	  public JFormattedTextField z2Field;
	  public JFormattedTextField bp1Field;
	  public JFormattedTextField bp2Field;
	  JSlider bandSlider;
	  JSlider zoomSlider;	  
	  
	  public ControlPanel() {
      super.setLayout(new GridBagLayout());
      // set up all buttons and components here
      
      // The zoom control:
      zoomSlider	= new JSlider(1, 8, 4);
      zoomListener = new ChangeListener() {
        public void stateChanged(ChangeEvent event) {
          JSlider source = (JSlider) event.getSource();
          HSIDisplay.this.zoom = source.getValue();
          updateZoom();
          imagePane.setPreferredSize(new Dimension((int) (iWidth * zoom), (int) (iHeight * zoom)));
          imagePane.revalidate();
          imagePane.update();
        }
      };
      zoomSlider.setBackground(Color.orange);
      zoomSlider.setMajorTickSpacing(1);
      zoomSlider.setMinorTickSpacing(1);
      zoomSlider.setPaintLabels(true);
      zoomSlider.setPaintTicks(true);
      zoomSlider.setSnapToTicks(true);
      zoomSlider.addChangeListener(zoomListener);

      // The textfield controls for band:
      NumberFormat numberFormat = NumberFormat.getIntegerInstance();
      NumberFormatter formatter = new NumberFormatter(numberFormat);
      // Entries outside 0..iDepth-1 are invalid edits, so Enter beeps and selects the text instead
      // of committing.
      formatter.setMinimum(new Integer(0));
      formatter.setMaximum(new Integer(iDepth-1));
      bandField = new JFormattedTextField(formatter);
      // Set before the listener is attached, so no event fires; 5 matches the initial band and the
      // slider's start value.
      bandField.setValue(new Integer(5));
      bandField.setColumns(3);
      bandField.addPropertyChangeListener(this);
      bandField.setBackground(new Color(255, 255, 150));
      bandField.getInputMap().put(
          KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
      bandField.getActionMap().put("check", new AbstractAction() {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
          if (!bandField.isEditValid()) { // The text is invalid.
            Toolkit.getDefaultToolkit().beep();
            bandField.selectAll();
          } else
            try { // The text is valid, so use it.
              bandField.commitEdit();
            } catch (java.text.ParseException exc) {
            }
        }
      });
      
      // The textfield controls for sample position:
      numberFormat = NumberFormat.getIntegerInstance();
      formatter = new NumberFormatter(numberFormat);
      formatter.setMinimum(new Integer(0));
      formatter.setMaximum(new Integer(iWidth - 1));
      sampleField = new JFormattedTextField(formatter);
      sampleField.setValue(new Integer(0));
      sampleField.setColumns(3);
      sampleField.addPropertyChangeListener(this);
      sampleField.setBackground(new Color(255, 255, 150));
      sampleField.getInputMap().put(
          KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
      sampleField.getActionMap().put("check", new AbstractAction() {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
          if (!sampleField.isEditValid()) { // The text is invalid.
            Toolkit.getDefaultToolkit().beep();
            sampleField.selectAll();
          } else
            try { // The text is valid, so use it.
              sampleField.commitEdit();
            } catch (java.text.ParseException exc) {
            }
        }
      });

      // The textfield controls for line position:
      numberFormat = NumberFormat.getIntegerInstance();
      formatter = new NumberFormatter(numberFormat);
      formatter.setMinimum(new Integer(0));
      formatter.setMaximum(new Integer(iHeight - 1));
      lineField = new JFormattedTextField(formatter);
      lineField.setValue(new Integer(0));
      lineField.setColumns(3);
      lineField.addPropertyChangeListener(this);
      lineField.setBackground(new Color(255, 255, 150));
      lineField.getInputMap().put(
          KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
      lineField.getActionMap().put("check", new AbstractAction() {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
          if (!lineField.isEditValid()) { // The text is invalid.
            Toolkit.getDefaultToolkit().beep();
            lineField.selectAll();
          } else
            try { // The text is valid, so use it.
              lineField.commitEdit();
            } catch (java.text.ParseException exc) {
            }
        }
      });
      
      // The band control
      bandSlider = new JSlider(0, iDepth-1, 5);
      bandListener = new ChangeListener() {
        public void stateChanged(ChangeEvent event) {
          JSlider source = (JSlider) event.getSource();
     	    HSIDisplay.this.band = source.getValue();
      	  updateImage();
          imagePane.update();
          // Only one marker series is kept: the old bar is removed, and a new vertical bar at the
          // current band spans the last spectrum's ymin..ymax.
          if(markerset) ((XYSeriesCollection) xyDataset).removeSeries(marker);
          // create marker
  	      marker = new XYSeries("marker", false, true);
  	      if(microns) {
  	        marker.add(((Double) bandbin.get(band)).doubleValue(), ymax); 
  	        marker.add(((Double) bandbin.get(band)).doubleValue(), ymin);
  		  } else {
  			    marker.add(band, ymax); 
  			    marker.add(band, ymin);
  		  }
      	  ((XYSeriesCollection) xyDataset).addSeries(marker);
          // While the slider is dragged only the text changes; the value is committed once the
          // drag ends, and its property event pushes it back to the slider.
          if(! source.getValueIsAdjusting()){
            bandField.setValue(new Integer(band));
          }else{
            bandField.setText(String.valueOf(band));
          }
          valueField.setValue(new Float(hsi.getXYZValue(xPos, yPos, band)));
        }
      };
      bandSlider.setBackground(Color.orange);
      bandSlider.addChangeListener(bandListener);
      
      // Boxes to display value of Z at current location
      numberFormat = NumberFormat.getInstance();
      numberFormat.setMaximumFractionDigits(5);
      formatter = new NumberFormatter(numberFormat);
      valueField = new JFormattedTextField(formatter);
      valueField.setValue(new Float(hsi.getXYZValue(xPos, yPos, band)));
      valueField.setColumns(6);
      valueField.setBackground(new Color(255, 255, 150));
 
      // Boxes to allow setting z1
      numberFormat = NumberFormat.getInstance();
      numberFormat.setMaximumFractionDigits(5);
      formatter = new NumberFormatter(numberFormat);
      z1Field = new JFormattedTextField(formatter);
      z1Field.setValue(new Float(z1));
      z1Field.setColumns(6);
      z1Field.addPropertyChangeListener(this);
      z1Field.setBackground(new Color(150, 255, 150));
      z1Field.getInputMap().put(
          KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
      z1Field.getActionMap().put("check", new AbstractAction() {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
          // Manual limits are refused while autoscale is on.
          if (autoscale || !z1Field.isEditValid()) { // The text is invalid.
            Toolkit.getDefaultToolkit().beep();
            z1Field.selectAll();
          } else
            try { // The text is valid, so use it.
              z1Field.commitEdit();
            } catch (java.text.ParseException exc) {
            }
        }
      });
      
      // Boxes to allow setting z2
      numberFormat = NumberFormat.getInstance();
      numberFormat.setMaximumFractionDigits(5);
      formatter = new NumberFormatter(numberFormat);
      z2Field = new JFormattedTextField(formatter);
      z2Field.setValue(new Float(z2));
      z2Field.setColumns(6);
      z2Field.addPropertyChangeListener(this);
      z2Field.setBackground(new Color(150, 255, 150));
      z2Field.getInputMap().put(
          KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
      z2Field.getActionMap().put("check", new AbstractAction() {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
          if (autoscale || !z2Field.isEditValid()) { // The text is invalid.
            Toolkit.getDefaultToolkit().beep();
            z2Field.selectAll();
          } else
            try { // The text is valid, so use it.
              z2Field.commitEdit();
            } catch (java.text.ParseException exc) {
            }
        }
      });
      
      // The button to perform autoscale
      JToggleButton scaleToggle = new JToggleButton("Autoscale", true);
      // Turning autoscale off keeps the last computed z1 and z2 as the manual range.
      scaleToggle.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          autoscale = ((JToggleButton) e.getSource()).isSelected();
          updateImage();
        }
      });
      scaleToggle.setBackground(Color.orange);
      
      // The button to select Bicubic interpolation
      JToggleButton cubicToggle= new JToggleButton("Bicubic", true);
      cubicToggle.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
        	 docubic = ((JToggleButton) e.getSource()).isSelected();
           // The op must be rebuilt before redrawing so the new interpolation type takes effect.
           updateZoom();
           updateImage();
         }
       });
      cubicToggle.setBackground(Color.orange);
      
      // The button for Overplotting the spectrum
      JToggleButton oplotToggle= new JToggleButton("Overplot", false);
      oplotToggle.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
        	 oplot = ((JToggleButton) e.getSource()).isSelected();
        	 imagePane.update();
        	 updatePlot(false);
         }
       });
      oplotToggle.setBackground(Color.orange);
      
      // The button to show the spectrum x-axis in microns
      JToggleButton micronsToggle= new JToggleButton("Microns", false);
      micronsToggle.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
         	microns = ((JToggleButton) e.getSource()).isSelected();
        	imagePane.update();
        	updatePlot(false);        	
         }
       });
      micronsToggle.setBackground(Color.orange);
      
      // The button to see the sideplane
      JButton sidePlaneButton = new JButton("SidePlane");
      sidePlaneButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	int sidePlaneDepth = hsi.ancillaryDataManager.getXADepth();
          // Only the first sideplane is shown, and only if there is one.
          if(sidePlaneDepth > 0){
            float[][] sidePlane = hsi.ancillaryDataManager.getXAncillary(0);
            new TwoDLook(myOwner,"lookitthat",sidePlane,false); 					 			
          }
        }
      });
      sidePlaneButton.setBackground(Color.orange);
      
      // The button to track backplane values under the mouse
      JToggleButton trackToggle = new JToggleButton("Track Backplanes", false);
      trackToggle.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
        	 tracking = ((JToggleButton) e.getSource()).isSelected();
         }
       });
      trackToggle.setBackground(Color.orange);

      JPanel scaleFields = new JPanel(new GridBagLayout());
      scaleFields.setBackground(Color.orange);
      JLabel z1Label = new JLabel("Z1");
      JLabel z2Label = new JLabel("Z2");
      scaleFields.add(z1Label, new GBC(0, 0, 1, 1).setWeight(100,100)
  	      .setAnchor(GBC.CENTER));
      scaleFields.add(z2Label, new GBC(1, 0, 1, 1).setWeight(100,100)
        .setAnchor(GBC.CENTER));
      scaleFields.add(z1Field, new GBC(0, 1, 1, 1).setWeight(100,100)
  	      .setAnchor(GBC.CENTER));
      scaleFields.add(z2Field, new GBC(1, 1, 1, 1).setWeight(100,100)
            .setAnchor(GBC.CENTER));
      
      JPanel buttonFields = new JPanel(new GridBagLayout());
      buttonFields.setBackground(Color.orange);
      buttonFields.add(cubicToggle, new GBC(0, 0, 1, 1).setWeight(100,100)
          .setAnchor(GBC.CENTER));
      buttonFields.add(micronsToggle, new GBC(1, 0, 1, 1).setWeight(100,100)
          .setAnchor(GBC.CENTER));
      buttonFields.add(sidePlaneButton, new GBC(2, 0, 1, 1).setWeight(100,100)
          .setAnchor(GBC.CENTER));
      buttonFields.add(oplotToggle, new GBC(0, 1, 1, 1).setWeight(100,100)
          .setAnchor(GBC.CENTER));
      buttonFields.add(scaleToggle, new GBC(1, 1, 1, 1).setWeight(100,100)
              .setAnchor(GBC.CENTER));

      JPanel bpLists = new JPanel(new GridBagLayout());
      bpLists.setBackground(Color.orange);
  	  if(backplanes) {
  		 JComboBox backPlaneList1 = new JComboBox(backPlaneNames);
  		 backPlaneList1.addActionListener(new ActionListener() {
  			 public void actionPerformed(ActionEvent e) {
  				 // The selection index is used directly as the backplane index.
  				 bp1 =  ((JComboBox)e.getSource()).getSelectedIndex();
  				 backPlane1 = hsi.ancillaryDataManager.getZAncillary(bp1);
  			 }
		  });
  		 backPlaneList1.setBackground(new Color(255, 255, 150));
  		 bp1 = 0;
  		 backPlaneList1.setSelectedIndex(bp1);
  		 backPlane1 = hsi.ancillaryDataManager.getZAncillary(bp1);
  		 JComboBox backPlaneList2 = new JComboBox(backPlaneNames);
  		 backPlaneList2.addActionListener(new ActionListener() {
  			 public void actionPerformed(ActionEvent e) {
  				 bp2 =  ((JComboBox)e.getSource()).getSelectedIndex();
  				 backPlane2 = hsi.ancillaryDataManager.getZAncillary(bp2);
  			 }
		  });
  		 backPlaneList2.setBackground(new Color(255, 255, 150));
  		 bp2 = 1;
  		 backPlaneList2.setSelectedIndex(bp2);
  		 backPlane2 = hsi.ancillaryDataManager.getZAncillary(bp2);
       	 bpLists.add(trackToggle, new GBC(0, 0, 2, 1).setWeight(100,100)
         	      .setAnchor(GBC.CENTER));
  		 bpLists.add(backPlaneList1, new GBC(0, 1, 2, 1).setWeight(100,100)
         .setAnchor(GBC.CENTER));
  		 bpLists.add(backPlaneList2, new GBC(0, 2, 2, 1).setWeight(100,100)
         .setAnchor(GBC.CENTER));
  	  }else{
  		  JLabel sorryLabel = new JLabel("Sorry, no backplanes");
  		  bpLists.add(sorryLabel, new GBC(0, 0, 1, 1).setWeight(100,100)
    	      .setAnchor(GBC.CENTER));
  	  }
  	  if(backplanes) {
  		// Boxes display backplane value at current location
  	      numberFormat = NumberFormat.getInstance();
  	      numberFormat.setMaximumFractionDigits(5);
  	      formatter = new NumberFormatter(numberFormat);
  	      bp1Field = new JFormattedTextField(formatter);
  	      // Shows the value at pixel (0,0) until mouse tracking updates it.
  	      bp1Field.setValue(new Float(backPlane1[0][0]));
  	      bp1Field.setColumns(6);
  	      bp1Field.setBackground(new Color(255, 255, 150));
  	 
  	      numberFormat = NumberFormat.getInstance();
  	      numberFormat.setMaximumFractionDigits(5);
  	      formatter = new NumberFormatter(numberFormat);
  	      bp2Field = new JFormattedTextField(formatter);
  	      bp2Field.setValue(new Float(backPlane2[0][0]));
  	      bp2Field.setColumns(6);
  	      bp2Field.setBackground(new Color(255, 255, 150));
  	    bpLists.add(bp1Field, new GBC(0, 3, 1, 1).setWeight(100,100)
        	      .setAnchor(GBC.SOUTH));
    	    bpLists.add(bp2Field, new GBC(1, 3, 1, 1).setWeight(100,100)
            .setAnchor(GBC.SOUTH));
  	  }
      JPanel xyzFields = new JPanel(new GridBagLayout());
      xyzFields.setBackground(Color.orange);
	  
      JLabel xLabel = new JLabel("Samp");
      JLabel yLabel = new JLabel("Line");
      JLabel zLabel = new JLabel("Band");
      JLabel valLabel = new JLabel("Value");
      xyzFields.add(xLabel, new GBC(0, 0, 1, 1).setWeight(100,100)
  	      .setAnchor(GBC.CENTER));
      xyzFields.add(yLabel, new GBC(1, 0, 1, 1).setWeight(100,100)
        .setAnchor(GBC.CENTER));
      xyzFields.add(zLabel, new GBC(2, 0, 1, 1).setWeight(100,100)
        .setAnchor(GBC.CENTER));
      xyzFields.add(valLabel, new GBC(3, 0, 1, 1).setWeight(100,100)
          .setAnchor(GBC.CENTER));
      xyzFields.add(sampleField, new GBC(0, 1, 1, 1).setWeight(100,100)
  	      .setAnchor(GBC.CENTER));
      xyzFields.add(lineField, new GBC(1, 1, 1, 1).setWeight(100,100)
        .setAnchor(GBC.CENTER));
      xyzFields.add(bandField, new GBC(2, 1, 1, 1).setWeight(100,100)
        .setAnchor(GBC.CENTER));
      xyzFields.add(valueField, new GBC(3, 1, 1, 1).setWeight(100,100)
          .setAnchor(GBC.CENTER));

      // Assemble the panel
      add(zoomSlider, new GBC(0, 0, 1, 1).setWeight(100,100)
        .setAnchor(GBC.CENTER));
      add(scaleFields, new GBC(0, 1, 1, 1).setWeight(100,100)
      	  .setAnchor(GBC.CENTER));
      add(buttonFields, new GBC(0, 2, 1, 1).setWeight(100,100)
          .setAnchor(GBC.CENTER));
      add(bpLists, new GBC(0, 3, 1, 1).setWeight(100,100)
          .setAnchor(GBC.CENTER));
      add(bandSlider, new GBC(0, 5, 1, 1).setWeight(100,100)
        .setAnchor(GBC.CENTER));
      add(xyzFields, new GBC(0, 6, 1, 1).setWeight(100,100)
      	  .setAnchor(GBC.CENTER));
      
      this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));      
      this.setBackground(Color.orange);
        
    } // end public constructor
	  
	  /* propertyChange() - method to act on text field data change, used here
     as it requires a valid change before the property change event is
     recognized by the override method, may be invoked upon change of a
     single digit but only results in property change 'event' if the change
     results in a valid entry.
    */
	  public void propertyChange(PropertyChangeEvent e) {
    
    if (e.getSource() == bandField) {
      String propertyName = e.getPropertyName();
      // Only committed value changes matter; the fields' other property events are ignored.
      if ("value".equals(propertyName)) {
        Number value = (Number) e.getNewValue();
        // bandField's listener is attached before bandSlider is built, so the slider is checked
        // for null. Setting the slider fires its listener, which redraws the band and moves the
        // marker.
        if (bandSlider != null && value != null) {
      	  bandSlider.setValue(value.intValue());
      	  valueField.setValue(new Float(hsi.getXYZValue(xPos, yPos, value.intValue())));
        }
      }
    } else if (e.getSource() == sampleField) {
        String propertyName = e.getPropertyName();
        if ("value".equals(propertyName)) {
          Number value = (Number) e.getNewValue();
          if (value != null) {
        	xPos = value.intValue();
        	updatePlot(false);
        	imagePane.update();
          }
        }
      } else if (e.getSource() == lineField) {
        String propertyName = e.getPropertyName();
        if ("value".equals(propertyName)) {
          Number value = (Number) e.getNewValue();
          if (value != null) {
        	yPos = value.intValue();
        	updatePlot(false);
        	imagePane.update();
          }
        }
      } else if (e.getSource() == z1Field) {
        String propertyName = e.getPropertyName();
        if ("value".equals(propertyName)) {
          Number value = (Number) e.getNewValue();
          if (value != null) {
        	z1 = value.floatValue();
        	// With autoscale on, the new limit is stored but not applied; this also keeps
        	// updateImage's own setValue calls from triggering another redraw.
        	if (!autoscale) updateImage();
          }
        }
      } else if (e.getSource() == z2Field) {
        String propertyName = e.getPropertyName();
        if ("value".equals(propertyName)) {
          Number value = (Number) e.getNewValue();
          if (value != null) {
          	z2 = value.floatValue();
          	if (!autoscale) updateImage();
          }
         }
        }
      }
    
    /**
     * Rebuilds the spectrum at (xPos, yPos) and the band marker. createnew is true only on the
     * first call from createUI, before plotPane exists. With overplot on, the new spectrum is
     * added to the existing dataset; otherwise the dataset is replaced.
     */
    public void updatePlot(boolean createnew){
  	  // update plot display
  	  ydata = hsi.getZSkewer(xPos, yPos);
  	  series = new XYSeries("spectrum", false, true);
  	  ymin = Double.MAX_VALUE; ymax = -Double.MAX_VALUE; i = 0; // initialize min and max
  	  while (i < iDepth) {
  		// Values below -1000 are zeroed before the min/max checks, so they do not stretch the y
  		// range.
  		if (ydata[i] <  -1000.0){               // sets bad pixels to zero
  		   ydata[i] = 0.0f;
  		}
  		if(microns) {
		    // Micron mode needs BAND_BIN_CENTER to hold a Double for every band index.
		    series.add(((Double) bandbin.get(i)).doubleValue(), ydata[i]);
  		} else {
  			series.add(i, ydata[i]);
  		}
  		if(ydata[i] < ymin) { ymin = ydata[i]; }
  		if (ydata[i]  > ymax) { ymax = ydata[i]; }
  		i++;
  	  }
  	  if(oplot) {
  		((XYSeriesCollection) xyDataset).removeSeries(marker); // one marker, for the newest spectrum
  		((XYSeriesCollection) xyDataset).addSeries(series);
  	  } else {
  		xyDataset = new XYSeriesCollection(series);
  	  }
  	  marker = new XYSeries("marker", false, true);
  	  if(microns) {
	        marker.add(((Double) bandbin.get(band)).doubleValue(), ymax); 
	        marker.add(((Double) bandbin.get(band)).doubleValue(), ymin);
		  } else {
			    marker.add(band, ymax); 
			    marker.add(band, ymin);
		  }
  	  ((XYSeriesCollection) xyDataset).addSeries(marker);
  	  markerset = true;
  	  String xlabel = "band";
  	  if(microns) {
  		  xlabel = "microns";
  	  }
  	  chart = ChartFactory.createXYLineChart(null, xlabel, "value", xyDataset,
  			  PlotOrientation.VERTICAL, false, false, false);
  	  // When these differ from the fields' values they fire propertyChange, which calls updatePlot
  	  // once more; the second pass sets equal values, which fire no event, so it stops there.
  	  sampleField.setValue(xPos);
  	  lineField.setValue(yPos);
  	  valueField.setValue(new Float(hsi.getXYZValue(xPos, yPos, band)));
  	  if(createnew) {
  		  plotPane = new ChartPanel(chart);
  	  } else {
  		  plotPane.setChart(chart);  
  	  }
    }
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
    	        RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
    	        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

  } // end of ControlPanel inner class


  
  /* private class to display scaled image with selection rectangle */
  private class ImagePanel extends JPanel {
	  private static final long serialVersionUID = 1L;
	  
	  public ImagePanel(){
      // Sized from the zoom at construction, e.g. a 100x80 cube at zoom 4 gives 400x320.
      setPreferredSize(new Dimension((int) (iWidth * zoom),
 				(int) (iHeight * zoom)));
      // add mouse listener here
      addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent me) {
          // Screen to cube pixel: remove the centering offset, then divide by zoom with
          // truncation. E.g. zoom 4, offset 10, click at x=53 gives (53-10)/4 = 10.
          xPos = me.getX();
          yPos = me.getY();
          xPos -= xOffset;
          yPos -= yOffset;
          xPos = (int)(xPos / zoom);
          yPos = (int)(yPos / zoom);
          // Clicks in the margin around a centered image, or past its edge, map outside the cube
          // and are clamped to the nearest pixel.
          if(xPos < 0) xPos = 0;
          if(yPos < 0) yPos = 0;
          if(xPos >= iWidth) xPos = iWidth - 1;
          if(yPos >= iHeight) yPos = iHeight - 1;
          controlsPane.updatePlot(false);
          imagePane.update();
        }
      });
      // The bp1Field and bp2Field used here exist only when the cube has backplanes, so the motion
      // listener is added only then.
      if(backplanes) {
	      addMouseMotionListener(new MouseMotionAdapter() {
			    public void mouseMoved(MouseEvent mev) {
			    	if(tracking) {
			    		int xp = mev.getX();
			    		int yp = mev.getY();
			    		xp -= xOffset;
			            yp -= yOffset;
			            xp = (int)(xp / zoom);
			            yp = (int)(yp / zoom);
			            if(xp < 0) xp = 0;
			            if(yp < 0) yp = 0;
			            if(xp >= iWidth) xp = iWidth - 1;
			            if(yp >= iHeight) yp = iHeight - 1;
			            controlsPane.bp1Field.setValue(backPlane1[xp][yp]);
			            controlsPane.bp2Field.setValue(backPlane2[xp][yp]);
			    	}
			     }
			  });
      }
      
    }
	  public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;            
      int imPaneWidth;
      int imPaneHeight;
      int thisWidth = (int) (zoom * iWidth);
      int thisHeight = (int) (zoom * iHeight);
      
      imPaneWidth = imagePane.getWidth();
      imPaneHeight = imagePane.getHeight();

      // center the zoomed image in the pane
      xOffset = (imPaneWidth - thisWidth)/2;
      yOffset = (imPaneHeight - thisHeight)/2;
      // When the zoomed image is larger than the pane, the offset is 0 and the scroll pane handles
      // the overflow.
      if(xOffset < 0) xOffset = 0;
      if(yOffset < 0) yOffset = 0;

      g2.drawImage(bufim, op, xOffset, yOffset);
      
      // Places the red square on the selected cube pixel; it covers zoom x zoom screen pixels.
      int thisXPos = (int) (xPos * zoom + xOffset);
      int thisYPos = (int) (yPos * zoom + yOffset);
      g2.setColor(Color.red);
      g2.drawRect(thisXPos, thisYPos,(int) zoom, (int) zoom);
    }

    public void update() {
      repaint();
    }
  } // end of ImagePanel inner class
}
