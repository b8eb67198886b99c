import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Writes small cube files for the tests: a PVL label padded with spaces to two
 * 512-byte records, then the data at record ^QUBE = 3.
 */
public class Cubes {

	/** Core value at sample s, line l, band b; -8192 marks a bad pixel at 0,0,0. */
	static float core(int s, int l, int b) {
		return (s == 0 && l == 0 && b == 0) ? -8192 : 100 * b + 10 * l + s;
	}

	/** Side plane p (on SAMPLE) at band b, line l. */
	static float side(int b, int l, int p) {
		return 1000 * (p + 1) + 10 * l + b;
	}

	/** Back plane p (on BAND) at sample s, line l. */
	static float back(int s, int l, int p) {
		return 5000 + 1000 * p + 10 * l + s;
	}

	/**
	 * A cube of ns samples, nl lines and nb bands in BIL (SAMPLE,BAND,LINE) or
	 * BSQ (SAMPLE,LINE,BAND) order, of type such as SUN_INTEGER or PC_REAL, with
	 * 4-byte side and back planes; extra holds more label lines.
	 */
	static File cube(File dir, String name, boolean bil, String type, int ns,
			int nl, int nb, int sides, int backs, String extra) throws IOException {
		boolean real = type.endsWith("REAL");
		StringBuilder centers = new StringBuilder();
		for (int b = 0; b < nb; b++)
			centers.append(b > 0 ? "," : "").append(b + 1.5);
		StringBuilder names = new StringBuilder();
		for (int p = 0; p < backs; p++)
			names.append(p > 0 ? "," : "").append("PLANE").append(p);
		String label = "CCSD3ZF0000100000001NJPL3IF0PDS200000001 = SFDU_LABEL\r\n"
				+ "/* File Structure */\r\nRECORD_BYTES = 512\r\n^QUBE = 3\r\n"
				+ extra + "OBJECT = QUBE\r\n AXES = 3\r\n"
				+ (bil ? " AXIS_NAME = (SAMPLE,BAND,LINE)\r\n CORE_ITEMS = (" + ns + "," + nb + "," + nl + ")\r\n"
						: " AXIS_NAME = (SAMPLE,LINE,BAND)\r\n CORE_ITEMS = (" + ns + "," + nl + "," + nb + ")\r\n")
				+ " CORE_ITEM_BYTES = " + (real ? 4 : 2) + "\r\n CORE_ITEM_TYPE = " + type + "\r\n"
				+ " SUFFIX_ITEMS = (" + sides + "," + (bil ? backs + ",0" : "0," + backs) + ")\r\n"
				+ " SUFFIX_BYTES = 4\r\n GROUP = BAND_BIN\r\n  BAND_BIN_CENTER = (" + centers
				+ ")\r\n END_GROUP = BAND_BIN\r\n"
				+ (backs > 0 ? " BAND_SUFFIX_NAME = (" + names + ")\r\n" : "")
				+ "END_OBJECT = QUBE\r\nEND\r\n";
		byte[] head = new byte[1024];
		Arrays.fill(head, (byte) ' ');
		byte[] text = label.getBytes("US-ASCII");
		System.arraycopy(text, 0, head, 0, text.length);

		ByteBuffer data = ByteBuffer.allocate((nb * nl + backs * nl) * (4 * ns + 4 * sides))
				.order(type.startsWith("PC") ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		for (int o = 0; o < (bil ? nl : nb); o++) {
			for (int n = 0; n < (bil ? nb : nl); n++) {
				int l = bil ? o : n, b = bil ? n : o;
				for (int s = 0; s < ns; s++) {
					if (real) data.putFloat(core(s, l, b));
					else data.putShort((short) core(s, l, b));
				}
				for (int p = 0; p < sides; p++)
					item(data, real, side(b, l, p));
			}
			for (int p = 0; bil && p < backs; p++)
				backRow(data, real, ns, o, p, sides);
		}
		for (int p = 0; !bil && p < backs; p++)
			for (int l = 0; l < nl; l++)
				backRow(data, real, ns, l, p, sides);
		data.limit(data.position());

		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(head);
		out.getChannel().write((ByteBuffer) data.rewind());
		out.close();
		return file;
	}

	// One line of back plane p, then its corner items
	private static void backRow(ByteBuffer data, boolean real, int ns, int l,
			int p, int sides) {
		for (int s = 0; s < ns; s++)
			item(data, real, back(s, l, p));
		for (int c = 0; c < sides; c++)
			item(data, real, 0);
	}

	private static void item(ByteBuffer data, boolean real, float v) {
		if (real) data.putFloat(v);
		else data.putInt((int) v);
	}
}
