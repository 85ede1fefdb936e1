package com.braverex.country;

/**
 * A country: its name, ISO 3166 two-letter code and dialling code without "+".
 */
public class CountryItem {
    private String name;
    private String iso;
    private String phoneCode;

    public CountryItem(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
