/*
 * Abstract base for a named table column with an expression string and an untyped list of row
 * values; subclasses choose the element type, and the row count is simply the list size.
 */
package com.tormeren.votable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class is designed to hold Column definition
 */
abstract class Column implements Serializable {
  
  protected String name;
  protected String expr;
  protected ArrayList data;

  public Column() {
    // Name and expression start as empty strings rather than null; the protected data list is
    // filled, read and replaced by subclasses.
    name = new String();
    expr = new String();
    data = new ArrayList();
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
  
  public int getNumOfRows() {
    return data.size();
  }

  public void setExpression( String expr) {
    this.expr = expr;
  }

  public String getExpression() {
    return expr;
  }
}
