import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** Drives Swing windows for the tests, always on the event thread. */
public class Gui {

	interface Step {
		void run() throws Exception;
	}

	static void edt(Step step) throws Exception {
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] != null)
			throw thrown[0];
	}

	/** A field of the object, or a static field of the class, whatever its access. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		boolean isClass = o instanceof Class;
		for (Class<?> c = isClass ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(isClass ? null : o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A mouse press, release and click at x, y, as the count-th click. */
	static void click(Component c, int x, int y, int count) {
		long now = System.currentTimeMillis();
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now,
				InputEvent.BUTTON1_DOWN_MASK, x, y, count, false, MouseEvent.BUTTON1));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x,
				y, count, false, MouseEvent.BUTTON1));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x,
				y, count, false, MouseEvent.BUTTON1));
	}

	static void move(Component c, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, x, y, 0, false));
	}

	/** Types the text into the field and presses Enter. */
	static void type(JFormattedTextField f, String text) {
		f.setText(text);
		Object key = f.getInputMap().get(KeyStroke.getKeyStroke("ENTER"));
		f.getActionMap().get(key).actionPerformed(
				new ActionEvent(f, ActionEvent.ACTION_PERFORMED, "ENTER"));
	}

	/** The button or label showing that text. */
	static Component find(Container root, String text) {
		for (Component c : root.getComponents()) {
			if ((c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
					|| (c instanceof JLabel && text.equals(((JLabel) c).getText())))
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void press(Container root, String text) {
		((AbstractButton) find(root, text)).doClick();
	}

	/** The showing window of that class opened last. */
	static <T extends Window> T window(Class<T> type) {
		T found = null;
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				found = type.cast(w);
		return found;
	}

	static void closeAll() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Paints the component as it shows, which also sets its image offsets. */
	static BufferedImage paint(JComponent c) {
		BufferedImage im = new BufferedImage(c.getWidth(), c.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		c.paint(im.getGraphics());
		return im;
	}
}
