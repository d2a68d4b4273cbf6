/*
 * Stand-in for Google's sign-in (OAuth 2.0 and ClientLogin) and Spreadsheets data feeds, for
 * running and testing the texttool programs on this machine; it is not Google's service. It serves
 * HTTPS on 127.0.0.1:443 for accounts.google.com, www.google.com and spreadsheets.google.com
 * (stubs/hosts points those names here), approves every sign-in at once and keeps its tokens in
 * memory only, so a restart ends every session. Each folder of DATA_FOLDER is a spreadsheet named
 * by its key; each .tsv file in it (UTF-8, tab-separated, the first line the column keys) is one
 * worksheet, in file-name order; a PUT to a row's edit link writes the row back to its file.
 *
 * Start from the project folder: java stubs/GoogleStandIn.java DATA_FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GoogleStandIn {

	static final String PASSWORD = "standin";
	static final String FEEDS = "https://spreadsheets.google.com/feeds/";
	static final String ATOM = "application/atom+xml; charset=UTF-8";
	static final String GSX = "http://schemas.google.com/spreadsheets/2006/extended";
	static final String NAMESPACES = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:gsx=\"" + GSX
			+ "\"";

	static final Set<String> codes = ConcurrentHashMap.newKeySet();
	static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	static final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
	static File data;

	public static void main(String[] args) throws Exception {
		data = new File(args[0]);
		File store = new File("stubs/standin.p12");
		if (!store.exists()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
					"-storepass", PASSWORD, "-alias", "standin", "-keyalg", "RSA", "-validity",
					"3650", "-dname", "CN=GoogleStandIn", "-ext", "SAN=dns:accounts.google.com,"
							+ "dns:www.google.com,dns:spreadsheets.google.com").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(
				KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", GoogleStandIn::handle);
		server.start();
		System.out.println("GoogleStandIn serving " + data + " on https://127.0.0.1:443");
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/o/oauth2/auth")) {
				Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
				// A code and a redirect come back whatever client_id, scope or redirect_uri the
				// request carries. Google checks the client and its registered redirect address
				// first.
				String code = issue(codes);
				String state = query.get("state");
				exchange.getResponseHeaders().set("Location", query.get("redirect_uri")
						+ "?code=" + code + (state == null ? "" : "&state=" + encode(state)));
				send(exchange, 302, "text/plain", "");
			} else if (path.equals("/o/oauth2/token")) {
				token(exchange, form(body(exchange)));
			} else if (path.equals("/accounts/ClientLogin")) {
				// Any request gets a token here, whereas Google's ClientLogin checked the Email
				// and Passwd fields and refused a bad login.
				send(exchange, 200, "text/plain", "SID=standin\nLSID=standin\nAuth="
						+ issue(accessTokens) + "\n");
			} else if (!authorized(exchange)) {
				exchange.getResponseHeaders().set("WWW-Authenticate",
						"GoogleLogin realm=\"https://www.google.com/accounts/ClientLogin\"");
				send(exchange, 401, "text/html", "Token invalid");
			} else {
				feeds(exchange, path.substring("/feeds/".length()).split("/"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	/** The code grant and the refresh grant, each for what this stand-in issued. */
	static void token(HttpExchange exchange, Map<String, String> form) throws IOException {
		String refresh = null;
		// Neither grant checks client_id or client_secret here, whereas Google's token endpoint
		// refuses a request whose client it cannot authenticate.
		if ("authorization_code".equals(form.get("grant_type"))
				&& codes.remove(form.get("code"))) {
			refresh = issue(refreshTokens);
		} else if (!("refresh_token".equals(form.get("grant_type"))
				&& refreshTokens.contains(form.get("refresh_token")))) {
			send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
			return;
		}
		// expires_in says 3600, but the access token stays accepted until the process stops,
		// whereas Google's access tokens stop working once that lifetime is over.
		send(exchange, 200, "application/json", "{\"access_token\":\"" + issue(accessTokens)
				+ "\",\"token_type\":\"Bearer\",\"expires_in\":3600"
				+ (refresh == null ? "" : ",\"refresh_token\":\"" + refresh + "\"") + "}");
	}

	static boolean authorized(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		return auth != null && accessTokens.contains(
				auth.replaceFirst("^(Bearer |GoogleLogin auth=)", ""));
	}

	/**
	 * spreadsheets/KEY, worksheets/KEY/private/full and list/KEY/SHEET/private/full, SHEET being
	 * the worksheet's number; a PUT to list/KEY/SHEET/private/full/ROW sets that row.
	 */
	static void feeds(HttpExchange exchange, String[] parts) throws Exception {
		String key = parts[1];
		File[] sheets = new File(data, key).listFiles((dir, name) -> name.endsWith(".tsv"));
		if (sheets == null) {
			send(exchange, 404, "text/plain", "No spreadsheet " + key);
			return;
		}
		Arrays.sort(sheets);
		String worksheets = FEEDS + "worksheets/" + key + "/private/full";
		StringBuilder xml = new StringBuilder();
		if (parts[0].equals("spreadsheets")) {
			xml.append("<entry").append(NAMESPACES).append(">");
			head(xml, FEEDS + "spreadsheets/" + key, key, worksheets,
					"http://schemas.google.com/spreadsheets/2006#worksheetsfeed");
			send(exchange, 200, ATOM, xml.append("</entry>").toString());
		} else if (parts[0].equals("worksheets")) {
			xml.append("<feed").append(NAMESPACES).append(">");
			head(xml, worksheets, key, null, null);
			for (int i = 0; i < sheets.length; i++) {
				xml.append("<entry>");
				head(xml, worksheets + "/" + i, sheets[i].getName().replaceFirst("\\.tsv$", ""),
						FEEDS + "list/" + key + "/" + i + "/private/full",
						"http://schemas.google.com/spreadsheets/2006#listfeed");
				xml.append("</entry>");
			}
			send(exchange, 200, ATOM, xml.append("</feed>").toString());
		} else {
			String list = FEEDS + "list/" + key + "/" + parts[2] + "/private/full";
			// Worksheets are addressed here by their place in file-name order, whereas Google's
			// feeds give each worksheet its own id.
			File sheet = sheets[Integer.parseInt(parts[2])];
			List<String[]> rows = new ArrayList<>();
			for (String line : Files.readAllLines(sheet.toPath())) {
				rows.add(line.split("\t", -1));
			}
			if (exchange.getRequestMethod().equals("PUT")) {
				int i = Integer.parseInt(parts[5]);
				rows.set(i, cells(rows.get(0), body(exchange)));
				StringBuilder tsv = new StringBuilder();
				for (String[] row : rows) {
					tsv.append(String.join("\t", row)).append("\n");
				}
				Files.write(sheet.toPath(), tsv.toString().getBytes(StandardCharsets.UTF_8));
				row(xml, list + "/" + i, rows.get(0), rows.get(i));
				send(exchange, 200, ATOM, xml.toString());
				return;
			}
			xml.append("<feed").append(NAMESPACES).append(">");
			head(xml, list, parts[2], null, null);
			for (int i = 1; i < rows.size(); i++) {
				row(xml, list + "/" + i, rows.get(0), rows.get(i));
			}
			send(exchange, 200, ATOM, xml.append("</feed>").toString());
		}
	}

	/** A row's cells from the gsx: elements of an entry that the client sent. */
	static String[] cells(String[] keys, String entry) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(
				new InputSource(new StringReader(entry)));
		String[] cells = new String[keys.length];
		for (int j = 0; j < keys.length; j++) {
			NodeList found = document.getElementsByTagNameNS(GSX, keys[j]);
			cells[j] = found.getLength() > 0 ? found.item(0).getTextContent() : "";
		}
		return cells;
	}

	/** One list-feed entry: its edit link, then a gsx: element for each non-empty cell. */
	static void row(StringBuilder xml, String id, String[] keys, String[] cells) {
		xml.append("<entry").append(NAMESPACES).append(">");
		head(xml, id, cells[0], null, null);
		xml.append("<link rel=\"edit\" type=\"application/atom+xml\" href=\"").append(id)
				.append("\"/>");
		for (int j = 0; j < keys.length && j < cells.length; j++) {
			if (!cells[j].isEmpty()) {
				xml.append("<gsx:").append(keys[j]).append(">").append(escape(cells[j]))
						.append("</gsx:").append(keys[j]).append(">");
			}
		}
		xml.append("</entry>");
	}

	/** id and title, and where a feed hangs below: the content source and the link to it. */
	static void head(StringBuilder xml, String id, String title, String feed, String rel) {
		xml.append("<id>").append(escape(id)).append("</id><title type=\"text\">")
				.append(escape(title)).append("</title>");
		if (feed != null) {
			xml.append("<content type=\"application/atom+xml;type=feed\" src=\"").append(feed)
					.append("\"/><link rel=\"").append(rel)
					.append("\" type=\"application/atom+xml\" href=\"").append(feed).append("\"/>");
		}
	}

	static String issue(Set<String> issued) {
		String token = UUID.randomUUID().toString();
		issued.add(token);
		return token;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	static String encode(String text) throws IOException {
		return URLEncoder.encode(text, "UTF-8");
	}

	static String body(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], "UTF-8"),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		return form;
	}

	static void send(HttpExchange exchange, int status, String type, String text)
			throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
