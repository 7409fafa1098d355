// Stand-in for PtPlot's (UC Berkeley) ptolemy.gui.CloseListener.
package ptolemy.gui;

import java.awt.Window;

/**
 * Stands in for PtPlot's (UC Berkeley) ptolemy.gui.CloseListener: the contents of a dialog
 * told which button closed it.
 */
public interface CloseListener {

    /**
     * Called when the window holding this object closes.
     * @param window the window that closed
     * @param button the name of the button that closed it
     */
    public void windowClosed(Window window, String button);
}
