// Stand-in for the commercial Synthetica look and feel, which no registry
// serves and which is not rebuilt here: a plain Metal look and feel.
package de.javasoft.plaf.synthetica;

import java.awt.Font;
import java.util.Collections;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class SyntheticaLookAndFeel extends MetalLookAndFeel {
	private static final long serialVersionUID = 1L;

	// Makes the font the default font of the installed look and feel
	public static void setFont(String name, int size) {
		FontUIResource font = new FontUIResource(name, Font.PLAIN, size);
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		for (Object key : Collections.list(defaults.keys())) {
			if (defaults.get(key) instanceof FontUIResource)
				defaults.put(key, font);
		}
	}
}
