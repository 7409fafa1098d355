// Stand-in for PtPlot's (UC Berkeley) ptolemy.plot.PlotFormatter.
package ptolemy.plot;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ptolemy.gui.Query;

/**
 * Stands in for PtPlot's (UC Berkeley) ptolemy.plot.PlotFormatter as the project uses it: a
 * modal dialog that edits the format of a PlotBox. OK applies what changed, Cancel nothing.
 */
public class PlotFormatter {

    private PlotBox _plot;
    private JDialog _dialog;
    private Query _query;
    private JCheckBox _grid, _color, _connected, _impulses, _yIncrement;
    private JComboBox _marks;
    /** The starting text of each line, to apply only what changed. */
    private HashMap _start = new HashMap();

    /**
     * The constructor only keeps the plot and builds no fields; the dialog and its query lines are
     * made anew on each openModal call. PtPlot's PlotFormatter is instead a JPanel that builds its
     * query fields in the constructor.
     */
    public PlotFormatter(PlotBox plot) {
        _plot = plot;
    }

    /** Show the dialog and wait until it is closed. */
    public void openModal() {
        Window owner = SwingUtilities.getWindowAncestor(_plot);
        _dialog = new JDialog(owner, "Set plot format", Dialog.ModalityType.APPLICATION_MODAL);
        _dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        _query = new Query();
        _query.setTextWidth(30);
        _line("title", "Title", _plot._title);
        _line("xlabel", "X Label", _plot._xlabel);
        _line("ylabel", "Y Label", _plot._ylabel);
        _line("xrange", "X Range (min, max)", _num(_plot._xmin) + ", " + _num(_plot._xmax));
        _line("yrange", "Y Range (min, max)", _num(_plot._ymin) + ", " + _num(_plot._ymax));
        _line("xticks", "X Ticks (label position, ...)", _ticksText(_plot._xticks));
        _line("yticks", "Y Ticks (label position, ...)", _ticksText(_plot._yticks));

        JPanel checks = new JPanel();
        _grid = _check(checks, "Grid", _plot._grid);
        _color = _check(checks, "Color", _plot._color);
        if (_plot instanceof Plot) {
            Plot plot = (Plot) _plot;
            _connected = _check(checks, "Connected", plot.getConnected());
            _impulses = _check(checks, "Impulses", plot.getImpulses());
            _marks = new JComboBox(new String[] {"none", "points", "dots", "various"});
            _marks.setSelectedItem(plot.getMarksStyle());
            checks.add(new JLabel("Marks:"));
            checks.add(_marks);
        } else if (_plot instanceof Histogram) {
            Histogram histogram = (Histogram) _plot;
            _line("binwidth", "Bin Width", _num(histogram.getBinWidth()));
            _yIncrement = _check(checks, "Y increment", histogram.isYIncremented());
        }

        final JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (event.getSource() != ok || _apply()) {
                    _dialog.dispose();
                }
            }
        };
        ok.addActionListener(listener);
        cancel.addActionListener(listener);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);

        JPanel center = new JPanel(new BorderLayout());
        center.add(_query, BorderLayout.CENTER);
        center.add(checks, BorderLayout.SOUTH);
        _dialog.getContentPane().add(center, BorderLayout.CENTER);
        _dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        _dialog.pack();
        _dialog.setLocationRelativeTo(owner);
        _dialog.setVisible(true);
    }

    /**
     * Apply what changed and repaint; a changed bin width (or Y increment) re-bins through the
     * applet. Returns false, changing nothing, when an entry is not valid.
     */
    private boolean _apply() {
        double[] xrange = null, yrange = null;
        Vector[] xticks = null, yticks = null;
        double binWidth = 0;
        try {
            if (_changed("xrange")) {
                xrange = _range("xrange");
            }
            if (_changed("yrange")) {
                yrange = _range("yrange");
            }
            if (_changed("xticks")) {
                xticks = _ticks(_value("xticks"));
            }
            if (_changed("yticks")) {
                yticks = _ticks(_value("yticks"));
            }
            if (_changed("binwidth")) {
                binWidth = Double.parseDouble(_value("binwidth").trim());
                if (!(binWidth > 0)) {
                    throw new NumberFormatException("bin width " + binWidth);
                }
            }
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(_dialog, "Invalid entry: " + e.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        PlotBox p = _plot;
        if (p instanceof Histogram) {
            Histogram histogram = (Histogram) p;
            boolean incremented = _yIncrement.isSelected();
            if (binWidth > 0 || incremented != histogram.isYIncremented()) {
                histogram.setYIncremented(incremented);
                if (binWidth == 0) {
                    binWidth = histogram.getBinWidth();
                }
                // The histogram holds counts only, so the applet adds the values again.
                if (p._applet != null) {
                    p._applet.redrawHistograms(binWidth);
                } else {
                    histogram.setBinWidth(binWidth);
                }
            }
        }
        if (_changed("title")) {
            p.setTitle(_value("title"));
        }
        if (_changed("xlabel")) {
            p.setXLabel(_value("xlabel").length() > 0 ? _value("xlabel") : null);
        }
        if (_changed("ylabel")) {
            p.setYLabel(_value("ylabel").length() > 0 ? _value("ylabel") : null);
        }
        // Ranges set here are views, like a zoom: resetAxes undoes them.
        if (xrange != null) {
            p._xmin = xrange[0];
            p._xmax = xrange[1];
        }
        if (yrange != null) {
            p._ymin = yrange[0];
            p._ymax = yrange[1];
        }
        if (_changed("xticks")) {
            p._xticks = xticks;
        }
        if (_changed("yticks")) {
            p._yticks = yticks;
        }
        p.setGrid(_grid.isSelected());
        p.setColor(_color.isSelected());
        if (p instanceof Plot) {
            Plot plot = (Plot) p;
            plot.setConnected(_connected.isSelected());
            plot.setImpulses(_impulses.isSelected());
            plot.setMarksStyle((String) _marks.getSelectedItem());
        }
        p.repaint();
        return true;
    }

    private void _line(String name, String label, String value) {
        String text = (value == null) ? "" : value;
        _start.put(name, text);
        _query.addLine(name, label, text);
    }

    private JCheckBox _check(JPanel panel, String text, boolean selected) {
        JCheckBox box = new JCheckBox(text, selected);
        panel.add(box);
        return box;
    }

    private String _value(String name) {
        return _query.getStringValue(name);
    }

    private boolean _changed(String name) {
        return _start.containsKey(name) && !_value(name).equals(_start.get(name));
    }

    /** Returns the range "min, max" of a line, which must have min below max. */
    private double[] _range(String name) {
        String[] values = _value(name).split(",");
        double[] range = {Double.parseDouble(values[0].trim()),
            Double.parseDouble(values[1].trim())};
        if (!(range[1] > range[0])) {
            throw new NumberFormatException(name + " min must be below max");
        }
        return range;
    }

    /** Returns {positions, labels} of "label position, label position", null when empty. */
    private Vector[] _ticks(String text) {
        Vector[] ticks = {new Vector(), new Vector()};
        String[] entries = text.split(",");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i].trim();
            if (entry.length() > 0) {
                int space = entry.lastIndexOf(' ');
                ticks[0].add(Double.valueOf(entry.substring(space + 1)));
                ticks[1].add((space < 0) ? entry : entry.substring(0, space).trim());
            }
        }
        return ticks[0].isEmpty() ? null : ticks;
    }

    /** Returns ticks in the form "label position, label position". */
    private String _ticksText(Vector[] ticks) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; ticks != null && i < ticks[0].size(); i++) {
            text.append((i > 0) ? ", " : "").append(ticks[1].get(i)).append(' ')
                .append(_num(((Double) ticks[0].get(i)).doubleValue()));
        }
        return text.toString();
    }

    /** Returns a short text of a number, to about 7 digits. */
    private static String _num(double value) {
        return String.valueOf((float) value);
    }
}
