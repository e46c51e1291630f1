// Stand-in for the watch-history server, JDK only: java stubs/HistoryServer.java PORT
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class HistoryServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            boolean bearer = auth != null && auth.matches("Bearer .+");
            if (bearer) System.out.println("recorded " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(bearer ? 204 : 401, -1);
            exchange.close();
        });
        server.start();
    }
}
