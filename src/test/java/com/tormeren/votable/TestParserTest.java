/*
 * Runs TestParser.main against a local VizieRServer, reached by setting the JVM-wide
 * http.proxyHost and http.proxyPort, and rebuilds the table from what it prints. The printout is
 * split on its column banners; each block starting with "Name = " gives a column name and its
 * values. Rows are then rejoined across the four columns and sorted, so the check does not depend
 * on the order in which the server returns the stars.
 */
package com.tormeren.votable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.VizieRServer;

/**
 * TestParser's job: its VizieR address, reached through http.proxyHost/http.proxyPort at the
 * VizieR stand-in, gives one printed column per FIELD holding the stars within 10 arcmin of
 * 123.4 -78.12 and only those.
 */
class TestParserTest {

    @Test
    void printsTheStarsWithinTheRadius() throws Exception {
        // Port 0 picks a free port; the server answers from the files under the directory given.
        HttpServer server = VizieRServer.start(0, new File("stubs/standin"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // These properties affect every HTTP connection in the JVM, so the finally block clears
        // them and stops the server even when main fails.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            System.setOut(new PrintStream(printed, true));
            TestParser.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
        List names = new ArrayList();
        List<List<String>> columns = new ArrayList();
        // Splits on banners such as "*** Column 2 *** " plus newline; text before the first banner
        // does not start with "Name = " and is skipped.
        for (String block : printed.toString().split("\\*+ Column \\d+ \\*+ \n")) {
            if (block.startsWith("Name = ")) {
                // Values may end with a space before the newline, hence " ?\n"; the first line
                // "Name = X" gives the name from its eighth character.
                List<String> lines = new ArrayList(Arrays.asList(block.trim().split(" ?\n")));
                names.add(lines.remove(0).substring(7));
                columns.add(lines);
            }
        }
        assertEquals(Arrays.asList("RAJ2000", "DEJ2000", "Bmag", "Rmag"), names);
        List<String> stars = new ArrayList();
        // Row i joins the i-th value of each of the four columns, which must all be the same
        // length.
        for (int i = 0; i < columns.get(0).size(); i++) {
            stars.add(columns.get(0).get(i) + " " + columns.get(1).get(i) + " "
                + columns.get(2).get(i) + " " + columns.get(3).get(i));
        }
        stars.sort(null);
        // Just inside: 9.76 and 9.90 arcmin away. Outside: 10.14 to 10.25 arcmin, RA 303.4 and
        // Dec +78.12 (the other side of the sky), and the rest farther.
        assertEquals(Arrays.asList(
            "122.61 -78.12 12.88 11.55", "122.75249 -78.13991 15.42 13.94",
            "122.7812 -78.11777 17.17 16.39", "122.87332 -78.20303 16.28 15.38",
            "123.15337 -78.22475 15.01 14.05", "123.29433 -78.02194 14.63 13.57",
            "123.4 -77.955 18.58 17.86", "123.4 -78.285 16.94 15.46",
            "123.45023 -78.16029 14.79 14.01", "123.61131 -78.24827 13.33 11.85",
            "124.19 -78.12 15.32 14.88"), stars);
    }
}
