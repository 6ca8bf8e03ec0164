/*
 * STAND-IN for two outside HTTPS services that V.Access talks to; it does not exist in the real
 * installation. Both run in this one server on port 443 of this machine:
 *
 *  - the Health Insurance Fund's insurance check (host meri.haigekassa.ee, hard-coded in
 *    Access.getPacientData for its TLS handshake; the form goes to the setup MainURLverification).
 *    POST /isikukontroll with UID, PWD and IK (personal code) answers a windows-1257 HTML page
 *    with the markers Access parses (<!-- EESNIMI -->...<!-- END --> and so on), "Vale parool"
 *    for a wrong UID/PWD, and a page without markers for a code not in the register;
 *  - the image bank (host pildipank.kliinikum.ee, login at the setup MainUrlBankImage, patient
 *    page hard-coded in Access.getImageBank). GET /pp/login.do?username=&password= sets the
 *    session cookie JSESSIONID, or gives the login form again for a wrong name or password;
 *    GET /pp/patientBTG.do;jsessionid=...?personalCode=... shows the patient of a live session.
 *
 * Its own data (read on every request): <dataDir>/persons.txt, the register of persons, and
 * <dataDir>/services.properties, the accounts it accepts. stubs/setup.sh makes the key and
 * certificate (keytool), points the host names at this machine (/etc/hosts) and starts it:
 *   java stubs/java/stubs/webservices/InsuranceAndImageBankServer.java \
 *        <keystore.p12> <password> <bind host> <port> <dataDir>
 */
package stubs.webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class InsuranceAndImageBankServer {
	static final Charset CP1257 = Charset.forName("windows-1257");

	final Path dataDir;
	/** image bank sessions: session id -> user name */
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	final SecureRandom random = new SecureRandom();

	InsuranceAndImageBankServer(Path dataDir) {
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws Exception {
		char[] password = args[1].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InsuranceAndImageBankServer stub = new InsuranceAndImageBankServer(Paths.get(args[4]));
		HttpsServer server = HttpsServer.create(
				new InetSocketAddress(InetAddress.getByName(args[2]), Integer.parseInt(args[3])), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("listening on " + server.getAddress());
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
		if (path.equals("/isikukontroll") && ex.getRequestMethod().equals("POST")) {
			insuranceCheck(ex);
		} else if (path.equals("/pp/login.do")) {
			imageBankLogin(ex);
		} else if (path.startsWith("/pp/patientBTG.do")) {
			imageBankPatient(ex);
		} else {
			send(ex, 404, "<html><body>Not found</body></html>", StandardCharsets.UTF_8, null);
		}
	}

	/** UID, PWD and IK of the posted form; the personal code is looked up in the register. */
	void insuranceCheck(HttpExchange ex) throws IOException {
		Map<String, String> form = parseQuery(new String(ex.getRequestBody().readAllBytes(), CP1257).trim());
		Properties accounts = accounts();
		StringBuilder html = new StringBuilder();
		html.append("<html>\n<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1257\">"
				+ "<title>Kindlustuse kontroll</title></head>\n<body>\n");
		if (!accounts.getProperty("insurance.uid", "").equals(form.get("UID"))
				|| !accounts.getProperty("insurance.pwd", "").equals(form.get("PWD"))) {
			html.append("<p class=\"viga\">Vale parool v\u00f5i kasutajanimi</p>\n");
		} else {
			String[] p = findPerson(form.get("IK"));
			if (p == null) {
				html.append("<p>Isikukoodiga ").append(form.get("IK")).append(" isikut registris ei ole</p>\n");
			} else {
				// register columns: 0 code, 1 first name, 2 last name, 3 sex, 4 birthday, 5 fund
				// code, 6 insurance, 7 old-age pensioner, 8 disability pensioner, 9 sick leave,
				// 10 family doctor code, 11 family doctor name, 12 on the doctor's list since
				html.append("<table>\n");
				html.append("<tr><td>Nimi</td><td><!-- EESNIMI -->").append(p[1]).append("<!-- END --> <!-- PERENIMI -->")
						.append(p[2]).append("<!-- END --></td></tr>\n");
				row(html, "Sugu", "SUGU", p[3]);
				row(html, "S\u00fcnniaeg", "SYNNIAEG", p[4]);
				row(html, "Haigekassa", "HAIGEKASSAKOOD", p[5]);
				row(html, "Kindlustus", "KEHTIVUS", p[6]);
				row(html, "Vanaduspensionar", "VANADUSPENASIONAR", p[7]);
				row(html, "T\u00f6\u00f6v\u00f5imetuspensionar", "TOOVOIMETUSPENSIONAR", p[8]);
				row(html, "T\u00f6\u00f6v\u00f5imetusleht", "TVLOIGUS", p[9]);
				row(html, "Perearsti kood", "PAKOOD", p[10]);
				row(html, "Perearst", "PANIMI", p[11] + ", " + p[12]);
				html.append("</table>\n");
			}
		}
		html.append("</body>\n</html>\n");
		send(ex, 200, html.toString(), CP1257, null);
	}

	static void row(StringBuilder html, String caption, String marker, String value) {
		html.append("<tr><td>").append(caption).append("</td><td><!-- ").append(marker).append(" -->")
				.append(value).append("<!-- END --></td></tr>\n");
	}

	void imageBankLogin(HttpExchange ex) throws IOException {
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		Properties accounts = accounts();
		if (accounts.getProperty("imagebank.username", "").equals(query.get("username"))
				&& accounts.getProperty("imagebank.password", "").equals(query.get("password"))) {
			byte[] b = new byte[16];
			random.nextBytes(b);
			StringBuilder id = new StringBuilder();
			for (byte x : b) id.append(String.format("%02X", x));
			sessions.put(id.toString(), query.get("username"));
			send(ex, 200, "<html><body><p>Tere, " + query.get("username") + "</p></body></html>\n",
					StandardCharsets.UTF_8, "JSESSIONID=" + id + "; Path=/pp");
		} else {
			send(ex, 200, loginForm("Vale kasutajanimi v\u00f5i parool"), StandardCharsets.UTF_8, null);
		}
	}

	static String loginForm(String message) {
		return "<html><body>\n<p>" + message + "</p>\n"
				+ "<form name=\"loginForm\" method=\"post\" action=\"/pp/login.do\">\n"
				+ "<input name=\"username\"> <input type=\"password\" name=\"password\"> <input type=\"submit\">\n"
				+ "</form>\n</body></html>\n";
	}

	/** The session comes from ";jsessionid=" in the path or from the JSESSIONID cookie. */
	void imageBankPatient(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String session = null;
		int i = path.indexOf(";jsessionid=");
		if (i >= 0) session = path.substring(i + 12);
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (session == null && cookie != null) {
			for (String c : cookie.split(";")) {
				if (c.trim().startsWith("JSESSIONID=")) session = c.trim().substring(11);
			}
		}
		if (session == null || !sessions.containsKey(session)) {
			send(ex, 200, loginForm("Sessioon puudub, logige sisse"), StandardCharsets.UTF_8, null);
			return;
		}
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		String[] p = findPerson(query.get("personalCode"));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>Pildipank</title></head><body>\n");
		html.append("<p>Kasutaja: ").append(sessions.get(session)).append("</p>\n");
		if (p == null) {
			html.append("<p>Patsienti isikukoodiga ").append(query.get("personalCode")).append(" ei leitud</p>\n");
		} else {
			html.append("<h1>").append(p[1]).append(' ').append(p[2]).append(" (").append(p[0]).append(")</h1>\n");
			html.append("<p>P\u00f5hjendus: ").append(query.get("explanation")).append("</p>\n");
		}
		html.append("</body></html>\n");
		send(ex, 200, html.toString(), StandardCharsets.UTF_8, null);
	}

	/** The register line of a personal code, split at '|', or null. Lines starting with '#' are comments. */
	String[] findPerson(String code) throws IOException {
		if (code == null) return null;
		List<String> lines = Files.readAllLines(dataDir.resolve("persons.txt"), StandardCharsets.UTF_8);
		for (String line : lines) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] p = line.split("\\|", -1);
			for (int i = 0; i < p.length; i++) p[i] = p[i].trim();
			if (p.length >= 13 && p[0].equals(code.trim())) return p;
		}
		return null;
	}

	Properties accounts() throws IOException {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(dataDir.resolve("services.properties"))) {
			p.load(in);
		}
		return p;
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) return map;
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) continue;
			map.put(URLDecoder.decode(pair.substring(0, i), CP1257), URLDecoder.decode(pair.substring(i + 1), CP1257));
		}
		return map;
	}

	static void send(HttpExchange ex, int status, String body, Charset charset, String cookie) throws IOException {
		byte[] bytes = body.getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=" + charset.name());
		if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
