/*
 * Reads a properties file named by the single argument, signs in to Google Spreadsheets with an
 * OAuth2 credential from OAuth2Google, opens the spreadsheet at app.worksheet_url and takes its
 * worksheet at index app.worksheet. When app.platform is absent or "Android", importExcel then
 * fills that worksheet's value column from an Excel file, matching rows by their id column. Every
 * failure is caught and printed, so the closing message prints either way.
 */
package com.ralravel.tools;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CustomElementCollection;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

public class ImportExcelToSpreadsheests {

	public static void main(String[] args) throws AuthenticationException,
			MalformedURLException, IOException, ServiceException {
		System.out.println("Android Excel import to spreadsheets Texttool.");
		try {
			if (args.length != 1) {
				throw new Exception("Input wrong!");
			}
			File configFile = new File(args[0]);

			Properties prop = new Properties();
			InputStream is = new FileInputStream(configFile);
			prop.load(is);
			is.close();

			final String ID_COL = prop.getProperty("app.id_col");
			final String VALUE_COL = prop.getProperty("app.value_col");
			final String WORKSHEET_URL = prop.getProperty("app.worksheet_url");
			final String EXCEL_FILE = prop.getProperty("app.excel_file");
			// A missing app.worksheet key makes parseInt throw NumberFormatException, which the
			// outer catch prints; other missing keys stay null until they are used.
			final int WORKSHEET_INDEX = Integer.parseInt(prop
					.getProperty("app.worksheet"));
			String PLATFORM = prop.getProperty("app.platform");
			if (PLATFORM == null) {
				PLATFORM = "Android";
			}

			SpreadsheetService service = new SpreadsheetService(
					"MySpreadsheetIntegration-v1");

			service.setOAuth2Credentials(OAuth2Google.loginAndGetCredential());
			SpreadsheetEntry spreadsheet = null;
			try {
				spreadsheet = service.getEntry(new URL(WORKSHEET_URL),
						SpreadsheetEntry.class);
			} catch (AuthenticationException see) {
				System.err.println("Google session expired");
				OAuth2Google.clearCredentialStore();
				service.setOAuth2Credentials(OAuth2Google
						.loginAndGetCredential());
				spreadsheet = service.getEntry(new URL(WORKSHEET_URL),
						SpreadsheetEntry.class);
			}
			System.out.println(spreadsheet.getTitle().getPlainText());
			System.out.println(spreadsheet.getId());

			// Zero-based; an index past the last worksheet throws IndexOutOfBoundsException.
			WorksheetEntry sheet = spreadsheet.getWorksheets().get(
					WORKSHEET_INDEX);
			ListFeed listFeed = service.getFeed(sheet.getListFeedUrl(),
					ListFeed.class);

			if ("Android".equals(PLATFORM)) {
				importExcel(listFeed, ID_COL, VALUE_COL, EXCEL_FILE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("Android Excel import to spreadsheets Texttool done.");
	}

	private static void importExcel(ListFeed listFeed, final String ID_COL,
			final String VALUE_COL, final String filePath) throws IOException {
		try {
			Read read = new Read();
			read.setInputFile(filePath);
			Map<String, String> map = read.readExcel(ID_COL, VALUE_COL);

			// Each list-feed row is looked up by its id cell: a row with id "title" and a map
			// entry "title" to "Hello" gets "Hello" in VALUE_COL, while an id not in the map
			// leaves the row's cells as they were.
			for (ListEntry entry : listFeed.getEntries()) {
				CustomElementCollection elements = entry.getCustomElements();

				String id = elements.getValue(ID_COL);
				final String newValue = map.get(id);
				if (newValue != null) {
					elements.setValueLocal(VALUE_COL, newValue);
				}

				// update() is sent for every row, matched or not, one server call per row; an
				// exception stops the loop and leaves earlier rows already written.
				entry.update();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
