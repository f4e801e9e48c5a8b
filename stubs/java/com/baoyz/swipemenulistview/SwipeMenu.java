/* STAND-IN for SwipeMenuListView (not served in a registry reached here): the menu items of one row. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
  final Context context;
  final List<SwipeMenuItem> items = new ArrayList<>();

  public SwipeMenu(Context context) {
    this.context = context;
  }

  public void addMenuItem(SwipeMenuItem item) {
    items.add(item);
  }
}
