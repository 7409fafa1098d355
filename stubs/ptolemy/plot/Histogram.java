// Stand-in for PtPlot's (UC Berkeley) ptolemy.plot.Histogram.
package ptolemy.plot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for PtPlot's (UC Berkeley) ptolemy.plot.Histogram as the project uses it: counts
 * values into bins and draws the bars of the sets side by side within each bin.
 */
public class Histogram extends PlotBox {

    /** Per set, a TreeMap of bin number (Long) to its count (int[1]). */
    private ArrayList _sets = new ArrayList();
    private double _binWidth = 1;
    private double _binOffset = 0.5;
    private boolean _yIncremented = false;

    /**
     * Count a value into the bin of its set centred at binOffset + k * binWidth.
     */
    public void addPoint(int set, double value) {
        while (_sets.size() <= set) {
            _sets.add(new TreeMap());
        }
        TreeMap bins = (TreeMap) _sets.get(set);
        Long bin = Long.valueOf(Math.round((value - _binOffset) / _binWidth));
        int[] count = (int[]) bins.get(bin);
        if (count == null) {
            bins.put(bin, new int[] {1});
        } else {
            count[0]++;
        }
    }

    public void setBinWidth(double width) {
        _binWidth = width;
    }

    public double getBinWidth() {
        return _binWidth;
    }

    /** Bins are centred at offset + k * width. */
    public void setBinOffset(double offset) {
        _binOffset = offset;
    }

    /** True shows log10(count + 1) on a log Y axis instead of log10(count). */
    public void setYIncremented(boolean incremented) {
        _yIncremented = incremented;
    }

    public boolean isYIncremented() {
        return _yIncremented;
    }

    void _clearData() {
        _sets.clear();
    }

    double[] _dataBounds() {
        double[] b = null;
        for (int s = 0; s < _sets.size(); s++) {
            Iterator bins = ((TreeMap) _sets.get(s)).entrySet().iterator();
            while (bins.hasNext()) {
                Map.Entry bin = (Map.Entry) bins.next();
                double centre = _binOffset + ((Long) bin.getKey()).longValue() * _binWidth;
                double height = _height(((int[]) bin.getValue())[0]);
                if (b == null) {
                    b = new double[] {centre - _binWidth / 2, centre + _binWidth / 2, 0, height};
                }
                b[0] = Math.min(b[0], centre - _binWidth / 2);
                b[1] = Math.max(b[1], centre + _binWidth / 2);
                b[3] = Math.max(b[3], height);
            }
        }
        if (b != null) {
            b[3] += (b[3] - b[2]) * 0.05;
        }
        return b;
    }

    void _drawData(Graphics2D g) {
        int n = _sets.size();
        for (int s = 0; s < n; s++) {
            Iterator bins = ((TreeMap) _sets.get(s)).entrySet().iterator();
            while (bins.hasNext()) {
                Map.Entry bin = (Map.Entry) bins.next();
                double left = _binOffset + ((Long) bin.getKey()).longValue() * _binWidth
                    - _binWidth / 2 + s * _binWidth / n;
                double x1 = _px(left), x2 = _px(left + _binWidth / n);
                double y1 = _py(_height(((int[]) bin.getValue())[0])), y0 = _py(0);
                Rectangle2D bar = new Rectangle2D.Double(x1, Math.min(y0, y1), x2 - x1,
                    Math.abs(y0 - y1));
                if (_color) {
                    g.setColor(_colorOf(s));
                    g.fill(bar);
                }
                // an outline would hide the colour of a narrow bar
                if (!_color || x2 - x1 >= 4) {
                    g.setColor(Color.black);
                    g.draw(bar);
                }
            }
        }
    }

    /** Returns the height of a bar of count values: the count, or its log10 on a log Y axis. */
    private double _height(int count) {
        if (!_ylog) {
            return count;
        }
        return Math.log10(_yIncremented ? count + 1 : count);
    }
}
