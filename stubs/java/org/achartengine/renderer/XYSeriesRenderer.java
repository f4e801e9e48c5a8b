/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): how one XY series looks, kept as settings. */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

  public void setPointStyle(PointStyle style) {
    settings.put("pointStyle", style);
  }

  public void setLineWidth(float width) {
    settings.put("lineWidth", width);
  }
}
