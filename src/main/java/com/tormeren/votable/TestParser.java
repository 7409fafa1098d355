/*
 * Command-line check that fetches a VOTable over HTTP through the URL constructor of SAVOTParser
 * and prints each column's name and values.
 */
package com.tormeren.votable;

public class TestParser {
  public static void main(String[] args) {
    // Retrieving a VOTable from a VizieR server
    String vizierAddr = "http://catalogs.example/viz-bin/votable?-source=USNO2&-c=123.4-78.12";
    StringBuffer buf = new StringBuffer();
    // The constructor catches its own exceptions, so a failed fetch shows up here as null or
    // incomplete data rather than as a thrown error.
    SAVOTParser parser = new SAVOTParser(vizierAddr);
    PlotData pd = parser.getPlotData();
    
    if(null != pd) {
      int cSize = pd.getNumOfColumns();
      
      for(int i=0; i<cSize; i++) {
        // Columns are labelled from 1, so index 0 prints as Column 1.
        buf.append("******** Column "+(i+1)+" ********* \n");
        PlotColumn pc = pd.getPlotColumn( i);
        buf.append("Name = "+pc.getName()+" \n");
        Double[] data = pc.getData();
        for(int j=0; j<data.length; j++) {
          buf.append(data[j]+" \n");
        }
        buf.append("\n");
      }
    } else {
      System.err.println("No Plot Data found.");
    }
    // Printed even when no data was found, giving an empty line after the error.
    System.out.println(buf.toString());
  }
}
