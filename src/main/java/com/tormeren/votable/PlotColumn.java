/*
 * Numeric column: values go in one Double at a time through addData and come back as a fresh array
 * or by index, with unit and UCD kept beside them. Custom serialization writes name, expression, a
 * count and then each value, and readObject reads them back in exactly that order.
 */
package com.tormeren.votable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Column of numeric plot values with unit and UCD.
 */

public class PlotColumn extends Column {
  private String unit;
  private String ucd;

  public PlotColumn() {
    super();
  }

  public void addData(Double x) {
    data.add(x);
  }

  /**
   * Copies the list into a new array on each call, so changing the array does not touch the
   * column; null entries stay null.
   */
  public Double[] getData() {
    Double[] dArr = new Double[data.size()];
    
    for (int i = 0; i < data.size(); i++) {
      dArr[i] = (Double) data.get(i);
    }
    
    return dArr;
  }

  /**
   * An index outside 0 to size minus one throws IndexOutOfBoundsException from the list.
   */
  public Double getData(int index) {
    return ((Double) data.get(index));
  }

  public void setExpression(String expr) {
    this.expr = expr;
  }

  public String getExpression() {
    return expr;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public String getUnit() {
    return unit;
  }

  public void setUCD(String ucd) {
    this.ucd = ucd;
  }

  public String getUCD() {
    return ucd;
  }
  
  /**
   *  Serialization for binary load/save.
   */
  private void writeObject(ObjectOutputStream p)
                        throws IOException {
    p.writeObject(name);
    p.writeObject(expr);
    // The count is written before the values so readObject knows how many objects to read.
    int size = data.size();
    p.writeInt(size);
    for (int i = 0; i < size; ++i) {
      p.writeObject(data.get(i));
    }
  }
  
  /**
   *  Serialization for binary save/load.
   */
  private void readObject(ObjectInputStream p)
                        throws IOException,
                               ClassNotFoundException {
    name = (String) p.readObject();
    expr = (String) p.readObject();
    int size = p.readInt();
    // A new list is built here because constructors do not run for this class during
    // deserialization.
    data = new ArrayList();
    for (int i = 0; i < size; ++i) {
      // The cast fails with ClassCastException if the stream holds a non-Double value.
      data.add((Double) p.readObject());
    }
  }
}
