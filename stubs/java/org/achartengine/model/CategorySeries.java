/* STAND-IN for AChartEngine (not served in a registry reached here; a chart renderer, not rebuilt): the named values of a pie chart. */
package org.achartengine.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CategorySeries {
  public final String title;
  public final Map<String, Double> values = new LinkedHashMap<>();

  public CategorySeries(String title) {
    this.title = title;
  }

  public void add(String category, double value) {
    values.put(category, value);
  }
}
