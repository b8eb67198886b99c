/*
 * Starts the browser through Hsib.main in the working folder and clicks its way into a temporary
 * folder holding a subfolder, a text file and two cubes. Lists are read from Hsib's static fields
 * and windows found among those showing; every window is disposed after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The browser, started by Hsib.main in the project folder, then led by clicks into a folder of cubes. */
public class HsibTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

	@Before
	public void start() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "sub").mkdir();
		new File(dir, "notes.txt").createNewFile();
		// Bil with 4 samples, 6 lines and 8 bands, so the list shows CORE_ITEMS (4,8,6); b.qub is
		// BSQ and shows (3,5,6).
		Cubes.cube(dir, "a.cub", true, "SUN_INTEGER", 4, 6, 8, 0, 0,
				"START_TIME = \"2005-100T10:00:00.000Z\"\r\nPARAMETER_SET_ID = \"IR_TEST\"\r\n"
						+ "TARGET_NAME = \"SATURN\"\r\nEXPOSURE_DURATION = (80.000000,2560.000000) <MS>\r\n");
		Cubes.cube(dir, "b.qub", false, "PC_REAL", 3, 5, 6, 0, 0,
				"EXPOSURE_DURATION = 40.0 <MS>\r\n");
		Hsib.main(new String[0]);
		// The empty step returns only after the events queued by main have run.
		Gui.edt(() -> {
		});
	}

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	private static JList list(String name) throws Exception {
		return Gui.get(Hsib.class, name);
	}

	private static List<Object> items(String name) throws Exception {
		JList list = list(name);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			items.add(list.getModel().getElementAt(i));
		return items;
	}

	/** Clicks the item of the list that starts with text. */
	private static void click(String name, String text, int count) throws Exception {
		JList list = list(name);
		int i = 0;
		while (!((String) list.getModel().getElementAt(i)).startsWith(text))
			i++;
		Rectangle r = list.getCellBounds(i, i);
		Gui.edt(() -> {
			// Raising the click count on each pass turns two passes into a double click.
			for (int c = 1; c <= count; c++)
				Gui.click(list, r.x + 2, r.y + 2, c);
		});
	}

	private void enterCubes() throws Exception {
		click("showDirs", "target", 1);
		click("showDirs", tmp.getRoot().getName(), 1);
	}

	@Test
	public void listsFoldersAndCubesAndFollowsClicks() throws Exception {
		// The title is the current folder, and ".." heads the folder list.
		assertEquals(new File("").getAbsolutePath(), Hsib.frame.getTitle());
		assertEquals("..", items("showDirs").get(0));

		enterCubes();
		String path = tmp.getRoot().getAbsolutePath();
		assertEquals(path, Hsib.frame.getTitle());
		assertEquals(Arrays.asList("..", "sub"), items("showDirs"));
		// notes.txt appears in neither list; each cube shows its name, CORE_ITEMS and exposure.
		assertEquals(Arrays.asList("a.cub (4,8,6) (80.000000,2560.000000) <MS>",
				"b.qub (3,5,6) 40.0 <MS>"), items("showFiles"));

		click("showDirs", "sub", 1);
		assertEquals(path + File.separator + "sub", Hsib.frame.getTitle());
		assertEquals(Arrays.asList(".."), items("showDirs"));
		assertEquals(Arrays.asList(), items("showFiles"));

		click("showDirs", "..", 1);
		assertEquals(path, Hsib.frame.getTitle());
		assertEquals(Arrays.asList("..", "sub"), items("showDirs"));
		assertEquals(2, items("showFiles").size());
	}

	@Test
	public void oneClickShowsTheCubeInfo() throws Exception {
		enterCubes();
		click("showFiles", "a.cub", 1);
		JTextArea info = null;
		// The info area is a field of the Hsib object registered as a mouse listener on the file
		// list.
		for (Object listener : list("showFiles").getMouseListeners())
			if (listener instanceof Hsib)
				info = Gui.get(listener, "infoArea");
		// The first three lines are label values of a.cub; a keyword it lacks shows as none.
		assertEquals("2005-100T10:00:00.000Z\nIR_TEST\nSATURN\nnone\n", info.getText());
	}

	@Test
	public void doubleClickOpensTheViewer() throws Exception {
		enterCubes();
		click("showFiles", "b.qub", 2);
		HSIDisplay viewer = Gui.window(HSIDisplay.class);
		assertNotNull(viewer);
		assertEquals(new File(tmp.getRoot(), "b.qub").getAbsolutePath(), viewer.getTitle());
	}

	@Test
	public void showAllDrawsEveryCubeAndFollowsTheBand() throws Exception {
		enterCubes();
		// The first item of the first menu opens the Show All window.
		Gui.edt(() -> Hsib.frame.getJMenuBar().getMenu(0).getItem(0).doClick());
		ShowAllIm all = Gui.window(ShowAllIm.class);
		List<ShowIm> thumbs = Gui.get(all, "si");
		assertEquals(2, thumbs.size());
		for (ShowIm thumb : thumbs)
			assertEquals(Cubes.core(2, 1, 5), thumb.imagePane.blueBand[2][1], 0);

		JFormattedTextField band = Gui.get(Gui.get(all, "controlsPane"), "bandField");
		// Both thumbnails open on band 5, and a band typed into the shared control redraws each of
		// them.
		Gui.edt(() -> Gui.type(band, "3"));
		for (ShowIm thumb : thumbs)
			assertEquals(Cubes.core(2, 1, 3), thumb.imagePane.blueBand[2][1], 0);
	}
}
