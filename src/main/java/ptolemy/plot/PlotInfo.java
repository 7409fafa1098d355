/*
 * Holds the settings of one plot apart from its data: the chosen x and y column names and indexes,
 * the selected filter name, the legend, per-axis log scaling and a dataset number. Callers fill it
 * through the add and set methods and read it back through the getters, with no checks on the
 * values. The custom writeObject and readObject methods define the serialized form.
 */
package ptolemy.plot;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class stores different characteristics of a plot,
 * separate from its data (e.g., filter and column dependencies).
 */
public class PlotInfo implements Serializable{
	
	/** selected x coordinates column name */
	private String selectedColX;
	
	/** selected y coordinates column name */
	private String selectedColY;
	
	/** selected filter name */
	private String filterName;

	/**
	 * Index of the selected x column, stored apart from its name; nothing here keeps the two in
	 * step.
	 */
	private int indexX;
	
	private int indexY;
	
	/** plot legend */
	private String legend;
	
	/** log on x axis*/
	private boolean logX;
	
	/** log on y axis*/
	private boolean logY;
	
	/**
	 * Dataset number; writeObject skips it, so after deserialization getDataset returns 0.
	 */
	private int dataset;
	
	
	
	/**
	 *Default constructor
	 */
	public PlotInfo() {
		super();
	}
	
	public void addSelectedXColName(String xColname){
		selectedColX = xColname;
	}
	
	public void addSelectedYColName(String yColname){
		selectedColY = yColname;
	}
	
	public void addSelectedFilterName(String filter){
		filterName = filter;
	}
	
	public void addSelectedXColIndex(int xI){
		indexX = xI;
	}
	
	public void addSelectedYColIndex(int yI){
		indexY = yI;
	}
	
	public void addLegend(String leg){
		legend = leg;
	}
	
	public void addXLog(boolean logx){
		logX = logx;
	}
	
	public void addYLog(boolean logy){
		logY = logy;
	}
	
	public void setDataset(int dataSet){
		this.dataset = dataSet;
	}
	
	public int getDataset(){
		return dataset;
	}
	
	public String getSelectedXColName(){
		return selectedColX;
	}
	
	public String getSelectedYColName(){
		return selectedColY;
	}
	
	public String getSelectedFilterName(){
		return filterName;
	}
	
	public String getLegend(){
		return legend;
	}
	
	public boolean isLogX(){
		return logX;
	}
	
	public boolean isLogY(){
		return logY;
	}
	
	public int getSelectedXColIndex(){
		 return indexX;
	}
	
	public int getSelectedYColIndex(){
		return indexY;
	}
	
	
	/**
	 * Writes the two column names, the legend, the filter name, both log flags and both indexes;
	 * readObject must read them back in exactly this order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		
		out.writeObject(selectedColX);

		out.writeObject(selectedColY);

		out.writeObject(legend);
		out.writeObject(filterName);
		out.writeBoolean(logX);
		out.writeBoolean(logY);
		out.writeInt(indexX);
		out.writeInt(indexY);
		
	
	}
	
	/**
	 * Reads fields in the order writeObject wrote them, so any change there needs the same change
	 * here.
	 */
	private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
	{
		selectedColX = (String)in.readObject();
		selectedColY = (String)in.readObject();
		
		legend = (String)in.readObject();
		filterName = (String)in.readObject();
		
		logX = in.readBoolean();
		
		logY = in.readBoolean();
		
		indexX = in.readInt();
		
		indexY = in.readInt();
		
		

	
	}

	


}
