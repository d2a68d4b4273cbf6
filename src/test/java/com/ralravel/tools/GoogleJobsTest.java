/*
 * Drives the spreadsheet tools end to end against a local HTTPS server process launched from the
 * stubs folder, over tab-separated worksheets in a class-wide temporary folder. A wrapped
 * System.out echoes every line, counts sign-in addresses in logins and follows each one on another
 * thread, so the browser step needs no person. All tests share the server, the stored credential
 * and the counter, so login counts are compared with their value at the start of a test.
 */
package com.ralravel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the Google tools against stubs/GoogleStandIn.java on a copy of small worksheets, playing
 * the browser for each address that a sign-in prints.
 */
public class GoogleJobsTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String SPREADSHEET = "https://spreadsheets.google.com/feeds/spreadsheets/";
	private static Process standIn;
	private static int logins;
	private static StringBuilder printed = new StringBuilder();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// The folder name is the spreadsheet key, and the files sort by name into worksheets 0 and
		// 1.
		File sheets = folder.newFolder("YOUR_SPREADSHEET_KEY");
		write(new File(sheets, "1-strings.tsv"), "id\tvn\ten\n<!-- Menu -->\t\t\n"
				+ "open\tMở\tOpen %%ZaloShop_en%%\nempty\tTrống\t\n\t\t\n");
		write(new File(sheets, "2-other.tsv"), "id\tvn\nx\ty\n");
		restartStandIn();
		OAuth2Google.clearCredentialStore();
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				super.println(line);
				printed.append(line).append('\n');
				// The flow prints the sign-in address on its own line; following it on another
				// thread lets println return to the flow, which then waits for the code.
				if (line != null && line.trim().startsWith("https://accounts.google.com/")) {
					logins++;
					new Thread(() -> openInBrowser(line.trim())).start();
				}
			}
		});
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	private static void restartStandIn() throws Exception {
		if (standIn != null) {
			standIn.destroy();
			// Waiting frees port 443 before the new process binds it, and the restart also drops
			// every token the old process held.
			standIn.waitFor();
		}
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/GoogleStandIn.java", folder.getRoot().getPath()).inheritIO().start();
		// Tries up to 301 times, 200 ms apart, for about a minute, and then rethrows the last
		// connection failure.
		for (int i = 0;; i++) {
			try {
				new Socket("127.0.0.1", 443).close();
				return;
			} catch (IOException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	private static void openInBrowser(String address) {
		try {
			HttpURLConnection approval = (HttpURLConnection) new URL(address).openConnection();
			// The approval replies with a redirect that carries the code to the flow's local
			// receiver, and opening that Location does what a browser would.
			approval.setInstanceFollowRedirects(false);
			new URL(approval.getHeaderField("Location")).openStream().close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static File write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs TextSyncFromSpreadsheets on the first worksheet's en column into out. */
	private static void sync(File out, String moreConfig) throws Exception {
		// Backslashes become forward slashes so a Windows path survives a config reader that
		// treats backslash as an escape.
		File config = write(folder.newFile(), "app.worksheet_url=" + SPREADSHEET
				+ "YOUR_SPREADSHEET_KEY\napp.worksheet=0\napp.id_col=id\napp.value_col=en\n"
				+ "app.xml_file=" + out.getPath().replace('\\', '/') + "\n" + moreConfig);
		TextSyncFromSpreadsheets.main(new String[] { config.getPath() });
	}

	@Test
	public void syncWritesAndroidXml() throws Exception {
		File out = new File(folder.getRoot(), "res/values/strings.xml");
		sync(out, "app.skip_null=true\n");
		// skip_null drops the row whose en cell is blank, and the expected text has the
		// doubled-percent token in the en value replaced by Shops.
		assertTrue(read(out).endsWith("<resources>\n\t<!-- Menu -->\n\t"
				+ "<string name=\"open\">Open Shops</string>\n\t</resources>"));
	}

	@Test
	public void syncWritesStringsFile() throws Exception {
		File out = new File(folder.getRoot(), "ios/Localizable.strings");
		sync(out, "app.platform=iOS\n");
		assertEquals("<!-- Menu -->\n\"open\" = \"Open %%ZaloShop_en%%\";\n\"empty\" = \"\";\n\n",
				read(out));
		// The same file is written again from the vn column, and its content must be replaced, not
		// appended.
		sync(out, "app.platform=iOS\napp.value_col=vn\n");
		assertEquals("<!-- Menu -->\n\"open\" = \"Mở\";\n\"empty\" = \"Trống\";\n\n", read(out));
	}

	@Test
	public void signInIsStoredAndAskedAgainAfterTheSessionExpired() throws Exception {
		File out = new File(folder.getRoot(), "session/strings.xml");
		OAuth2Google.clearCredentialStore();
		int before = logins;
		sync(out, "");
		sync(out, "");
		// The second run reuses the stored credential, so only one sign-in is counted.
		assertEquals(before + 1, logins);

		restartStandIn();
		out.delete();
		// The restarted server no longer accepts the stored tokens, so exactly one more sign-in is
		// expected.
		sync(out, "");
		assertEquals(before + 2, logins);
		assertTrue(read(out).contains("<string name=\"empty\"/>"));
	}

	@Test
	public void spreadsheetsListsWorksheetsAndFirstRows() throws Exception {
		Spreadsheets.main(new String[0]);
		String key = "YOUR_SPREADSHEET_KEY";
		String worksheets = "https://spreadsheets.google.com/feeds/worksheets/" + key;
		assertTrue(printed.toString(), printed.toString().contains(key + "\n" + SPREADSHEET
				+ key + "\n1-strings\n" + worksheets + "/private/full/0\n2-other\n" + worksheets
				+ "/private/full/1\n<!-- Menu -->\nnull\nopen\nMở\nempty\nTrống\nnull\nnull\n"));
	}

	@Test
	public void importWritesExcelValuesIntoMatchingRowsOnlyWithAWorksheet() throws Exception {
		String rows = "id\tvn\na\told a\nb\told b\nc\told c\n";
		File sheet = write(new File(folder.newFolder("IMPORT"), "strings.tsv"), rows);
		File xls = folder.newFile("import.xls");
		WritableWorkbook workbook = Workbook.createWorkbook(xls);
		WritableSheet excel = workbook.createSheet("s", 0);
		String[] cells = { "ID", "vn", "a", "new a", "c", "new c" };
		for (int i = 0; i < cells.length; i++) {
			// i % 2 picks the column and i / 2 the row: the header ID and vn, then a and c with
			// their new values.
			excel.addCell(new Label(i % 2, i / 2, cells[i]));
		}
		workbook.write();
		workbook.close();
		String config = "app.worksheet_url=" + SPREADSHEET + "IMPORT\napp.id_col=id\n"
				+ "app.value_col=vn\napp.excel_file=" + xls.getPath().replace('\\', '/') + "\n";

		ImportExcelToSpreadsheests.main(new String[] { write(folder.newFile(), config).getPath() });
		// Without app.worksheet the worksheet file stays as it was.
		assertEquals(rows, read(sheet));

		config += "app.worksheet=0\n";
		ImportExcelToSpreadsheests.main(new String[] { write(folder.newFile(), config).getPath() });
		assertEquals("id\tvn\na\tnew a\nb\told b\nc\tnew c\n", read(sheet));
	}
}
