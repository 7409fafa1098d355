package ptolemy.plot;

import com.tormeren.applets.PlotVOApplet;
import com.tormeren.utils.JVTUtil;
import com.tormeren.votable.PlotColumn;
import com.tormeren.votable.PlotData;
import com.tormeren.votable.PlotFilter;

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
import ptolemy.gui.Query;
import ptolemy.gui.QueryListener;

/** A modal dialog box for taking user inputs for the creation of data subsets
 * 
 */
public class PlotFilterDialog extends JDialog {

	/** The component in this frame.
	 */
	public Component contents;

	/** A string indicating whether the item in _buttons
	 *  was clicked or not
	 */
	protected String _buttonPressed = "";
	
	

	/** The button labels.
	 */
	private static String[] _buttons = {"OK", "Cancel", "Help" }; 

	
	private boolean _doneHandleClosing = false;
	private JOptionPane _optionPane;
	private JTextArea _messageArea;

	/** The applet holding the plot data
	 */
	private PlotVOApplet _pva = null;
	private PlotData _pd =null;
	private Query _wideQuery;
	private JTable colTable;
	private JTable filterTable;
	private JScrollPane scrollPaneCol;
	private JScrollPane scrollPaneFilter;
	private JPanel transPanel;
	
	private static final String availableFunctions[] = {
			" ",
			"Operators available for use in the Create new data subsets Dialog Box    ",
			" ",
			"       ' + ',  ' - ',  ' * ',  ' / ' , ' < ', ' <= ', ' > ', ' >= ', ' == ', ' != ', ' && ', ' || ', ' ! '  ",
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
			"For example, $1 > 30 && ($2 < 100 || $3 >= 90) ",
			" ",
			};
	
	private static final String errorMessages[] = {
		"",
		"No filter name. Please enter a filter name.",
		"Filter name already exists. Please enter another name.",
		"No expression entered. Please enter an expression.",
		"Invalid column number. Please enter a correct expression.",
		"Exception while parsing expression. Please check that the expression is correct.",
		"Please enter another filter name."
	
	};
	
	/** The constructor. It calls the init method which creates
	 *  the column table, the filter table and the query box.
	 *
	 *  Next, it makes the call to addPanel which sets up the dialog
	 */
	public PlotFilterDialog(Frame owner, PlotVOApplet pva) {
		// The dialog is modal, so the setVisible(true) call at the end of addPanel blocks this
		// constructor until the dialog is hidden.
		super(owner,"Create new data subsets ",true);
		
		// init must run first because addPanel places transPanel and _wideQuery, which init
		// creates.
		init(pva);
		addPanel(owner);

		// This runs only after the modal dialog has been hidden.
		_wideQuery.requestFocus();
		
	}

	
	
	
	/** Add the sub panels buttons
	 *
	 *  It creates another panel and add all the panels there.
	 *  Buttons are added to the option pane.
	 */
	private void addPanel(Frame owner) {
		final Container content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.add(transPanel);
		// _handleClosing notifies contents only if it implements CloseListener.
		contents = transPanel;
		_wideQuery.requestFocus();

		
		/**
		 * Create the option pane positioned below the sub panels;
		 * it contains the sub panel and the list of buttons.
		 * The property change listener processes the button clicks
		 */

		_optionPane = new JOptionPane(
				content,
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				null,
				_buttons,
				_buttons[0]);

		
		_optionPane.addPropertyChangeListener(
			    new PropertyChangeListener() {
			        public void propertyChange(PropertyChangeEvent e) {
			            String prop = e.getPropertyName();

			            if (isVisible()
			                && (e.getSource() == _optionPane)
			                && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
			                    prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
			                Object value = _optionPane.getValue();

			                // Ignores the property change caused by the reset below.
			                if (value == JOptionPane.UNINITIALIZED_VALUE) {
			                   
			                    return;
			                }

			                

			                // Resetting the value lets a later click on the same button fire a new
			                // property change.
			                _optionPane.setValue(
			                    JOptionPane.UNINITIALIZED_VALUE);

			                
			                // A value that is not a String leaves _buttonPressed as it was.
			                if (value instanceof String) {
				            		_buttonPressed = (String)value;
			                	}
			                

			                if (_buttons[0].equals(_buttonPressed)) { 
			                	
						// A rejected name or expression, or an exception, keeps the dialog open so
						// the user can correct the input.
						if(!applyChanges())
							return;
								
					}

							

						// Help shows the operator list and leaves the dialog open; Cancel falls
						// through to the closing code.
						if (_buttons[2].equals(_buttonPressed)) {	
							
							JOptionPane.showMessageDialog(
									null,availableFunctions,
								    "Help for creating data subsets",
								    JOptionPane.INFORMATION_MESSAGE);

							 return;
						}
						
						// common closing for all buttons
						// except Help (see above)
						setVisible(false);
						// windowClosed also calls this; the _doneHandleClosing flag makes the
						// notification happen at most once.
						_handleClosing();
				    
			            }
			        }
			    });
			
		getContentPane().add(_optionPane);		
		// pack must come before positioning, because the centering below uses getSize.
		pack();
		
		
		
		setResizable(false);
		/** set the dialog position over the parent unless parent was null
		 */
		if (owner !=null)
		{
			setLocationRelativeTo(owner);
		}
		else
		{
			Toolkit tk =Toolkit.getDefaultToolkit();
			// Centers the dialog on the screen, e.g. a 1280-wide screen and a 400-wide dialog give
			// x = (1280 - 400) / 2 = 440.
			setLocation( (tk.getScreenSize().width - getSize().width)/2,
					(tk.getScreenSize().height - getSize().height)/2 );
		}

		
		/**  Dispose of the dialog when the user closes the window*/ 
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent event) {
				_handleClosing();
			}
		});
		// Everything must be configured before this call, because it blocks until the dialog is
		// hidden.
		setVisible(true);
	}

	protected void _handleClosing() {
		if ((contents instanceof CloseListener) && !_doneHandleClosing) {
			_doneHandleClosing = true;
			((CloseListener) contents).windowClosed(this, _buttonPressed);
		}
	}
	
    /** Initialize the column table, the filter table and the query box 
     */
    private void init(PlotVOApplet pva) {
    	
    	_pva = pva;
    	// pva must not be null; this line is outside the try block.
    	_pd = pva.getPlotData();
    	
    	transPanel = new JPanel();

        
       // If building the tables fails, the exception is printed and the dialog still opens with
       // only the query box.
       try {
          
           
           Vector columnNames = new Vector();
           columnNames.add("Column Id");
           columnNames.add("Column Name"); 
           columnNames.add("Expression");

           Vector columnData = new Vector();

           for (int i=0; i<_pd.getNumOfColumns(); i++) {
               

               Vector row = new Vector();
               // Ids are one-based to match the expression syntax, e.g. index 0 is shown as "$1".
               row.add("$"+(i+1));
               PlotColumn pc =_pd.getPlotColumn(i);
               row.add(pc.getName());
               String expression = pc.getExpression();
               if(expression != null && expression.trim().length() > 0){
            	      	  
             	   row.add(expression);

               }else{
            	   
            	   // Columns with no expression, or only whitespace, are shown as "Original".
            	   row.add("Original");
               }
              
               columnData.add(row);
           }

           Vector filterNames = new Vector();
           // Slot 0 holds "All", so filter i goes at i + 1.
           String[] filterStr =new String[_pd.getNumOfFilters()+1];
     
           filterNames.add("Data Subset Name");
           filterNames.add("Condition");
           
           filterStr[0]=PlotVOApplet.NO_FILTER;
           Vector filterData = new Vector();
           Vector filterDataAll = new Vector();
           // The first table row is the built-in "All" subset with an empty condition; it is not a
           // PlotFilter.
           filterDataAll.add(PlotVOApplet.NO_FILTER);
           filterDataAll.add(""); 
           filterData.add(filterDataAll);
           
           for (int i=0; i<_pd.getNumOfFilters(); i++) {
               
               Vector filterDataPerFilter = new Vector();
               
               PlotFilter pf =_pd.getPlotFilter(i);
               filterDataPerFilter.add(pf.getName());
               filterStr[i+1]=pf.getName();
               filterDataPerFilter.add(pf.getExpression());
               
               filterData.add(filterDataPerFilter);
               
              
           }
             
           colTable = new JTable(columnData, columnNames);
           colTable.setPreferredScrollableViewportSize(new Dimension(200, 160));

           filterTable = new JTable(filterData, filterNames);
          
           filterTable.setPreferredScrollableViewportSize(new Dimension(150, 100));
          
           scrollPaneCol = new JScrollPane(colTable);
           // The scroll panes do not take focus, so focus stays on the query box.
           scrollPaneCol.setRequestFocusEnabled(false);
           
           scrollPaneFilter = new JScrollPane(filterTable);
           scrollPaneFilter.setRequestFocusEnabled(false);
           
           transPanel.setLayout(new BorderLayout(0, 10));
           transPanel.add(scrollPaneCol, BorderLayout.NORTH);
           transPanel.add(scrollPaneFilter, BorderLayout.CENTER);
           
	} catch (Exception e) {
		e.printStackTrace();
	}
					
        
        _wideQuery = new Query();
        transPanel.add(_wideQuery, BorderLayout.SOUTH);
        
        final int LINE_WIDTH = 20;
	
        _wideQuery.setTextWidth(LINE_WIDTH);
        _wideQuery.addLine("name", "Enter data subset name", "");
        _wideQuery.addLine("expr", "Enter expression", "");
       
        // The listener ignores edits; the field values are read only when OK is pressed.
        _wideQuery.addQueryListener(new QueryListener(){
            public void changed(String property) {
            }
        });
        _wideQuery.requestFocus();
    }

    /**
     * Validates the entered name and expression and, if the expression
     * parses, adds the new data subset to the plot data.
     * @return false if the name or the expression was rejected and the
     * dialog should stay open, true otherwise
     */
    private boolean applyChanges(){
    	
    
    	// Every return path below restores the default cursor first.
    	JVTUtil.showWaitCursor(this);
    	
        PlotFilter pf = new PlotFilter();
        
        String name = _wideQuery.getStringValue("name");
       
        int errorCode = 0;
        // A nonzero code is an index into errorMessages: 1 for an empty name, 2 for a duplicate, 6
        // for "All".
        if((errorCode=checkFilterNameValid(name)) >0){
        	
        	JVTUtil.showDefaultCursor(this);
        	JOptionPane.showMessageDialog(null, 
    				errorMessages[errorCode],
    				"Error",
    				JOptionPane.ERROR_MESSAGE);
    		
    		return false;
        }
        pf.setName(name);
        
        try {
            String expr = _wideQuery.getStringValue("expr");
            if(expr !=null && expr.trim().length() <= 0){
            	
            	JVTUtil.showDefaultCursor(this);
            	JOptionPane.showMessageDialog(null, 
        				errorMessages[3],
        				"Error",
        				JOptionPane.ERROR_MESSAGE);
        		
        		return false;
            }
            expr=expr.trim();
            /** store the trimmed expression on the new filter */
            pf.setExpression(expr);
            // The parser resolves $n column references against _pd.
            ColumnExprParser parser = new  ColumnExprParser(_pd);
         
            if( parser.parseAndEvaluate(expr,pf)){
            	
            	 _pd.addPlotFilter(pf);
                 _pva.setPlotData(_pd, true);
                 
                 JOptionPane.showMessageDialog(null, 
         				"Created data subset '"+pf.getName()+"' successfully." , 
         				"Success",
         				JOptionPane.INFORMATION_MESSAGE);
                 
            }else{
            	
            	// Code 4 names the offending column; any other code must be a valid index into
            	// errorMessages.
            	if(parser.getErrorCode() ==4){
            		String num = parser.getColumnNumber();
            		JOptionPane.showMessageDialog(null, 
            				"Invalid column number : $"+num+". Please check the expression.",
            				"Error",
            				JOptionPane.ERROR_MESSAGE);
            	}else{
            	
            		JOptionPane.showMessageDialog(null, 
            				errorMessages[parser.getErrorCode()],
            				"Error",
            				JOptionPane.ERROR_MESSAGE);
            	}
            	
            	JVTUtil.showDefaultCursor(this);
            	return false;
            }
            
            
		} catch (Exception e) {
			
			
			JVTUtil.showDefaultCursor(this);
			JOptionPane.showMessageDialog(null, 
    				errorMessages[5],
    				"Error",
    				JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
		}
    	JVTUtil.showDefaultCursor(this);
    	return true;
    }
   
    /**
     * This method checks if the given filter name is already present
     * or is the default "All" filter name. 
     * @param fname the filter name entered by the user
     * @return 0 if the name is valid, otherwise an index into errorMessages
     */
    private int checkFilterNameValid(String fname){
    	
    	// A name that is only whitespace is rejected. The comparisons use the untrimmed name and
    	// are case-sensitive, so " a" and "a" count as different names.
    	if(null!=fname && fname.trim().length()> 0){
           for(int i=0; i<_pd.getNumOfFilters(); i++){
    		
    		   if(fname.equals(_pd.getPlotFilter(i).getName()))
    			   return 2;
    	   }

           // "All" is reserved because the filter table's first row already uses it. The duplicate
           // check runs first.
           if(PlotVOApplet.NO_FILTER.equals(fname)){
        	   return 6;
           }
    	}else{
    		return 1;
    	}
    	   
    	return 0;
    	
    }
    
    
    /**
     * This class holds a column number together with its expression.
     * It is used as a helper class within this panel only
     * 
     *
     */
    class ColNumExpr { 
    	
    	/**
    	 * A plain mutable holder with no validation of the column number.
    	 */
    	private String _expr;
        private int _colNum;
        
        public ColNumExpr(){}
       
        public ColNumExpr(int cNum, String expr){
         _expr = expr;
         _colNum = cNum;
        }
        
        public void setExpr(String expr){
        	_expr = expr;
        }
        
        public void setColNum(int cNum){
            _colNum = cNum;
        }
         
        public String getExpr(){
        	return _expr;
        }
        
        public int getColNum(){
            return _colNum;
        }
        
       
         
    }
    
}
