// Stand-in for the web page and Java Plug-in that hosted the applet.
package standin;

import com.tormeren.applets.PlotVOApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Stands in for the browser's Java Plug-in and the web page that held PlotVOApplet: it gives the
 * applet its parameters, stub and context (showStatus prints the text), calls init() then
 * start(), shows it in a window, and offers the page's buttons that called sendImage(),
 * sendEPS(plot()) and sendEPSUsingPerlScript(plot()).
 * Usage: java ... standin.AppletHost name=value ... (the applet's parameters)
 */
public class AppletHost {

    public static void main(String[] args) throws Exception {
        start(args);
    }

    /**
     * Builds the applet from name=value parameters, starts it and shows it with the page's buttons.
     * @param args the applet parameters as name=value
     * @return the started applet
     */
    public static PlotVOApplet start(String[] args) throws Exception {
        final HashMap params = new HashMap();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        final URL base = new File("").getAbsoluteFile().toURI().toURL();
        final AppletContext context = new AppletContext() {
            public void showStatus(String status) { System.out.println("Status: " + status); }
            public AudioClip getAudioClip(URL url) { return null; }
            public Image getImage(URL url) { return null; }
            public Applet getApplet(String name) { return null; }
            public Enumeration getApplets() { return Collections.emptyEnumeration(); }
            public void showDocument(URL url) { }
            public void showDocument(URL url, String target) { }
            public void setStream(String key, InputStream stream) { }
            public InputStream getStream(String key) { return null; }
            public Iterator getStreamKeys() { return Collections.emptyIterator(); }
        };
        final PlotVOApplet applet = new PlotVOApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return (String)params.get(name); }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        applet.start();
        // The page's applet tag gives the applet its size.
        if (params.containsKey("width") && params.containsKey("height")) {
            applet.setPreferredSize(new Dimension(Integer.parseInt((String)params.get("width")),
                Integer.parseInt((String)params.get("height"))));
        }

        JPanel page = new JPanel();
        JButton image = new JButton("Send image");
        image.addActionListener(e -> applet.sendImage());
        JButton eps = new JButton("Send EPS");
        eps.addActionListener(e -> applet.sendEPS(applet.plot()));
        JButton perl = new JButton("Send EPS (Perl script)");
        perl.addActionListener(e -> applet.sendEPSUsingPerlScript(applet.plot()));
        page.add(image);
        page.add(eps);
        page.add(perl);

        JFrame frame = new JFrame("PlotVOApplet (web mode)");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        frame.getContentPane().add(page, BorderLayout.SOUTH);
        frame.pack();
        frame.setVisible(true);
        return applet;
    }
}
