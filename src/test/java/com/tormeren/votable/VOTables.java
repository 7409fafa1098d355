package com.tormeren.votable;

import java.io.File;
import java.nio.file.Files;

/**
 * Writes small VOTable files for the tests.
 */
public class VOTables {

    /**
     * fields holds the FIELD elements; each row is its cells separated by '|'.
     */
    public static File write(File dir, String name, String description, String fields,
            String... rows) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<VOTABLE version=\"1.1\">"
                + "<RESOURCE><DESCRIPTION>" + description + "</DESCRIPTION><TABLE>" + fields
                + "<DATA><TABLEDATA>\n");
        for (String row : rows) {
            xml.append("<TR>");
            for (String cell : row.split("\\|", -1)) {
                xml.append("<TD>").append(cell).append("</TD>");
            }
            xml.append("</TR>\n");
        }
        xml.append("</TABLEDATA></DATA></TABLE></RESOURCE></VOTABLE>\n");
        File file = new File(dir, name);
        Files.writeString(file.toPath(), xml);
        return file;
    }

    /** A FIELD element; ucd and unit may be null. */
    public static String field(String name, String datatype, String ucd, String unit) {
        return "<FIELD name=\"" + name + "\" datatype=\"" + datatype + "\""
                + (ucd == null ? "" : " ucd=\"" + ucd + "\"")
                + (unit == null ? "" : " unit=\"" + unit + "\"") + "/>";
    }
}
