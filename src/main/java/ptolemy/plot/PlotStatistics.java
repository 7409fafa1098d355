package ptolemy.plot;

import com.tormeren.applets.PlotVOApplet;
import com.tormeren.utils.JVTUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Modal dialog with the statistics of the X and Y columns selected in the applet, over the rows
 * of the selected data subset. A button opens the complete dataset.
 */
public class PlotStatistics extends JDialog
{

    private static String _buttons[] = { "OK", "Complete dataset" };

    private static final String _rowNames[] = { "Column", "Number of values", "Minimum",
            "Maximum", "Mean", "Standard deviation" };

    private JOptionPane _optionPane;

    private PlotVOApplet _pva;

    private Frame _frame;

    /** Creates the dialog and shows it; the constructor returns when it is closed.
     *  @param pb The plot whose title heads the dialog.
     *  @param frame The frame to center the dialog on, or null.
     *  @param pva The applet holding the data and the selected columns and subset.
     */
    public PlotStatistics(PlotBox pb, Frame frame, PlotVOApplet pva) {
        super(frame, "Statistics", true);
        _pva = pva;
        _frame = frame;

        // Null means that every row counts.
        String filterName = pva.getSelectedFilter();
        boolean[] selected = PlotVOApplet.NO_FILTER.equals(filterName) ? null
                : pva.getFilterData(filterName);

        String xName = pva.getSelectedXColumn();
        String yName = pva.getSelectedYColumn();
        String[][] rows = new String[_rowNames.length][3];
        for (int r = 0; r < _rowNames.length; r++) {
            rows[r][0] = _rowNames[r];
        }
        addStatistics(rows, 1, xName, selected);
        addStatistics(rows, 2, yName, selected);

        JTable table = new JTable(rows, new String[] { "", "X axis", "Y axis" });
        table.setEnabled(false);
        table.setPreferredScrollableViewportSize(new Dimension(400, table.getRowHeight()
                * _rowNames.length));

        String title = pb.getTitle();
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.add(new JLabel(null == title ? "" : title), BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        if (!PlotVOApplet.NO_FILTER.equals(filterName)) {
            panel.add(new JLabel("Data subset : " + filterName), BorderLayout.SOUTH);
        }

        _optionPane = new JOptionPane(panel, JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, _buttons, _buttons[0]);
        _optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (isVisible() && (evt.getSource() == _optionPane)
                        && evt.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
                    Object value = _optionPane.getValue();
                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        return;
                    }
                    _optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                    // The complete dataset opens over this dialog, which stays open.
                    if (_buttons[1].equals(value)) {
                        new PlotDataDisplayDialog(_frame, _pva);
                        return;
                    }
                    setVisible(false);
                    dispose();
                }
            }
        });

        getContentPane().add(_optionPane);
        pack();
        setResizable(false);
        if (frame != null) {
            setLocationRelativeTo(frame);
        } else {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            setLocation((toolkit.getScreenSize().width - getSize().width) / 2,
                    (toolkit.getScreenSize().height - getSize().height) / 2);
        }
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    /**
     * Fills column col of rows with the statistics of the named column. Null cells and rows
     * outside selected are left out; with no values left every figure is "Invalid number".
     * The standard deviation is that of the values themselves (divided by their number).
     */
    private void addStatistics(String[][] rows, int col, String name, boolean[] selected) {
        Double[] data = _pva.getColumnData(_pva.getColumnIndex(name));
        int n = 0;
        double sum = 0;
        double min = Double.NaN;
        double max = Double.NaN;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null && (null == selected || selected[i])) {
                double v = data[i].doubleValue();
                if (n == 0 || v < min) {
                    min = v;
                }
                if (n == 0 || v > max) {
                    max = v;
                }
                sum += v;
                n++;
            }
        }
        double mean = sum / n;
        double squares = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null && (null == selected || selected[i])) {
                squares += (data[i].doubleValue() - mean) * (data[i].doubleValue() - mean);
            }
        }
        String[] limits = JVTUtil.setNoDecimalDigits(new double[] { min, max });
        DecimalFormat normal = new DecimalFormat("0.0000");
        DecimalFormat scientific = new DecimalFormat("0.0000E0");
        rows[0][col] = name;
        rows[1][col] = String.valueOf(n);
        rows[2][col] = limits[0];
        rows[3][col] = limits[1];
        rows[4][col] = JVTUtil.applyProperFormat(mean, normal, scientific);
        rows[5][col] = JVTUtil.applyProperFormat(Math.sqrt(squares / n), normal, scientific);
    }
}
