// Stand-in for the PVL library's Parameter, which no registry serves: an
// assignment NAME = value, or an OBJECT or GROUP block holding parameters.
package PIRL.PVL;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class Parameter {
	public static final int ASSIGNMENT = 4096;
	public static final int OBJECT = 8192;
	public static final int GROUP = 16384;

	private String name;
	private int classification;
	private Value value;
	private Vector<Parameter> list;

	Parameter(String name, Value value) {
		this.name = name;
		this.classification = ASSIGNMENT;
		this.value = value;
	}

	Parameter(String name, int classification, Vector<Parameter> list) {
		this.name = name;
		this.classification = classification;
		this.list = list;
	}

	// All the statements of the parser, up to END
	public Parameter(Parser parser) throws PVL_Exception {
		this("", parser);
	}

	public Parameter(String name, Parser parser) throws PVL_Exception {
		this(name, OBJECT, parser.Statements());
	}

	// The first parameter of that name, searched depth first
	public Parameter Find(String name) {
		if (this.name.equalsIgnoreCase(name))
			return this;
		if (list != null) {
			for (Parameter p : list) {
				Parameter found = p.Find(name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public int Classification() {
		return classification;
	}

	public Value Value() throws PVL_Exception {
		if (list != null)
			throw new PVL_Exception(name + " is a block, not an assignment");
		return value;
	}

	public Parameter Value(Value value) {
		this.value = value;
		return this;
	}

	// Writes the contained parameters as PVL text, then END; the stream stays open
	public void Write(OutputStream out) throws PVL_Exception, IOException {
		StringBuilder text = new StringBuilder();
		write(text, "");
		text.append("END\n");
		out.write(text.toString().getBytes("US-ASCII"));
		out.flush();
	}

	private void write(StringBuilder text, String indent) {
		for (Parameter p : list) {
			if (p.list != null) {
				String block = p.classification == GROUP ? "GROUP" : "OBJECT";
				text.append(indent).append(block).append(" = ").append(p.name).append('\n');
				p.write(text, indent + "  ");
				text.append(indent).append("END_").append(block).append(" = ").append(p.name).append('\n');
			} else {
				text.append(indent).append(p.name);
				if (p.value != null)
					text.append(" = ").append(p.value);
				text.append('\n');
			}
		}
	}
}
