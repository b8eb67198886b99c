import javax.swing.DefaultListSelectionModel;

/***************************************************
 * 
 * A single selection model that reports each change of the selected
 * index to updateSingleSelection.
 *
 **/

public abstract class SSModel extends DefaultListSelectionModel {
	private static final long serialVersionUID = 1L;

	private int selected = -1;

	public SSModel() {
		super();
		super.setSelectionMode(SINGLE_SELECTION);
	}

	// called with the old and the new index, -1 for none
	public abstract void updateSingleSelection(int oldIndex, int newIndex);

	protected void fireValueChanged(int firstIndex, int lastIndex,
			boolean isAdjusting) {
		int oldIndex = selected;
		selected = getMinSelectionIndex();
		if (selected != oldIndex) {
			updateSingleSelection(oldIndex, selected);
		}
		super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
	}
}
