/*
 * Converts between Android string resources and Excel workbooks, with the mode chosen by the first
 * argument: "xml" turns a resources XML file into a workbook, "xls" turns a workbook back into
 * resources XML, and "string2xls" turns a UTF-16 file of "key" = "value" lines into a workbook.
 * Each path goes through a list of StringRes, where a comment is an entry whose name holds the
 * comment text with its markers; StringRes.isComment spots these on the way back. WriteExcel and
 * ReadExcel handle the workbook side, and errors are printed, not rethrown.
 */
package com.ralravel.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jxl.write.WriteException;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainStringXMLTool {

	public static void main(String[] args) {
		System.out.println("Android String resource to excel Texttool.");
		try {
			// Every mode needs at least three arguments; each branch then requires its exact
			// count, three for xml and string2xls and five for xls.
			if (args.length < 3) {
				throw new Exception("Input wrong!");
			}
			if ("xml".equalsIgnoreCase(args[0])) {
				if (args.length != 3) {
					throw new Exception("Input wrong!");
				}

				File input = new File(args[1]);
				if (!input.exists()) {
					throw new Exception("Input file dont exist!");
				}

				convertXML2XLS(input, args[2]);
			} else if ("xls".equalsIgnoreCase(args[0])) {
				if (args.length != 5) {
					throw new Exception("Input wrong!");
				}

				File input = new File(args[1]);
				if (!input.exists()) {
					throw new Exception("Input file dont exist!");
				}

				// The arguments are the workbook path, the output XML path, and the zero-based
				// name and value column indexes; a non-numeric index throws NumberFormatException.
				convertXLS2XML(args[1], args[2], args[3], args[4]);
			} else if ("string2xls".equalsIgnoreCase(args[0])) {
				if (args.length != 3) {
					throw new Exception("Input wrong!");
				}

				File input = new File(args[1]);
				if (!input.exists()) {
					throw new Exception("Input file dont exist!");
				}

				convertString2XLS(input, args[2]);
			} else {
				throw new Exception("Input wrong!");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("Android String resource to excel Texttool done.");
	}

	/**
	 * Reads name and value rows with ReadExcel and builds a resources document with one string
	 * element per row and one comment per comment row, in row order.
	 */
	private static void convertXLS2XML(String xlsFile, String xmlFile,
			String nameCol, String valueCol) throws Exception {
		final int iNameCol = Integer.parseInt(nameCol);
		final int iValueCol = Integer.parseInt(valueCol);
		ReadExcel readExcel = new ReadExcel();
		readExcel.setInputFile(xlsFile);
		List<StringRes> listStringRes = readExcel.read(iNameCol, iValueCol);

		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElement("resources");
		doc.appendChild(rootElement);
		// The transformer gets no output properties, so these newline-and-tab text nodes alone put
		// each child on its own indented line.
		Node newChild = doc.createTextNode("\n\t");
		rootElement.appendChild(newChild);
		for (int i = 0; i < listStringRes.size(); i++) {
			StringRes res = listStringRes.get(i);
			if (res.isComment()) {
				// Strips the "<!--", "/*" or "//" opening and the "-->" or "*/" closing, so "<!--
				// Menu -->" gives " Menu ".
				newChild = doc.createComment(StringRes.commentText(res.name));
				rootElement.appendChild(newChild);
				newChild = doc.createTextNode("\n\t");
				rootElement.appendChild(newChild);
			} else {
				// Rows lacking a name or value are dropped; an empty value still yields an empty
				// string element.
				if (res.value != null && res.name != null) {
					Element str = doc.createElement("string");
					rootElement.appendChild(str);
					Attr attr = doc.createAttribute("name");
					attr.setValue(res.name);
					str.setAttributeNode(attr);

					// Stored as a text node, so markup that convertXML2XLS copied into the cell,
					// such as <b>, is written back escaped as text, not as child elements.
					newChild = doc.createTextNode(res.value);
					str.appendChild(newChild);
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
		StreamResult result = new StreamResult(new File(xmlFile));

		// Writes to xmlFile, replacing any existing file there.
		transformer.transform(source, result);
	}

	/**
	 * Parses the resources XML with external entities and DTD loading turned off, and writes one
	 * workbook row per string or comment.
	 */
	private static void convertXML2XLS(File xmlFile, String xlsFile)
			throws ParserConfigurationException, SAXException, IOException,
			WriteException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(xmlFile);

		// Merges adjacent text nodes so each string's text arrives in as few pieces as possible.
		doc.getDocumentElement().normalize();

		System.out.println("Root element :"
				+ doc.getDocumentElement().getNodeName());

		// Only direct children of the root are examined; string elements and comments are kept,
		// and any other node, such as whitespace text, is skipped.
		NodeList nList = doc.getDocumentElement().getChildNodes();
		StringRes currentString = null;
		List<StringRes> listStringRes = new ArrayList<StringRes>();
		StringBuilder strBuilder = new StringBuilder();

		System.out.println("----------------------------");

		for (int temp = 0; temp < nList.getLength(); temp++) {
			Node nNode = nList.item(temp);
			System.out.println("\nCurrent Element :"
					+ XMLUtil.elementToString(nNode));
			switch (nNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element eElement = (Element) nNode;
				// equalsIgnoreCase compares the whole name, so string-array and plurals elements
				// never match.
				if ("string".equalsIgnoreCase(eElement.getNodeName())) {
					currentString = new StringRes();
					currentString.name = eElement.getAttribute("name");
					System.out
							.println("Name : " + eElement.getAttribute("name"));
					NodeList listChild = nNode.getChildNodes();

					// An empty element such as <string name="a"/> has no children and keeps a null
					// value.
					if (listChild != null && listChild.getLength() > 0) {
						strBuilder = new StringBuilder();
						for (int i = 0; i < listChild.getLength(); i++) {
							Node node = listChild.item(i);
							// A child that has children of its own is appended as serialized markup;
							// a leaf node is appended as its node value.
							if (node.hasChildNodes()) {
								System.out.println("node : "
										+ XMLUtil.elementToString(node));
								strBuilder.append(XMLUtil
										.elementToString(node));
							} else {
								System.out.println("node : "
										+ node.getNodeValue());
								strBuilder.append(node.getNodeValue());
							}
						}
						currentString.value = strBuilder.toString();
					}
					// getAttribute returns an empty string when name is absent, so unnamed strings
					// are dropped.
					if (currentString.name != null
							&& !currentString.name.isEmpty()) {
						listStringRes.add(currentString);
					}
				}
				break;
			case Node.COMMENT_NODE:
				Comment comment = (Comment) nNode;
				System.out.println("comment : " + comment.getData());
				if (comment.getData() != null && !comment.getData().isEmpty()) {
					strBuilder = new StringBuilder();
					// Rewrapping in <!-- --> lets StringRes.isComment recognize the entry later; a
					// comment " Menu " becomes the name "<!-- Menu -->" with a null value.
					strBuilder.append("<!--").append(comment.getData())
							.append("-->");
					currentString = new StringRes();
					currentString.name = strBuilder.toString();
					listStringRes.add(currentString);
				}
			}
		}

		System.out.println("listStringRes : " + listStringRes);

		WriteExcel writeExcel = new WriteExcel();
		writeExcel.setOutputFile(xlsFile);
		writeExcel.write(listStringRes);
	}

	private static void convertString2XLS(File stringFile, String xlsFile)
			throws ParserConfigurationException, SAXException, IOException,
			WriteException {
		// The groups are greedy: the line "k" = "v"; gives name k and value v, and with several
		// quoted = pairs on one line, group 1 runs to the last such separator.
		Pattern patKeyValue = Pattern.compile("\"(.*)\"\\s*=\\s*\"(.*)\"");
		Pattern patCommentSingle = Pattern.compile("//(.*)");
		Pattern patCommentBlock = Pattern.compile("/\\*(.*)\\*/");
		Pattern patCommentStart = Pattern.compile("/\\*(.*)");
		Pattern patCommentEnd = Pattern.compile("(.*)\\*/");

		Scanner fileScanner = new Scanner(new FileInputStream(stringFile),
				"utf-16");
		StringRes currentString = null;
		String strOutput = "";
		boolean multiple_line_comment = false;
		List<StringRes> listStringRes = new ArrayList<StringRes>();

		while (fileScanner.hasNextLine()) {
			String line = fileScanner.nextLine();

			// <key, value>
			final Matcher KeyValue = patKeyValue.matcher(line);
			// Checked first, so a line with both a pair and a trailing comment is kept only as the
			// pair.
			if (KeyValue.find()) {
				currentString = new StringRes();
				currentString.name = KeyValue.group(1);
				currentString.value = KeyValue.group(2);
				listStringRes.add(currentString);
				System.out.println(line);
				continue;
			}

			// single line comment "//comment"
			final Matcher CommentSingle = patCommentSingle.matcher(line);
			if (CommentSingle.find()) {
				strOutput = CommentSingle.group();
			} else {
				// block line comment "/* comment */"
				final Matcher CommentBlock = patCommentBlock.matcher(line);
				if (CommentBlock.find()) {
					strOutput += CommentBlock.group();
				} else {
					// comment start line "/* comment"
					final Matcher CommentStart = patCommentStart.matcher(line);
					if (CommentStart.find()) {
						strOutput += CommentStart.group() + "\n";
						multiple_line_comment = true;
					} else {
						if (multiple_line_comment) {
							// comment end line "comment */"
							final Matcher CommentEnd = patCommentEnd
									.matcher(line);
							if (CommentEnd.find()) {
								strOutput += CommentEnd.group();
								multiple_line_comment = false;
							} else {
								strOutput += line + "\n";
							}
						}
					}
				}
			}

			if (!multiple_line_comment) {
				System.out.print(strOutput);

				currentString = new StringRes();
				currentString.name = strOutput.trim();
				listStringRes.add(currentString);
				strOutput = "";
			}
		}
		// Closing the scanner also closes the FileInputStream it wraps.
		fileScanner.close();
		System.out.println("listStringRes : " + listStringRes);
		WriteExcel writeExcel = new WriteExcel();
		writeExcel.setOutputFile(xlsFile);
		writeExcel.write(listStringRes);
	}
}
