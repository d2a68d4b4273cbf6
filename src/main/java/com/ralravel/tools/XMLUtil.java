/*
 * Turns a DOM node back into markup through an identity transform, for callers that need a node's
 * text with its child elements.
 */
package com.ralravel.tools;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Serializes DOM nodes back to markup text.
 */
public class XMLUtil {

	/**
	 * The node as markup text, without an XML declaration.
	 */
	public static String elementToString(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			// Setup and transform failures both end up here as an unchecked
			// IllegalArgumentException, since the configuration exception is a
			// TransformerException too.
			throw new IllegalArgumentException(e);
		}
	}
}
