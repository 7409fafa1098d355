/*
 * Opens a modal dialog titled "Complete dataset" that shows every row and column of the applet's
 * PlotData in a scrollable JTable above OK and Cancel buttons. The constructor builds the table in
 * init, then addPanel wraps it in a JOptionPane, sizes and centres the dialog, and shows it;
 * because the dialog is modal, setVisible blocks the constructor until the dialog closes. A button
 * press is caught by a property-change listener that records the button label, disposes the dialog
 * and calls _handleClosing, which notifies contents at most once, and only if it is a
 * CloseListener.
 */
package ptolemy.plot;

import com.tormeren.applets.PlotVOApplet;
import com.tormeren.votable.PlotColumn;
import com.tormeren.votable.PlotData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import ptolemy.gui.CloseListener;

public class PlotDataDisplayDialog extends JDialog {
	
	/**
	 * The component that _handleClosing notifies; addPanel sets it to transPanel.
	 */
	public Component contents;
	/**
	 * Stays "" when the dialog is closed from the window frame instead of a button.
	 */
	protected String _buttonPressed = "";
	private static String[] _buttons = {"OK", "Cancel"};
	/**
	 * Both the option-pane listener and the windowClosing handler call _handleClosing; this flag
	 * keeps the notice to one.
	 */
	private boolean _doneHandleClosing = false;
	private JOptionPane _optionPane;
	private JTextArea _messageArea;
	
	private PlotVOApplet _pva = null;
	private PlotData _pd = null;
	private JTable table;
	private JScrollPane scrollPane;
	private JPanel transPanel;
	
	private static final int MAX_COL_DIGITS = 3;
	
	private static final String[] errorMessages = { 
		"",
		"No Column name. Please enter a column name.",
		"Column name already exists. Please enter another name.",
		"No expression entered. Please enter an expression.",
		"Invalid column number. Please enter a correct expression.",
		"Exception while parsing expression. Please check that the expression is correct."
        
	};
	
	 private static final String[] availableFunctions = {
	      " ",
	      "Operators available for use in the Transformation Dialog Box    ",
	      " ",
	      "       ' + ',  ' - ',  ' * ',  ' / '  ",
	      " ",
	      "Functions available for use in the Transformation Dialog Box    ",
	      " ",
	      "       log(a)                          ln(a)",
	      "       sqrt(a)                        pow(a,b)",
	      "       dexp(a)                       exp(a)",
	      "       cos(a)                         acos(a)",
	      "       sin(a)                          asin(a)",
	      "       tan(a)                          atan(a)",
	      "       toradians(a)              todegrees(a)",
	      " ",
	      "For example, $1 + sin((3.14 * $2) / $2)",
	      " "
	  };
	
	/**
	 * init must run before addPanel, because addPanel adds transPanel to the layout and then shows
	 * the dialog.
	 */
	public PlotDataDisplayDialog(Frame owner, PlotVOApplet pva){
		super(owner, "Complete dataset", true);
		
		init(pva);
		
		addPanel(owner);
	}
	
	private void addPanel(Frame owner){
		
		Container contentPane = new JPanel();
		contentPane.setLayout(new BoxLayout(contentPane,
                BoxLayout.Y_AXIS));
		
		contentPane.add(transPanel);
		contents = transPanel;
		
		// The pane shows contentPane as its message and the _buttons labels as its choices, with
		// OK preselected; getValue then returns the label string of the pressed button.
		_optionPane = new JOptionPane(
				contentPane,
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_CANCEL_OPTION, 
				null,
				_buttons,
				_buttons[0]);
		
		_optionPane.addPropertyChangeListener(
		        new PropertyChangeListener() {
		        	public void propertyChange(PropertyChangeEvent e) {
		        		String prop = e.getPropertyName();
		            
		        		// Only value changes from this pane while the dialog is visible count;
		        		// other property events are ignored.
		        		if (isVisible()
		        				&& (e.getSource() == _optionPane)
		        				&& (prop.equals(JOptionPane.VALUE_PROPERTY) ||
		        						prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
		        			Object value = _optionPane.getValue();
		                
		        			if (value == JOptionPane.UNINITIALIZED_VALUE) {
		        				//ignore reset
		        				return;
		        			}
		
		        			// Reset the JOptionPane's value.
		        			// If you don't do this, then if the user
		        			// presses the same button next time, no
		        			// property change event will be fired.
		        			_optionPane.setValue(
		        					JOptionPane.UNINITIALIZED_VALUE);
		
		        			// A value that is not a String leaves _buttonPressed unchanged.
		        			if(value instanceof String) {
		        				_buttonPressed = (String)value;
		        			}
		        			dispose();
		        			_handleClosing();
		        		}
		        	}
		        });
		
		getContentPane().add(_optionPane);
		pack();
		setResizable(false);
		
		    // If we have owner, center the dialog relative to the owner,
		    // otherwise center it on the screen.
		    if (owner != null) {
		        setLocationRelativeTo(owner);
		    } else {
		        Toolkit tk = Toolkit.getDefaultToolkit();
		        // Centres on screen: with a 1920x1080 screen and a 600x500 dialog, the location is
		        // ((1920 - 600) / 2, (1080 - 500) / 2) = (660, 290).
		        setLocation(
		        		(tk.getScreenSize().width - this.getSize().width) / 2,
		        		(tk.getScreenSize().height - this.getSize().height) / 2);
		    }
		    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		    addWindowListener(new WindowAdapter() {
		        public void windowClosing(WindowEvent we) {
		            _handleClosing();
		        }
		    });

		    // For a modal dialog this call returns only after the dialog is closed.
		    setVisible(true);
		
	}
	
	
	protected void _handleClosing() {
		if (contents instanceof CloseListener
				&& !_doneHandleClosing) {
			_doneHandleClosing = true;
			((CloseListener)contents).windowClosed(this, _buttonPressed);
		}
	}
	
	
	/**
	 * transPanel is created before the try block, so a failure while building the table leaves an
	 * empty panel rather than null for addPanel. Cell (i, j) of the table is value i of column j,
	 * and each row is its own Vector as JTable's Vector constructor expects. Any exception is
	 * printed and then swallowed.
	 */
	private void init(PlotVOApplet pva){
		
		_pva = pva;
		_pd = pva.getPlotData();
		
		transPanel = new JPanel();
		
		try{
		
			  Vector columnNames = new Vector();
			  for (int k = 0; k < _pd.getNumOfColumns(); k++) {
			           columnNames.add(_pd.getPlotColumn(k).getName());
			        }
			        
			    Vector data = new Vector();
			  
				 for(int i = 0; i < _pd.getNumOfRows(); i++){
					Vector newRow = new Vector();
					for(int j = 0; j < _pd.getNumOfColumns(); j++)
						newRow.add(_pd.getPlotColumn(j).getData(i));
					data.add(newRow);
				}		
			    
			    
			    table = new JTable(data, columnNames);
			    
			    // Preferred visible area of 500 by 460 pixels; rows beyond it scroll.
			    table.setPreferredScrollableViewportSize(new Dimension(500,460));
			    
			    scrollPane =  new JScrollPane(table);
			    
				scrollPane.setRequestFocusEnabled(false);
				
				transPanel.setLayout(new BorderLayout());
				transPanel.add(scrollPane, BorderLayout.NORTH);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	 private void printColData(PlotColumn col) {
	        Double[] colData = col.getData();
	        System.out.println(col.getName() + " data length = " + colData.length);
	        for (int i = 0; i < colData.length; i++) {
	            System.out.println(colData[i]);
	        }
    }

}
