/*
 * Shows the active room's functions as a grid of tappable icons with an activity marker, and turns
 * taps and long presses into activation requests or handler messages. It reads two parallel lists
 * owned by the fragment. functions holds what is displayed, and functionIndex holds each
 * function's position in the area's full function list. The listeners send that original index
 * rather than the grid position. Icons come from asset paths supplied by ApplicationService, with
 * a second path scheme and then bundled defaults as fallbacks.
 */
package com.smarthome.main.contextfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.home.Function;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Function> functions;
    /**
     * Must stay the same length as functions, since the listeners index both with one adapter
     * position.
     */
    private ArrayList<Integer> functionIndex;

    public FunctionAdapter(Context context, ArrayList<Function> functions, ArrayList<Integer> functionIndex) {
        this.context = context;
        this.functions = functions;
        this.functionIndex = functionIndex;
        Log.e("FunctionAdapter", "functions: " + functions.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.full_context_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Function function = functions.get(position);
        String getNameRoom = ApplicationService.getNameRoom;
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApplicationService.TEXT_SIZE);
        viewHolder.name.setText(function.getName());
        viewHolder.icon.setImageDrawable(getDrawableIcon(function));
        // The active marker is hidden only when getLastActivate() is exactly the string "0"; any
        // other value, null included, shows it.
        viewHolder.iconActive.setVisibility("0".equals(function.getLastActivate()) ? View.GONE : View.VISIBLE);
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                // Functions whose name matches this one fixed name, ignoring case, always ask for
                // confirmation with popup code 554. This check runs before the important flag is
                // considered.
                if (function.getName().toLowerCase().equalsIgnoreCase("Ra khỏi nhà".toLowerCase())) {
                    Intent intent = new Intent(context, ConfirmDialog.class);
                    intent.putExtra("MESSAGE_POPUP", 554);
                    // The position is read with getAdapterPosition at click time rather than taken
                    // from the bind, so the index matches the row as it currently stands.
                    intent.putExtra("POSITION", functionIndex.get(viewHolder.getAdapterPosition()));
                    context.startActivity(intent);
                } else if (function.getImportant() == 1) {
                    Intent intent = new Intent(context, ConfirmDialog.class);
                    intent.putExtra("MESSAGE_POPUP", 565);
                    intent.putExtra("FUNCTION_NAME", function.getName());
                    intent.putExtra("POSITION", functionIndex.get(viewHolder.getAdapterPosition()));
                    context.startActivity(intent);
                } else {
                    // All other functions are activated directly for ApplicationService.activeRoom
                    // using the original index; -2 and the empty string are passed as given.
                    ApplicationService.homeService.activateFunction(ApplicationService.activeRoom, functionIndex.get(viewHolder.getAdapterPosition()), -2, "");
                }
            }
        });
        viewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press beeps, then posts message 74 with the function's name in obj and
                // its original index in arg1.
                ApplicationService.vibrateSoundService.cc6Beep();
                Message message = new Message();
                message.what = 74;
                message.obj = functions.get(viewHolder.getAdapterPosition()).getName();
                message.arg1 = functionIndex.get(viewHolder.getAdapterPosition());
                ApplicationService.appHandler.sendMessage(message);
                // Returning true consumes the long press, so the click listener does not also
                // run when the press is released.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    /**
     * First tries the primary path pair. If opening either file fails, both images are reloaded
     * from the with-name paths, and if those fail too, both fall back to the bundled defaults. As
     * a result, normal and tap always come from the same source.
     */
    private StateListDrawable getDrawableIcon(Function function) {
        Drawable normal;
        Drawable tap;
        try {
            ApplicationService.getFunctionIconUIPath(function, false);
            InputStream is = context.getAssets().open(ApplicationService.getFunctionIconUIPath(function, false));
            normal = Drawable.createFromStream(is, null);
            is.close();
            is = context.getAssets().open(ApplicationService.getFunctionIconUIPath(function, true));
            tap = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException e) {
            try {
                InputStream is = context.getAssets().open(ApplicationService.getFunctionIconWithNameUIPath(function, false));
                normal = Drawable.createFromStream(is, null);
                is.close();
                is = context.getAssets().open(ApplicationService.getFunctionIconWithNameUIPath(function, true));
                tap = Drawable.createFromStream(is, null);
                is.close();
            } catch (IOException ex) {
                normal = ContextCompat.getDrawable(context, R.drawable.context_default);
                tap = ContextCompat.getDrawable(context, R.drawable.context_default_tap);
                ex.printStackTrace();
            }
            e.printStackTrace();
        }

        // Entries are matched first to last, so the catch-all empty state must remain the final
        // entry.
        StateListDrawable stateListDrawableMask = new StateListDrawable();
        stateListDrawableMask.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, tap);
        stateListDrawableMask.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, tap);
        stateListDrawableMask.addState(new int[]{android.R.attr.state_selected}, tap);
        stateListDrawableMask.addState(new int[]{}, normal);
        return stateListDrawableMask;
    }

    /**
     * Each holder looks up its views once, including the marker that onBindViewHolder shows or
     * hides.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView icon;
        private ImageView iconActive;

        public ViewHolder(View itemView) {
            super(itemView);
            iconActive = itemView.findViewById(R.id.iconActive);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            name.setTypeface(FontManager.textLightFont);
        }
    }

}
