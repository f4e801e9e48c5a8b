/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): point styles. */
package org.achartengine.chart;

public enum PointStyle {
  POINT
}
