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
import ptolemy.gui.Query;
import ptolemy.gui.QueryListener;

public class PlotTransformerDialog extends JDialog
{

    private static String _buttons[] = { "OK", "Cancel", "Help" };

    protected String _buttonPressed = "";

    public Component contents;

    private boolean _doneHandleClosing = false;//flag to handle window closing once

    private JOptionPane _optionPane;

    private JTextArea _messageArea;

    private PlotVOApplet _pva = null;

    private PlotData _pd = null;

    private Query _wideQuery;

    private JTable table;

    private JScrollPane scrollPane;

    private JPanel transPanel;

    private static final int MAX_COL_DIGITS = 3;

    /** Creates a new plot transformer dialog.
     *  @param frame The frame to use for centering the dialog, or null if
     *   no centering is desired.
     *  @param pva The PlotVO parentPlot.  $1 refers to the first column of the
     *   data,$2 to the second and so forth.
     */
    public PlotTransformerDialog(Frame frame, PlotVOApplet pva) {
        super(frame, "Create new virtual columns", true);//send true for modal
        init(pva);
        addPanel(frame);
    }

    private void addPanel(Frame frame) {
        Container contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(transPanel);
        contents = transPanel;
        _wideQuery.requestFocus();

        //Create the JOptionPane
        _optionPane = new JOptionPane(contentPane,
                JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION,
                null, _buttons, _buttons[0]);

        _optionPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {

                String prop = evt.getPropertyName();
                // Value events that arrive while the dialog is hidden, or that come from another
                // source, are ignored.
                if (isVisible() && (evt.getSource() == _optionPane)
                        && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop
                                .equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    Object value = _optionPane.getValue();
                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        //ignore reset
                        return;
                    }
                    //Reset the JOptionPane's value
                    _optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                    if (value instanceof String) {
                        _buttonPressed = (String) value;
                    }

                    if (_buttons[0].equals(_buttonPressed)) {//ok pressed
                        // When OK fails validation, returning here keeps the dialog open so the
                        // user can correct the entry.
                        if (!applyChanges()) {
                            return;
                        }
                    }

                    // If Help pressed, show the help message
                    if (_buttons[2].equals(_buttonPressed)) {
                        JOptionPane.showMessageDialog(null, availableFunctions,
                                "Help for creating new virtual columns",
                                JOptionPane.INFORMATION_MESSAGE);
                        // Help returns without hiding. Each element of the array is shown as its
                        // own line of the message.
                        return;
                    }

                    // Only Cancel and a successful OK reach this point. The window close button
                    // arrives here as Cancel.
                    setVisible(false);
                    _handleClosing();
                }
            }
        });

        // The option pane fills the dialog and supplies the OK, Cancel and Help buttons.
        getContentPane().add(_optionPane);

        pack();

        // This comes after pack() so the packed size stays fixed.
        setResizable(false);
        //Place dialog at center
        if (frame != null)
            setLocationRelativeTo(frame);
        else {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // This centers the dialog on the screen. For example, a 1920-pixel-wide screen and a
            // 400-pixel-wide dialog give x = 760.
            setLocation(
                    (toolkit.getScreenSize().width - getSize().width) / 2,
                    (toolkit.getScreenSize().height - getSize().height) / 2);
        }

        //Close dialog if user presses the close button
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        //Route the window close button through the Cancel option
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                //Instead of directly closing the window,
                //we are handling it in the propertyChangeEvent by setting the buttonValue to a CANCEL option
                _optionPane.setValue(_buttons[1]);

            }
        });
        // The dialog is modal, so this call blocks and the constructor returns only after the
        // dialog has been hidden.
        setVisible(true);
    }

    /** Handle CloseListener if it exists */
    protected void _handleClosing() {
        // The flag makes sure the close listener is notified at most once per dialog.
        if (contents instanceof CloseListener && !_doneHandleClosing) {
            _doneHandleClosing = true;//prevent handling the close twice
            ((CloseListener) contents).windowClosed(this, _buttonPressed);
        }
    }

    private void init(PlotVOApplet pva) {
        _pva = pva;
        _pd = pva.getPlotData();

        transPanel = new JPanel();

        try {//create table
            Vector colNames = new Vector();
            colNames.add("Column Id");
            colNames.add("Column Name");
            colNames.add("Expression");

            Vector rowData = new Vector();
            // Each row of the table lists one existing column of the plot data.
            for (int i = 0; i < _pd.getNumOfColumns(); i++) {//for each column
                Vector row = new Vector();
                // Column ids are shown one-based to match the $n syntax, so index 0 is shown as
                // "$1".
                row.add("$" + (i + 1));
                PlotColumn pc = _pd.getPlotColumn(i);
                row.add(pc.getName());

                String expr = pc.getExpression();
                // Columns that have no expression, or only a blank one, are listed as "Original".
                if (null == expr || expr.trim().length() <= 0) {
                    expr = "Original";
                }
                row.add(expr);

                // add the row vector to rowData vector
                rowData.add(row);
            }//for each column

            //create the JTable with rowData and colNames
            table = new JTable(rowData, colNames);
            table
                    .setPreferredScrollableViewportSize(new Dimension(200, 160));

            //Create the scroll pane and add the table to it
            scrollPane = new JScrollPane(table);
            scrollPane.setRequestFocusEnabled(false);

            transPanel.setLayout(new BorderLayout());
            transPanel.add(scrollPane, BorderLayout.NORTH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //add wide query holding the name and expression entries
        _wideQuery = new Query();
        _wideQuery.requestFocus();
        // The query sits below the table, which occupies the NORTH region of the BorderLayout.
        transPanel.add(_wideQuery, BorderLayout.SOUTH);
        _wideQuery.requestFocus();
        _wideQuery.setTextWidth(20);

        //add entries to the _wideQuery here
        _wideQuery.addLine("name", "Enter column name", "");
        _wideQuery.addLine("expr", "Enter expression", "");

        _wideQuery.addQueryListener(new QueryListener() {
            public void changed(String name) {
            }
        });
    }//init

    /** Apply the changes.
    *  Return true if the changes are acceptable.
    *  Otherwise, change nothing, present an error to the user,
    *  return false, and leave the dialog visible so the user can
    *  make a different entry.
    *  @return True if the expression can be parsed.
    */
    private boolean applyChanges() {
        // Every return path below must restore the default cursor, or the wait cursor stays
        // visible.
        com.tormeren.utils.JVTUtil.showWaitCursor(this);

        PlotColumn newCol = new PlotColumn();

        //check name is valid
        String theName = _wideQuery.getStringValue("name");
        // Zero means the name is valid. Any other value indexes errorMessages.
        int valid = checkColNameValid(theName);
        if (valid > 0) {/*the column name is not valid */
            com.tormeren.utils.JVTUtil.showDefaultCursor(this);
            JOptionPane.showMessageDialog(null, errorMessages[valid], "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The name is stored untrimmed. Only its trimmed length was checked.
        newCol.setName(theName);

        try {//to add entries
            String expression = _wideQuery.getStringValue("expr");
            if (expression != null && (expression.trim().length() <= 0)) {
                com.tormeren.utils.JVTUtil.showDefaultCursor(this);

                // Index 3 is the missing-expression message.
                JOptionPane.showMessageDialog(null, errorMessages[3], "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            expression = expression.trim();
            newCol.setExpression(expression);

            //parse the expression
            ColumnExprParser cop = new ColumnExprParser(_pd);

            // On failure the parser's error code selects the message. Code 4 names the offending
            // column instead of using the generic text.
            if (!cop.parseAndEvaluate(expression, newCol)) {
                //failed to parse the expression
                if (cop.getErrorCode() == 4) { //invalid col number
                    String colNum = cop.getColumnNumber();
                    JOptionPane.showMessageDialog(null,
                            "Invalid column number : $" + colNum
                                    + ". Please check the expression.",
                            "Error", JOptionPane.ERROR_MESSAGE);
                } else {
                    // The parser's error code must be a valid index into errorMessages, 0 through
                    // 5.
                    JOptionPane.showMessageDialog(null, errorMessages[cop
                            .getErrorCode()], "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
                com.tormeren.utils.JVTUtil.showDefaultCursor(this);
                return false;
            }

            //add the column to the PlotData
            _pd.addPlotColumn(newCol);
            // Pushing the updated data back is what makes the new column visible to the plot.
            _pva.setPlotData(_pd, false);

            //show successful message
            JOptionPane.showMessageDialog(null, "Created column '"
                    + newCol.getName() + "' successfully.", "Success",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            com.tormeren.utils.JVTUtil.showDefaultCursor(this);
            // Any exception while reading, parsing or adding the column is reported with the index
            // 5 message.
            JOptionPane.showMessageDialog(null, errorMessages[TRANS_ERROR_EXCEPTION],
                    "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        com.tormeren.utils.JVTUtil.showDefaultCursor(this);
        return true;
    }//applyChanges

    private void printColData(PlotColumn pc) {
        Double[] data = pc.getData();
        System.out.println(pc.getName() + " data length = " + data.length);
        for (int i = 0; i < data.length; i++)
            System.out.println(data[i]);
    }

    private int checkColNameValid(String theName) {
        // Check that the column does not already exist.
        if (null == theName || theName.trim().length() <= 0) {
            return TRANS_ERROR_NO_COLNAME;
        } else {
            //check for already existsing column with same name
            for (int i = 0; i < _pd.getNumOfColumns(); i++) {
                //              for each pd column
                PlotColumn ycol = _pd.getPlotColumn(i);
                // The comparison is exact and case-sensitive, so "Flux" and "flux" count as
                // different names.
                if (theName.equals(ycol.getName())) {
                    return TRANS_ERROR_COLNAME_EXISTS;
                }
            }//for each pd column
            return TRANS_NO_ERROR; // set error code to no error
        }
    }

    // inner class ColNumExpr
    class ColNumExpr {

        private String _expr;

        private int _colNum;

        public ColNumExpr() {
        }

        public ColNumExpr(int c, String e) {
            _expr = e;
            _colNum = c;
        }

        public void setExpr(String e) {
            _expr = e;
        }

        public void setColNum(int c) {
            _colNum = c;
        }

        public String getExpr() {
            return _expr;
        }

        public int getColNum() {
            return _colNum;
        }
    }//class end

    private static final int TRANS_NO_ERROR = 0;

    private static final int TRANS_ERROR_NO_COLNAME = 1;

    private static final int TRANS_ERROR_COLNAME_EXISTS = 2;

    private static final int TRANS_ERROR_EXCEPTION = 5;

    /**
     * The entry order must match the error codes: 1 and 2 are name errors, 3 is an empty
     * expression, 4 is a bad column number, and 5 is a parse exception.
     */
    private static final String errorMessages[] = {
            "",// no error
            "No Column name. Please enter a column name.",
            "Column name already exists. Please enter another name.",
            "No expression entered. Please enter an expression.",
            "Invalid column number. Please enter a correct expression.",
            "Exception while parsing expression. Please check that the expression is correct." };

    //help message
    private static final String availableFunctions[] = {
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
            "       toradians(a)              todegrees(a)", " ",
            "For example, $1 + sin((3.14 * $2) / $2)", " " };
}//PlotTransformerDialog
