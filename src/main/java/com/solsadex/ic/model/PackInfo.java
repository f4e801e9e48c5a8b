/*
 * Holds a pack's name, description and code as strings, plus three int values (rank, sort order
 * and quantity) that default to 0 until set.
 */
package com.solsadex.ic.model;

public class PackInfo {
    public String name;
    public String description;
    public String code;
    /**
     * Primitive ints cannot be null, so an unset rank, sortOrder or quantity cannot be told apart
     * from an explicit 0.
     */
    public int rank;
    public int sortOrder;
    public int quantity;

    public String getName() {
        return name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getRank() {
        return rank;
    }
}
