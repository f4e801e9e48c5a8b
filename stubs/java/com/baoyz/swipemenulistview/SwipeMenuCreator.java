/* STAND-IN for SwipeMenuListView (not served in a registry reached here): makes each row's menu. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
  void create(SwipeMenu menu);
}
