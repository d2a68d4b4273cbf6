/*
 * Exercises MainStringXMLTool's command-line modes on files in a fresh temporary folder for each
 * test: xml to xls and back with column indexes, a UTF-16 strings file to xls, and bad arguments
 * or a missing input.
 */
package com.ralravel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainStringXMLToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String text, String charset) throws Exception {
		File file = new File(folder.getRoot(), name);
		// The bytes are written in the given charset so a test can feed the tool UTF-16 input.
		Files.write(file.toPath(), text.getBytes(charset));
		return file.getPath();
	}

	@Test
	public void xmlToXlsAndBack() throws Exception {
		String xml = write("in.xml", "<resources>\n<!-- Menu -->\n"
				+ "<string name=\"hello\">Tap <b>here</b> now</string>\n"
				+ "<string name=\"vi\">Xin chào</string>\n</resources>", "UTF-8");
		String xls = folder.getRoot() + "/out.xls";
		String back = folder.getRoot() + "/back.xml";

		MainStringXMLTool.main(new String[] { "xml", xml, xls });
		MainStringXMLTool.main(new String[] { "xls", xls, back, "0", "1" });

		String text = new String(Files.readAllBytes(new File(back).toPath()),
				StandardCharsets.UTF_8);
		// After the round trip the inline b element comes back as escaped text, while the comment
		// and the non-ASCII value come through unchanged.
		assertTrue(text, text.contains("<!-- Menu -->\n\t"
				+ "<string name=\"hello\">Tap &lt;b&gt;here&lt;/b&gt; now</string>\n\t"
				+ "<string name=\"vi\">Xin chào</string>"));
	}

	@Test
	public void stringsToXlsKeepsPairsAndComments() throws Exception {
		String strings = write("in.strings", "/* Menu */\n\"a\" = \"A\";\n// note\n"
				+ "\"b\" = \"say \\\"hi\\\"\";\n// last\n", "UTF-16");
		String xls = folder.getRoot() + "/out.xls";

		MainStringXMLTool.main(new String[] { "string2xls", strings, xls });

		Sheet sheet = Workbook.getWorkbook(new File(xls)).getSheet(0);
		String[] names = { "/* Menu */", "a", "// note", "b", "// last" };
		// One header row, plus one row per pair or comment, with comments kept in column 0 in file
		// order.
		assertEquals(names.length + 1, sheet.getRows());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], sheet.getCell(0, i + 1).getContents());
		}
		// Row 4 is b, and its value keeps the backslash escapes exactly as they were written in
		// the file.
		assertEquals("say \\\"hi\\\"", sheet.getCell(1, 4).getContents());
	}

	@Test
	public void wrongArgumentsOrMissingInputWriteNothing() throws Exception {
		String xml = write("in.xml", "<resources/>", "UTF-8");
		File out = new File(folder.getRoot(), "out.xls");

		MainStringXMLTool.main(new String[] { "xml", xml, out.getPath(), "extra" });
		MainStringXMLTool.main(new String[] { "xml", folder.getRoot() + "/none.xml",
				out.getPath() });

		// Neither a fourth argument nor a missing input file may create the output.
		assertFalse(out.exists());
	}
}
