/*
 * Fills rows for a list of CountryItems from a layout the caller supplies, and uses the same row
 * for the closed spinner and for its drop-down.
 */
package com.braverex.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import com.smarthome.main.R;

/**
 * Spinner rows of countries: the ISO code, then the name and dialling code, which the screens
 * hide in the chosen row.
 */
public class CountryArrayAdapter extends ArrayAdapter<CountryItem> {
    /**
     * This layout must contain countryIsoTextView and contentCountryTextView.
     */
    private int resource;

    public CountryArrayAdapter(Context context, int resource, List<CountryItem> countryItems) {
        super(context, resource, countryItems);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // For example, name France with code 33 shows as France (+33) beside FR.
        CountryItem countryItem = getItem(position);
        ((TextView) convertView.findViewById(R.id.countryIsoTextView)).setText(countryItem.getIso());
        ((TextView) convertView.findViewById(R.id.contentCountryTextView)).setText(
                String.format("%s (+%s)", countryItem.getName(), countryItem.getPhoneCode()));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down reuses getView, so it shows the same layout and text.
        return getView(position, convertView, parent);
    }
}
