// Stand-in for the browser window (Java Plug-in's JSObject).
package netscape.javascript;

import java.applet.Applet;

/**
 * Stands in for the browser window of the Java Plug-in's
 * netscape.javascript.JSObject: the page's window that PlotVOApplet takes
 * with getWindow(this) in web mode. The JDK's class of that name (module
 * jdk.jsobject) has no getWindow; the build leaves that module out with
 * --limit-modules, so this class is the one used.
 */
public class JSObject {

    /**
     * Returns the window of the page holding the applet.
     * @param applet the applet asking
     * @return the window
     */
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /**
     * Runs a script in the window: here it is printed.
     * @param script the JavaScript
     * @return null
     */
    public Object eval(String script) {
        System.out.println("JSObject.eval: " + script);
        return null;
    }
}
