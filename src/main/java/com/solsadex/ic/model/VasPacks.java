/*
 * Describes one value-added service pack by amount, name, code, consent, validity, source and
 * type, all as public strings. Getters exist for amount, name, code and validity, while consent,
 * source and type can only be set, so reading them goes through the public fields or toString.
 */
package com.solsadex.ic.model;

public class VasPacks {
    public String packAmount;
    public String packName;
    public String packCode;
    public String packConsent;
    public String packValidity;
    public String packSource;
    /**
     * Every field starts null and stays so until set, and toString shows null for any unset field.
     */
    public String packType;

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

    public String getPackCode() {
        return packCode;
    }

    public void setPackCode(String packCode) {
        this.packCode = packCode;
    }

    public String getPackValidity() {
        return packValidity;
    }

    public void setPackConsent(String packConsent) {
        this.packConsent = packConsent;
    }

    public void setPackValidity(String packValidity) {
        this.packValidity = packValidity;
    }

    public void setPackSource(String packSource) {
        this.packSource = packSource;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    @Override
    public String toString() {
        return "VASPacks{" +
                "packAmount='" + packAmount + '\'' +
                ", packName='" + packName + '\'' +
                ", packCode='" + packCode + '\'' +
                ", packConsent='" + packConsent + '\'' +
                ", packValidity='" + packValidity + '\'' +
                ", packSource='" + packSource + '\'' +
                ", packType='" + packType + '\'' +
                '}';
    }
}
