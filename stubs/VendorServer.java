// Stand-in for the vendor's web services (update check, key re-send, license validation), used as an HTTP proxy.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Answers the requests the JVM sends it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT) from the files next to it: latest-version and customers.
 * Run from the project directory: java stubs/VendorServer.java [port]  (default 8089); listens on 127.0.0.1 only.
 */
public class VendorServer {
	static final Path DIR=Path.of("stubs");

	public static void main(String[] args) throws IOException {
		int port=args.length>0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",port),0);
		server.createContext("/",new Handler());
		server.start();
		System.out.println("VendorServer on 127.0.0.1:"+port);
	}

	/** Returns the URL-decoded value of a query parameter, or "" when it is missing. */
	static String param(String query,String name) {
		if (query!=null) for (String pair : query.split("&")) {
			int eq=pair.indexOf('=');
			if (eq>0 && pair.substring(0,eq).equals(name))
				return URLDecoder.decode(pair.substring(eq+1),StandardCharsets.UTF_8);
		}
		return "";
	}

	/** Picks the reply by the end of the request path. */
	static class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			String path=ex.getRequestURI().getPath();
			String query=ex.getRequestURI().getRawQuery();
			String body;
			if (path.endsWith("/checkUpdate.php")) {
				int latest=Integer.parseInt(Files.readString(DIR.resolve("latest-version")).trim());
				int version;
				try { version=Integer.parseInt(param(query,"version").trim()); } catch (NumberFormatException e) { version=0; }
				body=version<latest ? "{\"update\":true,\"version\":\""+latest+"\"}" : "{\"update\":false}";
			} else if (path.endsWith("/resend.php")) {
				String email=param(query,"email").trim();
				boolean known=false;
				for (String line : Files.readAllLines(DIR.resolve("customers")))
					known|=line.trim().equalsIgnoreCase(email);
				body=known ? "{\"result\":\"success\"}" : "{\"result\":\"unknown\"}";
			} else if (path.endsWith("/validate.php")) {
				body="{\"valid\":false,\"reason\":\"The key code could not be validated by the stand-in license service\"}";
			} else {
				body=null;
			}
			byte[] bytes=(body==null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type",body==null ? "text/plain" : "application/json");
			ex.sendResponseHeaders(body==null ? 404 : 200,bytes.length);
			try (OutputStream out=ex.getResponseBody()) {
				out.write(bytes);
			}
			System.out.println(ex.getRequestMethod()+" "+ex.getRequestURI()+" -> "+(body==null ? "404" : body));
		}
	}
}
