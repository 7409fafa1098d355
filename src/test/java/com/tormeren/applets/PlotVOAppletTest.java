/*
 * Drives the application through its own window the way a user would, using SwingDriver helpers
 * that click buttons, type into dialogs and read message boxes. Before each test a five-row
 * VOTable is written to a fresh temp folder and loaded into a newly started application, and after
 * each test every open window is disposed. The select, plot and subset helpers set the combos on
 * the event thread and then press buttons, so every test drives the real dialogs. Assertions read
 * back titles, labels, ranges, legends, set counts and dialog texts.
 */
package com.tormeren.applets;

import static com.tormeren.applets.SwingDriver.click;
import static com.tormeren.applets.SwingDriver.clickAndWait;
import static com.tormeren.applets.SwingDriver.dialog;
import static com.tormeren.applets.SwingDriver.find;
import static com.tormeren.applets.SwingDriver.load;
import static com.tormeren.applets.SwingDriver.message;
import static com.tormeren.applets.SwingDriver.onEdt;
import static com.tormeren.applets.SwingDriver.type;
import static com.tormeren.votable.VOTables.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormeren.votable.VOTables;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ptolemy.plot.Histogram;
import ptolemy.plot.Plot;
import ptolemy.plot.PlotBox;

/**
 * The application's jobs, run through its window as a user runs them.
 */
@Timeout(60)
class PlotVOAppletTest {

    /**
     * JUnit gives each test its own folder; it holds the VOTable, the bad file and the PostScript
     * output.
     */
    @TempDir
    File dir;

    PlotVOApplet app;

    File votable;

    @BeforeEach
    void startAndLoad() throws Exception {
        // Rows give x 10,20,40,50,35, y 100,200,-50,400,300 and z 1,2,3,4; the last row has no z,
        // so later tests see a null there, and the -50 makes y unusable on a log axis.
        votable = VOTables.write(dir, "stars.xml", "Test stars",
                field("x", "double", null, "s") + field("y", "double", null, "Jy")
                        + field("z", "int", null, null),
                "10|100|1", "20|200|2", "40|-50|3", "50|400|4", "35|300|");
        app = SwingDriver.startApplication();
        load(app, votable.getPath());
    }

    @AfterEach
    void close() throws Exception {
        // Closing every window, modal dialogs included, keeps a dialog left open by a failed test
        // from turning up in the next test's dialog lookups.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /**
     * Only sets the combos and the Overlay box; nothing is drawn until a button is pressed, which
     * then reads these choices.
     */
    void select(String x, String y, String filter, boolean overlay) throws Exception {
        onEdt(() -> {
            app.cmbDataX.setSelectedItem(x);
            app.cmbDataY.setSelectedItem(y);
            app.cmbFilters.setSelectedItem(filter);
            app.chkOverlay.setSelected(overlay);
            return null;
        });
    }

    void plot(String x, String y, String filter, boolean overlay) throws Exception {
        select(x, y, filter, overlay);
        clickAndWait(app, "Plot");
    }

    /** Makes a data subset through the filter button's dialog. */
    void subset(String name, String expr) throws Exception {
        // The OK click ends the dialog, and the caller must consume the resulting Success or Error
        // message before the next step.
        click(app, "Filters on the plot");
        JDialog d = dialog("Create new data subsets ");
        type(d, "name", name);
        type(d, "expr", expr);
        click(d, "OK");
    }

    @Test
    void loadsAVOTableAndPlotsYAgainstX() throws Exception {
        SwingDriver.button(app, "Browse...");
        String loaded = "Loaded VOTable '" + votable.getPath() + "'.";
        assertNotNull(find(app, JLabel.class, l -> loaded.equals(l.getText())));
        // Three entries, one for each of the fields x, y and z.
        assertEquals(3, app.cmbDataX.getItemCount());

        plot("x", "y", "All", false);
        PlotBox p = app.plot();
        assertEquals("Test stars", p.getTitle());
        assertEquals("x [s]", p.getXLabel());
        assertEquals("y [Jy]", p.getYLabel());
        assertEquals(1, app.getNumPlots());
        // A new load forgets the sets drawn, so the same columns plot again with Overlay on.
        load(app, votable.getPath());
        // Had the earlier set still counted, this overlay of the same columns would be refused;
        // one set shows it was forgotten.
        plot("x", "y", "All", true);
        assertEquals(1, app.getNumPlots());

        // An empty box does nothing; a file that is no VOTable gives an error.
        load(app, " ");
        // A blank path keeps the loaded columns, so the combos still list three entries.
        assertEquals(3, app.cmbDataX.getItemCount());
        File bad = new File(dir, "bad.xml");
        Files.writeString(bad.toPath(), "no votable");
        load(app, bad.getPath());
        assertEquals("Could not load votable from '" + bad.getPath() + "'.", message("Error"));
        // A failed load empties the combos.
        assertEquals(0, app.cmbDataX.getItemCount());
    }

    @Test
    void logAxesAndOverlays() throws Exception {
        select("x", "y", "All", false);
        onEdt(() -> {
            app.chkLogY.setSelected(true);
            return null;
        });
        click(app, "Plot");
        // y holds -50, so a log Y plot is refused and nothing is drawn.
        assertEquals("Cannot plot non-positive data on logarithmic Y axis", message("Error"));
        assertEquals(0, app.getNumPlots());

        onEdt(() -> {
            app.chkLogY.setSelected(false);
            app.chkLogX.setSelected(true);
            return null;
        });
        plot("x", "z", "All", false);
        assertEquals("log(x) [s]", app.plot().getXLabel());
        double[] range = app.plot().getXRange();
        // log10 of x runs from 1 (x = 10) to about 1.70 (x = 50), so the X range must lie within
        // 0.9 to 1.8.
        assertTrue(range[0] >= 0.9 && range[1] <= 1.8, range[0] + " " + range[1]);

        plot("x", "y", "All", true);
        Plot p = (Plot) app.plot();
        assertEquals(2, app.getNumPlots());
        // Legends read "Y : X", in the order the sets were drawn.
        assertEquals("z : x", p.getLegend(0));
        assertEquals("y : x", p.getLegend(1));
        assertEquals("log(x) [s], log(x) [s]", p.getXLabel());
        // The same overlay again is refused.
        plot("x", "y", "All", true);
        assertEquals(2, app.getNumPlots());
    }

    @Test
    void histogramsCountTheXColumn() throws Exception {
        select("x", "y", "All", false);
        clickAndWait(app, "Histogram");
        Histogram h = (Histogram) app.plot();
        assertEquals("x [s]", h.getXLabel());
        assertEquals("Data Points", h.getYLabel());
        // With nothing set in the format dialog, the histogram bins are 1 wide.
        assertEquals(1, h.getBinWidth());

        // Log X of a column with a non-positive value is refused.
        onEdt(() -> {
            app.chkLogX.setSelected(true);
            // Switching X to y, which holds -50, makes the log X histogram invalid.
            app.cmbDataX.setSelectedItem("y");
            return null;
        });
        click(app, "Histogram");
        assertEquals("Cannot plot non-positive data on logarithmic X axis", message("Error"));

        // Y increment set in the format dialog shows in the label of a log Y histogram.
        click(app, "Format of the plot");
        JDialog d = dialog("Set plot format");
        onEdt(() -> {
            find(d, JCheckBox.class, c -> "Y increment".equals(c.getText())).setSelected(true);
            return null;
        });
        clickAndWait(d, "OK");
        onEdt(() -> {
            app.chkLogX.setSelected(false);
            app.chkLogY.setSelected(true);
            app.cmbDataX.setSelectedItem("x");
            return null;
        });
        clickAndWait(app, "Histogram");
        assertEquals("log(Data Points+1)", app.plot().getYLabel());
    }

    @Test
    void formatDialogRetitlesAndRebinsWithoutLeavingARedrawOn() throws Exception {
        plot("x", "y", "All", false);
        click(app, "Format of the plot");
        JDialog d = dialog("Set plot format");
        type(d, "title", "My title");
        clickAndWait(d, "OK");
        assertEquals("My title", app.plot().getTitle());

        select("x", "y", "All", false);
        clickAndWait(app, "Histogram");
        select("z", "y", "All", true);
        clickAndWait(app, "Histogram");
        select("y", "y", "All", false);
        click(app, "Format of the plot");
        d = dialog("Set plot format");
        type(d, "binwidth", "5");
        clickAndWait(d, "OK");
        assertEquals(5, ((Histogram) app.plot()).getBinWidth());
        // Re-binning replays both histograms drawn with Overlay on, so two sets remain.
        assertEquals(2, app.getNumPlots());
        // The replayed sets keep their own legends, whatever the combos show.
        assertEquals("x", app.plot().getLegend(0));
        assertEquals("z", app.plot().getLegend(1));

        // With Overlay off each Plot starts a new plot.
        plot("x", "y", "All", false);
        plot("x", "z", "All", false);
        assertEquals(1, app.getNumPlots());
        // A re-bin asked for from a point plot replays its set as a histogram.
        onEdt(() -> {
            // Called directly on the event thread, as the format dialog would call it, to re-bin a
            // point plot.
            app.redrawHistograms(2);
            return null;
        });
        assertEquals(2, ((Histogram) app.plot()).getBinWidth());
        assertEquals(1, app.getNumPlots());
    }

    @Test
    void subsetsFilterThePlottedRows() throws Exception {
        // Traced per row: $1 > 30 holds for rows 3-5; row 3 has y = -50 < 100, row 4 has z = 4,
        // and row 5 has y = 300 and a null z, whose comparison is false. That gives F,F,T,T,F.
        subset("far", "$1 > 30 && ($2 < 100 || $3 >= 4)");
        assertEquals("Created data subset 'far' successfully.", message("Success"));
        assertEquals("far", app.cmbFilters.getItemAt(1));
        assertArrayEquals(new boolean[] {false, false, true, true, false},
                app.getPlotData().getPlotFilter(0).getData());

        plot("x", "y", "far", false);
        assertEquals("x [s]", app.plot().getXLabel());
        double[] range = app.plot().getXRange();
        // Only x = 40 and 50 survive, so the range sits well inside 20 to 60, while unfiltered
        // data would reach 10.
        assertTrue(range[0] > 20 && range[1] < 60, range[0] + " " + range[1]);
        plot("x", "z", "All", true);
        // A set drawn from a subset is labelled with the subset name around "y : x".
        assertEquals("far[y : x]", app.plot().getLegend(0));

        // A filter applied by name is the one drawn, whatever the combo showed.
        select("x", "y", "All", false);
        onEdt(() -> {
            // The combos still show All, yet the redraw uses the named subset.
            app.setPlotFilter("far");
            return null;
        });
        double[] filtered = app.plot().getXRange();
        assertTrue(filtered[0] > 20 && filtered[1] < 60, filtered[0] + " " + filtered[1]);
    }

    @Test
    void subsetDialogRefusesBadInputAndStaysOpen() throws Exception {
        subset("far", "$1 > 30");
        message("Success");
        // Each case is {name, expression, expected error}; "$9" passes the column range check only
        // if there are nine columns, and "$1 >" ends before its right operand.
        String[][] cases = {
            {" ", "$1 > 30", "No filter name. Please enter a filter name."},
            {"far", "$1 > 30", "Filter name already exists. Please enter another name."},
            {"All", "$1 > 30", "Please enter another filter name."},
            {"near", " ", "No expression entered. Please enter an expression."},
            {"near", "$9 > 1", "Invalid column number : $9. Please check the expression."},
            {"near", "$1 >", "Exception while parsing expression. Please check that the expression is correct."},
        };
        click(app, "Filters on the plot");
        JDialog d = dialog("Create new data subsets ");
        for (String[] c : cases) {
            type(d, "name", c[0]);
            type(d, "expr", c[1]);
            click(d, "OK");
            assertEquals(c[2], message("Error"));
            // A refused entry must leave the dialog open for correction.
            assertTrue(d.isShowing(), c[1]);
        }
        clickAndWait(d, "Cancel");
        assertFalse(d.isShowing());
        // None of the refused entries was stored, so only "far" exists.
        assertEquals(1, app.getPlotData().getNumOfFilters());
    }

    @Test
    void virtualColumnsJoinTheAxisLists() throws Exception {
        click(app, "Transformations on the plot");
        JDialog d = dialog("Create new virtual columns");
        type(d, "name", "y");
        type(d, "expr", "$1 + 1");
        click(d, "OK");
        assertEquals("Column name already exists. Please enter another name.", message("Error"));
        type(d, "name", "w");
        // The trailing + leaves the parser at the end of the text, where no operand can start, so
        // parsing fails.
        type(d, "expr", "$1 + sin((3.14 * $2) / $2) +");
        click(d, "OK");
        assertEquals("Exception while parsing expression. Please check that the expression is correct.",
                message("Error"));
        // w = 2x + z gives 21, 42, 83, 104, and null for the row without z.
        type(d, "expr", "$1 * 2 + $3");
        click(d, "OK");
        assertEquals("Created column 'w' successfully.", message("Success"));
        assertFalse(d.isShowing());
        // The new column follows x, y and z at index 3 in both axis lists.
        assertEquals("w", app.cmbDataX.getItemAt(3));
        assertEquals("w", app.cmbDataY.getItemAt(3));
        assertArrayEquals(new Double[] {21.0, 42.0, 83.0, 104.0, null},
                app.getPlotData().getPlotColumn(3).getData());
    }

    /**
     * Reads six figures for X (table column 1) and then six for Y (table column 2). It opens the
     * complete dataset over the still-open statistics dialog and closes it first, then closes the
     * statistics dialog.
     */
    String[] statistics(String filter) throws Exception {
        select("x", "z", filter, false);
        click(app, "Statistics for the plot");
        JDialog d = dialog("Statistics");
        JTable t = find(d, JTable.class, c -> true);
        String[] figures = new String[12];
        for (int r = 0; r < 6; r++) {
            figures[r] = (String) t.getValueAt(r, 1);
            figures[6 + r] = (String) t.getValueAt(r, 2);
        }
        click(d, "Complete dataset");
        JDialog all = dialog("Complete dataset");
        assertEquals(5, find(all, JTable.class, c -> true).getRowCount());
        clickAndWait(all, "OK");
        clickAndWait(d, "OK");
        assertFalse(d.isShowing());
        return figures;
    }

    @Test
    void statisticsOfTheSelectedColumnsAndSubset() throws Exception {
        // x: mean 155/5 = 31; squared deviations sum to 1020, and sqrt(1020/5) = 14.2829, dividing
        // by the count. z skips the null cell: four values with mean 2.5 and sqrt(5/4) = 1.1180.
        assertArrayEquals(new String[] {"x", "5", "10.0000", "50.0000", "31.0000", "14.2829",
            "z", "4", "1.0000", "4.0000", "2.5000", "1.1180"}, statistics("All"));
        subset("far", "$1 > 30");
        message("Success");
        // far keeps x = 40, 50, 35 (mean 41.6667, sqrt(116.667/3) = 6.2361); z has 3 and 4 there,
        // since row 5's z is null.
        assertArrayEquals(new String[] {"x", "3", "35.0000", "50.0000", "41.6667", "6.2361",
            "z", "2", "3.0000", "4.0000", "3.5000", "0.5000"}, statistics("far"));
        subset("none", "$1 > 100");
        message("Success");
        // No row passes, so the count is 0, and min and the 0/0 mean are NaN, shown as "Invalid
        // number".
        String[] empty = statistics("none");
        assertEquals("0", empty[1]);
        assertEquals("Invalid number", empty[2]);
        assertEquals("Invalid number", empty[4]);
    }

    void mouse(PlotBox p, int id, int x, int y) throws Exception {
        onEdt(() -> {
            // Button 1 is held for press, drag and release, but not for a plain move.
            p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1,
                    false, MouseEvent.BUTTON1));
            return null;
        });
    }

    @Test
    void zoomResetFillAndPointerCoordinates() throws Exception {
        plot("x", "y", "All", false);
        PlotBox p = app.plot();
        double[] full = p.getXRange();
        int w = p.getWidth();
        int h = p.getHeight();
        mouse(p, MouseEvent.MOUSE_MOVED, w / 2, h / 2);
        assertNotEquals("   Coordinates", app.txtCoord1.getText());
        // Throws, failing the test, unless the field now holds a plain number.
        Double.parseDouble(app.txtCoord1.getText());

        mouse(p, MouseEvent.MOUSE_PRESSED, w / 3, h / 3);
        mouse(p, MouseEvent.MOUSE_DRAGGED, w / 2, h / 2);
        // Dragging from a third to half of the plot zooms into that rectangle, narrowing the X
        // range on both sides.
        mouse(p, MouseEvent.MOUSE_RELEASED, w / 2, h / 2);
        double[] zoomed = p.getXRange();
        assertTrue(zoomed[0] > full[0] && zoomed[1] < full[1]);

        clickAndWait(app, "Reset X and Y ranges to their original values");
        assertArrayEquals(full, p.getXRange());
        p.setXRange(0, 1000);
        // After an arbitrary range is set, the full-range button must bring back exactly the first
        // range.
        clickAndWait(app, "Show full data range");
        assertArrayEquals(full, p.getXRange());
    }

    @Test
    void savesThePlotAsPostScript() throws Exception {
        plot("x", "y", "All", false);
        // The folder name has a dot and the chosen file name has none; the file is expected as
        // plot.ps inside that folder.
        File folder = new File(dir, "plots.v1");
        folder.mkdir();
        click(app, "Save plot as PS file");
        JDialog d = dialog("Save");
        onEdt(() -> {
            JFileChooser fc = find(d, JFileChooser.class, c -> true);
            fc.setSelectedFile(new File(folder, "plot"));
            fc.approveSelection();
            return null;
        });
        File ps = new File(folder, "plot.ps");
        // The file may still be empty when approveSelection returns, so this polls for up to 100 ×
        // 50 ms = 5 s.
        for (int i = 0; i < 100 && ps.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.readString(ps.toPath()).startsWith("%!PS"));
    }
}
