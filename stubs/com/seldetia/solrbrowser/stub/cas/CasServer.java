/* Stand-in for the outside CAS sign-on server (CAS 2.0 protocol) that CASAuthFilter and CasAuthenticator talk to; not part of the program. */
package com.seldetia.solrbrowser.stub.cas;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Stand-in for the outside CAS server of the single sign-on. It is not part of the program, which
 * sends the browser to its login page (CASAuthFilter, init-param casServerLoginUrl) and validates
 * the returned service ticket against it (CasAuthenticator with cas-client's
 * Cas20ServiceTicketValidator, setting com.seldetia.solrbrowser.auth.cas.cas.url). It speaks the
 * part of the CAS 2.0 protocol these callers use, on http://localhost:&lt;port&gt;/cas:
 * <ul>
 * <li>{@code /login?service=...}: a form for user name and password, checked against {@link #USERS};
 * a good login issues a service ticket for the service and redirects there with {@code ticket=};
 * it also sets the single sign-on cookie CASTGC, so a later visit (or {@code gateway=true}) gets a
 * ticket without the form; {@code gateway=true} without that cookie goes back without a ticket,
 * {@code renew=true} always asks for the password.</li>
 * <li>{@code /serviceValidate?ticket=...&service=...}: the CAS 2.0 XML answer; success with the user
 * only for a ticket it issued for that same service and not validated before.</li>
 * </ul>
 * Usage: {@code CasServer [port]}, default {@link #PORT} (also -Dcas.port). Tests call
 * {@link #start(int)} and {@link #stop()}.
 */
public final class CasServer {

	/** The port that web.xml (casServerLoginUrl) and web.properties (auth.cas.cas.url) name. */
	public static final int PORT = 8095;

	/** The users of the stand-in: user name to password. */
	public static final Map<String, String> USERS = Map.of("alice", "alice-cas", "bob", "bob-cas");

	private static final String TGC = "CASTGC";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** service ticket to {user, service}, each validated at most once */
	private static final Map<String, String[]> TICKETS = new ConcurrentHashMap<>();
	/** ticket-granting ticket (the CASTGC cookie) to user */
	private static final Map<String, String> SSO_SESSIONS = new ConcurrentHashMap<>();

	private static Server server;

	private CasServer() {
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cas.port", PORT);
		start(port);
		System.out.println("CAS stand-in started at http://localhost:" + port + "/cas (users " + USERS.keySet() + ")");
		server.join();
	}

	public static synchronized void start(int port) throws Exception {
		if (server != null) {
			throw new IllegalStateException("the CAS stand-in is already running");
		}
		Server started = new Server(port);
		ServletContextHandler context = new ServletContextHandler(started, "/cas");
		context.addServlet(new ServletHolder(new LoginServlet()), "/login");
		context.addServlet(new ServletHolder(new ServiceValidateServlet()), "/serviceValidate");
		started.setStopAtShutdown(true);
		started.start();
		server = started;
	}

	public static synchronized void stop() throws Exception {
		if (server != null) {
			try {
				server.stop();
			} finally {
				server = null;
				TICKETS.clear();
				SSO_SESSIONS.clear();
			}
		}
	}

	private static String newId(String prefix) {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return prefix + "-" + Hex.encodeHexString(bytes);
	}

	private static final class LoginServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String service = req.getParameter("service");
			String user = ssoUser(req);
			if (user != null && !"true".equals(req.getParameter("renew"))) {
				grant(user, service, resp);
			} else if (service != null && "true".equals(req.getParameter("gateway"))) {
				resp.sendRedirect(service);
			} else {
				form(resp, service, null);
			}
		}

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String user = req.getParameter("username");
			String password = req.getParameter("password");
			if (user == null || password == null || !password.equals(USERS.get(user))) {
				resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				form(resp, req.getParameter("service"), "Invalid user name or password.");
				return;
			}
			String tgt = newId("TGT");
			SSO_SESSIONS.put(tgt, user);
			Cookie cookie = new Cookie(TGC, tgt);
			cookie.setPath("/cas");
			cookie.setHttpOnly(true);
			resp.addCookie(cookie);
			grant(user, req.getParameter("service"), resp);
		}

		private static String ssoUser(HttpServletRequest req) {
			if (req.getCookies() != null) {
				for (Cookie cookie : req.getCookies()) {
					if (TGC.equals(cookie.getName()) && SSO_SESSIONS.containsKey(cookie.getValue())) {
						return SSO_SESSIONS.get(cookie.getValue());
					}
				}
			}
			return null;
		}

		private static void grant(String user, String service, HttpServletResponse resp) throws IOException {
			if (service == null || service.isEmpty()) {
				resp.setContentType("text/html;charset=UTF-8");
				resp.getWriter().write("<html><body><p>Logged in to CAS as " + StringEscapeUtils.escapeHtml4(user)
						+ ".</p></body></html>");
				return;
			}
			String ticket = newId("ST");
			TICKETS.put(ticket, new String[] { user, service });
			resp.sendRedirect(service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
		}

		private static void form(HttpServletResponse resp, String service, String error) throws IOException {
			resp.setContentType("text/html;charset=UTF-8");
			resp.getWriter().write("<html><head><title>CAS login</title></head><body>"
					+ (error == null ? "" : "<p class=\"error\">" + error + "</p>")
					+ "<form method=\"post\" action=\"login\">"
					+ "<input type=\"hidden\" name=\"service\" value=\"" + StringEscapeUtils.escapeHtml4(service == null ? "" : service) + "\"/>"
					+ "<label>User <input type=\"text\" name=\"username\"/></label>"
					+ "<label>Password <input type=\"password\" name=\"password\"/></label>"
					+ "<input type=\"submit\" value=\"Login\"/></form></body></html>");
		}
	}

	private static final class ServiceValidateServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String ticket = req.getParameter("ticket");
			String service = req.getParameter("service");
			String[] issued = ticket == null ? null : TICKETS.remove(ticket);
			String body;
			if (ticket == null || service == null) {
				body = failure("INVALID_REQUEST", "ticket and service are required");
			} else if (issued == null) {
				body = failure("INVALID_TICKET", "Ticket " + ticket + " not recognized");
			} else if (!issued[1].equals(service)) {
				body = failure("INVALID_SERVICE", "Ticket " + ticket + " was not issued for " + service);
			} else {
				body = "<cas:authenticationSuccess><cas:user>" + StringEscapeUtils.escapeXml10(issued[0])
						+ "</cas:user></cas:authenticationSuccess>";
			}
			resp.setContentType("text/xml;charset=UTF-8");
			resp.getWriter().write("<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">" + body
					+ "</cas:serviceResponse>");
		}

		private static String failure(String code, String message) {
			return "<cas:authenticationFailure code=\"" + code + "\">" + StringEscapeUtils.escapeXml10(message)
					+ "</cas:authenticationFailure>";
		}
	}
}
