/*
 * getInstance creates a single CountryManager on its first call, and its constructor parses the
 * countries file then; later calls return that same instance and its list.
 */
package com.braverex.country;

import android.util.Log;

import com.braverex.util.FileManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The country list, read once from the asset country/countries.csv: one country a line as
 * "ISO,dialling code,name".
 */
public class CountryManager {
    private static final String COUNTRY_FILE = "country/countries.csv";
    private static CountryManager instance;
    private List<CountryItem> countryItems = new ArrayList<>();

    private CountryManager() {
        InputStream inputStream = FileManager.loadFileFromAssets(COUNTRY_FILE);
        // A missing asset leaves the list empty.
        if (inputStream == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 3 keeps commas inside the name, so US,1,Foo, Bar gives the name
                // Foo, Bar. Lines with fewer than three fields are skipped.
                String[] fields = line.split(",", 3);
                if (fields.length == 3) {
                    countryItems.add(new CountryItem(fields[0], fields[1], fields[2]));
                }
            }
        } catch (IOException e) {
            // A read error keeps the countries parsed before it.
            Log.e("CountryManager", "read " + COUNTRY_FILE + ": " + e);
        }
    }

    public static CountryManager getInstance() {
        if (instance == null) {
            instance = new CountryManager();
        }
        return instance;
    }

    public List<CountryItem> getCountryItems() {
        // Returns the internal list itself, not a copy.
        return countryItems;
    }

    /**
     * Position of the country with this ISO code, or -1.
     */
    public int getIndexCountry(String iso) {
        for (int i = 0; i < countryItems.size(); i++) {
            // The match ignores case and the first match wins, so fr finds FR.
            if (countryItems.get(i).getIso().equalsIgnoreCase(iso)) {
                return i;
            }
        }
        return -1;
    }
}
