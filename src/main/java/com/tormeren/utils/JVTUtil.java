package com.tormeren.utils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JComponent;

public class JVTUtil {
  
  /**
   * Font.decode reads these as name-style-size: Helvetica, plain or bold, 12 points.
   */
  private static final String PLOT_FONT_PLAIN = "Helvetica-PLAIN-12";
  private static final String PLOT_FONT_BOLD = "Helvetica-BOLD-12";

  /**
   * Factor converting a natural logarithm to a base-10 logarithm.
   */
  public static double _LOG10SCALE;
  
  static {
    // 1/ln(10) is about 0.4343, so Math.log(x) * _LOG10SCALE is log10(x); for example,
    // Math.log(1000) * 0.4343 is about 3.
    _LOG10SCALE = 1 / Math.log(10);
  }

  /**
   * This method sets given component to wait state.
   */
  public static void showWaitCursor(Component c) {
    c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /**
   * This method sets default cursor
   */
  public static void showDefaultCursor(Component c) {
    c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * This method sets component's font to Helvetica -12 PLAIN
   */
  public static void usePlainFont(JComponent comp) {
    comp.setFont(Font.decode(PLOT_FONT_PLAIN));
  }

  /**
   * This method sets component's font to Helvetica -12 BOLD
   */
  public static void useBoldFont(JComponent comp) {
    comp.setFont(Font.decode(PLOT_FONT_BOLD));
  }

  /**
   * NaN gives "Invalid number". Zero and values whose magnitude lies strictly between 0.01 and
   * 1000 use normalFormat. Everything else uses scientificFormat, including exactly ±0.01, ±1000
   * and the infinities.
   */
  public static String applyProperFormat(double value, DecimalFormat normalFormat,
      DecimalFormat scientificFormat) {

    String valueStr = "";

    // Invalid number
    if (Double.isNaN(value)) {
      valueStr = "Invalid number";
    } else if (value < 1000d && value > 0.01d || value > -1000d && value < -0.01d || value == 0) {
      valueStr = normalFormat.format(value);
    } else {
      valueStr = scientificFormat.format(value);
    }

    return valueStr;
  }

  /**
   * limits must hold at least two entries, lower then upper. The span picks the precision: above
   * 999 gives two decimals, above 99 up to 999 gives three, and anything smaller, negative or NaN
   * gives four. For example, {0, 500} gives "0.000" and "500.000".
   */
  public static String[] setNoDecimalDigits(double[] limits) {

    double range = limits[1] - limits[0];

    // different formats for axes tickers
    DecimalFormat scientificFour = new DecimalFormat("0.0000E0");
    DecimalFormat normalFour = new DecimalFormat("0.0000");
    DecimalFormat scientificThree = new DecimalFormat("0.000E0");
    DecimalFormat normalThree = new DecimalFormat("0.000");
    DecimalFormat scientificTwo = new DecimalFormat("0.00E0");
    DecimalFormat normalTwo = new DecimalFormat("0.00");

    String[] strLimits = new String[2];

    if (range > 999) {
      // 2 digits after the decimal point
      strLimits[0] = applyProperFormat(limits[0], normalTwo, scientificTwo);
      strLimits[1] = applyProperFormat(limits[1], normalTwo, scientificTwo);
    } else if (range > 99 && range <= 999) {
      // 3 digits after the decimal point
      strLimits[0] = applyProperFormat(limits[0], normalThree, scientificThree);
      strLimits[1] = applyProperFormat(limits[1], normalThree, scientificThree);
    } else {
      // 4 digits after the decimal point
      strLimits[0] = applyProperFormat(limits[0], normalFour, scientificFour);
      strLimits[1] = applyProperFormat(limits[1], normalFour, scientificFour);
    }

    return strLimits;
  }

}
