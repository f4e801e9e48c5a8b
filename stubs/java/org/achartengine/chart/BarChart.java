/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): bar chart kinds. */
package org.achartengine.chart;

public final class BarChart {
  private BarChart() {}

  public enum Type {
    DEFAULT
  }
}
