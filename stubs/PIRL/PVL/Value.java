// Stand-in for the PVL library's Value, which no registry serves: a scalar
// (Long, Double or String) or an array of Values, a sequence (...) or a set {...}.
package PIRL.PVL;

import java.util.Iterator;
import java.util.Vector;

public class Value {
	private Object data;
	private Vector<Value> elements;
	boolean set;

	// An empty sequence; Add fills it
	public Value() {
		elements = new Vector<Value>();
	}

	public Value(Object data) throws PVL_Exception {
		if (data instanceof Long || data instanceof Integer
				|| data instanceof Short || data instanceof Byte)
			this.data = Long.valueOf(((Number) data).longValue());
		else if (data instanceof Double || data instanceof Float)
			this.data = Double.valueOf(((Number) data).doubleValue());
		else if (data instanceof String)
			this.data = data;
		else
			throw new PVL_Exception("Not a PVL value: " + data);
	}

	public Value Add(Value value) throws PVL_Exception {
		if (elements == null)
			throw new PVL_Exception("Not an array value: " + this);
		elements.add(value);
		return this;
	}

	public boolean Is_Array() {
		return elements != null;
	}

	public boolean Is_Integer() {
		return data instanceof Long;
	}

	public boolean Is_Real() {
		return data instanceof Double;
	}

	public boolean Is_String() {
		return data instanceof String;
	}

	public Value Get(int index) {
		return elements.get(index);
	}

	public Iterator<Value> iterator() {
		return elements.iterator();
	}

	public Object Data() {
		return data;
	}

	public long Long_Data() throws PVL_Exception {
		if (!Is_Integer())
			throw new PVL_Exception("Not an integer: " + this);
		return ((Long) data).longValue();
	}

	public double Double_Data() throws PVL_Exception {
		if (!(data instanceof Number))
			throw new PVL_Exception("Not a number: " + this);
		return ((Number) data).doubleValue();
	}

	public String String_Data() throws PVL_Exception {
		if (!Is_String())
			throw new PVL_Exception("Not a string: " + this);
		return (String) data;
	}

	// PVL text: symbols bare, other strings quoted
	public String toString() {
		if (elements == null) {
			if (Is_String() && !((String) data).matches("[A-Za-z][A-Za-z0-9_]*"))
				return "\"" + data + "\"";
			return data.toString();
		}
		StringBuilder text = new StringBuilder(set ? "{" : "(");
		for (int i = 0; i < elements.size(); i++)
			text.append(i > 0 ? "," : "").append(elements.get(i));
		return text.append(set ? "}" : ")").toString();
	}
}
