/*
 * Checks that the sub-device list of the equipment screen opened with uid 1 shows each
 * sub-device's name, both in a freshly built row and in a row handed back for reuse. Two rows are
 * written through DbHelper before the activity is built.
 */
package com.smarthome.equipment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.main.R;
import com.smarthome.util.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The infrared device's screen: the list of its sub-devices.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentActivityTest {

    @Test
    public void subDevicesShowTheirNames() {
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertSubEquipment(1, 3, "Air", "000000000000", "303030303030");
        db.insertSubEquipment(1, 4, "TV", "000000000000", "303030303030");
        // The rows are written before the activity is set up, because the list has to hold them as
        // soon as setup returns.
        db.close();
        // The "uid" extra is 1, the same first argument given to both inserts, and the rows are
        // expected in insert order: "Air" first, "TV" second.
        EquipmentActivity equipment = Robolectric.buildActivity(EquipmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EquipmentActivity.class).putExtra("uid", 1)).setup().get();
        ListView list = equipment.findViewById(R.id.elv_view);
        // A null convertView makes the adapter build a new row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Air", ((TextView) row.findViewById(R.id.tv_child)).getText().toString());
        // a recycled row shows its new entry
        row = list.getAdapter().getView(1, row, list);
        assertEquals("TV", ((TextView) row.findViewById(R.id.tv_child)).getText().toString());
    }
}
