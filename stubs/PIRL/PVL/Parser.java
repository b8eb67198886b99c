// Stand-in for the PVL library's Parser, which no registry serves: reads
// PVL statements up to the END statement, so data after a label is not read.
package PIRL.PVL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

public class Parser {
	private static final String DELIMITERS = "=(){},<\"'";

	private Reader reader;
	private boolean ownReader;
	private boolean ended;
	private int nextChar = -2;
	private String pushedBack;

	public Parser(File file) throws PVL_Exception {
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "ISO-8859-1"));
		} catch (IOException e) {
			throw new PVL_Exception(e.getMessage());
		}
		ownReader = true;
	}

	public Parser(Reader reader) {
		this.reader = reader;
	}

	// Reads statements until END, the end of the enclosing block, or the end of input
	Vector<Parameter> Statements() throws PVL_Exception {
		Vector<Parameter> list = new Vector<Parameter>();
		while (!ended) {
			String name = token();
			if (name == null || name.equalsIgnoreCase("END")) {
				ended = true;
				if (ownReader)
					close();
				break;
			}
			Value value = null;
			String t = token();
			if ("=".equals(t))
				value = value(token());
			else
				pushedBack = t;
			String word = name.toUpperCase();
			if (word.startsWith("END_"))
				break;
			if (word.equals("OBJECT") || word.equals("BEGIN_OBJECT"))
				list.add(new Parameter(blockName(value), Parameter.OBJECT, Statements()));
			else if (word.equals("GROUP") || word.equals("BEGIN_GROUP"))
				list.add(new Parameter(blockName(value), Parameter.GROUP, Statements()));
			else
				list.add(new Parameter(name, value));
		}
		return list;
	}

	private String blockName(Value value) throws PVL_Exception {
		if (value == null)
			throw new PVL_Exception("A block without a name");
		return value.toString();
	}

	// A value starting with token t, and the unit <...> that may follow it
	private Value value(String t) throws PVL_Exception {
		Value v;
		if ("(".equals(t) || "{".equals(t)) {
			v = new Value();
			v.set = t.equals("{");
			String close = v.set ? "}" : ")";
			for (t = token(); !close.equals(t); t = token()) {
				if (t == null)
					throw new PVL_Exception("No closing " + close);
				if (!",".equals(t))
					v.Add(value(t));
			}
		} else if (t == null || t.matches("[=)},<]")) {
			throw new PVL_Exception("A value is missing before " + t);
		} else if (t.startsWith("\"")) {
			v = new Value(t.substring(1));
		} else if (t.matches("[+-]?\\d{1,18}")) {
			v = new Value(Long.valueOf(t));
		} else if (t.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
			v = new Value(Double.valueOf(t));
		} else {
			v = new Value(t);
		}
		t = token();
		if (t == null || !t.startsWith("<"))
			pushedBack = t;
		return v;
	}

	// The next token: a delimiter, "<" for a unit, '"' and the text for a
	// quoted string, or a word; null at the end of input
	private String token() throws PVL_Exception {
		if (pushedBack != null) {
			String t = pushedBack;
			pushedBack = null;
			return t;
		}
		try {
			int c = read();
			while (true) {
				while (c != -1 && Character.isWhitespace(c))
					c = read();
				if (c != '/' || peek() != '*')
					break;
				read();
				for (int last = 0; (c = read()) != -1 && !(last == '*' && c == '/'); last = c)
					;
				c = read();
			}
			if (c == -1)
				return null;
			StringBuilder text = new StringBuilder();
			if (c == '"' || c == '\'' || c == '<') {
				int end = c == '<' ? '>' : c;
				text.append(c == '<' ? '<' : '"');
				while ((c = read()) != end) {
					if (c == -1)
						throw new PVL_Exception("No closing " + (char) end);
					if (end != '>')
						text.append((char) c);
				}
				return text.toString();
			}
			text.append((char) c);
			if (DELIMITERS.indexOf(c) >= 0)
				return text.toString();
			while ((c = peek()) != -1 && !Character.isWhitespace(c)
					&& DELIMITERS.indexOf(c) < 0)
				text.append((char) read());
			return text.toString();
		} catch (IOException e) {
			throw new PVL_Exception(e.getMessage());
		}
	}

	private int read() throws IOException {
		int c = peek();
		nextChar = -2;
		return c;
	}

	private int peek() throws IOException {
		if (nextChar == -2)
			nextChar = reader.read();
		return nextChar;
	}

	private void close() throws PVL_Exception {
		try {
			reader.close();
		} catch (IOException e) {
			throw new PVL_Exception(e.getMessage());
		}
	}
}
