/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): how an XY chart looks, kept as settings. */
package org.achartengine.renderer;

import java.util.TreeMap;

/**
 * Adds XY axis settings to the same map, and setYLabelsColor files each scale under its own key,
 * such as scale 0 under "yLabelsColor0".
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
  public final TreeMap<Double, String> xTextLabels = new TreeMap<>();

  public void addXTextLabel(double x, String text) {
    xTextLabels.put(x, text);
  }

  public void setXTitle(String title) {
    settings.put("xTitle", title);
  }

  public void setYTitle(String title) {
    settings.put("yTitle", title);
  }

  public void setAxisTitleTextSize(float size) {
    settings.put("axisTitleTextSize", size);
  }

  public void setXAxisMin(double min) {
    settings.put("xAxisMin", min);
  }

  public void setYAxisMin(double min) {
    settings.put("yAxisMin", min);
  }

  public void setYAxisMax(double max) {
    settings.put("yAxisMax", max);
  }

  public void setYLabels(int count) {
    settings.put("yLabels", count);
  }

  public void setMarginsColor(int color) {
    settings.put("marginsColor", color);
  }

  public void setPanEnabled(boolean x, boolean y) {
    settings.put("panEnabled", new boolean[] {x, y});
  }

  public void setXLabelsColor(int color) {
    settings.put("xLabelsColor", color);
  }

  public void setYLabelsColor(int scale, int color) {
    settings.put("yLabelsColor" + scale, color);
  }

  public void setBarWidth(float width) {
    settings.put("barWidth", width);
  }
}
