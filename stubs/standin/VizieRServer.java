// Stand-in for the VizieR server.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/**
 * Stands in for the VizieR server (viz-bin/votable) that TestParser queries: a cone search over
 * a catalogue file &lt;source&gt;.txt (first line "# description", then a header line, then one
 * star a line: RA and Dec in degrees, two magnitudes). Java reaches it, with the address left as
 * it is, through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=port.
 * Usage: java ... standin.VizieRServer port [catalogue folder, default stubs/standin]
 */
public class VizieRServer {

    static final String[] UNITS = {"deg", "deg", "mag", "mag"};
    static final String[] TYPES = {"double", "double", "float", "float"};
    static final String[] UCDS = {"POS_EQ_RA_MAIN", "POS_EQ_DEC_MAIN", "PHOT_PHG_B", "PHOT_PHG_R"};

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]),
            new File(args.length > 1 ? args[1] : "stubs/standin"));
        System.out.println("VizieRServer on port " + server.getAddress().getPort());
    }

    /**
     * Starts the server on localhost.
     * @param port the port, 0 for any free port
     * @param dir the folder holding the catalogue files
     * @return the running server
     */
    public static HttpServer start(int port, final File dir) throws IOException {
        HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/viz-bin/votable", exchange -> {
            byte[] answer = votable(exchange.getRequestURI().getRawQuery(), dir)
                .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        return server;
    }

    /**
     * Answers a query: -source=catalogue, -c=ra+dec or ra-dec (degrees), -c.rm=radius (arcmin).
     */
    static String votable(String query, File dir) throws IOException {
        HashMap params = new HashMap();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A '+' in the raw query is the sign of the declination, not a space.
            params.put(pair.substring(0, eq), URLDecoder.decode(
                pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        String source = (String)params.get("-source");
        String c = (String)params.get("-c");
        int sign = Math.max(c.indexOf('+', 1), c.indexOf('-', 1));
        double ra = Math.toRadians(Double.parseDouble(c.substring(0, sign)));
        double dec = Math.toRadians(Double.parseDouble(c.substring(sign)));
        String rm = (String)params.get("-c.rm");
        double radius = rm == null ? 10 : Double.parseDouble(rm);

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<VOTABLE version=\"1.1\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.1\">\n");
        File file = new File(dir, source + ".txt");
        if (!file.exists()) {
            xml.append("<RESOURCE>\n<DESCRIPTION>Unknown catalogue " + source
                + "</DESCRIPTION>\n</RESOURCE>\n</VOTABLE>\n");
            return xml.toString();
        }
        List<String> lines = Files.readAllLines(file.toPath());
        xml.append("<RESOURCE name=\"" + source + "\">\n<DESCRIPTION>"
            + lines.get(0).substring(1).trim() + "</DESCRIPTION>\n<TABLE name=\"" + source + "\">\n");
        String[] names = lines.get(1).trim().split("\\s+");
        for (int i = 0; i < names.length; i++) {
            xml.append("<FIELD name=\"" + names[i] + "\" unit=\"" + UNITS[i] + "\" datatype=\""
                + TYPES[i] + "\" ucd=\"" + UCDS[i] + "\"/>\n");
        }
        xml.append("<DATA><TABLEDATA>\n");
        for (String line : lines.subList(2, lines.size())) {
            String[] cells = line.trim().split("\\s+");
            double sRa = Math.toRadians(Double.parseDouble(cells[0]));
            double sDec = Math.toRadians(Double.parseDouble(cells[1]));
            // Angular distance (haversine formula), in arcmin.
            double h = Math.pow(Math.sin((sDec - dec) / 2), 2)
                + Math.cos(dec) * Math.cos(sDec) * Math.pow(Math.sin((sRa - ra) / 2), 2);
            if (Math.toDegrees(2 * Math.asin(Math.sqrt(h))) * 60 <= radius) {
                xml.append("<TR>");
                for (String cell : cells) {
                    xml.append("<TD>" + cell + "</TD>");
                }
                xml.append("</TR>\n");
            }
        }
        xml.append("</TABLEDATA></DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n");
        return xml.toString();
    }
}
