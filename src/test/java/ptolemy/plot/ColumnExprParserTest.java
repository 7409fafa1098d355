/*
 * Tests ColumnExprParser against the two columns built in the constructor, which expressions name
 * by 1-based number as $1 and $2. The helpers col and filter evaluate an expression into a new
 * PlotColumn or PlotFilter and require success; fails requires failure, a given error code and
 * nothing added to either target. The codes checked are 3 for a null or blank expression, 4 for a
 * column number out of range, with getColumnNumber giving its text as written, and 5 for syntax or
 * type errors.
 */
package ptolemy.plot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.tormeren.votable.PlotColumn;
import com.tormeren.votable.PlotData;
import com.tormeren.votable.PlotFilter;

import org.junit.jupiter.api.Test;

/**
 * The rules of the expression language: precedence, functions, null and
 * non-finite values, and the error codes.
 */
class ColumnExprParserTest {

    /** $1 = 1, 2, 4 and $2 = 3, null, 0. */
    private final PlotData pd = new PlotData();
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh parser over the
     * same data.
     */
    private ColumnExprParser parser;

    ColumnExprParserTest() {
        Double[][] cols = {{1.0, 2.0, 4.0}, {3.0, null, 0.0}};
        for (Double[] values : cols) {
            PlotColumn pc = new PlotColumn();
            for (Double v : values) {
                pc.addData(v);
            }
            pd.addPlotColumn(pc);
        }
        parser = new ColumnExprParser(pd);
    }

    /**
     * Gives one value per row, null where an operand is null or the result is not finite.
     */
    private Double[] col(String expr) {
        PlotColumn pc = new PlotColumn();
        assertEquals(true, parser.parseAndEvaluate(expr, pc), expr);
        return pc.getData();
    }

    /**
     * Takes only the first row, where $1 is 1 and $2 is 3.
     */
    private double v(String expr) {
        return col(expr)[0];
    }

    private boolean[] filter(String expr) {
        PlotFilter pf = new PlotFilter();
        assertEquals(true, parser.parseAndEvaluate(expr, pf), expr);
        return pf.getData();
    }

    /** Asserts that expr fails, adds nothing, and gives the code. */
    private void fails(int code, String expr, boolean asFilter) {
        PlotColumn pc = new PlotColumn();
        PlotFilter pf = new PlotFilter();
        assertFalse(asFilter ? parser.parseAndEvaluate(expr, pf)
                : parser.parseAndEvaluate(expr, pc), expr);
        assertEquals(code, parser.getErrorCode(), expr);
        assertEquals(0, pc.getNumOfRows() + pf.getNumOfRows(), expr);
    }

    @Test
    void precedenceAndAssociativity() {
        // Row by row: 1 + 6 = 7, 2 + 6 = 8, 4 + 6 = 10.
        assertArrayEquals(new Double[] {7.0, 8.0, 10.0}, col("$1 + 3 * 2"));
        // Left associativity: (10 - 4) - 3 = 3, not 10 - (4 - 3) = 9; likewise (24 / 4) / 2 = 3.
        assertEquals(3.0, v("10 - 4 - 3"));
        assertEquals(3.0, v("24 / 4 / 2"));
        assertEquals(9.0, v("($1 + 2) * 3"));
        // With $1 = 1: -1 * 2 = -2, and -(-3) = 3, so -2 - 3 = -5.
        assertEquals(-5.0, v("-$1 * 2 - -(-3)"));
        // .5e1 is 5 and 1e-3 * 1000 is 1, so 4; the outer spaces are ignored.
        assertEquals(4.0, v(" .5e1 - 1e-3 * 1000 "));
        assertArrayEquals(new boolean[] {false, true, false}, filter("$1+1==3"));
        // && binds tighter than ||, comparisons tighter than both.
        assertArrayEquals(new boolean[] {true, true, true},
                filter("$1 >= 1 || $1 > 0 && $1 > 100"));
        // $1 = 1: 2 > 2 is false; $1 = 2: 4 > 3 and 2 < 3 holds; $1 = 4: 4 < 3 fails and $1 != $1
        // is false.
        assertArrayEquals(new boolean[] {false, true, false},
                filter("$1 * 2 > $1 + 1 && $1 < 3 || $1 != $1"));
        // ! binds tighter than ||, and to its operand only.
        assertArrayEquals(new boolean[] {true, false, true},
                filter("!($1 > 1) || $1 > 3"));
        assertArrayEquals(new boolean[] {false, true, true}, filter("!!($1 > 1)"));
        // Here ! takes the number $1 alone, which is not a condition, so the expression fails with
        // 5.
        fails(5, "!$1 > 1", true);
    }

    @Test
    void functions() {
        // log is base 10 and ln is natural; dexp(2) below is 10 squared.
        assertEquals(3, v("log(1000)"), 1e-9);
        assertEquals(2, v("ln(exp(2))"), 1e-9);
        assertEquals(4, v("sqrt(16)"), 1e-9);
        // In the third row $1 is 4, so (4 + 1) squared is 25.
        assertEquals(25, col("pow($1 + 1, 2)")[2], 1e-9);
        assertEquals(100, v("dexp(2)"), 1e-9);
        assertEquals(0.5, v("sin(toradians(30))"), 1e-9);
        assertEquals(0.5, v("cos(toradians(60))"), 1e-9);
        assertEquals(1, v("tan(toradians(45))"), 1e-9);
        assertEquals(30, v("todegrees(asin(0.5))"), 1e-9);
        assertEquals(60, v("todegrees(acos(0.5))"), 1e-9);
        assertEquals(45, v("todegrees(atan(1))"), 1e-9);
    }

    @Test
    void nullCellsAndNonFiniteResults() {
        // The null cell in row two gives null; 0 + 1 = 1.
        assertArrayEquals(new Double[] {4.0, null, 1.0}, col("$2 + 1"));
        // 3 / 3 = 1; 3 / 0 is infinite and becomes null, as does division by the null cell.
        assertArrayEquals(new Double[] {1.0, null, null}, col("3 / $2"));
        // The square root of a negative number is NaN, stored as null.
        assertArrayEquals(new Double[] {null, null, null}, col("sqrt(-$1)"));
        // A row whose operand is null is false, even for != 5.
        assertArrayEquals(new boolean[] {true, false, true}, filter("$2 > -1"));
        assertArrayEquals(new boolean[] {true, false, true}, filter("$2 != 5"));
        // A comparison with a null operand is false, so its negation is true.
        assertArrayEquals(new boolean[] {false, true, false}, filter("!($2 > -1)"));
        // The row holding 3 / 0 is false too, since the infinite value counts as null.
        assertArrayEquals(new boolean[] {true, false, false}, filter("3 / $2 >= 1"));
    }

    @Test
    void errorCodes() {
        // null, empty and blank input each give code 3, both as a column and as a filter.
        for (String expr : new String[] {null, "", "   "}) {
            fails(3, expr, false);
            fails(3, expr, true);
        }
        // Each pair is an expression and the column text it must report: $0 and $3 lie outside 1
        // to 2, "07" keeps its leading zero, and $12 is caught after a valid $1.
        String[][] badColumns = {{"$0 + 1", "0"}, {"$07", "07"}, {"$3", "3"},
                {"$1 > 0 && $12 < 1", "12"}};
        for (String[] bad : badColumns) {
            // Only the case holding a comparison is tried as a filter.
            fails(4, bad[0], bad[0].contains(">"));
            assertEquals(bad[1], parser.getColumnNumber());
        }
        // Stray characters, $ without a number, unbalanced parentheses, unknown functions, wrong
        // argument counts, a trailing operator, two numbers in a row and comparisons inside a
        // column expression all give 5.
        String[] bad = {"$1 # 2", "$ + 1", "($1 + 1", "$1 + 1)", "foo(1)",
            "pow(2)", "sqrt(1, 2)", "$1 +", "3 4", "$1 > 2", "$1 + ($2 > 3)",
            "-($1 > 1)"};
        for (String expr : bad) {
            fails(5, expr, false);
        }
        // As filters, a bare number, ! on a number, && of numbers and a chained comparison all
        // give 5.
        for (String expr : new String[] {"$1 + 2", "!$1", "$1 && $2", "$1 < 2 < 3"}) {
            fails(5, expr, true);
        }
    }
}
