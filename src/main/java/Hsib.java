/*
 * A Swing browser whose window holds a directory list, a file list and a text area, all tied to
 * the shared dir field. Clicking row 0 of the directory list moves dir up, and clicking any other
 * row moves into that subdirectory; both lists are then refreshed for the new location. Clicking a
 * file fills the text area with four label values, and double-clicking opens the file in an
 * HSIDisplay. "Show All" passes the file list's current File array to a ShowAllIm dialog.
 * createAndShowGUI must assign the static frame before createContentPane runs, because setTitle
 * writes through it.
 */
import talvevan.imutil.FastLabel;
import talvevan.util.FullRepaintManager;
import talvevan.util.GBC;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaStandardLookAndFeel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/***************************************************
 * 
 * Browses directories and lists the cube files in them.
 *
 **/

public class Hsib extends MouseAdapter implements ActionListener {

	JScrollPane dirsPane;

	JScrollPane filesPane;

	JScrollPane infoPane;

	JTextArea infoArea;

	/**
	 * Static so that setTitle and the HSIDisplay and ShowAllIm owners all use the one window made
	 * in createAndShowGUI.
	 */
	static JFrame frame;

	File dir;

	private static DirList showDirs;

	private static DirList showFiles;

	ShowAllIm sam;

	String tmp;

	public JMenuBar createMenuBar() {
		JMenuBar menuBar;
		JMenu menu;
		JMenuItem menuItem;

		menuBar = new JMenuBar();

		menu = new JMenu("File");

		menuBar.add(menu);

		menuItem = new JMenuItem("Show All");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Exit");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		return menuBar;
	}

	public Container createContentPane() {
		ContentPanel contentPane = new ContentPanel(new GridBagLayout());
		contentPane.setOpaque(true);

		File here = new File(".");
		// The parent of the absolute form of "." is the working directory itself, e.g. "/data/."
		// gives "/data".
		dir = new File(here.getAbsoluteFile().getParent());
		setTitle(dir.getAbsolutePath());

		// for dirs
		showDirs = new DirList(dir, Color.yellow, Color.green, true);
		showDirs.addMouseListener(this);
		dirsPane = new JScrollPane(showDirs);
		dirsPane.setPreferredSize(new Dimension(200, 250));

		// for files

		showFiles = new DirList(dir, Color.green, Color.yellow, false);

		showFiles.addMouseListener(this);

		filesPane = new JScrollPane(showFiles);

		filesPane.setPreferredSize(new Dimension(400, 400));

		// for info

		infoArea = new JTextArea();
		infoArea.setFont(new Font("SansSerif", Font.PLAIN, 10));
		infoArea.setBackground(java.awt.Color.orange);
		infoPane = new JScrollPane(infoArea);
		infoPane.setPreferredSize(new Dimension(200, 150));

		contentPane.add(dirsPane, new GBC(0, 0, 1, 1).setWeight(100, 100)
				.setAnchor(GBC.NORTH));
		contentPane.add(infoPane, new GBC(0, 1, 1, 1).setWeight(100, 100)
				.setAnchor(GBC.SOUTH));
		contentPane.add(filesPane, new GBC(1, 0, 1, 2).setWeight(100, 100)
				.setAnchor(GBC.NORTH));

		return contentPane;
	}

	// Handle clicks on the dir and file lists
	public void mouseClicked(MouseEvent e) {
		// Determine whether the dir or file list was
		// clicked
		Object source = e.getSource();
		if (source == showDirs) {
			// pressed dir
			int dirIndex = showDirs.getSelectedIndex();
			// Row 0 is the ".." entry that DirList puts first in directory mode.
			if (dirIndex == 0) {
				// go up dir
				String testDir = dir.getAbsoluteFile().getParent();
				// getParent returns null at a filesystem root, so the click is ignored there and
				// dir stays put.
				if (testDir != null) {
					// can go up dir

					dir = new File(testDir);

					showDirs.update(dir, true);
					showFiles.update(dir, false);

				}
			} else {
				// select a real dir

				dir = new File(dir.getAbsolutePath(), (String) showDirs
						.getSelectedValue());

				showDirs.update(dir, true);
				showFiles.update(dir, false);
			}
			setTitle(dir.getAbsolutePath());
		} else {
			String sv = (String) showFiles.getSelectedValue();
			if (sv != null) {
				// File rows read "name core_items exposure", so the text before the first space is
				// the file name; "a.cub 64 1.5" gives "a.cub".
				sv = sv.substring(0, sv.indexOf(" ")).trim();
				File f = new File(dir.getAbsolutePath(), sv);
				// A double click opens the cube in its own display, while a single click only
				// fills the info area.
				if (e.getClickCount() >= 2) {
					HSIDisplay x = new HSIDisplay(frame, f.getAbsolutePath(),
							false);
					x.setVisible(true);
				} else {
					FastLabel fl = new FastLabel(f.getAbsolutePath());
					infoArea.setText(null);
					tmp = fl.find("START_TIME");
					infoArea.append(tmp + "\n");
					fl.rewind();
					tmp = fl.find("PARAMETER_SET_ID");
					infoArea.append(tmp + "\n");
					fl.rewind();
					tmp = fl.find("TARGET_NAME");
					infoArea.append(tmp + "\n");
					fl.rewind();
					tmp = fl.find("SAMPLING_MODE_ID");
					infoArea.append(tmp + "\n");
					fl.close();
				}
			}
		}

	}

	public void actionPerformed(ActionEvent e) {
		JMenuItem source = (JMenuItem) (e.getSource());
		// Both menu items share this listener, and the item text picks the action.
		if (source.getText() == "Exit") {
			// Quit
			System.exit(0);
		}
		if (source.getText() == "Show All") {
			// Show All images
			sam = new ShowAllIm(frame, "All Images", showFiles.children, false);
			System.out.println("show all images");
		}

	}

	public void setTitle(String atitle) {
		frame.setTitle(atitle);
	}

	// Construct form
	private static void createAndShowGUI() {
		frame = new JFrame("Hsib");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		Hsib cc = new Hsib();
		frame.setJMenuBar(cc.createMenuBar());
		frame.setContentPane(cc.createContentPane());
		// layout form
		frame.pack();
		// show form
		frame.setVisible(true);
	}

	private class ContentPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		// cons
		public ContentPanel(GridBagLayout gbl) {
			super();
			super.setLayout(gbl);
			// Replaces the current RepaintManager, which then governs repainting of every
			// component, not only this panel.
			RepaintManager.setCurrentManager(new FullRepaintManager());
		} // END cons

		// paint
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// adds smoother text to table labels
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			// The hints are set before super.paint, so the children drawn by it use antialiasing.
			super.paint(g);
		} // END paint

	} // END class ContentPanel

	public static void main(String[] args) {
		// apply theme
		try {
			// Set before any component is built, so the whole window uses this look and feel; on
			// failure the trace is printed and the default look and feel stays.
			UIManager.setLookAndFeel(new SyntheticaStandardLookAndFeel());
			SyntheticaLookAndFeel.setFont("Dialog", 12);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Builds the window on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}
} // END class Hsib
