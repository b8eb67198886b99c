// Stand-in for the commercial Synthetica standard theme, which no registry
// serves and which is not rebuilt here: the plain look and feel of its parent.
package de.javasoft.plaf.synthetica;

public class SyntheticaStandardLookAndFeel extends SyntheticaLookAndFeel {
	private static final long serialVersionUID = 1L;
}
