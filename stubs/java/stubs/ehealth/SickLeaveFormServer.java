/*
 * STAND-IN for the e-health service's sick-leave form (host misp.digilugu.ee, URL
 * https://misp.digilugu.ee/x/tto/index.php, both hard-coded in V.frames.dialogExportSickLeaves);
 * it does not exist in the real installation. It listens with TLS and requires a client
 * certificate issued by the stand-in ID card CA (the card's key is in SoftHSM behind the PKCS#11
 * library path the program builds from %windir%). Per sheet the program posts twice:
 *
 *  1. fq=kirst/kirst.tvl_saatmine.v1 alone: the answer is the form with a fresh unique id,
 *     <INPUT TYPE='hidden' NAME='qk' VALUE='...'>, and a session cookie (Set-Cookie);
 *  2. the same fq with the sheet's fields (par_in[e3][0][e5][...]), qk, salastada and operation,
 *     with that cookie: the qk must be the one handed to that session (used once). The fields
 *     are checked; each fault is an error row <tr><td valign="top">Vea ...</td>...</tr>, which
 *     the program collects into the sheet's result. A sheet without faults is accepted.
 *
 * Every request and its outcome is written to standard output (stubs/setup-card.sh sends it to
 * /var/lib/clinicum-card/ehealth.log). Started by stubs/setup-card.sh:
 *   java stubs/java/stubs/ehealth/SickLeaveFormServer.java <server.p12> <password> \
 *        <client-ca-truststore.p12> <bind host> <port>
 */
package stubs.ehealth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class SickLeaveFormServer {
	static final String FQ = "kirst/kirst.tvl_saatmine.v1";
	static final String P = "par_in[e3][0][e5]";

	/** Fields every sheet must carry, with the names the messages give them. */
	static final String[][] REQUIRED = {
			{ "[e7]", "töövõimetuslehe number" },
			{ "[e8][e10]", "arsti kood" },
			{ "[e8][e12]", "arsti nimi" },
			{ "[e14]", "arsti eriala" },
			{ "[e15][e17]", "asutuse registrikood" },
			{ "[e15][e18]", "asutuse nimi" },
			{ "[e19]", "töövõimetuse liik" },
			{ "[e20]", "töövõimetuse põhjus" },
			{ "[e22][0][e24][e26]", "töövõimetuse algus" },
			{ "[e22][0][e24][e27]", "töövõimetuse lõpp" },
			{ "[e22][0][e24][e28]", "raviliik" },
			{ "[e29][e31]", "isikukood" },
			{ "[e29][e32]", "perekonnanimi" },
			{ "[e29][e33]", "eesnimi" },
	};
	/** Date fields, dd.MM.yyyy when given. */
	static final String[] DATES = { "[e21]", "[e40]", "[e46][e49]", "[e22][0][e24][e26]", "[e22][0][e24][e27]",
			"[e22][1][e24][e26]", "[e22][1][e24][e27]", "[e22][2][e24][e26]", "[e22][2][e24][e27]" };

	/** session id (cookie) -> the qk handed to it */
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	final SecureRandom random = new SecureRandom();

	String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static Map<String, List<String>> parse(String body) {
		Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			m.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}
		return m;
	}

	static String first(Map<String, List<String>> m, String k) {
		List<String> l = m.get(k);
		return l == null ? null : l.get(0);
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty() || s.trim().equals("null");
	}

	static String page(String title, String body) {
		return "<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD>\n<BODY>\n<H3>" + title + "</H3>\n" + body + "\n</BODY></HTML>\n";
	}

	static String errorRow(String code, String text) {
		return "<tr><td valign=\"top\">Vea kood " + code + "</td><td valign=\"top\">" + text + "</td></tr>\n";
	}

	/** The faults of one posted sheet; empty when it is accepted. */
	static List<String> check(Map<String, List<String>> f) {
		List<String> errors = new ArrayList<String>();
		for (String[] r : REQUIRED)
			if (blank(first(f, P + r[0]))) errors.add(errorRow("E101", "Väli " + P + r[0] + " (" + r[1] + ") on kohustuslik"));
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		df.setLenient(false);
		for (String d : DATES) {
			String v = first(f, P + d);
			if (blank(v)) continue;
			try {
				df.parse(v.trim());
			} catch (ParseException e) {
				errors.add(errorRow("E102", "Väli " + P + d + ": vigane kuupäev '" + v + "' (pp.kk.aaaa)"));
			}
		}
		List<String> kinds = f.get(P + "[e19]");
		if (kinds != null)
			for (String k : kinds)
				if (!k.matches("ha|ho|sy|la")) errors.add(errorRow("E103", "Väli " + P + "[e19]: tundmatu liik '" + k + "'"));
		String code = first(f, P + "[e29][e31]");
		if (!blank(code) && !code.trim().matches("\\d{11}"))
			errors.add(errorRow("E104", "Väli " + P + "[e29][e31]: vigane isikukood '" + code + "'"));
		return errors;
	}

	void handle(HttpExchange ex) throws IOException {
		String client = "-";
		try {
			SSLSession s = ((com.sun.net.httpserver.HttpsExchange) ex).getSSLSession();
			client = ((X509Certificate) s.getPeerCertificates()[0]).getSubjectX500Principal().toString();
		} catch (Exception e) {
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, List<String>> f = parse(body);
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String session = cookie != null && cookie.startsWith("TTOSESSID=") ? cookie.substring(10).trim() : null;
		String answer;
		if (!"POST".equals(ex.getRequestMethod()) || !FQ.equals(first(f, "fq"))) {
			answer = page("Viga", "<table>" + errorRow("E001", "Tundmatu päring") + "</table>");
			log("unknown request " + ex.getRequestMethod() + " from " + client + ": " + body);
		} else if (first(f, "qk") == null) {
			String sid = token(16);
			String qk = token(12);
			sessions.put(sid, qk);
			ex.getResponseHeaders().add("Set-Cookie", "TTOSESSID=" + sid + "; path=/x/tto; secure; HttpOnly");
			answer = page("Töövõimetuslehe saatmine",
					"<FORM METHOD='POST' ACTION='index.php'>\n<INPUT TYPE='hidden' NAME='fq' VALUE='" + FQ + "'>\n"
							+ "<INPUT TYPE='hidden' NAME='qk' VALUE='" + qk + "'>\n</FORM>");
			log("form handed out to " + client + " (session " + sid + ", qk " + qk + ")");
		} else {
			List<String> errors = new ArrayList<String>();
			if (session == null || !first(f, "qk").equals(sessions.remove(session)))
				errors.add(errorRow("E002", "Seanss on aegunud või unikaalne tunnus (qk) vale"));
			else
				errors.addAll(check(f));
			String number = first(f, P + "[e7]");
			if (errors.isEmpty()) {
				answer = page("Töövõimetusleht vastu võetud",
						"<p>Töövõimetusleht nr " + number + " on edukalt edastatud.</p>");
				log("sheet " + number + " ACCEPTED from " + client + ": " + f);
			} else {
				answer = page("Töövõimetuslehe saatmine ebaõnnestus",
						"<table border=\"1\">\n<tr><th>Viga</th><th>Kirjeldus</th></tr>\n" + String.join("", errors) + "</table>");
				log("sheet " + number + " REFUSED from " + client + " (" + errors.size() + " errors): " + f);
			}
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static synchronized void log(String s) {
		System.out.println(new java.util.Date() + " " + s);
		System.out.flush();
	}

	static KeyStore load(String file, char[] pw) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pw);
		}
		return ks;
	}

	public static void main(String[] args) throws Exception {
		char[] pw = args[1].toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(load(args[0], pw), pw);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load(args[2], pw));
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(args[3]), Integer.parseInt(args[4])), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				javax.net.ssl.SSLParameters p = getSSLContext().getDefaultSSLParameters();
				p.setNeedClientAuth(true);
				params.setSSLParameters(p);
			}
		});
		final SickLeaveFormServer app = new SickLeaveFormServer();
		server.createContext("/x/tto/index.php", ex -> {
			try {
				app.handle(ex);
			} catch (Exception e) {
				log("error: " + e);
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		log("e-health sick-leave form stand-in on " + server.getAddress());
	}
}
