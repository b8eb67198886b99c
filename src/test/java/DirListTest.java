import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The browser's cube list on a folder whose cubes were made out of name order. */
public class DirListTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void childrenFollowTheSortedListAndNoLabelStaysOpen() throws Exception {
		// a first list, on the empty folder, loads the classes before open files are counted
		new DirList(tmp.getRoot(), Color.green, Color.yellow, false);
		String[] names = { "c.cub", "a.cub", "e.qub", "b.cub", "d.cub" };
		for (String name : names)
			Cubes.cube(tmp.getRoot(), name, true, "SUN_INTEGER", 2, 2, 2, 0, 0, "");
		int open = new File("/proc/self/fd").list().length;
		DirList list = new DirList(tmp.getRoot(), Color.green, Color.yellow, false);
		assertTrue(new File("/proc/self/fd").list().length < open + names.length);
		assertEquals(names.length, list.children.length);
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], list.children[i].getName());
			assertEquals(names[i] + " (2,2,2) none", list.getModel().getElementAt(i));
		}

		new File(tmp.getRoot(), "(old)").mkdir();
		assertEquals("..", new DirList(tmp.getRoot(), Color.yellow, Color.green, true).getModel().getElementAt(0));
	}
}
