/*
 * Captures a snapshot of a plot's display settings, read from a PlotBox and the applet that hosts
 * it, together with per-dataset selection info, column data and named filter masks, so the whole
 * state can go through Java serialization and be restored. setPlotBoxProperties must run first: it
 * sets the pb and pva references that addPlotInfo reads, and it resets the column data.
 * addPlotData and addFilterData ignore a key that is already stored, while addPlotInfo replaces a
 * matching entry or appends one. The counters noPlotsAsYet, NoCols and NoFils bound the lookup
 * scans over the lists. writeObject and readObject share one hand-written stream layout, in which
 * the Histogram flag decides which style fields follow.
 */
package ptolemy.plot;

import com.tormeren.applets.PlotVOApplet;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class PlotBoxProperties implements Serializable {

	/**
	 * Set only by setPlotBoxProperties and never serialized, so after deserialization both are
	 * null and addPlotInfo cannot run until setPlotBoxProperties is called again.
	 */
	private PlotBox pb;
	private PlotVOApplet pva;
	
	private String Title;
	private String XLabel;
	private String YLabel = new String();
	private int NoPlots;
	/**
	 * Count of entries in _plotPoints; the lookups loop to this bound and call get(i), so it must
	 * match the list size, and every path that clears the list also zeroes it.
	 */
	private int NoCols;
	/**
	 * Upper bound for the replace scan in addPlotInfo; each append sets it to index + 1, so
	 * appends of indexes 0, 1, 2 in order keep it equal to the list size.
	 */
	private int noPlotsAsYet;
	/**
	 * Count of entries in _plotFilterData; neither clearAll nor clearData resets it, so filter
	 * masks survive both calls.
	 */
	private int NoFils = 0;
	/**
	 * Kept at "dots" unless pb is a Plot when setPlotBoxProperties runs.
	 */
	private String Marks = new String("dots");
	private boolean Grid;
	private boolean Colors = true;
	private boolean Overlay;
	private boolean Histogram = false;
	private boolean Impulses;
	private boolean Connected = false;
	private int Height;
	private int Width = 0;
	private double[] XRange;
	private double[] YRange = {-1, 1};
	/**
	 * Each array holds two parallel vectors; getXTicks and getYTicks pair element i of index 1
	 * with element i of index 0.
	 */
	private Vector XTicks[];
	private Vector YTicks[];
	private Color Background;
	private Color Foreground;
	/**
	 * Stays -1 unless pb is a Histogram.
	 */
	private double BinWidth = -1;
	
	/**
	 * Only addPlotData sets this to true, and it is the only method that raises NoCols, so a false
	 * value implies NoCols is 0 and the point list may be left out of the stream.
	 */
	boolean dataGiven;
	
	private ArrayList _plotInfo = new ArrayList();
	private ArrayList _plotPoints = new ArrayList();
	private ArrayList _plotFilterData = new ArrayList();
	
	public int getPlotInfoSize(){
		return _plotInfo.size();
	}
	
	/**
	 * pb and pva must be assigned first because every following read goes through them; the
	 * boolean Histogram comes from the applet while BinWidth comes from the pb type check, and
	 * writeObject chooses its branch by the boolean alone.
	 */
	public void setPlotBoxProperties(PlotVOApplet pvo, PlotBox pbox){
		
		pb = pbox;
		pva = pvo;		
	
		Title = pb.getTitle();
		XLabel = pb.getXLabel();
		YLabel = pb.getYLabel();
		NoPlots = pva.getNumPlots();
		Grid = pb.getGrid();
		Colors = pb.getColor();
		Overlay = pva.toOverlay();
		Histogram = pva.isHistogram();
		Height = pva.getAppletHeight();
		Width = pva.getAppletWidth();
		XRange = pb.getXRange();
		YRange = pb.getYRange();
		XTicks = pb.getXTicks();
		YTicks = pb.getYTicks();
		Background = pva.getBackColor();
		Foreground = pva.getForeColor();
		
		if(pb instanceof Histogram){
			BinWidth = ((Histogram) pb).getBinWidth();
		}
		
		if(pb instanceof Plot){
			Plot plot = (Plot) pb;
			Marks = plot.getMarksStyle();
			Impulses = plot.getImpulses();
			Connected = plot.getConnected();
		}
		
		// Column data is dropped here, but _plotInfo and the filter masks are kept.
		dataGiven = false;
		_plotPoints.clear();
		NoCols = 0;
	}
	
	/**
	 * Builds a PlotInfo from the applet's current X and Y column, filter, log flags and column
	 * indexes. The first dataset gets no legend when added; the call for index 1 gives entry 0 its
	 * legend as well. Example: addPlotInfo(0) stores no legend, then addPlotInfo(1) sets
	 * pb.getLegend(0) on entry 0 and pb.getLegend(1) on the new entry. Entry 0 must already exist
	 * when index is 1, or get(0) throws IndexOutOfBoundsException.
	 */
	public void addPlotInfo(int index){
		PlotInfo plotIn = new PlotInfo();
		plotIn.addSelectedXColName(pva.getSelectedXColumn());
		plotIn.addSelectedYColName(pva.getSelectedYColumn());
		plotIn.addSelectedFilterName(pva.getSelectedFilter());
		if(index == 1){
			getPlotInfo(0).addLegend(pb.getLegend(0));
		}
		if(index >= 1)
			plotIn.addLegend(pb.getLegend(index));
		plotIn.addXLog(pva.isLogX());
		plotIn.addYLog(pva.isLogY());
		
		int colIndex = pva.getColumnIndex(pva.getSelectedXColumn());		
		plotIn.addSelectedXColIndex(colIndex);	
		
		colIndex = pva.getColumnIndex(pva.getSelectedYColumn());		
		plotIn.addSelectedYColIndex(colIndex);	
		
		// An existing entry whose dataset equals index is overwritten in place, and the method
		// returns without touching noPlotsAsYet.
		for(int i = 0; i < noPlotsAsYet; i++){
			PlotInfo info = (PlotInfo)_plotInfo.get(i);
			if(info.getDataset() == index){
				_plotInfo.set(i, plotIn);
				return;
			}
		}
		
		noPlotsAsYet = index + 1;
		_plotInfo.add(plotIn);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside the list, as ArrayList.get does.
	 */
	public PlotInfo getPlotInfo(int index){
		return (PlotInfo) _plotInfo.get(index);
	}
	
	/**
	 * The first array stored for a column index wins; a later call with the same index is ignored,
	 * not merged or replaced.
	 */
	public void addPlotData(int index, Double[] data){
		
		for(int i = 0; i < NoCols; i++){
			PlotPoints p = (PlotPoints) _plotPoints.get(i);
			if(p.getIndex() == index)
				return;
		}
		
		PlotPoints pp = new PlotPoints();
		pp.addData(index, data);
		_plotPoints.add(pp);
		NoCols++;
		dataGiven = true;
	}
	
	/**
	 * Linear scan over the first NoCols entries; returns null when the index was never added.
	 */
	public PlotPoints getPlotData(int index){
		for(int i = 0; i < NoCols; i++){
			PlotPoints pp = (PlotPoints) _plotPoints.get(i);
			if(pp.getIndex() == index)
				return pp;
		}
		return null;
	}
	
	/**
	 * Keyed by name with equals, like addPlotData: a second mask for a stored name is dropped.
	 */
	public void addFilterData(String name, boolean[] data){
		
		for(int i = 0; i < NoFils; i++){
			PlotFilterData p = (PlotFilterData) _plotFilterData.get(i);
			if(p.getFilterName().equals(name)){
				return;
			}
		}

		PlotFilterData pfd = new PlotFilterData();
		pfd.addFilterData(name, data);
		_plotFilterData.add(pfd);
		NoFils++;		
	}
	
	public PlotFilterData getFilterData(String name){
		for(int i = 0; i < NoFils; i++){
			PlotFilterData pfd = (PlotFilterData) _plotFilterData.get(i);
			if(pfd.getFilterName().equals(name)){
				return pfd;
			}
		}
		return null;
	}
	
	/**
	 * Resets dataset info and column data, but keeps filter masks and leaves dataGiven as it was.
	 */
	public void clearAll(){
		_plotInfo.clear();
		_plotPoints.clear();
		noPlotsAsYet = 0;
		NoCols = 0;
	}
	
	public void clearData(){
		_plotPoints.clear();
		NoCols = 0;	
	}
	
	public String getTitle(){
		return Title;
	}
	
	public String getXLabel(){
		return XLabel;
	}
	
	public String getYLabel(){
		return YLabel;
	}
	
	public boolean isGrid(){
		return Grid;
	}
	
	public boolean getColor(){
		return Colors;
	}
	
	public boolean toOverlay(){
		return Overlay;
	}
	
	public boolean isHistogram(){
		return Histogram;
	}
	
	public int getHeight(){
		return Height;
	}
	
	public int getWidth(){
		return Width;
	}
	
	public double[] getXRange(){
		return XRange;
	}
	
	public double[] getYRange(){
		return YRange;
	}
	
	public double getBinWidth(){
		return BinWidth;
	}
	
	/**
	 * Joins the ticks into one string, "label value, " per tick with a trailing separator; for
	 * example entries "a", "b" at index 1 and 0.0, 1.0 at index 0 give "a 0.0, b 1.0, ". Null
	 * ticks give an empty string. Index 0 must have at least as many elements as index 1.
	 */
	public String getXTicks(){
		String ticks = new String();
		if(XTicks != null){
			for(int i = 0; i < XTicks[1].size(); i++)
				ticks = ticks + XTicks[1].get(i)+" "+ XTicks[0].get(i)+", ";
			return ticks;
		}
		return ticks;
	}
	
	public String getYTicks(){
		String ticks = new String();
		if(YTicks != null){
			for(int i = 0; i < YTicks[1].size(); i++)
				ticks = ticks + YTicks[1].get(i)+" "+ YTicks[0].get(i)+", ";
			return ticks;
		}
		return ticks;
		
	}
	
	public Color getBackColor(){
		return Background;
	}
	
	public Color getForeColor(){
		return Foreground;
	}
	
	public String getMarks(){
		return Marks;
	}
	
	public boolean isConnected(){
		return Connected;
	}
	
	public boolean isImpulses(){
		return Impulses;
	}
	
	 /**
	  * Writes the fields in a fixed order that readObject must mirror exactly. The style fields
	  * after _plotFilterData depend on Histogram: Marks, Impulses and Connected for a
	  * non-histogram, BinWidth otherwise. _plotPoints is written only when dataGiven is true.
	  */
	 private void writeObject(ObjectOutputStream stOut) throws IOException{
		 stOut.writeObject(Title);
		 stOut.writeObject(XLabel);
		 stOut.writeObject(YLabel);
		 stOut.writeInt(NoPlots);
		 stOut.writeInt(NoCols);
		 stOut.writeInt(NoFils);
		 stOut.writeBoolean(Grid);
		 stOut.writeBoolean(Colors);
		 stOut.writeBoolean(Overlay);
		 stOut.writeBoolean(Histogram);
		 stOut.writeInt(Height);
		 stOut.writeInt(Width);
		 stOut.writeObject(XRange);
		 stOut.writeObject(YRange);
		 stOut.writeObject(XTicks);
		 stOut.writeObject(YTicks);
		 stOut.writeObject(Background);
		 stOut.writeObject(Foreground);
		 stOut.writeBoolean(dataGiven);
		 stOut.writeObject(_plotInfo);
		 stOut.writeObject(_plotFilterData);
		 if(!Histogram){
			 stOut.writeObject(Marks);
			 stOut.writeBoolean(Impulses);
			 stOut.writeBoolean(Connected);
		 }else
			 stOut.writeDouble(BinWidth);
		
		 if(dataGiven)
			stOut.writeObject(_plotPoints);	
			
	 }
	 
	 /**
	  * Field initializers do not run on deserialization. Fields not read here keep null, zero or
	  * false: pb, pva, noPlotsAsYet and the branch-specific fields. _plotPoints starts empty when
	  * dataGiven is false.
	  */
	 private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException{
		 // Reads in exactly the order writeObject writes; a change to either method must be
		 // mirrored in the other, or later reads return the wrong type and the casts fail.
		 Title = (String) is.readObject();
		 XLabel = (String) is.readObject();
		 YLabel = (String) is.readObject();
		 NoPlots = is.readInt();
		 NoCols = is.readInt();
		 NoFils = is.readInt();
		 Grid = is.readBoolean();
		 Colors = is.readBoolean();
		 Overlay = is.readBoolean();
		 Histogram = is.readBoolean();
		 Height = is.readInt();
		 Width = is.readInt();
		 XRange = (double[]) is.readObject();
		 YRange = (double[]) is.readObject();
		 XTicks = (Vector[]) is.readObject();
		 YTicks = (Vector[]) is.readObject();
		 Background = (Color) is.readObject();
		 Foreground = (Color) is.readObject();
		 dataGiven = is.readBoolean();
		 _plotInfo = (ArrayList) is.readObject();
		 _plotFilterData = (ArrayList) is.readObject();
		 // Uses the Histogram value just read, so the branch matches the one writeObject took.
		 if(!Histogram){
			 Marks = (String) is.readObject();
			 Impulses = is.readBoolean();
			 Connected = is.readBoolean();
		 }else
			 BinWidth = is.readDouble();
		
		 // The else branch supplies an empty list so getPlotData and addPlotData work after
		 // restore; NoCols read earlier is 0 in that case.
		 if(dataGiven)
			_plotPoints = (ArrayList) is.readObject();
		 else
			_plotPoints = new ArrayList();
	 }
	
	
}
