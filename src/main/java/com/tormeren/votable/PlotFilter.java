/*
 * Boolean filter column: values are added as Boolean objects and returned as primitive booleans,
 * either all at once or by index. Its serialization writes name, expression, a count and each
 * value, and readObject reads them back in the same order.
 */
package com.tormeren.votable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Column of boolean filter values.
 */
public class PlotFilter extends Column {
  public PlotFilter() {
    super();
  }

  public void addData(Boolean x) {
    data.add(x);
  }

  public boolean[] getData() {
    boolean[] bArr = new boolean[data.size()];
    for (int i = 0; i < data.size(); i++) {
      // Every entry must be non-null, because unboxing a null Boolean throws NullPointerException.
      bArr[i] = ((Boolean) data.get(i)).booleanValue();
    }
    return bArr;
  }

  public boolean getData( int index) {
    // Throws IndexOutOfBoundsException for a bad index and NullPointerException if that entry is
    // null.
    return ((Boolean)data.get( index)).booleanValue();
  }
  
  /**
   *  Serialization for binary load/save.
   */
  private void writeObject(ObjectOutputStream p)
                        throws IOException {
    p.writeObject(name);
    p.writeObject(expr);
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
    // A fresh list is needed because the constructor does not run during deserialization.
    data = new ArrayList();
    for (int i = 0; i < size; ++i) {
      data.add((Boolean) p.readObject());
    }
  }
  
}
