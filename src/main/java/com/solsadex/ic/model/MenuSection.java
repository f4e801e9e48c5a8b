/*
 * Holds one menu section: a title, a key, an icon name and two string lists for items and extras.
 */
package com.solsadex.ic.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuSection {
	private String title;
    /**
     * items and extras start as empty lists, so their getters return non-null until a setter
     * passes null; the setters store the given list itself rather than a copy.
     */
    private List<String> items = new ArrayList<String>();
  private   List<String> extras = new ArrayList<String>();
    private Map<String,Object> attributes = new HashMap<String,Object>();
    private String key;
    private String iconName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<String> items)
    {
        this.items = items;
    }
	
	public List<String> getItems() {
        return this.items;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setExtras(List<String> extras) {
        this.extras = extras;
    }

    public String getKey() {
        return key;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public List<String> getExtras() {
        return extras;
    }

    public String getIconName() {
        return iconName;
    }
}
