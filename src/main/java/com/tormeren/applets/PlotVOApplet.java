/*
 * Plots columns of a parsed VOTable as scatter plots or histograms, either embedded in a browser
 * page or as a standalone window. A table arrives as PlotData, parsed from applet parameters in
 * start() in web app mode or through the Load panel otherwise, and its column and filter names
 * fill the combo boxes. The Plot and Histogram buttons route to drawPlot or drawHistogram, which
 * read the current selections and add one data set to the active PlotBox. Shared state ties the
 * calls together: _plot and currentPlotType hold the active plot kind, dataSet counts the sets
 * drawn on it, colsPlotted holds keys for skipping duplicate overlays, and prop keeps each set's
 * selections for histogram replays, legends and servlet uploads. Switching plot kind replaces
 * _plot, rebuilds the layout with swapPanels and rebinds the toolbar with updateListeners, and
 * start() must run before any drawing because it creates the controls, colsPlotted and prop.
 */
package com.tormeren.applets;

import com.tormeren.utils.JVTUtil;
import com.tormeren.votable.PlotColumn;
import com.tormeren.votable.PlotData;
import com.tormeren.votable.PlotFilter;
import com.tormeren.votable.SAVOTParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import netscape.javascript.JSObject;

import ptolemy.plot.Histogram;
import ptolemy.plot.Plot;
import ptolemy.plot.PlotBox;
import ptolemy.plot.PlotBoxProperties;
import ptolemy.plot.PlotFilterDialog;
import ptolemy.plot.PlotFormatter;
import ptolemy.plot.PlotInfo;
import ptolemy.plot.PlotStatistics;
import ptolemy.plot.PlotTransformerDialog;

/**
 * Swing applet that is also the ActionListener for its own Plot and Histogram buttons;
 * actionPerformed tells the two apart by event source, while the toolbar buttons use the inner
 * ButtonListener and the file panel uses its own listeners.
 */
public class PlotVOApplet
extends JApplet
implements ActionListener
{
public final int INFINITY = 9999;

public String getAppletInfo()
{
    return "PlotApplet 5.2: A data plotter.\n" +
        "By: Alex Sample, asample@mail.example and\n" +
        " Sam Person, sperson@mail.example\n" +
        "($Id: PlotVOApplet.java,v 1.65.2.8 2003/01/24 11:36:52 devuser Exp $)";
}

/**
 * Each row is a name, type and description triple, the form the applet API expects for parameter
 * info; seven parameters are described here.
 */
public String[][] getParameterInfo() {
    String[][] info = {
    {"background",      "hexcolor value",               "background color"},
    {"foreground",      "hexcolor value",               "foreground color"},
    {"dataurl",         "url",                          "the URL of the data to plot"},
    {"height",          "integer",                      "100"},
    {"width",           "integer",                      "100"},
    {"filename",        "string",                       "100"},
    {"servletpath",     "url",                          "100"}
    };
    return info;
}

/**
 * Content pane captured in start(); setUpContainer and swapPanels lay out into it, so both depend
 * on start() having run first.
 */
Container container=null;

/**
 * Keys passed to getParameter. VOTABLEPATH followed by the PARAMETERS value names the table loaded
 * in web app mode, SERVLETPATH and SAVE_EPS_URL are the bases for the image and PostScript
 * uploads, SESSION_ID is appended to the PostScript requests, and HELP_URL is opened by showHelp.
 */
public static final String FILENAME = "filename";
public static final String SERVLETPATH = "servletpath";
public static final String VOTABLEPATH = "votablepath";
public static final String PARAMETERS = "parameters";
public static final String WIDTH = "width";
public static final String HEIGHT = "height";
public static final String BACKGROUND = "background";
public static final String FOREGROUND = "foreground";
public static final String DATAURL = "dataurl";
public static final String SAVE_EPS_URL = "saveEPS";
public static final String SESSION_ID = "sessionid";
public static final String HELP_URL = "userguideURL";

    // All the Controls

    //List boxes
    JComboBox cmbDataX = null;
    /**
     * cmbDataX and cmbDataY list column names in PlotData order, so a combo index equals a column
     * index; cmbFilters starts with the NO_FILTER entry in every code path that fills it, so
     * filter i sits at combo index i+1.
     */
    JComboBox cmbDataY = null;
    JComboBox cmbFilters=null;
    //Check boxes
    JCheckBox chkLogX = null;
    /**
     * Read at draw time through isLogX, isLogY and toOverlay rather than through listeners, so
     * toggling them has no effect until the next draw.
     */
    JCheckBox chkLogY = null;
    JCheckBox chkOverlay = null;
    //Labels
    JLabel lblX = null;
    JLabel lblY = null;
    JLabel lblFilter = null;
    //Buttons
    JButton btnPlot = null;
    JButton btnHist = null;

    /**
     * Coordinate readouts; showCoordinates writes into the two text fields, which addButtons makes
     * read-only.
     */
    JLabel     XCoord             = null;
    JLabel     YCoord             = null;
    JTextField txtCoord1          = new JTextField("   Coordinates");
    JTextField txtCoord2          = new JTextField("   Coordinates");
    JPanel     panelXCoordinate;
    JPanel     panelYCoordinate;

    // Main panels
    JPanel panelPlotArea = new JPanel();
    /**
     * panelPlotArea holds the PlotBox as its only child, which swapPanels relies on when it
     * removes child 0; panelButtonsArea is replaced by the control column that addButtons returns.
     */
    JPanel panelButtonsArea = new JPanel();
    JPanel panelButtons = new JPanel();
    JPanel mainPanel = new JPanel();
    /**
     * Toolbar grid shared across layouts; setButtons fills it once and addButtons places it at the
     * bottom of the control column.
     */
    JPanel buttons = new JPanel();

    /**
     * Column count of pd, updated by the loaders and both setPlotData methods; the draw loops and
     * addButtons iterate up to this value instead of asking pd, so it must be current before they
     * run.
     */
    int numColumns = 0;

    /**
     * Current parsed table; null until a load succeeds, and the draw buttons do nothing while it
     * is null.
     */
    private PlotData pd;
    /**
     * Bin width used when drawColHist receives a negative width, which the Histogram button always
     * sends; redrawHistograms stores its width here, so later button presses reuse it. Starts at
     * 1.
     */
    double _binwidth = 1;

    Color background = Color.white;
    Color foreground = Color.black;
    /**
     * Plot size in pixels; start() sets it from APPLET_WIDTH and APPLET_HEIGHT and, in web app
     * mode, readParameters then overrides it.
     */
    int width;
    int height;

    /**
     * True after the last draw was a histogram; drawPlot clears it and drawColHist sets it.
     */
    boolean histogram = false;
    /**
     * Keys of the sets drawn on the current plot. Scatter keys join filter, X label and Y label
     * with single spaces; histogram keys are filter, two spaces, then X label.
     */
    ArrayList colsPlotted;
    /**
     * Browser window object, set only in web app mode; sendImage, sendEPS, sendEPSUsingPerlScript
     * and showHelp call eval on it.
     */
    JSObject mainWindow;
    /**
     * Index of the last drawn set, -1 before any set exists; getNumPlots reports dataSet+1, and
     * style flags are pushed into the plot only while it is -1.
     */
    int dataSet = -1;
    /**
     * PLOT and HISTOGRAM are the two values of currentPlotType.
     */
    public static final int PLOT = 0;
    public static final int HISTOGRAM = 1;
    public static final String NO_FILTER = "All";
    /**
     * MAX_ROWS_COUNT caps the visible rows of each combo drop-down, VOTABLE_TEXT_INPUT_WIDTH is
     * the entry box width in columns, and the APPLET constants are the default plot size;
     * BACKGROUND_COLOR is parsed through PlotBox.getColorByName.
     */
    public static final int MAX_ROWS_COUNT = 6;
    public static final int VOTABLE_TEXT_INPUT_WIDTH = 25;
    public static final int APPLET_WIDTH = 850;
    public static final int APPLET_HEIGHT = 550;
    public static final String BACKGROUND_COLOR = "#faf0e6";

    /**
     * Set only by redrawHistograms while it replays saved sets; toOverlay reads them so that the
     * first replayed set starts a fresh plot and each later one overlays it.
     */
    boolean redrawing = false;
    boolean firstplot = false;

    /**
     * Tells which subclass _plot currently is; drawPlot and drawHistogram switch plot kind when it
     * differs from what they draw, and plot() callers cast by it.
     */
    private int currentPlotType = PLOT;

    /**
     * Filter name last drawn with; setPlotFilter compares against it to skip redundant redraws.
     */
    String filterApplied = NO_FILTER;

    /**
     * Per-set selections plus the data uploaded to the servlet; created at the end of start(), so
     * drawPlot and setPlotData need start() to have finished.
     */
    PlotBoxProperties prop;

  /**
    * The property used to indicate whether or not the applet should
    * run as a web application.
    */
    private boolean _usedAsWebApp = false;

/////////////////////////////////////////////////////////////////////////////

 /**
   * The URL of the file to be loaded.
   */
   private String _selectedFile;

 /**
   * The File Name entry box.
   */
 private JTextField _selectedFileEntryBox;

   /**
     * The status bar.
     */
private JLabel _statusBar;

   /**
    * The plot object rendered by the applet.
    */
private PlotBox _plot;

   // A few properties of the plot that are kept across plot types.
private boolean _connected;
/**
 * Style flags carried across plot kinds: they are read back from the plot after each draw or
 * before a switch and pushed into the next plot while its dataSet is -1.
 */
private boolean _impulses;
private boolean _color;
private boolean _grid;
private boolean _yincrement;
private String  _marker;

/**
 * Browsers call init before start, so an embedded applet runs in web app mode; main skips init,
 * which leaves that mode off.
 */
public void init()
{
    super.init();
    setAsWebApp();
}

    public void start() {
        // Only the first start builds the Plot and applies default style; a later start keeps the
        // existing plot and its style but rebuilds the controls and resets dataSet, colsPlotted
        // and prop.
        if (null == _plot) {
            _plot=new Plot();
            currentPlotType = PLOT;
            _plot.setVOApplet(this);

            // Set the default properties of the plot
            _connected = false;
            _impulses = false;
            _marker = "various";
            _grid = true;
            _color = true;
            _yincrement=false;
            Plot p = (Plot)plot();
            p.setConnected(_connected);
            p.setImpulses(_impulses);
            p.setMarksStyle(_marker);
            p.setGrid(_grid);
            p.setColor(_color);
        }

        colsPlotted = new ArrayList();

        width = APPLET_WIDTH;
        height = APPLET_HEIGHT;
        String str = BACKGROUND_COLOR;

        // convert the background color
        if(str != null)
            background = PlotBox.getColorByName(str);

        // In web app mode the parameters override size and colors and the table is parsed before
        // the controls are built, so addButtons already sees the column names.
        if(isWebApp()) {
            readParameters();
            readData();
            // JSObject.getWindow gives the page's window object used by the later eval calls.
            mainWindow = JSObject.getWindow(this);
        }

        // Create the plot. Set the background etc.
        setUpPlotBox();

        // The content pane must be captured before setUpContainer, which adds mainPanel to it.
        container = getContentPane();

        // Drawing buttons
        panelButtonsArea = addButtons(getColumnNames(), background);

        //Set up the container
        setUpContainer();

        // Add action listeners
        btnPlot.addActionListener(this);
        btnHist.addActionListener(this);

        dataSet = -1;
        // prop exists only from here on, after the draw buttons already have listeners.
        prop = new PlotBoxProperties();
    }

  /**
   * Runs the applet as an application: start() without init(), so the window has the Load panel
   * and the status bar.
   */
public static void main(String[] args)
{
    JFrame frame = new JFrame("PlotVOApplet");
    PlotVOApplet applet = new PlotVOApplet();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(applet);
    applet.start();
    // pack sizes the frame from the preferred sizes of the plot and the control panels.
    frame.pack();
    frame.setVisible(true);
}

public int getNumOfColumns()
{
    return numColumns;
}

public int getAppletHeight()
{
    return height;
}

public int getAppletWidth()
{
    return width;
}

public Color getBackColor()
{
    return background;
}

public Color getForeColor()
{
    return foreground;
}

  /**
   * get column names of the plot data
   * @return String[] array containing the column names
   */
public String[] getColumnNames()
{
    // Names come back in column index order, so names[i] matches getColumnData(i); an empty array
    // means no table.
    if (null == pd) {
        return new String[]{};
    }
    int numOfColumns = pd.getNumOfColumns();
    String[] names = new String[numOfColumns];
    for (int i=0; i<numOfColumns; i++) {
        PlotColumn pc = pd.getPlotColumn(i);
        names[i] = pc.getName();
    }
    return names;
}

  /**
   * get index of a column of the plot data
   * @param name column name
   * @return index of the column with the specified name
   */
public int getColumnIndex(String name)
{
    // Linear search by exact name where the first match wins, so with duplicate names the lower
    // index is returned; -1 when no table is loaded or no name matches.
    if (null == pd) {
        return -1;
    }
    int numOfColumns = pd.getNumOfColumns();
    for (int i=0; i<numOfColumns; i++) {
        PlotColumn pc = pd.getPlotColumn(i);
        if (name.equals(pc.getName())) {
            return i;
        }
    }
    return -1;
}

  /**
   * get filter names of the plot data
   * @return String[] array containing the filter names
   */
public String[] getFilterNames()
{
    if (null == pd) {
        return new String[]{};
    }
    int numOfFilters = pd.getNumOfFilters();
    // One extra slot holds NO_FILTER at index 0, matching the combo layout. Example: two filters
    // f1 and f2 give {All, f1, f2}.
    String[] names = new String[numOfFilters+1];
    names[0] = NO_FILTER;
    for (int i=0; i<numOfFilters; i++) {
        PlotFilter pf = pd.getPlotFilter(i);
        names[i+1] = pf.getName();
    }
    return names;
}

  /**
   * get data associated with a column
   * @param index column index for which data is returned
   * @return Double[] array containing the data
   */
public Double[] getColumnData(int index)
{
    // Returns an empty array when the column lookup gives null; pd itself must be non-null here.
    Double[] data = new Double[0];
    PlotColumn pc = pd.getPlotColumn(index);
    if (null == pc) {
        return data;
    }
    return pc.getData();
}

  /**
   * get unit associated with a column
   * @param index column index for which unit is returned
   * @return unit enclosed in square brackets for display
   */
public String getColumnUnit(int index)
{
    // Example: unit "km/s" gives "[km/s]"; a null or blank unit gives an empty string, so axis
    // labels then end with a bare space.
    String result = "";
    PlotColumn pc = pd.getPlotColumn(index);
    if (null == pc) {
        return result;
    }
    String unit = pc.getUnit();
    if (unit != null && unit.trim().length() > 0) {
        result = "[" + unit + "]";
    }
    return result;
}

  /**
   * get filter data
   * @param filtername filter name
   * @return boolean array containing filter data
   */
public boolean[] getFilterData(String filtername)
{
    // Scans every filter and keeps the last one whose name matches; an unknown name yields an
    // empty array, and callers index the result by row, so they rely on the name being present.
    boolean[] filterData = new boolean[]{};
    for (int i=0; i<pd.getNumOfFilters(); i++) {
        PlotFilter pf = pd.getPlotFilter(i);
        if (filtername.equals(pf.getName())) {
            filterData = pf.getData();
        }
    }
    return filterData;
}

  /**
   * Set text in the status bar.
   * @param text Text to be set in the status bar
   *
   */
public void setStatusText(String text)
{
        // _statusBar is created by addStatusBar, which setUpContainer calls only outside web app
        // mode.
        _statusBar.setText(text);
}

  /**
   * Set a "please wait" text in the status bar right away.
   */
public void setStatusTextNow() {
    // The Runnable runs directly on the calling thread rather than being queued; invalidate
    // followed by validate relays out the label around its new text before the method returns.
    new Runnable() {
            public void run() {
                    _statusBar.setText("Please wait......................................");
                System.out.println("OK");

                _statusBar.invalidate();
                _statusBar.validate();
            }
        }.run();
}

  /**
   * Reset status bar.
   * @param text Unused.
   */
public void resetStatusText(String text)
{
        // The text argument is ignored; the bar is always emptied.
        _statusBar.setText("");
}

  /**
   * get the currently selected column in the X list box
   * @return String containing selected column name
   */
public String getSelectedXColumn()
{
   // Returns null while the combo is empty, for example before a table is loaded.
   return (String)cmbDataX.getSelectedItem();
}

  /**
   * get the currently selected column index in the X list box
   * @return index of the selected column
   */
public int getSelectedXIndex()
{
   return cmbDataX.getSelectedIndex();
}

  /**
   * get the currently selected filter in the filter list box
   * @return String containing selected filter name
   */
public String getSelectedFilter()
{
   return (String)cmbFilters.getSelectedItem();
}

  /**
   * get the currently selected filter index
   * @return index of the selected filter
   */
public int getSelectedFilterIndex()
{
   return cmbFilters.getSelectedIndex();
}

  /**
   * get the currently selected column in the Y list box
   * @return String containing the column name
   */
public String getSelectedYColumn()
{
   return (String)cmbDataY.getSelectedItem();
}

  /**
   * get the currently selected column index in the Y list box
   * @return Index of the selected column
   */
public int getSelectedYIndex()
{
   return cmbDataY.getSelectedIndex();
}

  /**
   * Returns true if Log X is selected
   */
public boolean isLogX()
{
    return chkLogX.isSelected();
}

  /**
   * Returns true if Log Y is selected
   */
public boolean isLogY()
{
    return chkLogY.isSelected();
}

  /**
   * Returns true if Overlay option is selected OR
   * if data is being redrawn onto the same plot.
   */
public boolean toOverlay()
{
    // Truth table: replaying the first set gives false so the plot is cleared, replaying any later
    // set gives true so it overlays, and outside a replay the Overlay check box decides.
    if (redrawing && firstplot) {
        return false;
    }
    if (redrawing && !firstplot) {
        return true;
    }
    if (!redrawing) {
        return chkOverlay.isSelected();
    } else {
        return true;
    }
}

  /**
   * Returns true if we are plotting histograms.
   */
public boolean isHistogram()
{
    return histogram;
}

  /**
   * Returns no of plots made
   */
public int getNumPlots()
{
    // Example: after sets 0, 1 and 2 are drawn dataSet is 2, so this reports 3; with nothing drawn
    // it reports 0.
    return dataSet+1;
}

public void actionPerformed(ActionEvent evt)
{
    // Both draw buttons are ignored until a table is loaded.
    if(evt.getSource()==btnPlot)
    {
        if(pd != null){
            drawPlot();
        }
    }
    if(evt.getSource()==btnHist)
    {
        if(pd != null){
            // A negative width tells drawColHist to use the stored _binwidth.
            drawHistogram(-1);
        }

    }
}

  /**
   * Draw a plot of data points
   */
public void drawPlot()
{
    // Sequence: switch back from a histogram if needed, read the combos, check the log axes, then
    // either overlay a new set or clear and start set 0, and finally add points and record the set
    // in prop. The wait cursor is restored on each return path.
    JVTUtil.showWaitCursor(this);

    // Coming from a histogram: keep its Y increment flag, start a fresh Plot, rebuild the layout
    // and rebind the toolbar to it, and drop the set count, duplicate keys and saved selections
    // that belonged to the histogram.
    if(HISTOGRAM == currentPlotType) {
        _yincrement=((Histogram)_plot).isYIncremented();
        _plot = new Plot();
        currentPlotType = PLOT;
        _plot.setVOApplet(this);

        swapPanels();
        updateListeners();
        dataSet = -1;
        colsPlotted.clear();
        prop.clearAll();
    }

    Plot p = (Plot)plot();
    // Style flags are pushed only into a plot that has no sets yet, so flags changed on the plot
    // between overlays are not overwritten here.
    if (dataSet == -1) {
        p.setConnected(_connected);
        p.setImpulses(_impulses);
        p.setMarksStyle(_marker);
        p.setGrid(_grid);
        p.setColor(_color);
    }
    String catalogueName = pd.getCatalogueName();
    String unit = new String();
    String yunit = new String();
    histogram = false;
    Double[] colData = new Double[]{};
    Double[] colDataY = new Double[]{};
    boolean[] filterData = new boolean[]{};

    filterApplied = getSelectedFilter();
    // Compared by reference. This holds because the "All" combo entry is NO_FILTER itself.
    if (filterApplied != NO_FILTER) {
        filterData = getFilterData(filterApplied);
    }

    String[] names = getColumnNames();
    String col = getSelectedXColumn();
    String col2 = getSelectedYColumn();
    // Compares every column name with both selections, so with duplicate names the last matching
    // column wins for each axis.
    for (int i=0; i<numColumns; i++) {
        if (col.equals(names[i])) {
            colData = getColumnData(i);
            unit = getColumnUnit(i);
        }
        if (col2.equals(names[i])) {
            colDataY = getColumnData(i);
            yunit = getColumnUnit(i);
        }
    }

    // The positivity check covers only rows the filter keeps and skips nulls; a failure shows a
    // dialog and draws nothing, leaving the plot and its sets unchanged.
    if (isLogY()) {
        if (!isColPositive(filterApplied, colDataY)) {
            JVTUtil.showDefaultCursor(this);
            JOptionPane.showMessageDialog(null,
                "Cannot plot non-positive data on logarithmic Y axis",
                "Error", JOptionPane.ERROR_MESSAGE);
            repaint();
            return;
        }
        // Example: Y column "flux" becomes "log(flux)", which also changes the duplicate key for
        // this set.
        col2 = "log(" + col2 + ")";
    }

    if (isLogX()) {
        if (!isColPositive(filterApplied,colData)) {
            JVTUtil.showDefaultCursor(this);
            JOptionPane.showMessageDialog(null,
                "Cannot plot non-positive data on logarithmic X axis",
                "Error", JOptionPane.ERROR_MESSAGE);
            repaint();
            return;
        }
        col = "log(" + col + ")";
    }
    // Example: X column "ra" with unit "deg" gives "ra [deg]"; a column without a unit gives "ra "
    // with a trailing space.
    String xaxislabel = col + " " + unit;
    String yaxislabel = col2 + " " + yunit;

    // update plot's properties
    _connected = p.getConnected();
    _impulses = p.getImpulses();
    _marker = p.getMarksStyle();
    _grid = p.getGrid();
    _color = p.getColor();

    // Overlay: an identical filter, X label and Y label triple is refused silently, otherwise the
    // key is stored and a new set index is taken.
    if (toOverlay()) {
        if (isAlreadyPlotted(filterApplied, xaxislabel, yaxislabel)) {
            JVTUtil.showDefaultCursor(this);
            return;
        }
        colsPlotted.add(filterApplied + " " + xaxislabel + " "+ yaxislabel);
        dataSet++;
       // When the second set arrives, set 0 gets its legend, built from prop's saved entry 0
       // rather than the combos, which now show the new set.
       if (dataSet==1){
           p.addLegend(0,getLegendLabel(false,false));
       }
        if (dataSet>=1) {
            // set the legend
            String legend = getLegendLabel(true,false);
            p.addLegend(dataSet, legend);
            p.setTitle(catalogueName);
        }
        if (dataSet == 0) {
                p.setTitle(catalogueName);
        }
        // Axis labels accumulate across overlays. Example: sets on "ra [deg]" then "dec [deg]"
        // give the X label "ra [deg], dec [deg]".
        if (p.getXLabel() != null) {
           p.setXLabel(p.getXLabel()+", "+xaxislabel);
        } else {
           p.setXLabel(xaxislabel);
        }
        if (p.getYLabel() != null) {
           p.setYLabel(p.getYLabel()+", "+yaxislabel);
        } else {
           p.setYLabel(yaxislabel);
        }
        p.setMarksStyle(p.getMarksStyle());
        if (dataSet > 0) {
            double[] xrange = p.getXRange();
            p.setXRange(xrange[0], xrange[1]);
            double[] yrange = p.getYRange();
            p.setYRange(yrange[0], yrange[1]);
        }
    } else {
        // Without overlay the plot is cleared, the set index returns to 0, and the saved
        // selections and duplicate keys restart with this set alone.
        dataSet = 0;
        prop.clearAll();
        colsPlotted.clear();
        colsPlotted.add(filterApplied+" "+xaxislabel+" "+yaxislabel);
        p.clear(true);
        p.repaint();
            p.setXLabel(xaxislabel);
            p.setYLabel(yaxislabel);
            p.setTitle(catalogueName);
            colsPlotted.add(filterApplied+" "+xaxislabel+" "+yaxislabel);
    }
    // Reapplies the flags read back above, since clear and the label changes can run in between.
    p.setImpulses(_impulses);
    p.setConnected(_connected);
    p.setColor(_color);
    p.setGrid(_grid);
    p.setMarksStyle(_marker);

    if(isLogY()) {
        p.setYLog(true);
    } else {
        p.setYLog(false);
    }
    if(isLogX()) {
        p.setXLog(true);
    } else {
        p.setXLog(false);
    }
    // A row is kept when its filter flag is set and both values are non-null. The loop runs over
    // the X column length and indexes Y and the filter flags by the same row, so all three arrays
    // must be at least that long.
    if (filterApplied != NO_FILTER) {
        for (int i=0; i<colData.length; i++) {
            if (filterData[i] && colData[i] != null && colDataY[i] != null) {
                p.addPoint(dataSet, colData[i].doubleValue(), colDataY[i].doubleValue(), true);
            }
        }
    } else {
        for (int i=0; i<colData.length; i++) {
            if (colData[i] != null && colDataY[i] != null) {
                p.addPoint(dataSet, colData[i].doubleValue(), colDataY[i].doubleValue(), true);
            }
        }
    }
    // Only the first set rescales the view to fit its data; overlays keep the current view.
    if (dataSet == 0) p.fillPlot(); //Initial state for the plot is fillPlot
    p.repaint();
    // prop takes the current applet and plot, then records an entry for this set index;
    // redrawHistograms, getLegendLabel and sendToServlet read entries back by index.
    prop.setPlotBoxProperties(this, _plot);
    prop.addPlotInfo(dataSet);
    JVTUtil.showDefaultCursor(this);
}

  /**
   * get min and max of a column
   * @param data column data
   * @return double array containing min, max.
   */
double[] getMinMax(Double[] data)
{
    // These are starting sentinels, not limits. With no usable entry the result has min above max.
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    // Example: {3, null, -1} gives {-1, 3}; an empty or all-null array gives {Double.MAX_VALUE,
    // -Double.MAX_VALUE}.
    for (int i=0; i<data.length; i++) {
            if (data[i] != null) {
            if (data[i] > max) {
                max = data[i].doubleValue();
            }
            if (data[i] < min) {
                min = data[i].doubleValue();
            }
            }
    }
    double[] minmax = new double[2];
    minmax[0] = min;
    minmax[1] = max;
    return minmax;
}

  /**
   * get min and max of a column.
   * @param data column data
   * @param selected boolean array containing filter selection
   * @return double array containing min, max.
   */
double[] getMinMax(Double[] data, boolean[] selected)
{
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    // Same scan restricted to rows flagged true, so selected must be at least as long as data.
    // Example: data {3, 5, 1} with selected {true, false, true} gives {1, 3}.
    for (int i=0; i<data.length; i++) {
            if (selected[i] && data[i] != null) {
            if (data[i] > max) {
                max = data[i].doubleValue();
            }
            if (data[i] < min) {
                min = data[i].doubleValue();
            }
            }
    }
    double[] minmax = new double[2];
    minmax[0] = min;
    minmax[1] = max;
    return minmax;
}

public void sendImage()
{
    // Uploads the current selections and column data first, then opens the servlet's rendered
    // image in a new browser window; mainWindow is set only in web app mode.
    prop.setPlotBoxProperties(this, _plot);
    sendToServlet();

    String servletPath = getParameter(SERVLETPATH);

    mainWindow.eval("window.open(\"" + servletPath + "/plot.gif?action=showImg.gif\", "
    + "\"_blank\", \"width=800,height=500,top=100,left=100\")");
    // Revalidates the plot after the upload.
    plot().validate();
}

  /**
   * check if the data has already been loaded
   * @return boolean
   */
boolean isAlreadyPlotted(String filtername, String xaxis, String yaxis)
{
    // Rebuilds the key in the single-space format drawPlot stores. drawColHist passes an empty X
    // part, which gives filter, two spaces, label, matching its own stored keys.
    String entry = filtername + " " + xaxis + " " + yaxis;
    for (int i=0; i<colsPlotted.size(); i++) {
        String str = (String)colsPlotted.get(i);
        if (entry.equals(str)) {
            return true;
        }
    }
    return false;
}

  /**
   * check if selected data contains only positive values
   * @return true if all values are > 0
   */
boolean isColPositive(String filtername, Double[] data)
{
    // Returns false on the first non-null value at or below zero among the rows considered; nulls
    // and filtered-out rows never fail the check, so an all-null column passes. Example: {2, 0}
    // fails while {2, null} passes.
    boolean[] filterData = new boolean[]{true};
    if (filtername != NO_FILTER) {
        filterData = getFilterData(filtername);
        for (int i=0; i<data.length; i++) {
            if (filterData[i] && data[i] != null && data[i].doubleValue() <= 0) {
                return false;
            }
        }
    } else {
        for (int i=0; i<data.length; i++) {
            if (data[i] != null && data[i].doubleValue() <= 0) {
                return false;
            }
        }
    }
    return true;
}

  /**
   * Draw histograms of data columns
   */
public void drawHistogram(double binwidth_histo)
{

    JVTUtil.showWaitCursor(this);

    // Switching from a scatter plot saves its style flags, builds a Histogram, rebuilds the layout
    // and rebinds the toolbar, and forgets the sets, keys and saved selections of the scatter
    // plot.
    if(PLOT == currentPlotType) {

       // First set the properties on the Plot
        Plot p = (Plot)plot();
        _connected = p.getConnected();
        _impulses = p.getImpulses();
        _marker = p.getMarksStyle();
        _grid = p.getGrid();
        _color = p.getColor();

        _plot = new Histogram();
        currentPlotType = HISTOGRAM;
        _plot.setVOApplet(this);
        swapPanels();
        updateListeners();
        dataSet = -1;
        colsPlotted.clear();
        prop.clearAll();
    }
    // A button-driven draw is never a replay, so toOverlay follows the Overlay check box.
    redrawing = false;

    String colX = getSelectedXColumn();
    String colY = getSelectedYColumn();

    // Only the X column's values are binned; the Y selection passes through but does not affect
    // the counts.
    drawColHist(getSelectedFilter(), colX, colY, binwidth_histo);

    JVTUtil.showDefaultCursor(this);
}

public void redrawHistograms(double binwidth_histo)
{

    JVTUtil.showWaitCursor(this);

    // dataSet is copied first because the switch below and drawColHist change it. The first pass
    // resets it to 0 and each later pass increments it, which rebuilds the same number of sets.
    // Example: with sets 0..2 drawn, size is 2 and three passes run.
    int size = dataSet;
    // From a scatter plot the saved selections in prop are kept, unlike in drawHistogram, because
    // the loop below replays them.
    if(PLOT == currentPlotType) {
        _plot = new Histogram();
        currentPlotType = HISTOGRAM;
        _plot.setVOApplet(this);
        swapPanels();
        updateListeners();
        dataSet = -1;
        colsPlotted.clear();
    }

    // While redrawing, drawColHist neither clears nor adds prop entries and takes legends from
    // each saved selection, so the replay rebuilds the plot without changing what prop holds.
    redrawing = true;
    // Stored so that later Histogram button presses, which pass -1, keep using this width.
    _binwidth = binwidth_histo;

    // Example: redrawHistograms(0.5) with sets 0 and 1 saved: pass 0 clears the plot and draws set
    // 0 with width 0.5 and offset 0.25, and pass 1 overlays set 1 with the same width.
    for (int i = 0; i <= size; i++) {
        if (i == 0) {
            firstplot = true;
        } else {
            firstplot = false;
        }
        // The columns and filter come from prop by index, but the log axes still come from the
        // current check boxes.
        PlotInfo pinfo = prop.getPlotInfo(i);
        String colX = pinfo.getSelectedXColName();
        String colY = pinfo.getSelectedYColName();
        drawColHist(pinfo.getSelectedFilterName(), colX, colY, binwidth_histo);
        prop.setPlotBoxProperties(this, _plot);
    }
    redrawing = false;

    JVTUtil.showDefaultCursor(this);
}

public void drawColHist(String filtername, String colX, String colY, double binwidth_histo)
{
    // Casts the current plot to Histogram, so callers must switch plot kinds first, as
    // drawHistogram and redrawHistograms do.
    Histogram h = (Histogram)plot();

    // Style flags go into the histogram only before its first set.
    if (dataSet==-1) {
        //Set these so that these persists across dataSets
        h.setGrid(_grid);
        h.setColor(_color);
        h.setYIncremented(_yincrement);
    }

    boolean[] filterData = new boolean[]{};

    if (filtername != NO_FILTER) {
        filterData = getFilterData(filtername);
    }
    histogram = true;
    Double[] colData = new Double[]{};
    Double[] colDataY = new Double[]{};
    String unit = new String();
    String yunit = new String();
    String catalogueName = pd.getCatalogueName();

    String[] names = getColumnNames();
    String col = colX;
    String col2 = colY;
    // Same name matching as drawPlot: the last column with a matching name wins.
    for (int i=0; i<numColumns; i++) {
        if (colX.equals(names[i])) {
            colData = getColumnData(i);
            unit = getColumnUnit(i);
        }
        if (colY.equals(names[i])) {
            colDataY = getColumnData(i);
            yunit = getColumnUnit(i);
        }
    }

    // With log X the positivity check runs on the kept rows, and values are later binned as
    // Math.log(v) multiplied by JVTUtil._LOG10SCALE; a failure returns without drawing.
    if (isLogX()) {
        if (!isColPositive(filtername,colData)) {
            JOptionPane.showMessageDialog(null,
                "Cannot plot non-positive data on logarithmic X axis",
                "Error", JOptionPane.ERROR_MESSAGE);
            repaint();
            return;
        }
        col = "log(" + col + ")";
    }

    // Reads back flags changed on the histogram since the last draw so they are reapplied below.
    _grid = h.getGrid();
    _color = h.getColor();
    _yincrement=h.isYIncremented();
    String x = col + " " + unit;
    String y = col2 + " " + yunit;

    // The duplicate check uses the filter and X label only, since a histogram bins just one
    // column.
    if (toOverlay()) {
        if (isAlreadyPlotted(filtername, "", x)) {
            return;
        }
        colsPlotted.add(filtername+"  "+x);

        // add a new data set
        dataSet++;
        if (dataSet==0){
            h.setTitle(catalogueName);
        }
        // now set the legend correctly
        if (dataSet==1){
            h.addLegend(0,getLegendLabel(false,true));
        }
        if (dataSet>=1) {
            // set the legend; a replayed set takes it from its saved selection, not the combos
            String legend = getLegendLabel(true,true);
            if (redrawing) {
                // Example: a replayed set on column "mag" under filter "bright" gets the legend
                // "bright[mag]"; with no filter it is just "mag".
                legend = (filtername != NO_FILTER) ? filtername + "[" + colX + "]" : colX;
            }
            h.addLegend(dataSet, legend);
            h.setTitle(catalogueName);
        }
        if (h.getXLabel() != null) {
            h.setXLabel(h.getXLabel()+", "+x);
        } else {
            h.setXLabel(x);
        }
    } else {
        // The saved selections are kept during a replay because redrawHistograms is still reading
        // them.
        colsPlotted.clear();
        colsPlotted.add(filtername+"  "+x);
        dataSet = 0;
        if (!redrawing) {
            prop.clearAll();
        }
        h.clear(true);
        h.repaint();
        h.setXLabel(x);
        h.setTitle(catalogueName);
        colsPlotted.add(filtername+"  "+x);
    }

    // The Y axis of a histogram shows the number of data points
    String resultantY="Data Points";

    // Example: log Y with Y increment on gives the label "log(Data Points+1)"; log Y alone gives
    // "log(Data Points)".
    if (isLogY()){
        if (h.isYIncremented()){
            resultantY=resultantY+"+1";
        }
        resultantY="log("+resultantY+")";
    }

    h.setYLabel(resultantY);
    // A negative width means use _binwidth. The offset is always half the chosen width; for
    // example width 2 gives offset 1.
    if (binwidth_histo < 0) {
        h.setBinWidth(_binwidth);
        h.setBinOffset(_binwidth/2);
    } else {
        h.setBinWidth(binwidth_histo);
        h.setBinOffset(binwidth_histo/2);
    }
    h.setColor(_color);
    h.setGrid(_grid);
    h.setYIncremented(_yincrement);

    if(isLogY()) {
        h.setYLog(true);
    } else {
        h.setYLog(false);
    }

    // Each kept non-null X value becomes one sample in this set; filterData is indexed by row, so
    // it must cover colData.
    if (filtername != NO_FILTER) {
    for (int i=0; i<colData.length; i++) {
      if (filterData[i] && colData[i] != null ) {
            if(isLogX()) {
                h.addPoint(dataSet,
                    Math.log(colData[i].doubleValue())*(JVTUtil._LOG10SCALE));
            } else {
                h.addPoint(dataSet, colData[i].doubleValue());
            }
        }
    }
    } else {
        for (int i=0; i<colData.length; i++) {
            if (colData[i] != null) {
                if(isLogX()) {
                h.addPoint(dataSet,
                    Math.log(colData[i].doubleValue())*(JVTUtil._LOG10SCALE));
                } else {
                    h.addPoint(dataSet, colData[i].doubleValue());
                }
            }
        }
    }

    // Only the first set rescales the view to fit its data.
    if (dataSet == 0) h.fillPlot();
    // A normal draw records the set in prop; a replay skips this because its entries already
    // exist.
    if (!redrawing) {
        prop.setPlotBoxProperties(this, _plot);
        prop.addPlotInfo(dataSet);
    }

    h.repaint();
}
/**
   * Size the plot and set the background, foreground, and
   * number of tick marks to the global values. Call paint to make sure
   * the plot gets redrawn with the new values.
   */
public void setUpPlotBox()
{
    // Sizes the current plot and, through setButtons, creates the toolbar buttons on first use;
    // later calls only make the existing buttons visible.
    _setPlotSize(width, height);
    setButtons(true, background);
    setBackground(background);
    plot().setBackground(background);
    getContentPane().setBackground(background);
    plot().setForeground(foreground);
    plot().setVisible(true);
}

  /**
   * Set up the layout for the used part of the page.
   */
public void setUpContainer()
{
    // Places the plot and the control column in mainPanel. Outside web app mode each call also
    // builds a new file entry box and status bar, replacing _selectedFileEntryBox and _statusBar,
    // so their text does not survive a plot kind switch.
    container.setLayout(new BorderLayout());
    mainPanel.setLayout(new BorderLayout());

    // Set the background color
    mainPanel.setBackground(background);
    panelPlotArea.setBackground(background);
    panelPlotArea.add(plot());
    container.setBackground(background);

    // For use when used as an application
    if(!isWebApp()) {
        JPanel voPlotPanel = new JPanel(new BorderLayout());
        JPanel leftPanel = new JPanel(new BorderLayout());

        JPanel votableInputPanel = addVOTableInputPanel();

        JComponent spaceLabel = new JPanel();
        JComponent spaceLabel1 = new JPanel();

        spaceLabel.setBackground(background);
        spaceLabel1.setBackground(background);
        voPlotPanel.setBackground(background);
        leftPanel.setBackground(background);

        leftPanel.add(panelPlotArea, BorderLayout.NORTH);
        leftPanel.add(votableInputPanel, BorderLayout.CENTER);
        leftPanel.add(spaceLabel, BorderLayout.SOUTH);

        JPanel statusBar = addStatusBar();

        voPlotPanel.add(panelButtonsArea, BorderLayout.NORTH);
        voPlotPanel.add(spaceLabel1, BorderLayout.SOUTH);

        mainPanel.add(voPlotPanel, BorderLayout.EAST);
        mainPanel.add(leftPanel, BorderLayout.WEST);
        mainPanel.add(statusBar, BorderLayout.SOUTH);

    } else {
        mainPanel.add(panelButtonsArea, BorderLayout.EAST);
        mainPanel.add(panelPlotArea, BorderLayout.WEST);

    }

    container.add(mainPanel, BorderLayout.CENTER);

    // Warns only in web app mode, where the table was parsed before layout.
    if(isWebApp() && getNumOfColumns() == 0)
        JOptionPane.showMessageDialog(null,
            "No valid columns in this VOTable",
            "Error", JOptionPane.ERROR_MESSAGE);
}

  /**
   * Adds the VOTable input text box and required buttons on left panel
   *
   * */
private JPanel addVOTableInputPanel()
{
    // Browse fills the entry box and Load parses whatever the box holds; both listeners get this
    // applet to reach setSelectedFile, getSelectedFile and setPlotData.
    JPanel filePanel = new JPanel();
    JComponent fileLabel = new JLabel("Load VOTable (File or URL) :");

    _selectedFileEntryBox =
        new JTextField(VOTABLE_TEXT_INPUT_WIDTH);
    _selectedFileEntryBox.setBackground(Color.white);

    JButton _browseButton = new JButton("Browse...");
    JButton _loadButton = new JButton("Load");

    JVTUtil.usePlainFont(_browseButton);
    JVTUtil.usePlainFont(fileLabel);
    JVTUtil.usePlainFont(_loadButton);

    _browseButton.addActionListener(new BrowseButtonListener(this));
    _browseButton.setToolTipText("Browse a VOTable file");
    _loadButton.addActionListener(new LoadButtonListener(this));
    _loadButton.setToolTipText("Load VOTable for plotting");

    filePanel.setLayout(new FlowLayout());

    fileLabel.setBackground(background);
    filePanel.setBackground(background);

    filePanel.add(fileLabel);
    filePanel.add(_selectedFileEntryBox);
    filePanel.add(_browseButton);
    filePanel.add(_loadButton);

    return filePanel;
}

  /**
   * Add status bar for the page.
   * @return JPanel Status bar panel
   */
private JPanel addStatusBar()
{
    JPanel statusPanel = new JPanel();
    // The initial text prompts for a load; LoadButtonListener replaces it with progress and result
    // messages.
    _statusBar = new JLabel("Load a VOTable for plotting.");

    JVTUtil.usePlainFont(_statusBar);
    _statusBar.setForeground(Color.black);
    statusPanel.add(_statusBar);

    return statusPanel;
}

public void swapPanels()
{
    // Order matters: setUpPlotBox sizes the new plot, then the old plot is removed as child 0 of
    // panelPlotArea before setUpContainer adds plot() there, which leaves one plot in the area.
    setUpPlotBox();
    container.remove(mainPanel);
    mainPanel.removeAll();
    panelPlotArea.remove(0);
    setUpContainer();

        // The container is revalidated so the new layout and plot show without waiting for a
        // resize.
        container.invalidate();
        container.validate();

}

  /**
   * Set up the buttons for the applet window.
   * @param colNames String containing names of the columns
   * @param background Color for background
   */
public JPanel addButtons(String[] colNames, Color background)
{
   // Builds the right-hand control column top to bottom: coordinates, Y axis, X axis, filter,
   // overlay and draw buttons, then the toolbar grid. It replaces every combo, check box and draw
   // button field, so their listeners must be attached after it returns, as start() does.
   JPanel panelFilterLabelArea = new JPanel(new BorderLayout());
   JPanel panelFilterListArea = new JPanel(new BorderLayout());
   JPanel panelFilterArea = new JPanel(new BorderLayout());
   JPanel panelXAxisLabelArea = new JPanel(new BorderLayout());
   JPanel panelXAxisListArea = new JPanel(new BorderLayout());
   JComponent panelXAxisButtonArea = new JPanel(new BorderLayout());
   JPanel panelYAxisLabelArea = new JPanel(new BorderLayout());
   JPanel panelYAxisListArea = new JPanel(new BorderLayout());
   JComponent panelYAxisButtonArea = new JPanel(new BorderLayout());
   JComponent panelCheckOverlayArea = new JPanel(new BorderLayout());
   JComponent panelCheckLogXArea = new JPanel(new BorderLayout());
   JPanel panelXAxisArea = new JPanel(new BorderLayout());
   JPanel panelYAxisArea = new JPanel(new BorderLayout());
   JPanel panelOverlayArea = new JPanel(new BorderLayout());
   JPanel panelPlotOptionsArea = new JPanel(new BorderLayout());
   // A local panel that shadows the field of the same name; it holds the Overlay check box and the
   // two draw buttons.
   JPanel panelPlotArea = new JPanel(new BorderLayout());
   JPanel panelCoordinatesArea= new JPanel(new BorderLayout());
   panelXCoordinate= new JPanel(new BorderLayout());
   panelYCoordinate= new JPanel(new BorderLayout());

   JPanel panelOverallButtons = new JPanel();

   // Initialize the controls
   cmbDataX = new JComboBox();
   cmbDataY = new JComboBox();
   cmbFilters = new JComboBox();
   // The NO_FILTER object itself is added, which is what the draw methods compare against.
   cmbFilters.addItem(NO_FILTER);

   chkLogX = new JCheckBox("Log");
   chkLogY = new JCheckBox("Log");
   chkOverlay = new JCheckBox("Overlay");

   lblX = new JLabel();
   lblY = new JLabel();
   lblFilter = new JLabel();

   btnPlot = new JButton("Plot");
   btnHist = new JButton("Histogram");

   //Set the fixed sizes
   btnPlot.setPreferredSize(new Dimension(100,25));
   btnHist.setPreferredSize(new Dimension(100,25));

   txtCoord1.setPreferredSize(new Dimension(80,22));
   txtCoord2.setPreferredSize(new Dimension(80,22));

   //Set the font
   JVTUtil.usePlainFont(btnPlot);
   JVTUtil.usePlainFont(btnHist);
   JVTUtil.usePlainFont(chkLogX);
   JVTUtil.usePlainFont(chkLogY);
   JVTUtil.usePlainFont(chkOverlay);
   JVTUtil.usePlainFont(lblX);
   JVTUtil.usePlainFont(lblY);
   JVTUtil.usePlainFont(lblFilter);
   JVTUtil.usePlainFont(cmbDataX);
   JVTUtil.usePlainFont(cmbDataY);
   JVTUtil.usePlainFont(cmbFilters);

   //Populate the list of columns
   for (int i=0; i<numColumns; i++) {
        // Bounded by numColumns rather than colNames.length, so the two must agree when this runs.
        cmbDataX.addItem(colNames[i]);
        cmbDataY.addItem(colNames[i]);
   }
   cmbDataX.setMaximumRowCount(MAX_ROWS_COUNT);
   cmbDataY.setMaximumRowCount(MAX_ROWS_COUNT);
   cmbFilters.setMaximumRowCount(MAX_ROWS_COUNT);

   lblX.setText("X axis");
   lblY.setText("Y axis");
   lblFilter.setText("Filter    ");

   // Add the filter label and filter combo to the panel
   panelFilterLabelArea.add(lblFilter, BorderLayout.WEST);
   panelFilterListArea.add(cmbFilters, BorderLayout.WEST);

   // Add the filter Panel
   panelFilterArea.add(panelFilterLabelArea, BorderLayout.NORTH);
   panelFilterArea.add(panelFilterListArea, BorderLayout.SOUTH);
   panelFilterArea.setMaximumSize(new Dimension(100,45));

   // Add the X axis label and X axis combo to their respective panels
   panelXAxisLabelArea.add(lblX, BorderLayout.WEST);

   // Add the checkbox for Log X
   panelXAxisLabelArea.add(chkLogX, BorderLayout.EAST);

   // Add the combo box to the X axis panel
   panelXAxisListArea.add(cmbDataX, BorderLayout.CENTER);

   // Add the X axis panel
   panelXAxisArea.add(panelXAxisLabelArea, BorderLayout.NORTH);
   panelXAxisArea.add(panelXAxisListArea, BorderLayout.SOUTH);
   panelXAxisArea.setMaximumSize(new Dimension(100,55));

   // Add the Y axis label and Y axis combo to their respective panels
   panelYAxisLabelArea.add(lblY, BorderLayout.WEST);

   // Add the checkbox for Log Y
   panelYAxisLabelArea.add(chkLogY, BorderLayout.EAST);

   // Add the combo box to the Y axis panel
   panelYAxisListArea.add(cmbDataY, BorderLayout.CENTER);

   // Add the Y axis panel
   panelYAxisArea.add(panelYAxisLabelArea, BorderLayout.NORTH);
   panelYAxisArea.add(panelYAxisListArea, BorderLayout.SOUTH);
   panelYAxisArea.setMaximumSize(new Dimension(100,55));

   // Add the overlay check box to the check overlay panel
   panelOverlayArea.add(chkOverlay, BorderLayout.WEST);

   panelPlotOptionsArea.add(btnPlot, BorderLayout.NORTH);
   // Added without a constraint, so BorderLayout puts this spacer in the center, between the two
   // draw buttons.
   panelPlotOptionsArea.add(Box.createRigidArea(new Dimension(0, 8)));
   panelPlotOptionsArea.add(btnHist, BorderLayout.SOUTH);

   // Add the options to the Plot Area
   panelPlotArea.add(panelOverlayArea, BorderLayout.NORTH);
   panelPlotArea.add(panelPlotOptionsArea, BorderLayout.SOUTH);
   panelPlotArea.setMaximumSize(new Dimension(100,90));

   //Set the coordinates label
   XCoord = new JLabel("X");
   YCoord = new JLabel("Y");

   //Set the font
   JVTUtil.usePlainFont(XCoord);
   JVTUtil.usePlainFont(YCoord);
   txtCoord1.setBackground(Color.lightGray);
   txtCoord1.setHorizontalAlignment(JTextField.CENTER);
   txtCoord1.setEditable(false);
   txtCoord2.setBackground(Color.lightGray);
   txtCoord2.setHorizontalAlignment(JTextField.CENTER);
   txtCoord2.setEditable(false);

   //Set the coordinates panel
   panelXCoordinate.add(XCoord, BorderLayout.WEST);
   panelXCoordinate.add(txtCoord1, BorderLayout.EAST);
   panelYCoordinate.add(YCoord, BorderLayout.WEST);
   panelYCoordinate.add(txtCoord2, BorderLayout.EAST);

   panelCoordinatesArea.add(panelXCoordinate, BorderLayout.NORTH);
   panelCoordinatesArea.add(panelYCoordinate, BorderLayout.SOUTH);
   panelCoordinatesArea.setMaximumSize(new Dimension(100,80));

    // The vertical box stacks the blocks in order; the maximum sizes set above cap each block's
    // width inside it.
    panelOverallButtons.setLayout(new BoxLayout(panelOverallButtons, BoxLayout.Y_AXIS));

    // Add all the panels to the Controls Area
    panelOverallButtons.add(Box.createRigidArea(new Dimension(0, 20)));
    panelOverallButtons.add(panelCoordinatesArea);
    panelOverallButtons.add(Box.createRigidArea(new Dimension(0, 8)));
    panelOverallButtons.add(panelYAxisArea);
    panelOverallButtons.add(Box.createRigidArea(new Dimension(0, 8)));
    panelOverallButtons.add(panelXAxisArea);
    panelOverallButtons.add(Box.createRigidArea(new Dimension(0, 8)));
    panelOverallButtons.add(panelFilterArea);
    panelOverallButtons.add(Box.createRigidArea(new Dimension(0, 8)));
    panelOverallButtons.add(panelPlotArea);
    panelOverallButtons.add(Box.createRigidArea(new Dimension(0, 8)));
    // The shared toolbar grid goes last; it is the same panel on every call, so rebuilding the
    // column moves it into the new column.
    panelOverallButtons.add(buttons);

    //Set the background color
    XCoord.setBackground(background);
    YCoord.setBackground(background);
    panelXCoordinate.setBackground(background);
    panelYCoordinate.setBackground(background);
    chkLogX.setBackground(background);
    chkLogY.setBackground(background);
    chkOverlay.setBackground(background);
    panelOverallButtons.setBackground(background);
    panelXAxisLabelArea.setBackground(background);
    panelXAxisListArea.setBackground(background);
    panelXAxisButtonArea.setBackground(background);
    panelYAxisLabelArea.setBackground(background);
    panelFilterLabelArea.setBackground(background);
    panelFilterListArea.setBackground(background);
    panelFilterArea.setBackground(background);
    panelYAxisListArea.setBackground(background);
    panelYAxisButtonArea.setBackground(background);
    panelCheckOverlayArea.setBackground(background);
    panelCheckLogXArea.setBackground(background);
    panelPlotOptionsArea.setBackground(background);
    panelOverlayArea.setBackground(background);
    panelPlotArea.setBackground(background);
    panelButtons.setBackground(background);
    panelXAxisArea.setBackground(background);
    panelYAxisArea.setBackground(background);
    panelFilterArea.setBackground(background);
    panelPlotArea.setBackground(background);
    panelCoordinatesArea.setBackground(background);

    return panelOverallButtons;
}

private void showNoStatus()
{
    // showStatus writes the browser's status line, which is separate from _statusBar.
    showStatus("");
}
    public void getDataFromServlet(String votableFile) 
    {
	// Parses the VOTable whose address is the VOTABLEPATH parameter followed by votableFile, with
	// no separator added. If parsing throws, pd keeps its previous value and numColumns is
	// computed from that.
	try {
	    String votablePath= getParameter(VOTABLEPATH);
	    String votableURL=votablePath+votableFile;

	    System.out.println("Parsing votable - "+votableURL);
	    showStatus("Parsing VOTable. Please wait...");
	    
            try
	    {
		SAVOTParser parser = new SAVOTParser(votableURL);

		pd=parser.getPlotData();
		showNoStatus();
		
	    } catch(Exception e) {
		showStatus("Error while parsing VOTable.");
		e.printStackTrace();
	    }

	    // A null pd sets the column count to 0, which addButtons and setUpContainer treat as an
	    // empty table.
	    if(null==pd) {
		numColumns=0;
		System.err.println("No Plot Data found.");
	    }
	    else {
		numColumns = pd.getNumOfColumns();
	    }
	} catch(Exception e)
	    {e.printStackTrace();}
    }

public void sendToServlet()
{
    // Posts prop as one serialized object to SERVLETPATH with action=getData, after adding every
    // saved set's X and Y column data and filter flags to it, then reads one reply object; any
    // exception is printed and swallowed.
    try {
        String servletPath = getParameter(SERVLETPATH);

        URL url = new URL(servletPath + "?action=getData");
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setDefaultUseCaches(false);
        con.setRequestProperty("Content-Type", "application/octet-stream");
        prop.clearData();
        // Walks every saved set, so the upload covers all sets on the current plot, not just the
        // last one.
        for (int i=0; i < prop.getPlotInfoSize(); i++) {
            PlotInfo info = prop.getPlotInfo(i);
            // add x column
            int indexX = info.getSelectedXColIndex();
            prop.addPlotData(indexX, getColumnData(indexX));
            // add y column
            int indexY = info.getSelectedYColIndex();
            prop.addPlotData(indexY, getColumnData(indexY));
            // add filter
            String filtername = info.getSelectedFilterName();
            if (!filtername.equals(NO_FILTER)) {
                prop.addFilterData(filtername, getFilterData(filtername));
            }
        }
        ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
        out.writeObject(prop);
        out.flush();
        out.close();

        // Read the object
        ObjectInputStream in = new ObjectInputStream(con.getInputStream()) {
            protected Class resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException {
                throw new InvalidClassException(desc.getName(),
                    "unexpected class in servlet response");
            }
            protected Class resolveProxyClass(String[] interfaces)
                throws IOException, ClassNotFoundException {
                throw new InvalidClassException("proxy",
                    "unexpected class in servlet response");
            }
        };
        in.readObject();
        in.close();

        // Releases the connection after both streams are closed.
        con.disconnect();
    } catch(Exception e) {
        e.printStackTrace();
    }
}

/**
   * create a new plotbox
   */
public PlotBox newPlot()
{
    // Returns a bare PlotBox tied to this applet; it does not replace _plot.
    PlotBox pb = new PlotBox();
    pb.setVOApplet(this);
    return pb;
}

/**
   * set default plot properties
   */
private void setDefaultPlotProperties() {
    // Set the default properties of the plot
    _connected = false;
    _impulses = false;
    _marker = "various";
    _grid = true;
    _color = true;
    _yincrement = false;
}

  /**
   * set data in the plot.
   * @param pd PlotData
   */
public void setPlotData(PlotData pd)
{
    // Full reload: swaps the table, refills all three combos, and resets the set counter,
    // duplicate keys, saved selections and style flags before clearing the plot. It uses the
    // combos and prop, so addButtons and start() must have run.
    this.pd=pd;

    cmbDataX.removeAllItems();
    cmbDataY.removeAllItems();
    cmbFilters.removeAllItems();
    cmbFilters.addItem(NO_FILTER);

    if (null != this.pd) {
        numColumns = this.pd.getNumOfColumns();
        String[] names = getColumnNames();
        for (int i=0; i<numColumns; i++) {
            cmbDataX.addItem(names[i]);
            cmbDataY.addItem(names[i]);
        }
    } else {
        numColumns = 0;
    }
    dataSet = -1;
    // The sets drawn from the old data are forgotten with it.
    colsPlotted.clear();
    prop.clearAll();
    // With dataSet at -1, these defaults are pushed into the plot on the next draw.
    setDefaultPlotProperties();
    plot().clear(true);
    plot().repaint();
}

  /**
   * set data in the plot.
   * @param pd PlotData
   * @param filtersonly true to refresh only the filter list
   */
public void setPlotData(PlotData pd, boolean filtersonly)
{
    // Partial refresh with a non-null pd: either the column lists or the filter list is rebuilt,
    // and the previous selection index is restored, so the new table must have at least as many
    // entries as that index needs. prop, colsPlotted and dataSet are left alone.
    this.pd=pd;
    numColumns = this.pd.getNumOfColumns();

    if (!filtersonly) {
        int indexX = getSelectedXIndex();
        int indexY = getSelectedYIndex();

        cmbDataX.removeAllItems();
        cmbDataY.removeAllItems();

        for (int i=0; i<this.pd.getNumOfColumns(); i++)
        {
            PlotColumn col = this.pd.getPlotColumn(i);
            cmbDataX.addItem(col.getName());
            cmbDataY.addItem(col.getName());
        }
        cmbDataX.setSelectedIndex(indexX);
        cmbDataY.setSelectedIndex(indexY);
    } else {
        int index = getSelectedFilterIndex();
        cmbFilters.removeAllItems();
        cmbFilters.addItem(NO_FILTER);
        for (int i=0; i<this.pd.getNumOfFilters(); i++)
        {
            PlotFilter filter = this.pd.getPlotFilter(i);
            cmbFilters.addItem(filter.getName());
        }
        cmbFilters.setSelectedIndex(index);
    }
    // Repaints the control column so the refilled combos show at once.
    panelButtonsArea.repaint();
}

public void setPlotFilter(String filtername)
{
    // Ignores null, blank or unchanged names. The draw methods read the filter from the combo, and
    // a name missing from the list leaves the combo on its previous entry.
    if (null == filtername || filtername.trim().length() <= 0 ||
        filterApplied.equals(filtername)) {
        return;
    }
    filterApplied = filtername;
    // The drawing reads the filter from the combo.
    cmbFilters.setSelectedItem(filtername);

    // A histogram redraw passes width 1 explicitly instead of the stored _binwidth.
    if(PLOT == currentPlotType)
        drawPlot();
    else
        //  Call drawHistogram again - no option yet to plot Histogram
        drawHistogram(1);
}

/**
   * get legend label of a plot.
   * format: filter[y axis:x axis]
   * @param overlay
   * @return String containing
   *            legend label of the plot.
   */
private String getLegendLabel(boolean overlay, boolean histogram) {
    // overlay true reads the combos, which show the set being added; false reads prop's entry 0,
    // the first set. Example: filter "bright", X "ra", Y "dec" give "bright[dec : ra]" for a plot
    // and "bright[ra]" for a histogram; with no filter the bracketed part stands alone.
    String filter;
    String xaxis;
    String yaxis;
    if (overlay) {
        filter = getSelectedFilter();
        xaxis = getSelectedXColumn();
        yaxis = getSelectedYColumn();
    } else {
        PlotInfo pinfo = prop.getPlotInfo(0);
        filter = pinfo.getSelectedFilterName();
        xaxis = pinfo.getSelectedXColName();
        yaxis = pinfo.getSelectedYColName();
    }
    String column;
    if (histogram){
        column=xaxis;
    }else{
        column=yaxis+" : "+xaxis;
    }

    String entry;
    if (filter != NO_FILTER) {
        entry = filter + "[" + column + "]";
    } else {
        entry = column;
    }
    return entry;
}

public void sendEPSUsingPerlScript(PlotBox pb)
{
    // Streams the plot's PostScript export straight to SAVE_EPS_URL with the session id, reads a
    // few reply bytes to complete the exchange, then points the browser at the servlet's showEPS
    // address. Exceptions and Errors are printed and swallowed, so callers see no failure.
    try {
        String servletPath = getParameter(SAVE_EPS_URL);
        String sessionId = getParameter(SESSION_ID);

        URL url = new URL(servletPath + "?action=getEPSData" +  "&sessionid=" + sessionId);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setDefaultUseCaches(false);
        con.setRequestProperty("Content-Type", "application/postscript");

        BufferedOutputStream out = new BufferedOutputStream(con.getOutputStream());
        pb.export(out);

        out.flush();
        out.close();

        try {
            byte[] buffer = new byte[100];
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            // At most ten bytes are read and the reply content is not examined.
            in.read(buffer, 0, 10);
            in.close();
        } catch (Exception e) { e.printStackTrace(); }

        con.disconnect();

        mainWindow.eval("window.location.href = \"" + servletPath
        + "/plot.ps?action=showEPS"  +  "&sessionid=" +
            sessionId + "\"");

    } catch(Exception e) {
        e.printStackTrace();
    } catch(Error err){
        err.printStackTrace();
        }

}

public void sendEPS(PlotBox pb)
{
    // Same exchange as sendEPSUsingPerlScript, except that a missing session id becomes an empty
    // string and the export goes through an ObjectOutputStream, which writes its stream header
    // ahead of the exported bytes.
    try {
        String servletPath = getParameter(SAVE_EPS_URL);
        String sessionId = getParameter(SESSION_ID);
        if (null == sessionId) {
            sessionId = "";
        }

        URL url = new URL(servletPath + "?action=getEPSData" +  "&sessionid=" + sessionId);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setDefaultUseCaches(false);
        con.setRequestProperty("Content-Type", "application/postscript");

        ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
        pb.export(out);

        out.flush();
        out.close();

        try {
            byte[] buffer = new byte[100];
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            in.read(buffer, 0, 10);
            in.close();
        } catch (Exception e) { e.printStackTrace(); }

        con.disconnect();

        mainWindow.eval("window.location.href = \"" + servletPath
        + "/plot.ps?action=showEPS"  +  "&sessionid=" +
            sessionId + "\"");

    } catch(Exception e) {
        e.printStackTrace();
    } catch(Error err){
        err.printStackTrace();
        }
}

private void showHelp() {
    try {
    // Opens the HELP_URL parameter in a new browser window; any failure, including a null
    // mainWindow outside web app mode, is caught and printed.
    String helpUrl = getParameter(HELP_URL);
   mainWindow.eval("window.open(\"" + helpUrl + "\")");

    } catch(Exception e) { e.printStackTrace(); }
}

private void getVOTableData(String votableFile) {
    // Called by readData in web app mode. The address is the VOTABLEPATH parameter followed by
    // votableFile; new URL throws for a malformed address before parsing starts, and the outer
    // catch reports it.
    try {
        String votablePath=getParameter(VOTABLEPATH);
        String votableURL = votablePath + votableFile;

        URL url = new URL(votableURL);
        showStatus("Parsing VOTable. Please wait...");

        try
        {
            SAVOTParser parser = new SAVOTParser(votableURL);

            pd=parser.getPlotData();
            showNoStatus();

        } catch(Exception e) {
            showStatus("Error while parsing VOTable.");
            e.printStackTrace();
        }

        // If parsing threw, pd keeps its previous value and numColumns follows whatever pd now
        // holds.
        if(null==pd) {
            numColumns=0;
            System.err.println("No Plot Data found.");
        }
        else
            numColumns = pd.getNumOfColumns();
    } catch (Exception e) {
        System.out.println("Error while reading votable data : " + e.toString());
    }
}

public void showCoordinates(String x, String y){
    // Writes already formatted strings into the two read-only readouts.
    this.txtCoord1.setText(x);
    this.txtCoord2.setText(y);
}

public void updateListeners(){
    // Each ButtonListener captures the PlotBox current at construction, so after _plot is replaced
    // every toolbar button gets a new listener bound to the new plot; removing the old one first
    // keeps a click from acting on both plots. The buttons must already exist, which setUpPlotBox
    // in swapPanels ensures.
    _printButton.removeActionListener(_printButtonListener);
    _printButtonListener=new ButtonListener(this,plot());
    _printButton.addActionListener(_printButtonListener);
    _saveButton.removeActionListener(_saveButtonListener);
    _saveButtonListener=new ButtonListener(this,plot());
    _saveButton.addActionListener(_saveButtonListener);
    _fillButton.removeActionListener(_fillButtonListener);
    _fillButtonListener=new ButtonListener(this,plot());
    _fillButton.addActionListener(_fillButtonListener);
    _resetButton.removeActionListener(_resetButtonListener);
    _resetButtonListener=new ButtonListener(this,plot());
    _resetButton.addActionListener(_resetButtonListener);
    _formatButton.removeActionListener(_formatButtonListener);
    _formatButtonListener=new ButtonListener(this,plot());
    _formatButton.addActionListener(_formatButtonListener);
    _filterButton.removeActionListener(_filterButtonListener);
    _filterButtonListener=new ButtonListener(this,plot());
    _filterButton.addActionListener(_filterButtonListener);
    _transButton.removeActionListener(_transButtonListener);
    _transButtonListener=new ButtonListener(this,plot());
    _transButton.addActionListener(_transButtonListener);
    _statButton.removeActionListener(_statButtonListener);
    _statButtonListener=new ButtonListener(this,plot());
    _statButton.addActionListener(_statButtonListener);
}

public synchronized void setButtons(boolean visible, Color background) {
    // Each button is created once, with an icon from the classpath or a letter when the image is
    // missing; later calls only change visibility, and background applies only at creation. The
    // two-column grid lays the eight buttons out two per row in the order added.
    buttons.setLayout(new GridLayout(0, 2, 0, 0));

    // The listener built here is bound to the plot current at creation; updateListeners rebinds it
    // when the plot kind changes.
    if (_printButton == null) {
        URL imgURL = getClass().getResource(
                "/ptolemy/plot/img/print.gif");
        if (imgURL != null) {
            ImageIcon icon = new ImageIcon(imgURL);
            _printButton = new JButton(icon);
            _printButton.setBorderPainted(false);
        } else {
            _printButton = new JButton("P");
        }

        _printButton.setMaximumSize(new Dimension(20, 20));
        _printButton.setToolTipText("Print the plot");
        _printButtonListener=new ButtonListener(this,plot());
        _printButton.addActionListener(_printButtonListener);
        _printButton.setOpaque(true);
        buttons.add(_printButton);
        _printButton.setBackground(background);
    }
    _printButton.setVisible(visible);

    if (_saveButton == null) {
        URL imgURL = getClass().getResource(
                "/ptolemy/plot/img/save.gif");
        if (imgURL != null) {
            ImageIcon icon = new ImageIcon(imgURL);
            _saveButton = new JButton(icon);
            _saveButton.setBorderPainted(false);
        } else {
            _saveButton = new JButton("H");
        }

        _saveButton.setMaximumSize(new Dimension(20, 20));
        _saveButton.setToolTipText("Save plot as PS file");
        _saveButtonListener=new ButtonListener(this,plot());
        _saveButton.addActionListener(_saveButtonListener);
        buttons.add(_saveButton);
        _saveButton.setBackground(background);
    }
    _saveButton.setVisible(visible);

    if (_resetButton == null) {
        URL imgURL = getClass().getResource(
                "/ptolemy/plot/img/reset.gif");
        if (imgURL != null) {
            ImageIcon icon = new ImageIcon(imgURL);
            _resetButton = new JButton(icon);
            _resetButton.setBorderPainted(false);
        } else {
            _resetButton = new JButton("R");
        }

        _resetButton.setMaximumSize(new Dimension(20, 20));
        _resetButton.setToolTipText("Reset X and Y ranges to their original values");
        _resetButtonListener=new ButtonListener(this,plot());
        _resetButton.addActionListener(_resetButtonListener);
        buttons.add(_resetButton);
        _resetButton.setBackground(background);
    }
    _resetButton.setVisible(visible);

    if (_fillButton == null) {
        URL imgURL = getClass().getResource(
                "/ptolemy/plot/img/fill.gif");
        if (imgURL != null) {
            ImageIcon icon = new ImageIcon(imgURL);
            _fillButton = new JButton(icon);
            _fillButton.setBorderPainted(false);
        } else {
            _fillButton = new JButton("F");
        }

        _fillButton.setMaximumSize(new Dimension(20, 20));
        _fillButton.setToolTipText("Show full data range");
        _fillButtonListener=new ButtonListener(this,plot());
        _fillButton.addActionListener(_fillButtonListener);
        buttons.add(_fillButton);
        _fillButton.setBackground(background);
    }
    _fillButton.setVisible(visible);

    if (_formatButton == null) {
        URL imgURL = getClass().getResource(
                "/ptolemy/plot/img/format.gif");
        if (imgURL != null) {
            ImageIcon icon = new ImageIcon(imgURL);
            _formatButton = new JButton(icon);
            _formatButton.setBorderPainted(false);
        } else {
            _formatButton = new JButton("S");
        }

        _formatButton.setMaximumSize(new Dimension(20, 20));
        _formatButton.setToolTipText("Format of the plot");
        _formatButtonListener=new ButtonListener(this,plot());
        _formatButton.addActionListener(_formatButtonListener);
        buttons.add(_formatButton);
        _formatButton.setBackground(background);
    }
    _formatButton.setVisible(visible);

    if (_statButton == null) {
        URL imgURL = getClass().getResource(
                "/ptolemy/plot/img/stat.gif");
        if (imgURL != null) {
            ImageIcon icon = new ImageIcon(imgURL);
            _statButton = new JButton(icon);
            _statButton.setBorderPainted(false);
        } else {
            _statButton = new JButton("S");
        }

        _statButton.setMaximumSize(new Dimension(20, 20));
        _statButton.setToolTipText("Statistics for the plot");
        _statButtonListener=new ButtonListener(this,plot());
        _statButton.addActionListener(_statButtonListener);
        buttons.add(_statButton);
        _statButton.setBackground(background);
    }
    _statButton.setVisible(visible);

    if (_transButton == null) {
        URL imgURL = getClass().getResource(
                "/ptolemy/plot/img/trans.gif");
        if (imgURL != null) {
            ImageIcon icon = new ImageIcon(imgURL);
            _transButton = new JButton(icon);
            _transButton.setBorderPainted(false);
        } else {
            _transButton = new JButton("T");
        }

        _transButton.setMaximumSize(new Dimension(20, 20));
        _transButton.setToolTipText("Transformations on the plot");
        _transButtonListener=new ButtonListener(this,plot());
        _transButton.addActionListener(_transButtonListener);
        buttons.add(_transButton);
        _transButton.setBackground(background);

    }
    _transButton.setVisible(visible);

    if (_filterButton == null) {
        URL imgURL = getClass().getResource(
                "/ptolemy/plot/img/filter.gif");
        if (imgURL != null) {
            ImageIcon icon = new ImageIcon(imgURL);
            _filterButton = new JButton(icon);
            _filterButton.setBorderPainted(false);
        } else {
            _filterButton = new JButton("F");
        }

        _filterButton.setMaximumSize(new Dimension(20, 20));
        _filterButton.setToolTipText("Filters on the plot");
        _filterButtonListener=new ButtonListener(this,plot());
        _filterButton.addActionListener(_filterButtonListener);
        buttons.add(_filterButton);
        _filterButton.setBackground(background);
    }
    _filterButton.setVisible(visible);

    buttons.setBackground(background);
}

  /**
   *  Read several of the applet parameters from the initialization parameters.
   */
private void readParameters() {
    // Width and height lose 140 and 20 pixels from the applet size. Example: width 990 and height
    // 570 give an 850 by 550 plot. A non-numeric value throws NumberFormatException out of
    // start().
    String value = null;

    //check the width
    value = getParameter(WIDTH);
    if (value != null){
        width = Integer.parseInt(value)-140;
    } else {
        width = APPLET_WIDTH;
    }


    //check the height
    value = getParameter(HEIGHT);
    if (value != null){
        height = Integer.parseInt(value)-20;
    } else {
        height = APPLET_HEIGHT;
    }

    //check the background color
    value = getParameter(BACKGROUND);
    if (value != null){
        background = PlotBox.getColorByName(value);
    } else {
        background = PlotBox.getColorByName(BACKGROUND_COLOR);
    }

    //check the foreground color
    value = getParameter(FOREGROUND);
    if (value != null){
        foreground = PlotBox.getColorByName(value);
    }

}

  /**
   * Read the VOTable named by the "parameters" applet parameter.
   */
private void readData()
{
    // The PARAMETERS value is the table name appended to VOTABLEPATH.
    getVOTableData(getParameter(PARAMETERS));
}

  /**
    * Record that the applet should run as a web application rather
    * than as an applet.
    */
public void setAsWebApp() {
    _usedAsWebApp = true;
}

  /**
    * Returns whether the applet is running as web application
    * or as applet.
    * @return boolean True if applet runs as a web aplication,
    *         else false.
    */
public boolean isWebApp() {
    return _usedAsWebApp;
}

public  PlotData getPlotData()
{
    return this.pd;
}

public PlotBox plot()
{
    // Returns whichever of Plot or Histogram is current; callers cast according to
    // currentPlotType.
    return _plot;
}

  /**
   * Set value in the file entry box.
   * @param name Path of the file to be set in the entry box.
   */
 public void setSelectedFile(String name)
 {
         _selectedFile = name;
         _selectedFileEntryBox.setText(_selectedFile);
 }

  /**
   * Get value from the file entry box.
   * @return _selectedFile Selected file.
   */
public String getSelectedFile()
{
     // Reads the entry box on every call, so text typed after a Browse replaces the chosen path.
     _selectedFile = _selectedFileEntryBox.getText();
     return _selectedFile;
}

  /**
    * Read a plot from the specified input stream.
    * @exception java.io.IOException Thrown when reading fails.
    */
protected void _read(InputStream in) throws IOException {
        // Delegates reading to the current plot, whichever kind it is.
        plot().read(in);
}

protected void _setPlotSize(int width, int height) {
    plot().setSize(width, height);
}

//////////////////////////////////////////////////////////////////////////
////                         private variables                        ////

    // The graphical widgets
private transient JButton          _fillButton = null;
/**
 * Toolbar buttons and their current listeners, created lazily by setButtons and rebound by
 * updateListeners; each listener field holds the instance attached to its button.
 */
private transient ActionListener   _fillButtonListener = null;
private transient JButton          _formatButton = null;
private transient ActionListener   _formatButtonListener = null;
private transient JButton          _statButton = null;
private transient ActionListener   _statButtonListener = null;
private transient JButton          _transButton = null;
private transient ActionListener   _transButtonListener = null;
private transient JButton          _filterButton = null;
private transient ActionListener   _filterButtonListener = null;
private transient JButton          _saveButton = null;
private transient ActionListener   _saveButtonListener = null;
private transient JButton          _printButton = null;
private transient ActionListener   _printButtonListener = null;
private transient JButton          _resetButton = null;
private transient ActionListener   _resetButtonListener = null;

//////////////////////////////////////////////////////////////////////////
////                         inner classes                            ////

    class BrowseButtonListener implements ActionListener {

        /** The applet to which the listener belongs. */
        PlotVOApplet _pva;

public BrowseButtonListener(PlotVOApplet pva)
{
     _pva = pva;
}

public void actionPerformed(ActionEvent event) {
        // Shows an open dialog with a VOTable filter added and, on approval, puts the chosen path
        // in the entry box; loading waits for the Load button.
        JFileChooser fc = new JFileChooser();
        fc.addChoosableFileFilter(new VOTableFilter());
        int returnVal = fc.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            _pva.setSelectedFile(file.getPath());
        }
}
  }

    class LoadButtonListener implements ActionListener {
        // The applet to which the listener belongs.
        PlotVOApplet _pva;

public LoadButtonListener(PlotVOApplet pva)
{
     _pva = pva;
}

public void actionPerformed(ActionEvent event) {
        String name = _pva.getSelectedFile();

        if ( null == name || name.trim().length() <= 0 ){
            return;
        }

        name = name.trim();
        setStatusText("");
        setStatusText("Parsing VOTable. Please wait.");
        JVTUtil.showWaitCursor(_pva);
        System.out.println("Parsing VOTable '" + name + "'.");

        SAVOTParser parser = null;

        if (name.startsWith("http://") || name.startsWith("HTTP://")) {
            parser = new SAVOTParser(name);
        } else {
            // consider it as a file
            parser = new SAVOTParser(name, true);
        }
        PlotData pd = parser.getPlotData();
        // setPlotData runs even when parsing gave null, which empties the combos and clears the
        // plot before the error dialog appears.
        _pva.setPlotData(pd);
        JVTUtil.showDefaultCursor(_pva);
        if (null == pd) {
            setStatusText("Error while loading VOTable.");

            JOptionPane.showMessageDialog(null,
            "Could not load votable from '"
            + name + "'.", "Error", JOptionPane.ERROR_MESSAGE);
        } else {
            setStatusText("Loaded VOTable '" + name + "'.");
        }
    }
}
  /**
   * One class serves all eight toolbar buttons and picks the action by comparing the event source
   * with the applet's button fields; pb is the plot captured at construction.
   */
  class ButtonListener implements ActionListener {

        private PlotVOApplet pva;
        private PlotBox pb;

    /**
     * Create a new listener.
     */
    public ButtonListener(PlotVOApplet pva, PlotBox pb) {
        this.pva = pva;
        this.pb = pb;
    }

    public ButtonListener()
    {
    }

    public void actionPerformed(ActionEvent event) {
        if (null == event) {
            return;
        }
        if (event.getSource() == _printButton) {
            pb.printPlotBox();
        } else if (event.getSource() == _formatButton) {
                new PlotFormatter(pb).openModal();
        } else if (event.getSource() == _resetButton) {
            pb.resetAxes();
        } else if (event.getSource() == _fillButton) {
            pb.fillPlot();
        } else if (event.getSource() == _statButton) {
            // The statistics, transform and filter dialogs need a loaded table and return quietly
            // without one.
            if (null == pva.getPlotData()) {
                return;
            }
            JPanel panel = new JPanel();
            Frame frame =null;
            if((Object)panel instanceof Frame)
                frame=(Frame)(Object)panel;
            new PlotStatistics(pb, frame,pva);
        } else if (event.getSource() == _saveButton) {
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new PSFilter());
            int returnVal = fc.showSaveDialog(pva);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    File file = fc.getSelectedFile();
                    String filename = file.getAbsolutePath();
                    // ".ps" is added only when the file's own name has no dot. For example,
                    // "/home/u.v/plot" becomes "/home/u.v/plot.ps".
                    if (file.getName().indexOf('.') == -1) {
                        filename += ".ps";
                        file = new File(filename);
                    }
                    // createNewFile returns false for an existing file without failing, and the
                    // stream below then overwrites it.
                    file.createNewFile();
                    // try-with-resources closes the file even when export throws; the catch shows
                    // one error dialog for any failure in this block.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        pb.export(fos);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(null, "Error while saving image of the plot.", "Error", JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace();
                }
            }
        } else if (event.getSource() == _transButton) {
            if (null == pva.getPlotData()) {
                return;
            }
            JPanel panel = new JPanel();
            Frame frame = null;
            if ((Object) panel instanceof Frame) {
                frame = (Frame) (Object) panel;
            }
            new PlotTransformerDialog(frame, pva);
        } else if (event.getSource() == _filterButton) {
            if (null == pva.getPlotData()) {
                return;
            }
            JPanel panel = new JPanel();
            Frame frame = null;
            if ((Object) panel instanceof Frame) {
                frame = (Frame) (Object) panel;
            }
            new PlotFilterDialog(frame, pva);
        }
    }
}
}
