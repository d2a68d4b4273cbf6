/*
 * Reads a properties file named on the command line, signs in to the Google Spreadsheets API with
 * OAuth2 credentials, loads one worksheet's list feed and writes each row's id and value columns
 * to an output file. main reads the settings, fetches the spreadsheet, and retries once with a
 * cleared credential store if authentication fails. It then picks a writer: export2XML when
 * app.platform is "Android" or missing, and export2String otherwise. Both writers walk the rows in
 * feed order and treat ids that StringRes.isComment accepts as comment rows.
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Exports the rows of a worksheet, read through its ListFeed, to an Android
 * string resource XML file or to a "key" = "value"; strings file.
 */
public class TextSyncFromSpreadsheets {

	/**
	 * java TextSyncFromSpreadsheets &lt;config.properties&gt;
	 */
	public static void main(String[] args) throws AuthenticationException,
			MalformedURLException, IOException, ServiceException {
		System.out.println("Android String resource to excel Texttool.");
		try {

			// Exactly one argument, the properties path, is accepted; the exception thrown here is
			// caught by the outer catch, which prints it and lets main finish.
			if (args.length != 1) {
				throw new Exception("Input wrong!");
			}

			File configFile = new File(args[0]);
			Properties prop = new Properties();
			InputStream is = new FileInputStream(configFile);
			prop.load(is);
			is.close();

			String idCol = prop.getProperty("app.id_col");
			String valueCol = prop.getProperty("app.value_col");
			String worksheetUrl = prop.getProperty("app.worksheet_url");
			File xmlFile = new File(prop.getProperty("app.xml_file"));
			// A missing key makes parseInt throw NumberFormatException, which the outer catch
			// prints.
			int worksheetIndex = Integer.parseInt(prop
					.getProperty("app.worksheet"));
			// parseBoolean yields false for a missing key or any text other than "true" in any
			// letter case, so rows without values are kept by default.
			boolean skipNull = Boolean.parseBoolean(prop.getProperty("app.skip_null"));
			String platform = prop.getProperty("app.platform");
			
			if (platform == null) {
				platform = "Android";
			}

			/*
			 * Create a new SpreadsheetService, which is the central service
			 * class for interacting with the Google Spreadsheets API.
			 */
			SpreadsheetService service = new SpreadsheetService(
					"MySpreadsheetIntegration-v1");

			/*
			 * Setup OAuth
			 */
			service.setOAuth2Credentials(OAuth2Google.loginAndGetCredential());

			SpreadsheetEntry spreadsheet = null;

			try {
				spreadsheet = service.getEntry(new URL(worksheetUrl),
						SpreadsheetEntry.class);

			} catch (AuthenticationException se) {
				// log in again with fresh credentials and retry once
				System.err.println("Google session expired");
				// This retry runs only once; a second AuthenticationException reaches the outer
				// catch.
				OAuth2Google.clearCredentialStore();
				service.setOAuth2Credentials(OAuth2Google
						.loginAndGetCredential());
				spreadsheet = service.getEntry(new URL(worksheetUrl),
						SpreadsheetEntry.class);

			}

			System.out.println(spreadsheet.getTitle().getPlainText());
			System.out.println(spreadsheet.getId());
			// The index is zero-based, so 0 selects the first worksheet; an index out of range
			// throws and is printed by the outer catch.
			WorksheetEntry sheet = spreadsheet.getWorksheets().get(
					worksheetIndex);

			URL listFeedUrl = sheet.getListFeedUrl();

			// Fetch the list feed of the worksheet.
			ListFeed listFeed = service.getFeed(listFeedUrl, ListFeed.class);

			// The comparison is case-sensitive, so "android" selects the strings-file format.
			if ("Android".equals(platform)) {
				export2XML(listFeed, idCol, valueCol, skipNull, xmlFile);
			} else {
				export2String(listFeed, idCol, valueCol, xmlFile);
			}

		} catch (Exception ex) {
			// Failures are only printed, so the done message below still appears and main returns
			// normally.
			ex.printStackTrace();
		}

		

		System.out.println("Android String resource to excel Texttool done.");

	}

	private static void export2XML(ListFeed listFeed, String idCol,
			String valueCol, boolean skipNull, File xmlFile)
			throws ParserConfigurationException, TransformerException {

		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElement("resources");
		doc.appendChild(rootElement);

		// These "\n\t" text nodes put each child on its own indented line, because the transformer
		// is not asked to indent.
		Node newChild = doc.createTextNode("\n\t");
		rootElement.appendChild(newChild);
		for (ListEntry entry : listFeed.getEntries()) {
			CustomElementCollection elements = entry.getCustomElements();
			String id = elements.getValue(idCol);
			System.out.println(id);

			String value = elements.getValue(valueCol);
			// Only this XML path passes values through ReplaceWord; export2String writes them
			// unchanged.
			value = ReplaceWord.getInstance().replace(value);

			System.out.println(value);

			// The comment text is the id without its "<!--", "/*" or "//" opening and its "-->"
			// or "*/" closing.
			if (StringRes.isComment(id)) {
				// add comment
				newChild = doc.createComment(StringRes.commentText(id));
				rootElement.appendChild(newChild);

				// add new line for XML file only
				newChild = doc.createTextNode("\n\t");
				rootElement.appendChild(newChild);

			} else {
				// add a string element for the row
				if (id != null && (value != null || !skipNull)) {

					// string elements
					Element str = doc.createElement("string");
					rootElement.appendChild(str);

					// set attribute to string element
					Attr attr = doc.createAttribute("name");
					attr.setValue(id);
					str.setAttributeNode(attr);

					newChild = doc.createTextNode(value != null ? value : "");
					str.appendChild(newChild);

					// add new line for XML file only
					newChild = doc.createTextNode("\n\t");
					rootElement.appendChild(newChild);
				}
			}
		}

		// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory
				.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);

		// getParentFile is null for a bare file name, which resolves against the working
		// directory, so there is nothing to create.
		if (xmlFile.getParentFile() != null) {
			xmlFile.getParentFile().mkdirs();
		}

		StreamResult result = new StreamResult(xmlFile);
		// The transform replaces any existing content of xmlFile.
		transformer.transform(source, result);
	}

	/**
	 * Writes one UTF-8 line per row, ignoring skipNull: comment ids verbatim, a blank line for a
	 * missing or empty id, and "id" = "value"; otherwise.
	 */
	private static void export2String(ListFeed listFeed, String idCol,
			String valueCol, File xmlFile) throws IOException {
		if (xmlFile.getParentFile() != null) {
			xmlFile.getParentFile().mkdirs();
		}

		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(xmlFile), "UTF-8"));

		for (ListEntry entry : listFeed.getEntries()) {
			CustomElementCollection elements = entry.getCustomElements();
			String id = elements.getValue(idCol);
			System.out.println(id);

			String value = elements.getValue(valueCol);

			System.out.println(value);

			// Unlike the XML path, the comment id keeps its markers and is written as it stands.
			if (StringRes.isComment(id)) {
				out.write(id + "\n");
			} else if (id == null || "".equals(id)) {
				// Empty rows in the sheet thus keep their spacing as blank lines in the output.
				out.write("\n");
			} else {
				// For example, id ok with value Done writes "ok" = "Done"; and a missing value
				// writes "ok" = "";.
				out.write("\"" + id + "\" = \"" + (value != null ? value : "")
						+ "\";\n");
			}
		}

		// Closing flushes the buffered writer; without it the final lines may never reach the
		// file.
		out.close();
	}
}
