// Stand-in for PtPlot's (UC Berkeley) ptolemy.gui.Query.
package ptolemy.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Stands in for PtPlot's (UC Berkeley) ptolemy.gui.Query: a panel of labelled text lines, each
 * known by its name. The text field of a line carries that name (getName()).
 */
public class Query extends JPanel {

    /** The text fields by line name. */
    private HashMap _fields = new HashMap();
    /** The QueryListeners told of changes. */
    private ArrayList _listeners = new ArrayList();
    /** Columns of the lines added from now on. */
    private int _width = 20;

    public Query() {
        setLayout(new GridBagLayout());
    }

    /**
     * Add a line: a label and a text field holding the default text.
     * @param name the name of the line
     * @param label the text of the label
     * @param defaultValue the starting text
     */
    public void addLine(final String name, String label, String defaultValue) {
        JTextField field = new JTextField(defaultValue, _width);
        field.setName(name);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.EAST;
        add(new JLabel(label + ":"), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
        _fields.put(name, field);
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { _notify(name); }
            public void removeUpdate(DocumentEvent e) { _notify(name); }
            public void changedUpdate(DocumentEvent e) { _notify(name); }
        });
    }

    /**
     * Returns the text of a line.
     * @param name the name of the line
     */
    public String getStringValue(String name) {
        return ((JTextField) _fields.get(name)).getText();
    }

    /**
     * Set the width, in columns, of the lines added after this call.
     */
    public void setTextWidth(int characters) {
        _width = characters;
    }

    public void addQueryListener(QueryListener listener) {
        _listeners.add(listener);
    }

    private void _notify(String name) {
        for (int i = 0; i < _listeners.size(); i++) {
            ((QueryListener) _listeners.get(i)).changed(name);
        }
    }
}
