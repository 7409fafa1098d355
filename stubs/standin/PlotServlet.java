// Stand-in for the plot servlet and the EPS receiver.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import ptolemy.plot.PlotBoxProperties;
import ptolemy.plot.PlotInfo;

/**
 * Stands in for the web site's plot servlet and EPS receiver that PlotVOApplet posts to in web
 * mode: action=getData reads the PlotBoxProperties object and answers one String describing what
 * arrived; action=getEPSData&sessionid=ID saves the PostScript as ID.ps and answers the number of
 * bytes saved.
 * Usage: java ... standin.PlotServlet port [folder for the EPS files]
 */
public class PlotServlet {

    /** The last answer to getData. */
    public static volatile String lastAnswer;

    /** The last EPS file saved. */
    public static volatile File lastSaved;

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir"));
        HttpServer server = start(Integer.parseInt(args[0]), dir);
        System.out.println("PlotServlet on port " + server.getAddress().getPort()
            + ", EPS files in " + dir);
    }

    /**
     * Starts the server on localhost.
     * @param port the port, 0 for any free port
     * @param dir the folder for the EPS files
     * @return the running server
     */
    public static HttpServer start(int port, final File dir) throws IOException {
        HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            try {
                if (query.contains("action=getData")) {
                    getData(exchange, body);
                } else {
                    String id = query.substring(query.indexOf("sessionid=") + 10);
                    saveEPS(exchange, body, new File(dir, id + ".ps"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static void getData(HttpExchange exchange, byte[] body) throws Exception {
        PlotBoxProperties prop = (PlotBoxProperties)
            new ObjectInputStream(new ByteArrayInputStream(body)).readObject();
        String answer = "title=" + prop.getTitle() + "; sets=" + prop.getPlotInfoSize();
        for (int i = 0; i < prop.getPlotInfoSize(); i++) {
            PlotInfo info = prop.getPlotInfo(i);
            answer += "; set " + i + ": x=" + info.getSelectedXColName()
                + " y=" + info.getSelectedYColName();
        }
        System.out.println("getData: " + answer);
        lastAnswer = answer;
        exchange.sendResponseHeaders(200, 0);
        ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
        out.writeObject(answer);
        out.close();
    }

    private static void saveEPS(HttpExchange exchange, byte[] body, File file) throws Exception {
        // sendEPS wraps the PostScript in a Java object stream (magic 0xACED); its block data
        // is the PostScript. sendEPSUsingPerlScript sends it raw.
        if (body.length > 1 && (body[0] & 0xff) == 0xac && (body[1] & 0xff) == 0xed) {
            body = new ObjectInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        Files.write(file.toPath(), body);
        System.out.println("getEPSData: " + body.length + " bytes saved in " + file);
        lastSaved = file;
        byte[] answer = String.valueOf(body.length).getBytes();
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}
