// Stand-in for PtPlot's (UC Berkeley) ptolemy.plot.PlotBox.
package ptolemy.plot;

import com.tormeren.applets.PlotVOApplet;
import com.tormeren.utils.JVTUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * Stands in for PtPlot's (UC Berkeley) ptolemy.plot.PlotBox as the project customised it: the
 * box, title, axis labels, ticks, grid and legend of a plot, drawn with Java2D, with zooming by
 * dragging a box, pointer coordinates reported to the applet, PostScript export and printing.
 * It draws no data itself; Plot and Histogram do.
 */
public class PlotBox extends JPanel implements Printable {

    /** Colours of the data sets, by set index modulo their number. */
    static final Color[] _colors = {
        new Color(0xd00000), new Color(0x0000e0), new Color(0x00a000), new Color(0xc000c0),
        new Color(0xff8000), new Color(0x008080), new Color(0x805000), new Color(0x7070ff),
        new Color(0xff5090), Color.gray };

    private static final DecimalFormat _normal = new DecimalFormat("0.000");
    private static final DecimalFormat _scientific = new DecimalFormat("0.000E0");

    /** The applet told of the pointer's coordinates; may be null. */
    PlotVOApplet _applet;
    String _title = "";
    /** The axis labels; null until set. */
    String _xlabel, _ylabel;
    boolean _grid = true, _color = true, _xlog, _ylog;
    /** The visible range. */
    double _xmin = 0, _xmax = 1, _ymin = 0, _ymax = 1;
    /** The range resetAxes goes back to. */
    double _xmin0 = 0, _xmax0 = 1, _ymin0 = 0, _ymax0 = 1;
    /** Ticks set in the format dialog as {positions, labels}, or null for automatic ticks. */
    Vector[] _xticks, _yticks;
    /** Legend of each set, by set index; null entries have none. */
    ArrayList _legends = new ArrayList();
    /** The box of the last drawing, in pixels. */
    int _bx, _by, _bw = 1, _bh = 1;
    /** Corners of the zoom box being dragged. */
    private Point _zoomStart, _zoomEnd;

    public PlotBox() {
        setBackground(Color.white);
        setPreferredSize(new Dimension(500, 300));
        MouseInputAdapter mouse = new MouseInputAdapter() {
            public void mouseMoved(MouseEvent e) {
                _showCoordinates(e);
            }
            public void mousePressed(MouseEvent e) {
                _zoomStart = e.getPoint();
                _zoomEnd = null;
            }
            public void mouseDragged(MouseEvent e) {
                _showCoordinates(e);
                _zoomEnd = e.getPoint();
                repaint();
            }
            public void mouseReleased(MouseEvent e) {
                _zoom(e.getPoint());
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setVOApplet(PlotVOApplet applet) {
        _applet = applet;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }

    public void setXLabel(String label) {
        _xlabel = label;
    }

    public String getXLabel() {
        return _xlabel;
    }

    public void setYLabel(String label) {
        _ylabel = label;
    }

    public String getYLabel() {
        return _ylabel;
    }

    /**
     * Remove all data.
     * @param format true to also reset title, labels, legends, ticks, log axes, ranges, grid
     * and colour
     */
    public void clear(boolean format) {
        _clearData();
        if (format) {
            _title = "";
            _xlabel = _ylabel = null;
            _legends.clear();
            _xticks = _yticks = null;
            _xlog = _ylog = false;
            setXRange(0, 1);
            setYRange(0, 1);
            _grid = _color = true;
        }
    }

    /** Show this X range; resetAxes comes back to it. */
    public void setXRange(double min, double max) {
        _xmin = _xmin0 = min;
        _xmax = _xmax0 = max;
    }

    /** Show this Y range; resetAxes comes back to it. */
    public void setYRange(double min, double max) {
        _ymin = _ymin0 = min;
        _ymax = _ymax0 = max;
    }

    /** Returns the visible X range as {min, max}. */
    public double[] getXRange() {
        return new double[] {_xmin, _xmax};
    }

    /** Returns the visible Y range as {min, max}. */
    public double[] getYRange() {
        return new double[] {_ymin, _ymax};
    }

    /** Fit the view to all data; 0 to 1 on both axes when there is none. */
    public void fillPlot() {
        double[] b = _dataBounds();
        if (b == null) {
            b = new double[] {0, 1, 0, 1};
        }
        for (int i = 0; i < 4; i += 2) {
            if (!(b[i + 1] > b[i])) {
                double d = (b[i] == 0) ? 1 : Math.abs(b[i]) * 0.1;
                b[i] -= d;
                b[i + 1] += d;
            }
        }
        setXRange(b[0], b[1]);
        setYRange(b[2], b[3]);
        repaint();
    }

    /** Go back to the range last set by fillPlot, setXRange or setYRange. */
    public void resetAxes() {
        _xmin = _xmin0;
        _xmax = _xmax0;
        _ymin = _ymin0;
        _ymax = _ymax0;
        repaint();
    }

    /** Values added from now on are stored as their log10. */
    public void setXLog(boolean log) {
        _xlog = log;
    }

    public void setYLog(boolean log) {
        _ylog = log;
    }

    public void setGrid(boolean grid) {
        _grid = grid;
    }

    public boolean getGrid() {
        return _grid;
    }

    /** True gives each data set its own colour, false draws all in black. */
    public void setColor(boolean color) {
        _color = color;
    }

    public boolean getColor() {
        return _color;
    }

    public void addLegend(int set, String legend) {
        while (_legends.size() <= set) {
            _legends.add(null);
        }
        _legends.set(set, legend);
    }

    /** Returns the legend of a set, null when it has none. */
    public String getLegend(int set) {
        return (set < _legends.size()) ? (String) _legends.get(set) : null;
    }

    /** Returns null, or the ticks set in the format dialog as {positions, labels}. */
    public Vector[] getXTicks() {
        return _xticks;
    }

    public Vector[] getYTicks() {
        return _yticks;
    }

    /**
     * Returns the colour written as "#rrggbb", null when the text is no such colour.
     */
    public static Color getColorByName(String name) {
        try {
            if (name.startsWith("#") && name.length() == 7) {
                return new Color(Integer.parseInt(name.substring(1), 16));
            }
        } catch (NumberFormatException e) {
        }
        return null;
    }

    /** Set the size; it becomes the preferred size too. */
    public void setSize(int width, int height) {
        super.setSize(width, height);
        setPreferredSize(new Dimension(width, height));
    }

    /**
     * Write the plot as PostScript, through the JDK's PostScript stream print service.
     * @param out the stream to write to; it is left open
     */
    public void export(OutputStream out) {
        DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        StreamPrintServiceFactory[] factories =
            StreamPrintServiceFactory.lookupStreamPrintServiceFactories(flavor,
                "application/postscript");
        StreamPrintService service = factories[0].getPrintService(out);
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        attributes.add(OrientationRequested.LANDSCAPE);
        try {
            service.createPrintJob().print(new SimpleDoc(this, flavor, null), attributes);
        } catch (PrintException e) {
            throw new RuntimeException(e);
        }
        service.dispose();
    }

    /** Show the print dialog, then print the plot if it was accepted. */
    public void printPlotBox() {
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat format = job.defaultPage();
        format.setOrientation(PageFormat.LANDSCAPE);
        job.setPrintable(this, format);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                JOptionPane.showMessageDialog(this, "Printing failed: " + e.getMessage(),
                    "Print Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Read plot commands, one a line: TitleText:, XLabel:, YLabel: (and data in Plot).
     */
    public void read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            _readLine(line.trim());
        }
    }

    /**
     * Draw the plot on a page, scaled down to fit it; a never shown plot uses its set size,
     * or 500x300.
     */
    public int print(Graphics g, PageFormat format, int page) {
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        int w = (getWidth() > 0) ? getWidth() : 500;
        int h = (getHeight() > 0) ? getHeight() : 300;
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(format.getImageableX(), format.getImageableY());
        double scale = Math.min(1, Math.min(format.getImageableWidth() / w,
            format.getImageableHeight() / h));
        g2.scale(scale, scale);
        _drawPlot(g2, w, h);
        return PAGE_EXISTS;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        _drawPlot((Graphics2D) g, getWidth(), getHeight());
        if (_zoomStart != null && _zoomEnd != null) {
            g.setColor(Color.black);
            g.drawRect(Math.min(_zoomStart.x, _zoomEnd.x), Math.min(_zoomStart.y, _zoomEnd.y),
                Math.abs(_zoomEnd.x - _zoomStart.x), Math.abs(_zoomEnd.y - _zoomStart.y));
        }
    }

    ///////////////////////////////////////////////////////////////////
    ////            for Plot and Histogram to override             ////

    /** Remove all data. */
    void _clearData() {
    }

    /** Returns {xmin, xmax, ymin, ymax} of the data, with any margin; null with no data. */
    double[] _dataBounds() {
        return null;
    }

    /** Draw the data, clipped to the box. */
    void _drawData(Graphics2D g) {
    }

    /** Draw the mark of a set in the legend, centred at x, y. */
    void _drawLegendMark(Graphics2D g, int set, int x, int y) {
        g.fillRect(x - 4, y - 4, 9, 9);
    }

    /** Handle a line of read; returns false when it is no command known here. */
    boolean _readLine(String line) {
        if (line.startsWith("TitleText:")) {
            setTitle(line.substring(10).trim());
        } else if (line.startsWith("XLabel:")) {
            setXLabel(line.substring(7).trim());
        } else if (line.startsWith("YLabel:")) {
            setYLabel(line.substring(7).trim());
        } else {
            return false;
        }
        return true;
    }

    /** Returns the colour of a set. */
    Color _colorOf(int set) {
        return _color ? _colors[set % _colors.length] : Color.black;
    }

    /** Returns the horizontal pixel of an X value. */
    double _px(double x) {
        return _bx + (x - _xmin) * _bw / (_xmax - _xmin);
    }

    /** Returns the vertical pixel of a Y value. */
    double _py(double y) {
        return _by + _bh - (y - _ymin) * _bh / (_ymax - _ymin);
    }

    ///////////////////////////////////////////////////////////////////
    ////                     private methods                       ////

    /**
     * Draw title, grid, box, ticks, axis labels, legend and data in w x h pixels.
     */
    private void _drawPlot(Graphics2D g, int w, int h) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Font titleFont = new Font("SansSerif", Font.BOLD, 14);
        Font labelFont = new Font("SansSerif", Font.PLAIN, 12);
        Font tickFont = new Font("SansSerif", Font.PLAIN, 10);
        FontMetrics tfm = g.getFontMetrics(titleFont);
        FontMetrics lfm = g.getFontMetrics(labelFont);
        FontMetrics sfm = g.getFontMetrics(tickFont);
        String title = (_title == null) ? "" : _title;

        int legendWidth = 0;
        for (int i = 0; i < _legends.size(); i++) {
            if (_legends.get(i) != null) {
                legendWidth = Math.max(legendWidth,
                    lfm.stringWidth((String) _legends.get(i)) + 30);
            }
        }
        _by = 10 + ((title.length() > 0) ? tfm.getHeight() + 6 : 0);
        _bh = Math.max(1, h - _by - 14 - sfm.getHeight()
            - ((_xlabel != null) ? lfm.getHeight() : 0));
        Vector[] yt = _ticks(_yticks, _ymin, _ymax, _bh / 40);
        int labelWidth = 0;
        for (int i = 0; i < yt[1].size(); i++) {
            labelWidth = Math.max(labelWidth, sfm.stringWidth((String) yt[1].get(i)));
        }
        _bx = 14 + labelWidth + ((_ylabel != null) ? lfm.getHeight() : 0);
        _bw = Math.max(1, w - _bx - 14 - legendWidth);
        Vector[] xt = _ticks(_xticks, _xmin, _xmax, _bw / 80);

        Color fg = getForeground();
        g.setColor(fg);
        g.setFont(titleFont);
        g.drawString(title, _bx + (_bw - tfm.stringWidth(title)) / 2, 10 + tfm.getAscent());

        // Ticks and grid
        g.setFont(tickFont);
        for (int i = 0; i < xt[0].size(); i++) {
            int x = (int) Math.round(_px(((Double) xt[0].get(i)).doubleValue()));
            if (x < _bx || x > _bx + _bw) {
                continue;
            }
            String label = (String) xt[1].get(i);
            if (_grid) {
                g.setColor(Color.lightGray);
                g.drawLine(x, _by, x, _by + _bh);
            }
            g.setColor(fg);
            g.drawLine(x, _by + _bh, x, _by + _bh - 5);
            g.drawLine(x, _by, x, _by + 5);
            g.drawString(label, x - sfm.stringWidth(label) / 2, _by + _bh + 3 + sfm.getAscent());
        }
        for (int i = 0; i < yt[0].size(); i++) {
            int y = (int) Math.round(_py(((Double) yt[0].get(i)).doubleValue()));
            if (y < _by || y > _by + _bh) {
                continue;
            }
            String label = (String) yt[1].get(i);
            if (_grid) {
                g.setColor(Color.lightGray);
                g.drawLine(_bx, y, _bx + _bw, y);
            }
            g.setColor(fg);
            g.drawLine(_bx, y, _bx + 5, y);
            g.drawLine(_bx + _bw, y, _bx + _bw - 5, y);
            g.drawString(label, _bx - 4 - sfm.stringWidth(label), y + sfm.getAscent() / 2 - 1);
        }
        g.drawRect(_bx, _by, _bw, _bh);

        // Axis labels
        g.setFont(labelFont);
        if (_xlabel != null) {
            g.drawString(_xlabel, _bx + (_bw - lfm.stringWidth(_xlabel)) / 2,
                _by + _bh + 5 + sfm.getHeight() + lfm.getAscent());
        }
        if (_ylabel != null) {
            Graphics2D r = (Graphics2D) g.create();
            r.translate(8 + lfm.getAscent(), _by + (_bh + lfm.stringWidth(_ylabel)) / 2);
            r.rotate(-Math.PI / 2);
            r.drawString(_ylabel, 0, 0);
            r.dispose();
        }

        // Legend
        int y = _by + lfm.getHeight() / 2;
        for (int i = 0; i < _legends.size(); i++) {
            if (_legends.get(i) != null) {
                g.setColor(_colorOf(i));
                _drawLegendMark(g, i, _bx + _bw + 18, y);
                g.setColor(fg);
                g.drawString((String) _legends.get(i), _bx + _bw + 30, y + lfm.getAscent() / 2 - 1);
                y += lfm.getHeight() + 2;
            }
        }

        Graphics2D d = (Graphics2D) g.create();
        d.clipRect(_bx, _by, _bw + 1, _bh + 1);
        _drawData(d);
        d.dispose();
    }

    /**
     * Returns the ticks to draw as {positions, labels}: the given ones, or about n steps of
     * 1, 2 or 5 times a power of ten between min and max.
     */
    private Vector[] _ticks(Vector[] given, double min, double max, int n) {
        if (given != null) {
            return given;
        }
        Vector[] ticks = {new Vector(), new Vector()};
        double raw = (max - min) / Math.max(n, 1);
        if (!(raw > 0) || Double.isInfinite(raw)) {
            return ticks;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        double step = ((r < 1.5) ? 1 : (r < 3) ? 2 : (r < 7) ? 5 : 10) * magnitude;
        DecimalFormat format;
        if (Math.max(Math.abs(min), Math.abs(max)) >= 1e5 || step < 1e-3) {
            format = new DecimalFormat("0.####E0");
        } else {
            format = new DecimalFormat("0");
            int digits = Math.max(0, (int) Math.ceil(-Math.log10(step) - 1e-9));
            format.setMinimumFractionDigits(digits);
            format.setMaximumFractionDigits(digits);
        }
        for (long k = (long) Math.ceil(min / step - 1e-9); k * step <= max + step * 1e-9; k++) {
            ticks[0].add(Double.valueOf(k * step));
            ticks[1].add(format.format(k * step));
        }
        return ticks;
    }

    /** Returns the X value at a pixel of the last drawing. */
    private double _xAt(int px) {
        return _xmin + (px - _bx) * (_xmax - _xmin) / _bw;
    }

    /** Returns the Y value at a pixel of the last drawing. */
    private double _yAt(int py) {
        return _ymin + (_by + _bh - py) * (_ymax - _ymin) / _bh;
    }

    private void _showCoordinates(MouseEvent e) {
        if (_applet != null) {
            _applet.showCoordinates(
                JVTUtil.applyProperFormat(_xAt(e.getX()), _normal, _scientific),
                JVTUtil.applyProperFormat(_yAt(e.getY()), _normal, _scientific));
        }
    }

    /** Zoom into the box dragged from _zoomStart to p; tiny drags are ignored. */
    private void _zoom(Point p) {
        if (_zoomStart != null && Math.abs(p.x - _zoomStart.x) > 4
                && Math.abs(p.y - _zoomStart.y) > 4) {
            double x1 = _xAt(_zoomStart.x), x2 = _xAt(p.x);
            double y1 = _yAt(_zoomStart.y), y2 = _yAt(p.y);
            _xmin = Math.min(x1, x2);
            _xmax = Math.max(x1, x2);
            _ymin = Math.min(y1, y2);
            _ymax = Math.max(y1, y2);
        }
        _zoomStart = _zoomEnd = null;
        repaint();
    }
}
