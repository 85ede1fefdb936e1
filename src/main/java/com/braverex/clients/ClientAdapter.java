/*
 * Renders each client as a cell showing name, phone number and an icon loaded from assets. The
 * icon is chosen by a device type guessed from the name and by whether the list holds active
 * clients. The constructor fixes the icon suffix once. getView reuses recycled cells through a
 * ViewHolder kept in the view tag, so view lookups and font loading happen only when a cell is
 * first inflated.
 */
package com.braverex.clients;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braverex.sync.interfaces.client.ClientItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ClientAdapter  extends ArrayAdapter<ClientItem> {
    /**
     * Same list object handed to super; getView indexes this reference directly, so the owner must
     * change this list in place and then call notifyDataSetChanged.
     */
    private ArrayList<ClientItem> clientItems;
    /**
     * Either "on" or "off", inserted into every icon path built by getView.
     */
    private String iconType;

    public ClientAdapter(Context context, ArrayList<ClientItem> clientsItem, boolean isActive) {
        super(context, 0, clientsItem);
        this.clientItems = clientsItem;
        iconType = isActive ? "on" : "off";
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The ViewHolder constructor stores itself as this view's tag, which the else branch
            // below depends on.
            convertView = inflater.inflate(R.layout.client_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            // Recycled views only come from the inflate branch above, so the tag is always a
            // ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get the data item for this position
        ClientItem clientData = clientItems.get(position);

        viewHolder.nameClient.setText(clientData.getName());
        viewHolder.phoneClient.setText(clientData.getPhoneNumber());

        // The check is case-insensitive, and "pad" or "tablet" wins over "pc": "Office iPad PC"
        // gives tablet, "My PC" gives pc, and any other name gives phone, so the initial value is
        // always overwritten.
        String typeDevice = "pc";
        if (clientData.getName().toLowerCase().contains("pad") || clientData.getName().toLowerCase().contains("tablet"))
            typeDevice = "tablet";
        else if (clientData.getName().toLowerCase().contains("pc"))
            typeDevice = "pc";
        else typeDevice = "phone";

        // For example, a tablet in the active list gives "ui/clients/tablet_on.png"; Locale.US
        // keeps the formatting independent of the device locale.
        String iconFile = String.format(Locale.US, "ui/clients/%s_%s.png", typeDevice, iconType);

        // The stream is closed by try-with-resources; if the asset cannot be opened, the trace is
        // printed and the recycled icon is left unchanged.
        try (InputStream iconStream = getContext().getAssets().open(iconFile)) {
            Bitmap bm = BitmapFactory.decodeStream(iconStream);
            viewHolder.iconClient.setImageBitmap(bm);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Caches the three child views of one cell so getView does no lookups on reuse.
     */
    private class ViewHolder {
        private ImageView iconClient;
        private TextView nameClient;
        private TextView phoneClient;

        public ViewHolder(View convertView) {
            iconClient = convertView.findViewById(R.id.iconClient);
            nameClient = convertView.findViewById(R.id.nameClient);
            phoneClient = convertView.findViewById(R.id.phoneClient);

            // Loaded from assets once per newly inflated cell, not once per getView call.
            Typeface regularTypeface = Typeface.createFromAsset(convertView.getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf");
            nameClient.setTypeface(regularTypeface);
            phoneClient.setTypeface(regularTypeface);

            convertView.setTag(this);
        }
    }
}
