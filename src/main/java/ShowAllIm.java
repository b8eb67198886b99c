/*
 * A dialog that shows one ShowIm per file in a scrolling panel, above a control strip with Z1, Z2
 * and Band fields and an Autoscale toggle. The constructor stores the files and calls createUI,
 * which shows the dialog first and then builds each ShowIm in order, painting after each one so
 * images appear as they load. The control values live in the dialog's own fields. When a field
 * commits a new value or the toggle flips, the listener stores the value and pushes it to every
 * ShowIm's imagePane, followed by update. The counter i is a field shared by the load loop and all
 * listeners.
 */
import talvevan.util.GBC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

/******************************************************
 * 
 * Displays all the images in a dir.
 * 
 **/

public class ShowAllIm extends JDialog {

	private static final long serialVersionUID = 1L;

	private ControlPanel controlsPane;

	private ArrayList<ShowIm> si = new ArrayList<ShowIm>();

	private JPanel imsPane;

	private JPanel contentPane;

	private JScrollPane imsDisp;

	private JScrollPane controlsDisp;

	// //////////////////////
	// controls values

	private int zoom = 2, band = 5;

	private float z1 = -10, z2 = 100;

	protected File[] theImages;

	/**
	 * The loop counter is a field shared by createUI and every listener loop, not a local
	 * variable.
	 */
	private int i;

	protected boolean bicubic = true, autoscale = true, oldautoscale;

	public ShowAllIm(Frame owner, String title, File[] inImages, boolean modal) {
		super(owner, title, modal);
		theImages = inImages;
		// This overrides the initializer value of 2 before createUI passes zoom to each ShowIm.
		zoom = 4;
		createUI();
	}

	protected void createUI() {
		// THE DISPLAY PANEL
		contentPane = new JPanel(new GridBagLayout());
		int numim = theImages.length;
		int lpl = 8;
		// Rows of eight are rounded up: 17 images give 2 rows, then 17 > 16 raises it to 3, so the
		// panel is 750 pixels tall.
		int numlines = numim / lpl;
		if (numim > (numlines * lpl))
			numlines++;

		imsPane = new JPanel();
		imsPane.setPreferredSize(new Dimension(1000, numlines * 250));
		imsDisp = new JScrollPane(imsPane);
		imsDisp.setPreferredSize(new Dimension(768, 600));
		controlsPane = new ControlPanel();
		controlsDisp = new JScrollPane(controlsPane);
		controlsDisp.setPreferredSize(new Dimension(768, 60));
		contentPane.add(imsDisp, new GBC(0, 0, 1, 1).setWeight(0.7, 0.7)
				.setFill(GBC.BOTH).setAnchor(GBC.NORTH));
		contentPane.add(controlsDisp, new GBC(0, 1, 1, 1).setWeight(0.7, 0.0)
				.setFill(GBC.BOTH).setAnchor(GBC.SOUTH));
		add(contentPane);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		this.pack();
		this.setVisible(true);
		// The frame is painted at once, while this method still holds the event thread, so the
		// empty frame appears before the slow loading loop.
		contentPane.paintImmediately(0, 0, 768, 660);
		// now load them
		if (theImages != null) {
			for (i = 0; i < theImages.length; i++) {
				si.add(new ShowIm(theImages[i], band, autoscale, z1, z2, zoom,
						bicubic));
				System.out.println(theImages[i].getAbsolutePath());
				imsPane.add(si.get(i));
				repaint();
				// This forces each new image onto the screen immediately, because repaint alone
				// would wait until the loop returns.
				contentPane.paintImmediately(0, 0, 768, 660);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	//
	// ShowAllIm ControlPanel
	///////////////////////////////////////////////////////////////////////////////////
	private class ControlPanel extends JPanel implements PropertyChangeListener {

		private static final long serialVersionUID = 1L;

		public JFormattedTextField bandField, z1Field, z2Field;

		// ControlPanel Constructor - make the controls
		public ControlPanel() {
			super.setLayout(new GridBagLayout());

			NumberFormat numberFormat;
			NumberFormatter formatter;
			numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(5);
			formatter = new NumberFormatter(numberFormat);

			// Z1 field
			z1Field = new JFormattedTextField(formatter);
			z1Field.setValue(new Float(z1));
			z1Field.setColumns(6);
			z1Field.addPropertyChangeListener(this);
			z1Field.setBackground(new Color(150, 255, 150));
			// Enter is rebound to "check". An invalid edit beeps and selects all the text. A valid
			// edit is committed, which changes the field's value and so reaches propertyChange,
			// which redraws the images.
			z1Field.getInputMap().put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
			z1Field.getActionMap().put("check", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (!z1Field.isEditValid()) {
						Toolkit.getDefaultToolkit().beep();
						z1Field.selectAll();
					} else
						try {
							z1Field.commitEdit();
						} catch (ParseException exc) {
						}
				}
			});

			// Z2 field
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
					if (!z2Field.isEditValid()) {
						Toolkit.getDefaultToolkit().beep();
						z2Field.selectAll();
					} else
						try {
							z2Field.commitEdit();
						} catch (ParseException exc) {
						}
				}
			});

			// Band field
			numberFormat = NumberFormat.getInstance();
			// This formatter sets no fraction-digit limit, unlike the Z fields, and propertyChange
			// truncates with intValue, so 5.7 becomes band 5.
			formatter = new NumberFormatter(numberFormat);
			bandField = new JFormattedTextField(formatter);
			bandField.setValue(new Integer(band));
			bandField.setColumns(3);
			bandField.addPropertyChangeListener(this);
			bandField.setBackground(new Color(150, 255, 150));
			bandField.getInputMap().put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
			bandField.getActionMap().put("check", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (!bandField.isEditValid()) {
						Toolkit.getDefaultToolkit().beep();
						bandField.selectAll();
					} else
						try {
							bandField.commitEdit();
						} catch (ParseException exc) {
						}
				}
			});

			JToggleButton autoscaleToggle = new JToggleButton("Autoscale", true);
			autoscaleToggle.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// A ChangeListener also fires for rollover and press changes, so the old value
					// is compared and images are redrawn only when the selection really flips.
					oldautoscale = autoscale;
					autoscale = ((JToggleButton) e.getSource()).isSelected();
					if (oldautoscale != autoscale) {
						// si.get(i) relies on createUI having added one ShowIm per file, in
						// theImages order.
						for (i = 0; i < theImages.length; i++) {
							// update the im display
							si.get(i).imagePane.setAutoscale(autoscale);
							si.get(i).imagePane.update();
						}
					}
				}
			});
			autoscaleToggle.setBackground(java.awt.Color.orange);

			JPanel scaleFields = new JPanel(new GridBagLayout());
			scaleFields.setBackground(java.awt.Color.orange);
			JLabel z1Label = new JLabel("Z1");
			JLabel z2Label = new JLabel("Z2");
			JLabel bandLabel = new JLabel("Band");
			scaleFields.add(z1Label, new GBC(0, 0, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			scaleFields.add(z2Label, new GBC(1, 0, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			scaleFields.add(bandLabel, new GBC(2, 0, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			scaleFields.add(z1Field, new GBC(0, 1, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			scaleFields.add(z2Field, new GBC(1, 1, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			scaleFields.add(bandField, new GBC(2, 1, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			this.add(scaleFields, new GBC(1, 0, 1, 1).setWeight(100, 100)
					.setAnchor(GBC.CENTER));
			this.add(autoscaleToggle,
					new GBC(2, 0, 1, 1).setWeight(100, 100).setAnchor(
							GBC.CENTER));
			this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			this.setBackground(java.awt.Color.orange);

		} // END ControlPanel cons()

		// ControlPanel propertyChange
		public void propertyChange(PropertyChangeEvent e) {
			if (e.getSource() == z1Field) {
				if ("value".equals(e.getPropertyName())) {
					// Only "value" events count, and other property changes of the field are
					// ignored; a null value leaves z1 and the images unchanged.
					Number value = (Number) e.getNewValue();
					if (value != null) {
						z1 = value.floatValue();
						for (i = 0; i < theImages.length; i++) {
							// update the im display
							si.get(i).imagePane.setZ1(z1);
							// The setter runs first and update then redraws the image with the new
							// Z1; the Z2 and Band branches below follow the same order.
							si.get(i).imagePane.update();
						}
					}
				}
			} else if (e.getSource() == z2Field) {
				if ("value".equals(e.getPropertyName())) {
					Number value = (Number) e.getNewValue();
					if (value != null) {
						z2 = value.floatValue();
						for (i = 0; i < theImages.length; i++) {
							// update the im display
							si.get(i).imagePane.setZ2(z2);
							si.get(i).imagePane.update();
						}
					}
				}
			} else if (e.getSource() == bandField) {
				if ("value".equals(e.getPropertyName())) {
					Number value = (Number) e.getNewValue();
					if (value != null) {
						band = value.intValue();
						for (i = 0; i < theImages.length; i++) {
							// update the im display
							si.get(i).imagePane.setBand(band);
							si.get(i).imagePane.update();
						}
					}
				}
			}
		} // END propertyChange

	} // END ControlPanelClass

} // END class ShowAllIm
