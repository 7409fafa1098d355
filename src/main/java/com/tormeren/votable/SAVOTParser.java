package com.tormeren.votable;

import cds.savot.model.SavotData;
import cds.savot.model.SavotField;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotSet;
import cds.savot.model.SavotTD;
import cds.savot.model.SavotTable;
import cds.savot.model.SavotTableData;
import cds.savot.model.TRSet;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class SAVOTParser {

  private String _errorMsg;
  private int _errorNum = 0;
  private String _source;
  private String _target;
  private final static int _type = SavotPullEngine.SEQUENTIAL;
  private PlotData _pd = null;
  
  // Constants for UCD
  
  private final String UCD_RA = "POS_EQ_RA_MAIN";
  private final String UCD_DEC = "POS_EQ_DEC_MAIN";
  
  // Constants to distinguish additioal type of fields while extrcting contents 
  
  final int RA = 1;
  final int DEC = 2;

  URL _url;

  /**
   * Constructor
   */
  public SAVOTParser(String source) {
    // Opens the source as a URL in UTF-8 and reads only the first resource. Any exception is
    // printed and swallowed, so getPlotData may return null or partly filled data.
    try {
      
      URL url = new URL(source);
      SavotPullParser sp = new SavotPullParser(url, _type, "UTF-8");
      
      SavotResource res = sp.getNextResource();
      getData(res);
      
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public SAVOTParser(String source, boolean isFile) {
    try {
      // The source string goes straight to the pull parser, with no URL built here and no encoding
      // given.
      SavotPullParser sp = new SavotPullParser(source, _type);
      SavotResource res = sp.getNextResource();
      getData(res);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public PlotData getPlotData() {
    return _pd;
  }

  /**
   * Returns null if res is null, if there is no table, or if _errorNum is set. Even then, _pd may
   * already hold a PlotData with only the catalogue name, and getPlotData returns that.
   */
  public PlotData getData(SavotResource res) {
    try {
      if(null == res) {
        System.out.println("Error: No resource in VOTable.");
        return null;
      }
      
      SavotTable table = null;
      String catalogueName = null;
      
      // Must exist before getFieldData, which adds columns to _pd directly.
      _pd = new PlotData();
      
      // The resource description is used as the catalogue name
      catalogueName = res.getDescription();
      
      _pd.setCatalogueName(catalogueName);
      
      // Get the first table from the result
      SavotSet tableSet = res.getTables();
      
      // Only the first table of the resource is read; any further tables are ignored.
      if(tableSet.getItemCount() <= 0) {
        _errorNum = 1;
        return null;
      } else { 
        table = (SavotTable)tableSet.getItemAt( 0);
      }
      
      // get field tags and connect them to data tags
      ArrayList fieldList = getFieldData( table);
      
      _pd = getTableData(table, fieldList);
      // The codes are 1 for no table, 2 for no fields, and 3 for no data, no table data or no
      // rows.
      if(0 != _errorNum) {
        System.out.println("Got error = "+_errorNum);
        return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return _pd;
  }
  
  private PlotColumn addFieldData(SavotField field, int fieldIndex) {
    // Fields should be valid
    String fieldName = null;
    String ucd = field.getUcd();
    String unit = field.getUnit();
    fieldName = field.getName();
    
    // The name falls back to the ID, then to a 1-based label. For example, the third field with
    // neither becomes "Field 3".
    // SAVOT gives "" for an absent name or ID.
    if(null == fieldName || fieldName.length() == 0) {
      fieldName = field.getId();
      if(null == fieldName || fieldName.length() == 0) {
        fieldName = "Field " + (fieldIndex + 1);
      }
    }
    
    PlotColumn pc = new PlotColumn();

    pc.setName(fieldName);
    pc.setUnit(unit);
    pc.setUCD(ucd);
    return pc;
  }
  
  /**
  * Map all fields to the data. Those for which mapping fails are ignored.
  *
  * @param table SavotTable table that contains valid data and the fields.
  * @return ArrayList field holding index and their types.
  */
  private ArrayList getFieldData(SavotTable table) {
    SavotSet fieldSet = table.getFields();
    SavotField field = null;
    int numOfFields = fieldSet.getItemCount();
    
    // Processing continues with an empty field list after the error is recorded.
    if(numOfFields <= 0) {
      System.out.println("Error: No columns in VOTable.");
      _errorNum = 2;
    }
    
    String dataType = null;
    String ucd = null;
    ArrayList fieldIndex = new ArrayList();
    
    for(int i=0; i<numOfFields; i++) {
      
      field = (SavotField)fieldSet.getItemAt(i);
      // Make sure that data type is known and it is parseable to Double
      dataType = field.getDataType();
      
      ucd = field.getUcd();
      
      // Fields with the main RA or Dec UCD are handled by UCD first. A "char" type is parsed as
      // sexagesimal, and any other type is parsed directly.
      if((UCD_RA.equals(ucd)) || (UCD_DEC.equals(ucd))) {
        if((ucd.equals(UCD_RA)) && (dataType.equals("char"))) {
          fieldIndex.add(new FieldIndexType( i, RA));
        } else if(ucd.equals(UCD_RA)) {
          fieldIndex.add(new FieldIndexType( i, 0));
        }
        
        if((ucd.equals(UCD_DEC)) && (dataType.equals("char"))) {
          fieldIndex.add(new FieldIndexType( i, DEC));
        } else if(ucd.equals(UCD_DEC)) {
          fieldIndex.add(new FieldIndexType( i, 0));
        }
        
        PlotColumn pc = addFieldData(field, i);
        _pd.addPlotColumn(pc);
        
      } else {
    
        // Other fields are kept only if their datatype is numeric. Fields of any other type get
        // neither a column nor an index entry.
        if(null != dataType && (dataType.equals("unsignedByte")
          || dataType.equals("short")
          || dataType.equals("int")
          || dataType.equals("long")
          || dataType.equals("float")
          || dataType.equals("double"))) {
          
          // Type 0 means the cell is parsed as a plain Double.
          fieldIndex.add(new FieldIndexType(i, 0));
  
          PlotColumn pc = addFieldData(field, i);
          
          _pd.addPlotColumn(pc);
        }
      }
    }
    // getTableData writes the values of index entry f into column f, so entries and columns must
    // be added in the same order.
    return fieldIndex;
  }
  
  /**
   * Check for fields and their types. get all the values corressponding
   * to the particular Field Index. Field index is ordered i.e. 1,2,4,..N
   * is the ArrayList of field index is stored in the ArrayList of 
   * the size it considers only those whose Index is in the 
   * list of fieldIndex.
   *
   * @param table SavotTable - to get data from
   * @param fieldIndex ArrayList - list of field index that has been succesfully 
   *                               mapped to the fields present.
   * @return PlotData holding the extracted column values.
   */
  private PlotData getTableData(SavotTable table, ArrayList fieldIndex) {
    // Get the data
    SavotData data = table.getData();
    if(null == data) {
      System.out.println("Error: No data in VOTable.");
      _errorNum = 3;
      return _pd;
    } 
    
    SavotTableData tableData = data.getTableData();
    if(null == tableData) {
      System.out.println("Error: No table data in VOTable.");
      _errorNum = 3;
      return _pd;
    }
    
    TRSet trSet = tableData.getTRs();
    if(null == trSet) {
      System.out.println("Error: No rows in VOTable.");
      _errorNum = 3;
      return _pd;
    } 
    
    // Consider only the fields whose index is in the field Index
    PlotColumn plotColumn = null;
    String content = null;
    SavotSet tdSet = null;
    
    Double dObj = null;
    FieldIndexType type = null;
    int fsiz = fieldIndex.size();
    // Every listed field gets one value per row, with null for empty or unparsable cells, so all
    // columns stay the same length.
    for(int i=0; i<trSet.getItemCount(); i++) {
      tdSet = trSet.getTDSet(i);
            
        for(int f=0; f<fsiz; f++) {
          type = (FieldIndexType)fieldIndex.get(f);
          // Each row must have a cell at every listed field position.
          content = ((SavotTD)tdSet.getItemAt( type.getIndex())).getContent();
          dObj = extractColumnData(content, type.getType());
          plotColumn = _pd.getPlotColumn( f);
          if(null != plotColumn) {
            plotColumn.addData(dObj);
          }
        }
      }
    return _pd;
  }
  
  /**
   * This method extracts the RA of the coordinate.
   *
   * @param coord String - the actual RA in sexagesimal form.
   * @return Double - diecimal RA.
   */
  private Double extractRA(String coord) {
    
    Double degrees = null;
    
    // With a single space only hours and minutes are present.
    if(coord.indexOf(' ') == coord.lastIndexOf(' ')) {
      float ra = (Float.parseFloat(coord.substring(0, coord.indexOf(' ')))
             + Float.parseFloat(coord.substring(coord.indexOf(' ')+1))/60f);
             ra *= 15f;
      degrees = new Double(ra);
    } 
    else {
      float ra = (Float.parseFloat(coord.substring(0, coord.indexOf(' ')))
            +  Float.parseFloat(coord.substring(coord.indexOf(' ')+1,
                        coord.lastIndexOf(' ')))/60f
             +  Float.parseFloat(coord.substring(coord.lastIndexOf(' ')+1))/3600f);
             ra *= 15f;
             degrees = new Double( ra);
    }
    return degrees;
  }
  
  /**
   * This method extracts the DEC of the coordinate.
   *
   * @param coord String - actual DEC in sexagesimal form
   * @return Double - decimal DEC
   */
  private Double extractDEC(String coord) {
    
    Double degrees = null;
    int plus = 1;
    int offset = 0;
    
    // The sign is stripped and applied to the whole sum, so "-0 30" gives -0.5 and "-12 30 36"
    // gives -12.51.
    if(coord.charAt(0) == '-') {
      plus = -1;
      offset = 1;
    }    
    if(coord.charAt(0) == '+') {
      plus = 1;
      offset = 1;
    }

    if(coord.indexOf(' ') == coord.lastIndexOf(' ')) {
      float dec = plus*(Float.parseFloat(coord.substring(offset, coord.indexOf(' ')))
             + Float.parseFloat(coord.substring(coord.indexOf(' ')+1))/60f);
      degrees = new Double( dec);
    } 
    else {
      float dec = plus*(Float.parseFloat(coord.substring(offset, coord.indexOf(' ')))
            +  Float.parseFloat(coord.substring(coord.indexOf(' ')+1,
                        coord.lastIndexOf(' ')))/60f
             +  Float.parseFloat(coord.substring(coord.lastIndexOf(' ')+1))/3600f);
      degrees = new Double( dec);
    }
    return degrees;
  }

  /**
   * type is a field type: RA, DEC, or anything else for a plain Double. Null or blank content,
   * and content that does not parse (an RA or DEC without a space among them), give null.
   */
  private Double extractColumnData(String content, int type) {
    Double value = null;
    
    if(null != content && (content.trim().length() > 0)) {
        try {
          switch(type) {
            case RA:
              value = extractRA(content);
              break;
              
            case DEC:
              value = extractDEC(content);
              break;
              
            default:
              value = new Double(content);
          }
        } catch(NumberFormatException | StringIndexOutOfBoundsException nfe) {
          value = null;
        }
    }
      return value;
  }
  
  public static void main(String[] args) throws IOException {
    if(args.length == 0) {
      System.out.println("Usage: java SAVOTParser <source> ");
    } else {
      SAVOTParser sp = new SAVOTParser(args[0]);
      System.out.println("Getting data... ");

      printVOTableData(sp.getPlotData());
    }
  }
  
    /**
     * Prints each column's name followed by its values, one per line; null values print as "null".
     */
    private static void printVOTableData(PlotData pdata) {
      System.out.println("Printing Plot Data.");
      if(null != pdata) {
        int colSize = pdata.getNumOfColumns();
        
        System.out.println("Number of columns is "+colSize);
        
        int rowSize = 0;
        PlotColumn plotColumn = null;
        Double[] data = null;
        
        for(int i=0; i<colSize; i++) {
          plotColumn = pdata.getPlotColumn( i);
          System.out.println(plotColumn.getName());
          data = plotColumn.getData();
          rowSize = data.length;
          for(int j=0; j<rowSize; j++) {
            System.out.println(data[j]);
          }
        }
      }
    }
    
    /**
     * index is the field's position in the row's cells. type is 0 for a plain number, or RA or DEC
     * for sexagesimal parsing.
     */
    class FieldIndexType {
      int index;
      int type;
      
      public FieldIndexType(int index, int type) {
        this.index = index;
        this.type = type;
      }
      
      public int getIndex() {
        return index;
      }
      
      public int getType() {
        return type;
      }
    }
  }
