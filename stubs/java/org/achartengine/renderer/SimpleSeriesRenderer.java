/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): how one series looks, kept as settings. */
package org.achartengine.renderer;

import java.util.HashMap;
import java.util.Map;

public class SimpleSeriesRenderer {
  public final Map<String, Object> settings = new HashMap<>();

  public void setColor(int color) {
    settings.put("color", color);
  }

  public void setDisplayChartValues(boolean display) {
    settings.put("displayChartValues", display);
  }

  public void setChartValuesTextSize(float size) {
    settings.put("chartValuesTextSize", size);
  }
}
