/*
 * Infrared screen for one parent device, identified by uid. It loads that device's sub-devices
 * from DbHelper into dataList and shows them in a ListView. A right-hand drawer, locked against
 * swipes, opens only from the open image; there, air conditioner, television or set-top box starts
 * the matching screen. While the drawer slides, the main content shifts left and shrinks toward
 * 80%. Any exception during setup is shown as a toast.
 */
package com.smarthome.equipment;

import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.smarthome.adapter.SubEquipmentAdapter;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.util.DbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EquipmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private DbHelper db;
    private List<Map<Integer, Map<String, Object>>> dataList = new ArrayList<Map<Integer, Map<String, Object>>>();
    private int uid;
    private SubEquipmentAdapter subEquipmentAdapter;
    private DrawerLayout dlLayout;
    private ImageView img_open;
    private ListView elv_view;
    private LinearLayout ll_air;
    private LinearLayout ll_television;
    private LinearLayout ll_stb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            if (savedInstanceState != null) {
                // A recreated activity takes uid from saved state; -1 means the key was absent.
                uid = savedInstanceState.getInt("uid", -1);
            } else {
                // getExtras returns null when the intent carries no extras. The resulting
                // exception is caught below and shown as a toast.
                uid = getIntent().getExtras().getInt("uid", -1);
            }

            setContentView(R.layout.activity_equipment);

            initTitle("红外");

            initView();

            initEvents();

        } catch (Exception ex) {
            // The message and the first stack frame point to where setup failed. Views set up
            // before the failure stay in place.
            Toast.makeText(activity, "!" + ex.getMessage() + "\n" + ex.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity reloads the same device's sub-devices.
        outState.putInt("uid", uid);
    }

    private void initView() {
        // Runs before the adapter is created, so dataList is already filled when the list first
        // draws.
        initData();

        //创建适配器
        subEquipmentAdapter = new SubEquipmentAdapter(activity, activity.context, dataList);
        //创建列表
        elv_view = (ListView) findViewById(R.id.elv_view);
        //设置适配器
        elv_view.setAdapter(subEquipmentAdapter);

        //添加页面
        dlLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        //锁定右侧菜单，不能手势滑出
        dlLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        img_open = (ImageView) findViewById(R.id.img_open);
        img_open.setOnClickListener(this);

        //空调
        ll_air = (LinearLayout) findViewById(R.id.ll_air);
        ll_air.setOnClickListener(this);
        //电视
        ll_television = (LinearLayout) findViewById(R.id.ll_television);
        ll_television.setOnClickListener(this);
        //机顶盒
        ll_stb = (LinearLayout) findViewById(R.id.ll_stb);
        ll_stb.setOnClickListener(this);
    }

    private void initData() {
        db = DbHelper.getInstance(getApplicationContext());

        db.getSubDeviceList(uid, dataList);

        // The helper is closed right after the single query; the rows stay in dataList.
        db.close();
    }

    private void initEvents() {
        dlLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //获得主内容视图
                View mContent = dlLayout.getChildAt(0);
                View mMenu = drawerView;
                // slideOffset 0 gives rightScale 1 and a fully open drawer (1) gives 0.8, so half
                // open gives 0.9. For example, a 300px menu at offset 0.5 moves the content 150px
                // left.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                //设置mContent的从右侧划出距离，随即侧滑菜单的滑出距离
                ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * slideOffset);

                // Pivot at the right edge and vertical centre, so the shrinking content stays
                // against the incoming menu.
                ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
                ViewHelper.setScaleX(mContent, rightScale);
                ViewHelper.setScaleY(mContent, rightScale);
            }

            //界面抽屉打开开会监听到的方法
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            //界面抽屉关闭开会监听到的方法
            @Override
            public void onDrawerClosed(View drawerView) {
                // Locking again after close means only the open image, not a swipe, can bring the
                // drawer back.
                dlLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击打开添加设备的页面
            case R.id.img_open:
                // Unlocking while open lets the user swipe the drawer shut; onDrawerClosed locks
                // it again.
                dlLayout.openDrawer(Gravity.RIGHT);
                //解锁侧滑
                dlLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                break;
            case R.id.ll_air://空调
                startActivity(AirActivity.class, null);
                break;
            case R.id.ll_television://电视
                startActivity(TelevisionActivity.class, null);
                break;
            case R.id.ll_stb://机顶盒
                startActivity(STBActivity.class, null);
                break;
        }
    }
}
