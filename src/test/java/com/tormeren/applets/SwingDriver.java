package com.tormeren.applets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the Swing windows as a user does: clicks go through the event queue, so a modal dialog
 * opened by a click blocks only that event, and the test finds and closes it.
 */
public class SwingDriver {

    /** Starts the application through its main and returns the applet in the new window. */
    public static PlotVOApplet startApplication() throws Exception {
        Frame[] before = Frame.getFrames();
        PlotVOApplet.main(new String[0]);
        for (Frame f : Frame.getFrames()) {
            if (!Arrays.asList(before).contains(f)) {
                return find(f, PlotVOApplet.class, c -> true);
            }
        }
        throw new AssertionError("no application window");
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /** Depth-first search for a component of the type that passes the test. */
    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T found = find(c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button whose text or tool tip is the one given. */
    public static AbstractButton button(Component root, String text) {
        AbstractButton b = find(root, AbstractButton.class,
                c -> text.equals(c.getText()) || text.equals(c.getToolTipText()));
        if (null == b) {
            throw new AssertionError("no button " + text);
        }
        return b;
    }

    /** Clicks later on the event thread, so that a modal dialog it opens does not block the test. */
    public static void click(Component root, String text) {
        AbstractButton b = button(root, text);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Clicks and waits until the click and what it queued are done; for clicks opening no dialog. */
    public static void clickAndWait(Component root, String text) throws Exception {
        click(root, text);
        onEdt(() -> null);
    }

    public static void type(Component root, String fieldName, String text) throws Exception {
        onEdt(() -> {
            find(root, JTextField.class, f -> fieldName.equals(f.getName())).setText(text);
            return null;
        });
    }

    /** Waits for a showing dialog with the title given. */
    public static JDialog dialog(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    onEdt(() -> null);
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Waits for a message box with the title given, presses its OK and returns its text. */
    public static String message(String title) throws Exception {
        JDialog d = dialog(title);
        JOptionPane pane = find(d, JOptionPane.class, p -> true);
        Object m = pane.getMessage();
        click(d, "OK");
        while (d.isShowing()) {
            Thread.sleep(20);
        }
        return m instanceof Object[] ? Arrays.toString((Object[]) m) : String.valueOf(m);
    }

    /** Types the path into the Load box and presses Load. */
    public static void load(PlotVOApplet app, String path) throws Exception {
        onEdt(() -> {
            app.setSelectedFile(path);
            return null;
        });
        clickAndWait(app, "Load");
    }
}
