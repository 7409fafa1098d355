// Stand-in for PtPlot's (UC Berkeley) ptolemy.plot.Plot.
package ptolemy.plot;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;

/**
 * Stands in for PtPlot's (UC Berkeley) ptolemy.plot.Plot as the project uses it: data sets of
 * points drawn with marks, lines joining them and impulses.
 */
public class Plot extends PlotBox {

    /** Per set, an ArrayList of {x, y, connected (1 or 0)}. */
    private ArrayList _sets = new ArrayList();
    private String _marks = "none";
    private boolean _connected = true;
    private boolean _impulses = false;

    /**
     * Add a point to a data set; on a log axis its log10 is stored.
     * @param connected true to join it to the previous point of the set while connected is on
     */
    public void addPoint(int set, double x, double y, boolean connected) {
        if (_xlog) {
            x = Math.log10(x);
        }
        if (_ylog) {
            y = Math.log10(y);
        }
        while (_sets.size() <= set) {
            _sets.add(new ArrayList());
        }
        ((ArrayList) _sets.get(set)).add(new double[] {x, y, connected ? 1 : 0});
    }

    /** @param style "none", "points", "dots" or "various" (a different mark per set) */
    public void setMarksStyle(String style) {
        _marks = style;
    }

    public String getMarksStyle() {
        return _marks;
    }

    public void setConnected(boolean connected) {
        _connected = connected;
    }

    public boolean getConnected() {
        return _connected;
    }

    /** True draws a line from each point down to y = 0. */
    public void setImpulses(boolean impulses) {
        _impulses = impulses;
    }

    public boolean getImpulses() {
        return _impulses;
    }

    void _clearData() {
        _sets.clear();
    }

    double[] _dataBounds() {
        double[] b = null;
        for (int s = 0; s < _sets.size(); s++) {
            ArrayList points = (ArrayList) _sets.get(s);
            for (int i = 0; i < points.size(); i++) {
                double[] p = (double[]) points.get(i);
                if (Double.isNaN(p[0] + p[1]) || Double.isInfinite(p[0] + p[1])) {
                    continue;
                }
                if (b == null) {
                    b = new double[] {p[0], p[0], p[1], p[1]};
                }
                b[0] = Math.min(b[0], p[0]);
                b[1] = Math.max(b[1], p[0]);
                b[2] = Math.min(b[2], p[1]);
                b[3] = Math.max(b[3], p[1]);
            }
        }
        if (b != null) {
            // a margin of 3% so no point sits on the box
            for (int i = 0; i < 4; i += 2) {
                double d = (b[i + 1] - b[i]) * 0.03;
                b[i] -= d;
                b[i + 1] += d;
            }
        }
        return b;
    }

    void _drawData(Graphics2D g) {
        for (int s = 0; s < _sets.size(); s++) {
            ArrayList points = (ArrayList) _sets.get(s);
            g.setColor(_colorOf(s));
            double px0 = 0, py0 = 0;
            for (int i = 0; i < points.size(); i++) {
                double[] p = (double[]) points.get(i);
                double px = _px(p[0]), py = _py(p[1]);
                if (i > 0 && _connected && p[2] != 0) {
                    g.draw(new Line2D.Double(px0, py0, px, py));
                }
                if (_impulses) {
                    g.draw(new Line2D.Double(px, py, px, _py(0)));
                }
                if (px >= _bx - 5 && px <= _bx + _bw + 5 && py >= _by - 5 && py <= _by + _bh + 5) {
                    _drawMark(g, s, (int) Math.round(px), (int) Math.round(py));
                }
                px0 = px;
                py0 = py;
            }
        }
    }

    void _drawLegendMark(Graphics2D g, int set, int x, int y) {
        if (_marks.equals("none") || _marks.equals("dots")) {
            g.drawLine(x - 7, y, x + 7, y);
        }
        _drawMark(g, set, x, y);
    }

    boolean _readLine(String line) {
        if (super._readLine(line)) {
            return true;
        }
        int comma = line.indexOf(',');
        if (comma < 0) {
            return false;
        }
        try {
            addPoint(0, Double.parseDouble(line.substring(0, comma).trim()),
                Double.parseDouble(line.substring(comma + 1).trim()), true);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /** Draw the mark of the marks style for a set, centred at x, y. */
    private void _drawMark(Graphics2D g, int set, int x, int y) {
        if (_marks.equals("points")) {
            g.fillOval(x - 2, y - 2, 5, 5);
        } else if (_marks.equals("dots")) {
            g.fillRect(x - 1, y - 1, 2, 2);
        } else if (_marks.equals("various")) {
            switch (set % 8) {
            case 0: g.drawOval(x - 3, y - 3, 6, 6); break;
            case 1: g.drawRect(x - 3, y - 3, 6, 6); break;
            case 2: g.drawPolygon(new int[] {x - 4, x, x + 4}, new int[] {y + 3, y - 4, y + 3}, 3);
                break;
            case 3: g.drawPolygon(new int[] {x - 4, x, x + 4, x}, new int[] {y, y - 4, y, y + 4}, 4);
                break;
            case 4: g.drawLine(x - 3, y - 3, x + 3, y + 3); g.drawLine(x - 3, y + 3, x + 3, y - 3);
                break;
            case 5: g.drawLine(x - 4, y, x + 4, y); g.drawLine(x, y - 4, x, y + 4); break;
            case 6: g.fillOval(x - 3, y - 3, 7, 7); break;
            default: g.fillRect(x - 3, y - 3, 7, 7);
            }
        }
    }
}
