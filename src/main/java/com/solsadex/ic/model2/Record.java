package com.solsadex.ic.model2;

import java.io.Serializable;

public class Record implements Serializable,Comparable {
	private String label;
	private String value;
	private String unit;
	private String category;
	private String note;
	private String source;
	private String remark;
	
	
	/**
	 * -1 indicates the value is less than the compared object value. Return -1 if
	 * the object value is greater than the compared value.
	 */
	public int compareValue(Record other)
	{
		int result = 1;
		
		// Each value must be one leading character followed by a number, because the first
		// character is dropped before parsing. For example, "#12.5" parses as 12.5. A shorter or
		// non-numeric value throws.
		float currVal = Float.parseFloat(other.value.substring(1).trim());
		float prevVal = Float.parseFloat(value.substring(1).trim());
		
		float difference = currVal - prevVal;
		// This gives ascending numeric order. For example, this "#5" against other "#3" gives a
		// difference of -2, so it returns 1 and this sorts after other.
		if(difference == 0)
		{
			result = 0;
		}
		else if(difference < 0)
		{
			// Previous value is greater than the current value being compared
			result = 1;
		}
		else
		{
			result = -1;
		}
		
		return result;
	}
	public String getLabel() {
		return label;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getValue() {
		return value;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getUnit() {
		return unit;
	}
	public void setRemark(String remark) {
		this.remark = remark ;
	}	
	/**
	 * The cast means comparing against anything that is not a Record throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		
		return this.compareValue((Record)another);
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory() {
		return category;
	}
	
}
