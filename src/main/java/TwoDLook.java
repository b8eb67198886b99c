/*
 * Shows a rectangular 2D float array as a zoomable grayscale image in a dialog, with a control
 * strip and a line chart of one column of the array. The first index is the image x (width iw) and
 * the second is y (height ih). Clicking the image, or committing the X or Y field, sets the shared
 * selection xPos/yPos, which rebuilds the chart from savedata[xPos] and repaints the red selection
 * box, while moving the mouse only shows the value under the cursor. The image panel rebuilds its
 * picture from savedata on every paint, using Z1/Z2 and zoom, and records the centering offsets
 * that the mouse handlers later use to map positions back to samples.
 */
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
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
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

public class TwoDLook extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Scratch copy allocated once at iw by ih, refilled from savedata on each image paint and
	 * handed to ByteScaler.
	 */
	private float[][] data;
	/**
	 * The caller's array, held by reference; it feeds the image, the chart and the value field,
	 * and nothing in this class writes to it.
	 */
	private float[][] savedata;

	private ControlPanel controlsPane;

	private BufferedImage bufim;

	private AffineTransformOp op;

	private JPanel contentPane;

	private ImagePanel imagePane;
	private ChartPanel plotPane;
	private JScrollPane imDisp;
	private JScrollPane controlsDisp;

	/**
	 * Screen pixels per sample along each axis: 2 at start, then 1..8 from the slider.
	 */
	private int zoom;

	private int iw;
	private int ih;

	private float ydata[];

	private double ymin;
	private double ymax;

	private ChangeListener zoomListener;

	/**
	 * Bounds passed to ByteScaler on each repaint, edited through the Z1 and Z2 fields.
	 */
	private float z1 = -10.f;
	private float z2 = 100.f;

	/**
	 * Selected sample, shared by the click handler, the X/Y fields, the chart and the selection
	 * box; kept within 0..iw-1 and 0..ih-1 by clamping or by the field formatters.
	 */
	protected int xPos = 0;
	protected int yPos = 0;

	/**
	 * Recomputed on each paint and clamped to zero, so it reflects the panel size at the last
	 * repaint; the mouse handlers subtract it before dividing by zoom.
	 */
	protected int xOffset; // = (panel width - iw * zoom)/2
	protected int yOffset; // = (panel height - ih * zoom)/2

	private XYSeries series;

	private XYDataset xyDataset;

	private JFreeChart chart;
	/**
	 * Loop counters held as fields, reused by updatePlot and the image paint.
	 */
	private int i;
	private int j;

	/**
	 * Requires at least one row, every row as long as the first; an empty array throws at
	 * savedata[0]. Because createUI shows the dialog, a modal dialog blocks here until it is
	 * closed.
	 */
	public TwoDLook(Frame owner, String title, float[][] iData, boolean modal) {
		super(owner, title, modal);
		savedata = iData;
		iw = savedata.length;
		ih = savedata[0].length;
		data = new float[iw][ih];
		zoom = 2;
		createUI();
	}
	
	protected void createUI(){
		contentPane = new JPanel(new GridBagLayout());
		imagePane = new ImagePanel();
		imagePane.setBackground(Color.black);
		imDisp = new JScrollPane(imagePane);
		imDisp.setPreferredSize(new Dimension(704,128));
		controlsPane = new ControlPanel();
		controlsDisp = new JScrollPane(controlsPane);
		controlsDisp.setPreferredSize(new Dimension(704, 100));
		// updatePlot(true) is what creates plotPane, so it must run before plotPane is sized and
		// added below, where it would otherwise still be null.
		controlsPane.updatePlot(true);
		plotPane.setPreferredSize(new Dimension(704,250));
		contentPane.add(imDisp, new GBC(0,0,1,1).setWeight(0.7, 0.7).setFill(GBC.BOTH).setAnchor(GBC.NORTH));
		contentPane.add(controlsDisp, new GBC(0, 1,1,1).setWeight(0.7, 0.2).setFill(GBC.BOTH).setAnchor(GBC.NORTH));
		contentPane.add(plotPane, new GBC(0, 2, 1, 1).setWeight(0.7, 0.7).setFill(GBC.BOTH).setAnchor(GBC.NORTH));

		this.add(contentPane);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});

		// pack sizes the dialog from the preferred sizes set above before it is shown.
		pack();
		setVisible(true);
	}

	/**
	 * Holds the zoom slider, the Z1/Z2 bounds and the X/Y/value fields, and reacts to committed
	 * values of the X, Y, Z1 and Z2 fields.
	 */
	private class ControlPanel extends JPanel implements PropertyChangeListener {
		private static final long serialVersionUID = 1L;

		public JFormattedTextField xField;
		public JFormattedTextField yField;
		public JFormattedTextField valueField;
		public JFormattedTextField z1Field;
		public JFormattedTextField z2Field;

		JSlider zoomSlider;

		public ControlPanel() {
			super.setLayout(new GridBagLayout());
			zoomSlider = new JSlider(1, 8, zoom);
			zoomListener = new ChangeListener() {
				public void stateChanged(ChangeEvent event) {
					JSlider source = (JSlider) event.getSource();
					zoom = source.getValue();
					// Changing the preferred size and revalidating lets the scroll pane adjust its
					// scrollbars to the new extent before the repaint. Example: iw 100, ih 64 and
					// zoom 3 give 300 by 192.
					imagePane.setPreferredSize(new Dimension(iw * zoom, ih * zoom));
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

			NumberFormat numberFormat = NumberFormat.getIntegerInstance();
			NumberFormatter formatter = new NumberFormatter(numberFormat);
			// These bounds keep a committed X within 0..iw-1; text outside them is not a valid
			// edit.
			formatter.setMinimum(new Integer(0));
			formatter.setMaximum(new Integer(iw - 1));

			xField = new JFormattedTextField(formatter);
			xField.setValue(new Integer(0));
			xField.setColumns(3);
			xField.addPropertyChangeListener(this);
			xField.setBackground(new Color(255, 255, 150));
			// Enter is remapped to "check": invalid text beeps and is selected for retyping, valid
			// text is committed, which fires the "value" change handled in propertyChange. The Y,
			// Z1 and Z2 fields below repeat this binding.
			xField.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "check");
			xField.getActionMap().put("check", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (!xField.isEditValid()) { // The text is invalid.
						Toolkit.getDefaultToolkit().beep();
						xField.selectAll();
					} else
						try { // The text is valid,
							xField.commitEdit(); // so use it.
						} catch (ParseException exc) {
						}
				}
			});

			numberFormat = NumberFormat.getIntegerInstance();
			formatter = new NumberFormatter(numberFormat);
			formatter.setMinimum(new Integer(0));
			// Same bounds for Y, against ih.
			formatter.setMaximum(new Integer(ih - 1));

			yField = new JFormattedTextField(formatter);
			yField.setValue(new Integer(0));
			yField.setColumns(3);
			yField.addPropertyChangeListener(this);
			yField.setBackground(new Color(255, 255, 150));
			yField.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "check");
			yField.getActionMap().put("check", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (!yField.isEditValid()) { // The text is invalid.
						Toolkit.getDefaultToolkit().beep();
						yField.selectAll();
					} else
						try { // The text is valid,
							yField.commitEdit(); // so use it.
						} catch (ParseException exc) {
						}
				}
			});

			// Shows up to five fraction digits.
			numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(5);
			formatter = new NumberFormatter(numberFormat);

			// No listener is attached, so this field only displays savedata at the selection or
			// under the cursor, and typing in it changes nothing else.
			valueField = new JFormattedTextField(formatter);
			valueField.setValue(new Float(savedata[xPos][yPos]));
			valueField.setColumns(6);
			valueField.setBackground(new Color(255, 255, 150));

			numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(5);
			formatter = new NumberFormatter(numberFormat);

			// Z1 and Z2 feed only the image repaint, not the chart.
			z1Field = new JFormattedTextField(formatter);
			z1Field.setValue(new Float(z1));
			z1Field.setColumns(6);
			z1Field.addPropertyChangeListener(this);
			z1Field.setBackground(new Color(150, 255, 150));
			z1Field.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "check");
			z1Field.getActionMap().put("check", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (!z1Field.isEditValid()) { // The text is invalid.
						Toolkit.getDefaultToolkit().beep();
						z1Field.selectAll();
					} else
						try { // The text is valid,
							z1Field.commitEdit(); // so use it.
						} catch (ParseException exc) {
						}
				}
			});

			numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(5);
			formatter = new NumberFormatter(numberFormat);

			z2Field = new JFormattedTextField(formatter);
			z2Field.setValue(new Float(z2));
			z2Field.setColumns(6);
			z2Field.addPropertyChangeListener(this);
			z2Field.setBackground(new Color(150, 255, 150));
			z2Field.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "check");
			z2Field.getActionMap().put("check", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (!z2Field.isEditValid()) { // The text is invalid.
						Toolkit.getDefaultToolkit().beep();
						z2Field.selectAll();
					} else
						try { // The text is valid,
							z2Field.commitEdit(); // so use it.
						} catch (ParseException exc) {
						}
				}
			});

			JPanel scaleFields = new JPanel(new GridBagLayout());
			scaleFields.setBackground(Color.orange);
			JLabel z1Label = new JLabel("Z1");
			JLabel z2Label = new JLabel("Z2");
			scaleFields.add(z1Label, new GBC(0, 0, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			scaleFields.add(z2Label, new GBC(1, 0, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			scaleFields.add(z1Field, new GBC(0, 1, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			scaleFields.add(z2Field, new GBC(1, 1, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));

			JPanel xyzFields = new JPanel(new GridBagLayout());
			xyzFields.setBackground(Color.orange);
			JLabel xLabel = new JLabel("X");
			JLabel yLabel = new JLabel("Y");
			JLabel valLabel = new JLabel("Value");
			xyzFields.add(xLabel, new GBC(0, 0, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			xyzFields.add(yLabel, new GBC(1, 0, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			xyzFields.add(valLabel, new GBC(2, 0, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			xyzFields.add(xField, new GBC(0, 1, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			xyzFields.add(yField, new GBC(1, 1, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			xyzFields.add(valueField, new GBC(2, 1, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));

			// Slider, scale fields and coordinate fields sit side by side in one row, each
			// sub-panel with labels above their fields.
			add(zoomSlider, new GBC(0, 0, 1, 1).setWeight(100, 100).setAnchor(
					GBC.CENTER));
			add(scaleFields, new GBC(1, 0, 1, 1).setWeight(100, 100).setAnchor(
					GBC.CENTER));
			add(xyzFields, new GBC(2, 0, 1, 1).setWeight(100, 100).setAnchor(
					GBC.CENTER));

			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			setBackground(Color.orange);

		}

		/**
		 * Acts only on "value" changes with a non-null new value. X and Y changes move the
		 * selection and refresh both the chart and the image; Z1 and Z2 changes only repaint the
		 * image.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			if (e.getSource() == xField) {
				if ("value".equals(e.getPropertyName())) {
					Number value = (Number) e.getNewValue();
					if (value != null) {
						xPos = value.intValue();
						updatePlot(false);
						imagePane.update();
					}
				}
			} else if (e.getSource() == yField) {
				if ("value".equals(e.getPropertyName())) {
					Number value = (Number) e.getNewValue();
					if (value != null) {
						yPos = value.intValue();
						updatePlot(false);
						imagePane.update();
					}
				}
			} else if (e.getSource() == z1Field) {
				if ("value".equals(e.getPropertyName())) {
					Number value = (Number) e.getNewValue();
					if (value != null) {
						z1 = value.floatValue();
						imagePane.update();
					}
				}
			} else if (e.getSource() == z2Field) {
				if ("value".equals(e.getPropertyName())) {
					Number value = (Number) e.getNewValue();
					if (value != null) {
						z2 = value.floatValue();
						imagePane.update();
					}
				}
			}
		}

		/**
		 * Builds a new series and chart from the column savedata[xPos], plotting the second index
		 * 0..ih-1 on the horizontal axis, then syncs the X, Y and value fields to the selection.
		 * With createnew it makes plotPane; otherwise it swaps the chart into the existing panel,
		 * which must already exist.
		 */
		public void updatePlot(boolean createnew) {
			ydata = savedata[xPos];
			// Unsorted with duplicate x values allowed, so points keep the 0..ih-1 order in which
			// they are added.
			series = new XYSeries("spectrum", false, true);
			ymin = ydata[0];
			ymax = ydata[0];
			for (i = 0; i < ih; i++) {
				series.add(i, ydata[i]);
				if (ydata[i] < ymin)
					ymin = ydata[i];
				if (ydata[i] > ymax)
					ymax = ydata[i];
			}
			xyDataset = new XYSeriesCollection(series);
			chart = ChartFactory.createXYLineChart(null, "X", "value",
					xyDataset, PlotOrientation.VERTICAL, false, false, false);
			// A field fires its "value" listener only when the new value differs from the old, and
			// that listener calls updatePlot again; the second pass sets the same values, so no
			// further events follow.
			xField.setValue(xPos);
			yField.setValue(yPos);
			valueField.setValue(new Float(savedata[xPos][yPos]));
			if (createnew)
				plotPane = new ChartPanel(chart);
			else
				plotPane.setChart(chart);
		}

		/**
		 * The hints are applied after the background is painted; nothing else is drawn with this
		 * Graphics here.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g); // paints background

			Graphics2D g2 = (Graphics2D) g;

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		}

	}

	/**
	 * Draws the scaled image centered in the panel and maps mouse positions back to sample
	 * indices.
	 */
	private class ImagePanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public ImagePanel() {
			// Starts at one zoomed block per sample; the zoom listener resizes it later.
			setPreferredSize(new Dimension(iw * zoom,
					ih * zoom));
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					xPos = me.getX();
					yPos = me.getY();
					// We have to take the zoom into account, as well as the
					// centering offset

					xPos -= xOffset;
					yPos -= yOffset;

					// The division truncates, so a panel position maps to the sample whose block
					// contains it. With zoom 4 and xOffset 10, a click at x = 27 gives (27 - 10) /
					// 4 = 4. Positions in the margin are pulled into 0..iw-1 and 0..ih-1 below.
					xPos = xPos / zoom;
					yPos = yPos / zoom;

					if (xPos < 0)
						xPos = 0;
					if (yPos < 0)
						yPos = 0;
					if (xPos >= iw)
						xPos = iw - 1;
					if (yPos >= ih)
						yPos = ih - 1;

					// Refreshes the chart and the X, Y and value fields before the repaint; the
					// field updates re-enter propertyChange, which accepts the same indices.
					controlsPane.updatePlot(false);
					imagePane.update();
				}
			});
			addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent mev) {
					// Same mapping as a click, but the selection is left unchanged; only the value
					// field follows the cursor.
					int xp = mev.getX();
					int yp = mev.getY();
					xp -= xOffset;
					yp -= yOffset;

					xp = xp / zoom;
					yp = yp / zoom;

					if (xp < 0)
						xp = 0;
					if (yp < 0)
						yp = 0;
					if (xp >= iw)
						xp = iw - 1;
					if (yp >= ih)
						yp = ih - 1;

					controlsPane.valueField.setValue(savedata[xp][yp]);

				}

			});
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g); // paints background
			// A new image is built on each paint, so changes to zoom, Z1 or Z2 show on the next
			// repaint.
			bufim = new BufferedImage(iw, ih, BufferedImage.TYPE_BYTE_GRAY);
			ByteScaler bs = new ByteScaler(z1, z2);
			for (i = 0; i < iw; i++)
				for (j = 0; j < ih; j++)
					data[i][j] = savedata[i][j];

			// ByteScaler is built with the Z1/Z2 bounds; its result supplies the iw*ih samples
			// written into band 0 of the gray raster.
			int datamap[] = bs.scale(data);

			WritableRaster wr = bufim.getRaster();

			wr.setSamples(0, 0, iw, ih, 0, datamap);

			bufim.setData(wr);

			AffineTransform transform = AffineTransform.getScaleInstance(zoom,
					zoom);

			// Nearest-neighbor keeps each sample a flat zoom-by-zoom block with no blending
			// between neighbours.
			op = new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);

			Graphics2D g2 = (Graphics2D) g;

			int thisWidth = zoom * iw;
			int thisHeight = zoom * ih;

			int imPaneWidth = imagePane.getWidth();
			int imPaneHeight = imagePane.getHeight();

			// Centers the image when the panel is larger; when the zoomed image is larger, the
			// offsets clamp to 0 so it starts at the top left and scrolls. Example: width 704, iw
			// 100, zoom 2 gives (704 - 200) / 2 = 252.
			xOffset = (imPaneWidth - thisWidth) / 2;
			yOffset = (imPaneHeight - thisHeight) / 2;
			if (xOffset < 0)
				xOffset = 0;
			if (yOffset < 0)
				yOffset = 0;

			g2.drawImage(bufim, op, xOffset, yOffset);

			// Now determine where to put the selection box
			int thisXPos = xPos * zoom + xOffset;
			int thisYPos = yPos * zoom + yOffset;

			g2.setColor(Color.red);
			g2.drawRect(thisXPos, thisYPos, zoom, zoom);

		}

		/**
		 * Schedules a Swing repaint; the image and offsets are recomputed in paintComponent.
		 */
		public void update() {
			repaint();
		}

	}
}
