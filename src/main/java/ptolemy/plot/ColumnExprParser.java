package ptolemy.plot;

import com.tormeren.votable.PlotColumn;
import com.tormeren.votable.PlotData;
import com.tormeren.votable.PlotFilter;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the expressions of virtual columns and data subsets and evaluates
 * them for every row of the plot data.
 *
 * The language: numbers (12, 3.14, 1e-3), column references $1 .. $N,
 * parentheses, unary minus, + - * /, comparisons &lt; &lt;= &gt; &gt;= == !=,
 * && || and unary !, with C's precedence, left to right, and the functions
 * log (base 10), ln, sqrt, pow(a,b), dexp (10 to the power a), exp, cos,
 * acos, sin, asin, tan, atan, toradians and todegrees. Comparisons take
 * numbers; && || ! take conditions.
 *
 * A null cell, or a NaN or infinite value, makes a number null. A column
 * stores that null; a comparison with a null operand is false, and && || !
 * then work on that false (so !($1 &gt; 3) is true on such a row).
 *
 * Error codes index the dialogs' errorMessages: 0 none, 3 no expression,
 * 4 a column number outside 1 .. N (see getColumnNumber), 5 anything else.
 */
public class ColumnExprParser {

    /** One token: a number, a column reference, a name or an operator. */
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+\\.?\\d*(?:[eE][-+]?\\d+)?"
            + "|\\.\\d+(?:[eE][-+]?\\d+)?|\\$\\d*|[A-Za-z]\\w*"
            + "|<=|>=|==|!=|&&|\\|\\||[-+*/()<>!,])");

    /** The binary operators, one array per precedence level, loosest first. */
    private static final String[][] LEVELS = {{"||"}, {"&&"}, {"==", "!="},
            {"<", "<=", ">", ">="}, {"+", "-"}, {"*", "/"}};

    /** The functions; all take one argument except pow. */
    private static final List FUNCTIONS = Arrays.asList("log", "ln", "sqrt", "pow",
            "dexp", "exp", "cos", "acos", "sin", "asin", "tan", "atan", "toradians",
            "todegrees");

    private PlotData _pd;
    private int _errorCode = 0;
    private String _columnNumber;

    /** The expression being parsed, the position after the current token,
     *  and the current token ("" at the end).
     */
    private String _expr;
    private int _pos;
    private String _tok;

    /** A node of the parsed tree. */
    private static class Node {
        /** "num" for a constant, "$" for a column, "neg", or the operator or function name. */
        String op;
        Node a, b;
        double value;
        int col;
        /** True if the node is a condition, false if it is a number. */
        boolean cond;

        Node(String op, Node a, Node b, boolean cond) {
            this.op = op;
            this.a = a;
            this.b = b;
            this.cond = cond;
        }
    }

    /**
     * @param pd the plot data whose columns $1 .. $N refer to
     */
    public ColumnExprParser(PlotData pd) {
        _pd = pd;
    }

    /**
     * Parses a numeric expression and adds its value for every row to the column.
     * @return false, with nothing added, if the expression is not valid
     */
    public boolean parseAndEvaluate(String expr, PlotColumn column) {
        Node root = parse(expr, false);
        if (root == null) {
            return false;
        }
        for (int i = 0; i < _pd.getNumOfRows(); i++) {
            column.addData(num(root, i));
        }
        return true;
    }

    /**
     * Parses a condition and adds its value for every row to the filter.
     * @return false, with nothing added, if the expression is not valid
     */
    public boolean parseAndEvaluate(String expr, PlotFilter filter) {
        Node root = parse(expr, true);
        if (root == null) {
            return false;
        }
        for (int i = 0; i < _pd.getNumOfRows(); i++) {
            filter.addData(Boolean.valueOf(cond(root, i)));
        }
        return true;
    }

    /** @return the error code of the last parse, 0 if it succeeded */
    public int getErrorCode() {
        return _errorCode;
    }

    /** @return the digits of the invalid column reference, as written */
    public String getColumnNumber() {
        return _columnNumber;
    }

    /**
     * Parses the whole expression into a tree.
     * @param cond true if a condition is wanted, false for a number
     * @return the tree, or null with the error code set
     */
    private Node parse(String expr, boolean cond) {
        _errorCode = 0;
        if (expr == null || expr.trim().length() == 0) {
            _errorCode = 3;
            return null;
        }
        _expr = expr;
        _pos = 0;
        try {
            advance();
            Node root = need(binary(0), cond);
            if (_tok.length() > 0) {
                throw error(5);
            }
            return root;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses the binary operators of a level and the tighter levels below it. */
    private Node binary(int level) throws ParseException {
        if (level == LEVELS.length) {
            return unary();
        }
        Node n = binary(level + 1);
        while (Arrays.asList(LEVELS[level]).contains(_tok)) {
            String op = _tok;
            advance();
            // Levels 0-1 join conditions, the others numbers; levels 0-3 give conditions.
            boolean logic = level < 2;
            n = new Node(op, need(n, logic), need(binary(level + 1), logic), level < 4);
        }
        return n;
    }

    /** Parses unary minus and ! and their operand. */
    private Node unary() throws ParseException {
        if (_tok.equals("-") || _tok.equals("!")) {
            boolean not = _tok.equals("!");
            advance();
            return new Node(not ? "!" : "neg", need(unary(), not), null, not);
        }
        return primary();
    }

    /** Parses a number, a column reference, a function call or a parenthesis. */
    private Node primary() throws ParseException {
        String t = _tok;
        char c = t.length() > 0 ? t.charAt(0) : ' ';
        if (t.equals("(")) {
            advance();
            Node n = binary(0);
            expect(")");
            return n;
        }
        Node n = new Node(t, null, null, false);
        if (c == '$') {
            String digits = t.substring(1);
            if (digits.length() == 0) {
                throw error(5);
            }
            // More than 9 digits cannot be a column number, and would overflow an int.
            n.col = digits.length() > 9 ? 0 : Integer.parseInt(digits);
            if (n.col < 1 || n.col > _pd.getNumOfColumns()) {
                _columnNumber = digits;
                throw error(4);
            }
            n.op = "$";
            n.col--;
            advance();
            return n;
        }
        if (Character.isDigit(c) || c == '.') {
            n.op = "num";
            n.value = Double.parseDouble(t);
            advance();
            return n;
        }
        if (!FUNCTIONS.contains(t)) {
            throw error(5);
        }
        advance();
        expect("(");
        n.a = need(binary(0), false);
        if (t.equals("pow")) {
            expect(",");
            n.b = need(binary(0), false);
        }
        expect(")");
        return n;
    }

    /** Moves to the next token; a character that starts no token is error 5. */
    private void advance() throws ParseException {
        Matcher m = TOKEN.matcher(_expr).region(_pos, _expr.length());
        if (m.lookingAt()) {
            _tok = m.group(1);
            _pos = m.end();
        } else if (_expr.substring(_pos).trim().length() == 0) {
            _tok = "";
        } else {
            throw error(5);
        }
    }

    /** Consumes the given token, or fails with error 5. */
    private void expect(String tok) throws ParseException {
        if (!_tok.equals(tok)) {
            throw error(5);
        }
        advance();
    }

    /** Returns the node if it is a condition (cond true) or a number, else error 5. */
    private Node need(Node n, boolean cond) throws ParseException {
        if (n.cond != cond) {
            throw error(5);
        }
        return n;
    }

    private ParseException error(int code) {
        _errorCode = code;
        return new ParseException(_expr, _pos);
    }

    /** Evaluates a number for a row; null for a null cell, NaN or infinity. */
    private Double num(Node n, int row) {
        Double v;
        if (n.op.equals("num")) {
            v = Double.valueOf(n.value);
        } else if (n.op.equals("$")) {
            v = _pd.getPlotColumn(n.col).getData(row);
        } else {
            Double a = num(n.a, row);
            Double b = n.b == null ? a : num(n.b, row);
            v = a == null || b == null ? null : Double.valueOf(apply(n.op, a, b));
        }
        return v == null || v.isNaN() || v.isInfinite() ? null : v;
    }

    /** Applies an arithmetic operator or function; x only for one operand. */
    private static double apply(String op, double x, double y) {
        switch (op) {
        case "+": return x + y;
        case "-": return x - y;
        case "*": return x * y;
        case "/": return x / y;
        case "neg": return -x;
        case "log": return Math.log10(x);
        case "ln": return Math.log(x);
        case "sqrt": return Math.sqrt(x);
        case "pow": return Math.pow(x, y);
        case "dexp": return Math.pow(10, x);
        case "exp": return Math.exp(x);
        case "cos": return Math.cos(x);
        case "acos": return Math.acos(x);
        case "sin": return Math.sin(x);
        case "asin": return Math.asin(x);
        case "tan": return Math.tan(x);
        case "atan": return Math.atan(x);
        case "toradians": return Math.toRadians(x);
        default: return Math.toDegrees(x); // todegrees
        }
    }

    /** Evaluates a condition for a row; a comparison with a null number is false. */
    private boolean cond(Node n, int row) {
        if (n.op.equals("&&")) {
            return cond(n.a, row) && cond(n.b, row);
        } else if (n.op.equals("||")) {
            return cond(n.a, row) || cond(n.b, row);
        } else if (n.op.equals("!")) {
            return !cond(n.a, row);
        }
        Double a = num(n.a, row);
        Double b = num(n.b, row);
        if (a == null || b == null) {
            return false;
        }
        double x = a.doubleValue();
        double y = b.doubleValue();
        switch (n.op) {
        case "<": return x < y;
        case "<=": return x <= y;
        case ">": return x > y;
        case ">=": return x >= y;
        case "==": return x == y;
        default: return x != y; // !=
        }
    }
}
