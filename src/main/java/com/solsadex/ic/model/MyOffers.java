/*
 * Describes one offer pack by amount, name and description, all as strings with public fields and
 * matching accessors.
 */
package com.solsadex.ic.model;

public class MyOffers {
    public String packAmount;
    public String packName;
    public String packDesc;

    public String getPackAmount() {
        return packAmount;
    }

    public void setPackAmount(String packAmount) {
        this.packAmount = packAmount;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackDesc() {
        return packDesc;
    }

    public void setPackDesc(String packDesc) {
        this.packDesc = packDesc;
    }

    @Override
    public String toString() {
        // toString lists the three fields in declaration order and quotes each; unset fields show
        // as null.
        return "MyOffers{" +
                "packAmount='" + packAmount + '\'' +
                ", packName='" + packName + '\'' +
                ", packDesc='" + packDesc + '\'' +
                '}';
    }
}
