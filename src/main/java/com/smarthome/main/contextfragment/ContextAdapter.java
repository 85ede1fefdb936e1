/*
 * Shows a grid of context items, each as an icon and a name, and turns taps into actions through
 * static application services. The list it shows is the same ArrayList instance the caller passes
 * in, and update replaces that list's contents in place before redrawing. Tapping the placeholder
 * item (id -1) posts message 36 to the app handler. Tapping an item flagged important opens a
 * confirmation activity and stores the item in a static field; tapping any other item sends it
 * straight to the context service. Long presses on real items post message 103 carrying the bound
 * position.
 */
package com.smarthome.main.contextfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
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
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference from the constructor, so the creator of this adapter and the adapter work
     * on the same list object.
     */
    private ArrayList<ContextItem> contextItems;

    public ContextAdapter(Context context, ArrayList<ContextItem> contextItems) {
        this.context = context;
        this.contextItems = contextItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.full_context_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The listeners below capture this item and position as final values, so they act on the
        // item as it was at bind time. A later bind of the same holder installs new listeners over
        // them.
        final ContextItem contextItem = contextItems.get(position);
        String getNameRoom = ApplicationService.getNameRoom;

        ViewHolder viewHolder = (ViewHolder) holder;
        // Text size is reapplied on every bind, so a change to the static TEXT_SIZE shows after
        // notifyDataSetChanged.
        viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApplicationService.TEXT_SIZE);
        viewHolder.name.setText(contextItem.getName());
        // an id of -1 marks the "add context" placeholder item
        if (contextItem.getId() != -1L) {
            viewHolder.icon.setImageDrawable(getDrawableIcon(contextItem));
        } else {
            viewHolder.icon.setImageResource(R.drawable.add_context_button);
        }
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                // The placeholder runs no command; it only posts an empty message 36.
                if (contextItem.getId() == -1L) {
                    ApplicationService.appHandler.sendEmptyMessage(36);
                } else {
                    // A getImportant of 1 asks for confirmation first. The dialog gets popup code
                    // 566 and the item's name, while the item itself goes into the static
                    // ApplicationService.importantContextItem rather than into the intent.
                    if (contextItem.getImportant() == 1) {
                        Intent intent = new Intent(context, ConfirmDialog.class);
                        intent.putExtra("MESSAGE_POPUP", 566);
                        intent.putExtra("FUNCTION_NAME", contextItem.getName());
                        context.startActivity(intent);
                        ApplicationService.importantContextItem = contextItem;
                    } else {
                        ApplicationService.contextService.sendCommand(contextItem);
                    }
                }
            }
        });
        viewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so on release the ordinary
                // click handler still runs and the placeholder behaves as if tapped.
                if (contextItem.getId() == -1L) {
                    return false;
                }
                // The bound position travels boxed as an Integer in obj.
                Message message = new Message();
                message.what = 103;
                message.obj = position;
                ApplicationService.appHandler.sendMessage(message);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return contextItems.size();
    }

    /**
     * Copies the contents of contexts into the held list rather than swapping references, because
     * the RecyclerView keeps reading the held list. contexts must be a different object from the
     * held list, since clear would otherwise empty both before addAll runs.
     */
    public void update(ArrayList<ContextItem> contexts) {
        contextItems.clear();
        contextItems.addAll(contexts);
        int position = contexts.size();
        this.notifyDataSetChanged();

    }

    /**
     * Loads the normal and tap images from asset paths given by the item. Each one falls back on
     * its own to a bundled default drawable when opening its asset throws IOException.
     */
    private StateListDrawable getDrawableIcon(ContextItem contextItem) {
        Drawable normal;
        try (InputStream normalStream = context.getAssets().open(contextItem.getIconNormal())) {
            normal = Drawable.createFromStream(normalStream, null);
        } catch (IOException e) {
            normal = ContextCompat.getDrawable(context, R.drawable.context_default);
            e.printStackTrace();
        }
        Drawable tap;
        try (InputStream tapStream = context.getAssets().open(contextItem.getIconTap())) {
            tap = Drawable.createFromStream(tapStream, null);
        } catch (IOException e) {
            tap = ContextCompat.getDrawable(context, R.drawable.context_default_tap);
            e.printStackTrace();
        }

        // StateListDrawable matches entries first to last, so the empty state set must stay last.
        // If it were moved earlier it would match every state, and the tap image would never
        // appear.
        StateListDrawable stateListDrawableMask = new StateListDrawable();
        stateListDrawableMask.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, tap);
        stateListDrawableMask.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, tap);
        stateListDrawableMask.addState(new int[]{android.R.attr.state_selected}, tap);
        stateListDrawableMask.addState(new int[]{}, normal);
        return stateListDrawableMask;
    }

    /**
     * Looks up the row's views once per inflated row and sets the light font there, since the font
     * does not change between binds.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            name.setTypeface(FontManager.textLightFont);
        }
    }

}
