// Stand-in for the PVL library's exception, which no registry serves.
package PIRL.PVL;

public class PVL_Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public PVL_Exception(String message) {
		super(message);
	}
}
