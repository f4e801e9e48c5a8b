/*
 * Holds a pack's name, code, amount and validity as strings; toString prints all four.
 */
package com.solsadex.ic.model;

public class Packs {
    /**
     * Fields are package-private, so code in this package can set them directly.
     */
    String name;
    String code;
    String amount;
    String validity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setCode(String code) {
        this.code = code;
    }
    @Override
    public String toString() {
        return "Packs{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", amount='" + amount + '\'' +
                ", validity='" + validity + '\'' +
                '}';
    }
}
