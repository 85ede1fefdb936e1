/*
 * Hosts the main screen: a three-tab bottom bar swaps home, equipment and scene fragments into
 * fl_content, and isHome lets Back return to home before the activity exits. On start it reads the
 * "myconfig" preferences; while "isfirst" is true or missing it offers register or login in a
 * dialog, and otherwise it sends the saved username and password as JSON through Udpthrend. A
 * reply whose result is 0 marks the app logged in. Finishing the activity also empties the ACache
 * store.
 */
package com.smarthome.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.equipment.EquipmentFragment;
import com.smarthome.fragment.HomeFragment;
import com.smarthome.more.login.LoginActivity;
import com.smarthome.more.register.RegisterActivity;
import com.smarthome.scene.SceneFragment;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.BaseModel;
import com.smarthome.util.ACache;
import com.smarthome.util.App;
import com.smarthome.util.Tools;

/**
 * 节点-主页
 * 
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, HomeFragment.ReplaceFragmentListener{
	private LinearLayout ll_equipment, ll_scene, ll_home;
	private FragmentManager mfManager;
	private Gson gson;
	private SharedPreferences sp;
	/**
	 * True while the home fragment is showing; onClick and onBackPressed keep it in step with what
	 * fl_content holds.
	 */
	private boolean isHome = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mfManager = getSupportFragmentManager();

		initView();
		// Must run after initView, which creates the gson that the auto-login branch of showdialog
		// uses.
		showdialog();
	}

	/**
	 * 定义对话框
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Shared by both dialog buttons: the negative one, labelled 登陆, opens login, and the
			// positive one, labelled 注册, opens register.
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				startActivity(LoginActivity.class, null);
				break;
			case DialogInterface.BUTTON_POSITIVE:
				startActivity(RegisterActivity.class, null);
				break;
			}
		}
	};

	/**
	 * 显示对话框
	 */
	private void showdialog() {
		// 1.获取sp
		sp = getSharedPreferences("myconfig", Context.MODE_PRIVATE);
		// 2.判断isfirst字段对应的布尔结果值
		boolean isfirst = sp.getBoolean("isfirst", true);
		// 3.根据判断结果，显示对话框或自动登陆
		if (isfirst) {
			// 显示对话框
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示")
					.setPositiveButton("注册", listener)
					.setNegativeButton("登陆", listener).create();
			dialog.show();
		} else {
			sp.edit();
			// 帐号登陆
			BaseModel user = new BaseModel(sp.getString("username", null),
					sp.getString("password", null));
			// Both strings come from the preferences with a null default, so an unsaved username
			// or password goes into the model as null before it is serialized.
			String data = gson.toJson(user);
			// The reply or the error comes back through the callback below.
			Udpthrend.sendudp(8, data, null, new IAcceptServerData() {
				
				@Override
				public void udpresult(String result) {
					BaseModel resultmodel = gson.fromJson(result, BaseModel.class);
					// Only result 0 counts as success; any other result leaves App.islogin
					// unchanged and shows no message.
					if (resultmodel.getResult() == 0) {
						App.islogin = true;
						App.username = sp.getString("username", null);
						Tools.toast("帐号登陆成功");
					} 
				}

				@Override
				public void udpfailure(Exception e) {
					// Runs when the send itself fails with an exception, which is a separate case
					// from a nonzero result.
					Toast.makeText(MainActivity.this, "帐号登陆失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 获取控件
	 */
	private void initView() {
		gson = new Gson();
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_home.setOnClickListener(this);
		ll_equipment = (LinearLayout) findViewById(R.id.ll_equipment);
		ll_equipment.setOnClickListener(this);
		ll_scene = (LinearLayout) findViewById(R.id.ll_scene);
		ll_scene.setOnClickListener(this);
		// Marks the home tab selected to match the HomeFragment placed in fl_content just below.
		bottomCheck(ll_home, ll_equipment, ll_scene);
		mfManager.beginTransaction().replace(R.id.fl_content, new HomeFragment())
				.commit();

	}

	/**
	 * 底部栏点击，切换对应页面
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_home:
			// Each tab builds a new fragment instance instead of reusing one, so the page's state
			// is rebuilt on every switch.
			isHome = true;
			bottomCheck(ll_home, ll_equipment, ll_scene);
			mfManager.beginTransaction()
					.replace(R.id.fl_content, new HomeFragment()).commit();
			break;
		case R.id.ll_equipment:
			isHome = false;
			bottomCheck(ll_equipment, ll_home, ll_scene);
			mfManager.beginTransaction()
					.replace(R.id.fl_content, new EquipmentFragment()).commit();
			break;
		case R.id.ll_scene:
			isHome = false;
			bottomCheck(ll_scene, ll_equipment, ll_home);
			mfManager.beginTransaction()
					.replace(R.id.fl_content, new SceneFragment()).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置底部栏选中状态
	 * 
	 * @param clickLayout
	 * @param unClickLayout
	 * @param unClickLayoutOther
	 */
	private void bottomCheck(LinearLayout clickLayout,
			LinearLayout unClickLayout, LinearLayout unClickLayoutOther) {
		// Each tab layout needs at least two children, since getChildAt returns null past the end;
		// only the first two change selected state.
		clickLayout.getChildAt(0).setSelected(true);
		clickLayout.getChildAt(1).setSelected(true);
		unClickLayout.getChildAt(0).setSelected(false);
		unClickLayout.getChildAt(1).setSelected(false);
		unClickLayoutOther.getChildAt(0).setSelected(false);
		unClickLayoutOther.getChildAt(1).setSelected(false);
	}

	@Override
	public void replaceFragment(int type) {
	}

	/**
	 * 不在主页时返回主页，否则退出
	 */
	@Override
	public void onBackPressed() {
		// From equipment or scene, Back swaps in a new HomeFragment and keeps the activity open; a
		// second Back on home finishes it.
		if (!isHome) {
			isHome = true;
			mfManager.beginTransaction().replace(R.id.fl_content, new HomeFragment())
					.commit();
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the one from onBackPressed, so the cache is emptied
		// whenever this screen closes through finish.
		ACache aCache = ACache.get(this);
		aCache.clear();
	}

}
