/*
 * Pairs a filter name with its boolean mask so that PlotBoxProperties can look masks up by name
 * and serialize them, writing the array first and then the name.
 */
package ptolemy.plot;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PlotFilterData implements Serializable {
	
	boolean data[];
	String name;
	
	/**
	 * Stores the given array itself, so later changes by the caller show through.
	 */
	public void addFilterData(String n, boolean[] bl){
		data = bl;
		name = n;
	}
	
	public boolean[] getFilterData(){
		return data;
	}
	
	public String getFilterName(){
		return name;
	}
	
	 private void writeObject(ObjectOutputStream stOut) throws IOException{
		 stOut.writeObject(data);
		 stOut.writeObject(name);
	 }
	 
	 private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException{
		 data = (boolean[]) is.readObject();
		 name = (String) is.readObject();
	 }

}
