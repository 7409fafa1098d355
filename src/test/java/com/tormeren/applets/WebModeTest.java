/*
 * Checks the applet in web mode: each test writes a VOTable into a fresh temporary directory,
 * starts the applet through AppletHost with the page parameters from params, and checks what the
 * applet shows, prints and sends. The first test runs a PlotServlet HTTP server on a free port,
 * points servletpath and saveEPS at it, and reads back the server's last answer and saved file,
 * while System.out is swapped to capture the printed scripts. The second test starts the applet on
 * its own thread, because a modal error dialog blocks start() until it is closed.
 */
package com.tormeren.applets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tormeren.votable.VOTables;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.AppletHost;
import standin.PlotServlet;

/**
 * Web mode: init() and start() through the host example with the page's
 * parameters, then sendImage(), sendEPS() and sendEPSUsingPerlScript() against the plot servlet
 * stand-in.
 */
class WebModeTest {

    /**
     * JUnit gives each test its own directory; its URI becomes votablepath, so the "parameters"
     * value names a file inside it.
     */
    @TempDir
    Path dir;

    String[] params(String file, String servlet) {
        return new String[] {"width=700", "height=420", "background=#e0e0ff",
            "foreground=#800000", "votablepath=" + dir.toUri(), "parameters=" + file,
            "servletpath=" + servlet + "/servlet", "saveEPS=" + servlet + "/eps", "sessionid=s1"};
    }

    @Test
    @Timeout(60)
    void startsFromParametersAndSendsToTheServlet() throws Exception {
        VOTables.write(dir.toFile(), "stars.xml", "Test stars",
            VOTables.field("Name", "char", null, null) + VOTables.field("Vmag", "float", null, "mag")
            + VOTables.field("Dist", "double", null, "pc"), "a|5.1|12", "b|6.3|40");
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // URLs.
        HttpServer servlet = PlotServlet.start(0, dir.toFile());
        String url = "http://localhost:" + servlet.getAddress().getPort();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PlotVOApplet applet = AppletHost.start(params("stars.xml", url));
        try {
            // Only the two numeric columns reach the X list; the char column Name is left out.
            assertEquals(2, applet.cmbDataX.getItemCount());
            assertEquals("Vmag", applet.cmbDataX.getItemAt(0));
            assertEquals("Dist", applet.cmbDataX.getItemAt(1));
            // The page asks for 700 by 420, but the applet must report 560 by 400.
            assertEquals(560, applet.getAppletWidth());
            assertEquals(400, applet.getAppletHeight());
            assertEquals(new Color(0xe0e0ff), applet.plot().getBackground());
            assertEquals(new Color(0x800000), applet.plot().getForeground());
            // In web mode no Load button is built, so the search must find none.
            assertNull(SwingDriver.find(applet, AbstractButton.class, b -> "Load".equals(b.getText())));

            // Y is set to Dist and the plot drawn on the event thread before sending, which is why
            // the servlet's answer reads x=Vmag y=Dist.
            SwingDriver.onEdt(() -> {
                applet.cmbDataY.setSelectedIndex(1);
                applet.btnPlot.doClick();
                return null;
            });
            // Output is captured only from here on, so the checks at the end see what the send
            // calls print.
            System.setOut(new PrintStream(printed, true));
            applet.sendImage();
            assertEquals("title=Test stars; sets=1; set 0: x=Vmag y=Dist", PlotServlet.lastAnswer);

            // sendEPS wraps the PostScript in an object stream, the Perl script variant does not.
            Path eps = dir.resolve("s1.ps");
            // The servlet saves under the session id, so both EPS sends must write s1.ps in the
            // temporary directory.
            applet.sendEPS(applet.plot());
            assertEquals(eps.toFile(), PlotServlet.lastSaved);
            assertTrue(Files.readString(eps).startsWith("%!PS"));
            // Deleting the file makes the next check prove that sendEPSUsingPerlScript wrote it
            // again.
            Files.delete(eps);
            applet.sendEPSUsingPerlScript(applet.plot());
            assertTrue(Files.readString(eps).startsWith("%!PS"));
        } finally {
            // Restored even when an assertion fails, so later tests get the real System.out, a
            // stopped server and no leftover window.
            System.setOut(out);
            servlet.stop(0);
            SwingUtilities.getWindowAncestor(applet).dispose();
        }
        // The scripts must open the GIF under servletpath and send the page to the EPS under
        // saveEPS with the session id.
        assertTrue(printed.toString().contains("window.open(\"" + url + "/servlet/plot.gif"));
        assertTrue(printed.toString().contains(
            "window.location.href = \"" + url + "/eps/plot.ps?action=showEPS&sessionid=s1\""));
    }

    @Test
    @Timeout(60)
    void tableWithoutNumericColumnsIsReported() throws Exception {
        // With only a char column the table has nothing to plot.
        VOTables.write(dir.toFile(), "names.xml", "Names",
            VOTables.field("Name", "char", null, null), "a");
        // start() shows the message as a modal dialog, so it runs off the test thread.
        FutureTask<PlotVOApplet> started =
            new FutureTask<>(() -> AppletHost.start(params("names.xml", "http://localhost:1")));
        // This thread waits inside start() until SwingDriver.message presses OK; started.get()
        // then yields the applet so its window can be closed.
        new Thread(started).start();
        assertEquals("No valid columns in this VOTable", SwingDriver.message("Error"));
        SwingUtilities.getWindowAncestor(started.get()).dispose();
    }
}
