// Stand-in for the app's password-mail server: a small local HTTP server that, for
// GET /index.php?email=..&password=.., appends the mail it would send to an outbox file
// and answers with one line of text naming the recipient. Nothing is really mailed.
// Start: java -cp target/classes mailserver.MailServer <port> [outbox file, default target/outbox.txt]
package mailserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class MailServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "target/outbox.txt");
	}

	public static HttpServer start(int port, final String outbox) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/index.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : raw == null ? new String[0] : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
				String email = query.get("email");
				int status = 200;
				String reply;
				if (email == null || email.isEmpty() || query.get("password") == null) {
					status = 400;
					reply = "Missing email or password\n";
				} else {
					synchronized (MailServer.class) {
						Writer out = new FileWriter(outbox, true);
						out.write("To: " + email + "\nSubject: Your password\n\nYour password is: "
								+ query.get("password") + "\n\n");
						out.close();
					}
					reply = "Password sent to " + email + "\n";
				}
				byte[] body = reply.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(status, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		System.out.println("Mail server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + ", outbox " + outbox);
		return server;
	}
}
