// Stand-in for the app's media server, which can't be had here. It serves the videos in one folder:
// GET /android_json.txt gives their index, {"<name without extension>": {"url": ..., "size": ...}},
// and GET /<file name> gives a file's bytes. The folder is read at each request.
// Start: java stubs/MediaServer.java <folder> <port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MediaServer {
  public static void main(String[] args) throws IOException {
    HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
    System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/android_json.txt");
  }

  /**
   * Port 0 takes a free one; the server's address tells which.
   */
  public static HttpServer start(final File folder, int port) throws IOException {
    final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(folder, name);
        byte[] body;
        if(!exchange.getRequestMethod().equals("GET")) {
          body = null;
        } else if(name.equals("android_json.txt")) {
          body = index(folder, "http://127.0.0.1:" + server.getAddress().getPort() + "/").getBytes("UTF-8");
          exchange.getResponseHeaders().set("Content-Type", "text/plain");
        } else if(!name.contains("/") && file.isFile()) {
          body = Files.readAllBytes(file.toPath());
          exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        } else {
          body = null;
        }
        if(body == null) {
          exchange.sendResponseHeaders(404, -1);
        } else {
          exchange.sendResponseHeaders(200, body.length);
          OutputStream out = exchange.getResponseBody();
          out.write(body);
          out.close();
        }
        exchange.close();
      }
    });
    server.start();
    return server;
  }

  private static String index(File folder, String baseUrl) {
    StringBuilder json = new StringBuilder("{");
    File[] files = folder.listFiles();
    for(int i = 0; files != null && i < files.length; i++) {
      String name = files[i].getName();
      String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
      json.append(json.length() > 1 ? ",\n" : "\n")
          .append("\"" + id + "\": {\"url\": \"" + baseUrl + name + "\", \"size\": " + files[i].length() + "}");
    }
    return json.append("\n}\n").toString();
  }
}
