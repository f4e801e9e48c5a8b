/*
 * Holds one plan's name, rental, description and technology as strings, with a getter and setter
 * for each and a toString that prints all four.
 */
package com.solsadex.ic.model;

public class Plans {
    String name;
    String rental;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRental() {
        return rental;
    }

    public void setRental(String rental) {
        this.rental = rental;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    /**
     * Declared below the accessors, which Java allows; like the others, both fields start null
     * until set.
     */
    String description;
    String technology;

    @Override
    public String toString() {
        return "Plans{" +
                "name='" + name + '\'' +
                ", rental='" + rental + '\'' +
                ", description='" + description + '\'' +
                ", technology='" + technology + '\'' +
                '}';
    }
}
