/*
 * Holds the plot columns and filter columns of one catalogue, with a cached row count. Adding a
 * filter sets that count; otherwise it is taken once, lazily, from the first column. Serialization
 * writes the column list and then the filter list, and readObject rebuilds both through the add
 * methods so the row count is derived again.
 */
package com.tormeren.votable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PlotData implements Serializable {
  
  private ArrayList  _plotColumnList;
  private ArrayList  _plotFilterList;
  /**
   * Zero means not yet known; getNumOfRows fills it from the first column on demand.
   */
  private int _numOfRows = 0;
  private String _catalogueName;

  public PlotData() {
    _plotColumnList = new ArrayList();
    _plotFilterList = new ArrayList();
  }

  public void addPlotColumn( PlotColumn plotColumn) {
    _plotColumnList.add( plotColumn);
  }

  public void addPlotFilter( PlotFilter plotFilter) {
    if( null != plotFilter) {
      _plotFilterList.add( plotFilter);
      // Each filter overwrites the count, so the last one wins: filters of 10 and then 12 rows
      // leave 12.
      _numOfRows = plotFilter.getNumOfRows();
    }
  }

  public int getNumOfColumns() {
    return _plotColumnList.size();
  }
  
  public int getNumOfFilters() {
    return _plotFilterList.size();
  }

  public int getNumOfRows() {
    // The row count may already have been set in addPlotFilter;
    // otherwise take it from the first column and keep it.
    if(_numOfRows <= 0 && getNumOfColumns() > 0) {
      // Once a positive count is stored it is not recomputed, so rows added to the first column
      // later are not reflected; a first column with 0 rows leaves the count at 0 and it is tried
      // again on the next call.
      _numOfRows = getPlotColumn( 0).getNumOfRows();
    }
    return _numOfRows;
  }

  public PlotFilter getPlotFilter( int index) {
    return ((PlotFilter)_plotFilterList.get( index));
  }

  public PlotColumn getPlotColumn( int index) {
    return ((PlotColumn)_plotColumnList.get( index));
  }

  public String getCatalogueName() {
    return _catalogueName;
  }

  public void setCatalogueName( String catalogueName) {
    _catalogueName = catalogueName;
  }
  
  /**
   *  Custom serialization of columns and filters.
   */
  private void writeObject(ObjectOutputStream p)
                        throws IOException {
    // The count precedes each list, and the order columns then filters must match readObject.
    int size = _plotColumnList.size();
    p.writeInt( size);
    for (int i = 0; i < size; ++i) {
      p.writeObject(_plotColumnList.get( i));
    }
    size = _plotFilterList.size();
    p.writeInt( size);
    for (int i = 0; i < size; ++i) {
      p.writeObject(_plotFilterList.get( i));
    }
  }
  
  /**
   *  Custom deserialization of columns and filters.
   */
  private void readObject(ObjectInputStream p)
                        throws IOException,
                               ClassNotFoundException {
    int size = p.readInt();
    // Lists are recreated because field initializers and constructors do not run on
    // deserialization; the row count starts at 0 here.
    _plotColumnList = new ArrayList();
    for (int i = 0; i < size; ++i) {
      addPlotColumn(( PlotColumn) p.readObject());
    }
    size = p.readInt();
    _plotFilterList = new ArrayList();
    for (int i = 0; i < size; ++i) {
      // addPlotFilter ignores null, so a null filter in the stream is dropped and does not change
      // the row count.
      addPlotFilter(( PlotFilter) p.readObject());
    }
  }
}
