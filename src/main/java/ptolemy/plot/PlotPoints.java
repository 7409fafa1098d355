package ptolemy.plot;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The values of one data column, kept with the column's index.
 */
public class PlotPoints implements Serializable {
	
	Double data[];
	int index;
	
	public void addData(int i, Double[] d){
		data = d;
		index = i;
	}
	
	public Double[] getData(){
		return data;
	}
	
	public int getIndex(){
		return index;
	}
	
	 /**
	  * The order must match readObject: data first, then index.
	  */
	 private void writeObject(ObjectOutputStream stOut) throws IOException{
		 stOut.writeObject(data);
		 stOut.writeInt(index);
	 }
	 
	 private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException{
		 data = (Double[]) is.readObject();
		 index = is.readInt();
	 }

}
