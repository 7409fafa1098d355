// Stand-in for PtPlot's (UC Berkeley) ptolemy.gui.QueryListener.
package ptolemy.gui;

/**
 * Stands in for PtPlot's (UC Berkeley) ptolemy.gui.QueryListener: told when a line of a Query
 * changes.
 */
public interface QueryListener {

    /**
     * Called when the text of a line changes.
     * @param name the name of the line
     */
    public void changed(String name);
}
