/*
 * Feeds a RecyclerView with one button per Function: a label, a pressed-state icon and an "active"
 * marker. A tap vibrates and asks the home service to activate the function in the active room. A
 * long press beeps and posts message 74 to the app handler. Both actions read functionIndex at the
 * holder's current adapter position, so functions and functionIndex must stay parallel lists of
 * equal length and order. Item width is the screen width divided evenly among all items.
 */
package com.smarthome.main.mainfragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.home.Function;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Function> functions;
    /**
     * Entry i is the index sent to the home service for functions.get(i), not the position itself.
     */
    private ArrayList<Integer> functionIndex;
    private Context context;

    public FunctionAdapter(Context context, ArrayList<Function> functions, ArrayList<Integer> functionIndex) {
        this.context = context;
        this.functions = functions;
        this.functionIndex = functionIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.main_context_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Function function = functions.get(position);
        String mAnother = ApplicationService.getNameRoom;
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
        viewHolder.name.setText(function.getName());
        viewHolder.icon.setImageDrawable(getDrawableIcon(function));
        // Only the exact string "0" hides the marker; any other value, null included, shows it.
        viewHolder.iconActive.setVisibility("0".equals(function.getLastActivate()) ? View.GONE : View.VISIBLE);
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the holder is removed, getAdapterPosition returns -1 and get(-1) throws
                // IndexOutOfBoundsException. The catch turns that into a tap that only vibrates.
                try {
                    ApplicationService.vibrateSoundService.vibrate();
                    ApplicationService.homeService.activateFunction(ApplicationService.activeRoom, functionIndex.get(viewHolder.getAdapterPosition()), -2, "");
                } catch (IndexOutOfBoundsException e) {

                }
            }
        });
        viewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ApplicationService.vibrateSoundService.cc6Beep();
                Message msg = new Message();
                msg.what = 74;
                // obj carries the function name and arg1 its index, so the handler receives both
                // without looking them up.
                msg.obj = functions.get(viewHolder.getAdapterPosition()).getName();
                msg.arg1 = functionIndex.get(viewHolder.getAdapterPosition());
                ApplicationService.appHandler.sendMessage(msg);
                // Returning true consumes the press, so on release the click listener does not
                // also activate the function.
                return true;
            }
        });
        // Example: screenWidth 1080 with 4 functions gives 270 px per item, so every button shares
        // the row equally; any remainder from integer division is left unused.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ApplicationService.screenWidth / getItemCount(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewHolder.mainLayout.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    //---------------------------------------------------------------------------------seting background image for function button---------------------------------------------------------------------------------
    private StateListDrawable getDrawableIcon(Function function) {
        Drawable drawable = null;
        Drawable drawableTap = null;
        try {
            ApplicationService.getFunctionIconUIPath(function, false);
            InputStream is = context.getAssets()
                    .open(ApplicationService.getFunctionIconUIPath(function, false));
            drawable = Drawable.createFromStream(is, null);
            is.close();
            is = context.getAssets()
                    .open(ApplicationService.getFunctionIconUIPath(function, true));
            drawableTap = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException e) {

            // Reached when either plain asset is missing, even if the normal one already loaded;
            // both images are reloaded from the name-variant paths.
            try {
                InputStream is = context.getAssets()
                        .open(ApplicationService.getFunctionIconWithNameUIPath(function, false));
                drawable = Drawable.createFromStream(is, null);
                is.close();
                is = context.getAssets()
                        .open(ApplicationService.getFunctionIconWithNameUIPath(function, true));
                drawableTap = Drawable.createFromStream(is, null);
                is.close();
            } catch (IOException e1) {
                // Last resort so the button is never left without an image.
                drawable = ContextCompat.getDrawable(context, R.drawable.context_default);
                drawableTap = ContextCompat.getDrawable(context, R.drawable.context_default_tap);
                e1.printStackTrace();
            }

            e.printStackTrace();
        }
        StateListDrawable sld = new StateListDrawable();
        // Pressed, focused or selected states all show the tap image.
        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawableTap);
        sld.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, drawableTap);
        sld.addState(new int[]{android.R.attr.state_selected}, drawableTap);

        // StateListDrawable picks the first matching entry and an empty state set matches
        // everything. This default must therefore be added last, or it would hide the tap image.
        sld.addState(new int[]{}, drawable);
        return sld;
    }

    //---------------------------------------------------------------------------------veiwHolder---------------------------------------------------------------------------------
    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconActive;
        private ImageView icon;
        private TextView name;
        private RelativeLayout mainLayout;

        /**
         * Caches the row's child views once so each bind avoids repeated findViewById lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            iconActive = itemView.findViewById(R.id.iconActive);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            mainLayout = itemView.findViewById(R.id.mainLayout);

            // The font is set once per holder at creation, so rebinding does not need to repeat
            // it.
            name.setTypeface(FontManager.textLightFont);
        }
    }
}
