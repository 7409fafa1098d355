/*
 * Tests SAVOTParser in two ways: as a command-line tool through run, which captures what main
 * prints, and as a library through getPlotData on VOTables written into a JUnit temporary
 * directory. The cases cover sexagesimal coordinates turned into degrees, non-numeric fields
 * dropped, fallback column names, empty or unparsable cells becoming null, and a missing file.
 */
package com.tormeren.votable;

import static com.tormeren.votable.VOTables.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SAVOTParserTest {

    @TempDir
    File dir;

    /**
     * The finally block restores System.out even if main throws, so other tests do not print into
     * this buffer.
     */
    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            SAVOTParser.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void commandLinePrintsEachColumnWithItsValues() throws Exception {
        // The row "7|" ends in an empty cell, because VOTables splits with limit -1, so Plx has a
        // missing value in row two.
        File f = VOTables.write(dir, "t.xml", "Two stars",
                field("V", "float", null, "mag") + field("Plx", "double", null, "mas"),
                "6.5|12.25", "7|");
        String out = run(f.toURI().toString());
        // Each column's name is followed by its values in row order; the float 7 prints as 7.0 and
        // the empty cell as null.
        assertTrue(out.contains("Number of columns is 2\nV\n6.5\n7.0\nPlx\n12.25\nnull\n"), out);
        // With no argument main prints the usage line instead of parsing.
        assertTrue(run().contains("Usage: java SAVOTParser <source>"));
    }

    @Test
    void sexagesimalCoordinatesBecomeDegrees() throws Exception {
        // The RA and Dec UCDs mark these char columns as sexagesimal coordinates to convert.
        File f = VOTables.write(dir, "c.xml", "Coordinates",
                field("RA", "char", "POS_EQ_RA_MAIN", null)
                        + field("Dec", "char", "POS_EQ_DEC_MAIN", null),
                "12 30 00|-12 30 36", "01 06|+05 30", "|x 1", "187.5|-12.5", "00 04|00 06");
        PlotData pd = new SAVOTParser(f.getPath(), true).getPlotData();
        assertEquals("Coordinates", pd.getCatalogueName());
        Double[] ra = pd.getPlotColumn(0).getData();
        Double[] dec = pd.getPlotColumn(1).getData();
        // RA "12 30 00" is 12.5 hours, times 15 gives 187.5 degrees; "01 06" is 1.1 hours, giving
        // 16.5.
        assertEquals(187.5, ra[0], 1e-4);
        assertEquals(16.5, ra[1], 1e-4);
        // Dec "-12 30 36" is 12 + 30/60 + 36/3600 = 12.51 with the sign on the whole value; "+05
        // 30" is 5.5.
        assertEquals(-12.51, dec[0], 1e-4);
        assertEquals(5.5, dec[1], 1e-4);
        // An empty and an unparsable cell give null, as does one without a space; the rows go on.
        assertNull(ra[2]);
        assertNull(dec[2]);
        // Row four, "187.5", is a number but has no space, so it still gives null.
        assertNull(ra[3]);
        assertNull(dec[3]);
        // RA "00 04" is 4/60 hours times 15 = 1.0 degree; Dec "00 06" is 6/60 = 0.1 degree.
        assertEquals(1.0, ra[4], 1e-4);
        assertEquals(0.1, dec[4], 1e-4);
    }

    @Test
    void nonNumericFieldsAreSkippedAndNamesFallBack() throws Exception {
        // Star is char and ok is boolean, so both are dropped; flux has only an ID, and the int
        // field has neither name nor ID.
        File f = VOTables.write(dir, "n.xml", "Names",
                field("Star", "char", null, null) + "<FIELD ID=\"flux\" datatype=\"double\"/>"
                        + "<FIELD datatype=\"int\"/>" + field("ok", "boolean", null, null),
                "S1|1.5|3|T", "S2|abc|4|F");
        PlotData pd = new SAVOTParser(f.getPath(), true).getPlotData();
        assertEquals(2, pd.getNumOfColumns());
        // The name falls back to the ID, then to "Field " with the field's 1-based place among all
        // FIELDs, here the third.
        assertEquals("flux", pd.getPlotColumn(0).getName());
        assertEquals("Field 3", pd.getPlotColumn(1).getName());
        // "abc" in a double column becomes null and the row stays.
        assertArrayEquals(new Double[] {1.5, null}, pd.getPlotColumn(0).getData());
        assertArrayEquals(new Double[] {3.0, 4.0}, pd.getPlotColumn(1).getData());
    }

    @Test
    void aFloatRaKeepsEachColumnWithItsOwnValues() throws Exception {
        File f = VOTables.write(dir, "f.xml", "Float RA",
                field("RA", "float", "POS_EQ_RA_MAIN", "deg")
                        + field("Dec", "double", "POS_EQ_DEC_MAIN", "deg")
                        + field("V", "float", null, "mag"),
                "10.5|-20.25|9.1");
        // With a float RA, each column must keep its own value in its own place.
        PlotData pd = new SAVOTParser(f.getPath(), true).getPlotData();
        assertArrayEquals(new Double[] {10.5}, pd.getPlotColumn(0).getData());
        assertArrayEquals(new Double[] {-20.25}, pd.getPlotColumn(1).getData());
        assertArrayEquals(new Double[] {9.1}, pd.getPlotColumn(2).getData());
    }

    @Test
    void aMissingFileGivesNoData() {
        // A file that does not exist makes getPlotData return null rather than throw.
        assertNull(new SAVOTParser(new File(dir, "none.xml").getPath(), true).getPlotData());
    }
}
