/*
 * Fills a Swing list from one directory, in a mode chosen on each update: directory mode lists
 * ".." and then the sorted subdirectory names, and file mode lists sorted .cub/.qub files, each
 * followed by its CORE_ITEMS and EXPOSURE_DURATION label values. The File array behind the rows is
 * kept in children, and each update installs a new selection model that records the chosen row for
 * getIndex.
 */
import talvevan.imutil.FastLabel;

import java.awt.Color;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class DirList extends JList {
	private static final long serialVersionUID = 1L;

	private boolean doDir;

	/**
	 * In directory mode entry k is shown at row k+1, after ".."; in file mode rows and entries
	 * line up one to one.
	 */
	public File[] children;

	private int dirIndex = -1;

	private Vector<String> myVec;

	public DirList(File dir, Color back, Color selec, boolean doDir) {
		super();
		super.setBackground(back);
		super.setSelectionBackground(selec);
		// Made before update runs, because update clears and refills it.
		myVec = new Vector<String>();
		update(dir, doDir);
	}

	public void update(File dir, boolean doDir) {
		this.doDir = doDir;
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
		myVec.clear();
		if (doDir) {
			// show the .. file
			myVec.addElement("..");

			// List children
			children = dir.listFiles(fileFilter);
			// listFiles gives null when dir cannot be listed; the list then holds only ".." in
			// directory mode and nothing in file mode.
			if (children != null) {
				// sorted, so the shown list follows them and ".." stays first
				Arrays.sort(children);
				for (int i = 0; i < children.length; i++) {
					myVec.addElement(children[i].getName());
				}
			}
		} else {

			// Make a file filter for cub and qub files
			fileFilter = new FileFilter() {
				public boolean accept(File file) {
					String ext = getExtension(file);
					if (ext != null) {
						if ((file.isFile())
								&& (ext.equals("cub") || ext.equals("qub"))) {
							return true;
						}
						return false;
					}
					return false;
				}

				public String getExtension(File f) {
					if (f != null) {
						String filename = f.getName();
						int i = filename.lastIndexOf('.');
						// i > 0 rejects names that only start with a dot, such as ".cub", and the
						// upper bound rejects a trailing dot; "A.CUB" yields "cub" after
						// lowercasing.
						if (i > 0 && i < filename.length() - 1) {
							return filename.substring(i + 1).toLowerCase();
						}
					}
					return null;
				}
			};

			children = dir.listFiles(fileFilter);
			if (children != null) {
				Arrays.sort(children);
				for (int i = 0; i < children.length; i++) {
					String thisPath = children[i].getAbsolutePath();
					FastLabel fl = new FastLabel(thisPath);
					String core_items = fl.find("CORE_ITEMS");
					fl.rewind();
					String exp_dur = fl.find("EXPOSURE_DURATION");
					fl.close();

					myVec.addElement(children[i].getName() + " " + core_items
							+ " " + exp_dur);
				}
			}
		}
		super.setListData(myVec);

		// update ssmodel
		ListSelectionModel thisSelectModel = new SSModel() {
			private static final long serialVersionUID = 1L;

			public void updateSingleSelection(int oldIndex, int newIndex) {
				// one dir item has been selected
				dirIndex = newIndex;
			}
		};
		// A new model does not reset dirIndex, so getIndex keeps the old row until the new model
		// reports a selection.
		super.setSelectionModel(thisSelectModel);
	}

	// get the selected item
	public int getIndex() {
		return dirIndex;
	}

	public boolean dirFlag() {
		return doDir;
	}
}
