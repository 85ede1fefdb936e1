/*
 * Serves as the menu of extra options. Each row opens another screen, except the version row,
 * which alternates on each tap between an update dialog and a toast saying the app is current.
 * Confirming the dialog asks SmartHomeServer for the server address and enqueues an APK download
 * from it through the system DownloadManager. On API 9 and up, a receiver for download-complete
 * broadcasts is registered at creation; it matches the broadcast's id against the id saved by
 * download() and then launches the package installer on the downloaded file. The receiver is
 * unregistered when the activity is destroyed.
 */
package com.smarthome.more;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.communicate.SmartHomeServer;
import com.smarthome.main.R;
import com.smarthome.more.login.AccountActivity;
import com.smarthome.more.login.LoginActivity;
import com.smarthome.util.App;
import com.smarthome.util.DialogUtil;

public class MoreActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private LinearLayout ll_about, ll_opinion, ll_version,ll_account,ll_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initTitle("更多");
		initView();
	}

	private void initView() {
		ll_opinion = (LinearLayout) findViewById(R.id.ll_opinion);
		ll_opinion.setOnClickListener(this);

		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		ll_about.setOnClickListener(this);
		

		ll_version = (LinearLayout) findViewById(R.id.ll_version);
		ll_version.setOnClickListener(this);
		
		ll_account = (LinearLayout) findViewById(R.id.ll_account);
		ll_account.setOnClickListener(this);
		
		ll_set = (LinearLayout) findViewById(R.id.ll_set);//设置
		ll_set.setOnClickListener(this);
		// DownloadManager exists only from API 9, so the completion receiver is registered only
		// there.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
			initDownload();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Reached only from the dialog's own cancel button, so versionDialog is already built.
			versionDialog.dismiss();
			break;
		case R.id.ll_account:
			if (App.islogin) {
				startActivity(AccountActivity.class, null);
			} else {
				startActivity(LoginActivity.class, null);
			}
			break;
		case R.id.ll_opinion:
			startActivity(OpinionActivity.class, null);
			break;
		case R.id.ll_version:
			// testId counts taps: tap one (0, even) shows the dialog and makes it 1, tap two (1,
			// odd) shows the toast and makes it 2, and so on.
			if (testId % 2==0) {
				// The dialog view and the dialog are built once and reused on later even taps.
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.dialog_version, null);
					btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
					btn_cancel.setOnClickListener(this);
					btn_submit = (Button) view.findViewById(R.id.btn_submit);
					btn_submit.setOnClickListener(this);
					versionDialog = DialogUtil.createDialog(context, activity,
							view, Gravity.TOP, 0, (int) ll_version.getY());
				}
				versionDialog.show();
				testId++;
			}else {

				// The toast is likewise built once, with a custom background, and placed at the
				// version row's height.
				if (toast == null) {
					toast = Toast.makeText(context, "您使用的是最新版本 ", Toast.LENGTH_LONG);
					View toastRoot2 =  toast.getView();
					toastRoot2.setBackgroundResource(R.drawable.version_toast_bg);//自定义背景  
					toast.setView(toastRoot2);
					toast.setGravity(Gravity.TOP, 0, (int) ll_version.getY());
				}
				toast.show();
				testId++;
			}
			break;
		case R.id.ll_about:
			startActivity(AboutUsActivity.class, null);
			break;
		case R.id.ll_set:
			startActivity(SetActivity.class, null);
			break;
		case R.id.btn_submit:
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
				try {
					SmartHomeServer sp = SmartHomeServer.getInstance(MoreActivity.this);
					String ip = sp.getAddress();
					download("http://"+ip+":8080/ih.apk");
				} catch (Exception e) {
		    		Toast.makeText(this, "exception"+e.getMessage()+e.getStackTrace()[0], Toast.LENGTH_SHORT).show();
		      	}
			}
			versionDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private Dialog versionDialog;
	private View view;
	private Button btn_cancel, btn_submit;
	private int testId=0;
	private Toast toast;

	private DownloadManager downloadManager;
    /**
     * Id of the latest enqueued download; the receiver ignores completions for any other id.
     */
    private long downloadReference;
    @SuppressLint("InlinedApi")
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is returned when the broadcast carries no id.
			long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadReference == reference) {
				// 完成下载，开始安装软件
				Intent intentzi = new Intent(Intent.ACTION_VIEW);
				intentzi.setDataAndType(downloadManager.getUriForDownloadedFile(downloadReference), "application/vnd.android.package-archive");
				intentzi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentzi);
			}
		}

	};
	@TargetApi(9)
	private void initDownload() {
		// 注册App下载完成的广播接收器
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, intentFilter);// 注册

	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in initDownload.
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
	
	@TargetApi(9)
	private void download(String url) {
	    // 获得系统服务DownloadManager
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// 设置下载地址
		Uri Download_Uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
		// Wi-Fi only, with no mobile data and no roaming.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setTitle("My Andorid App Download");
		request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "ih.apk");
		// enqueue returns the id that onReceive later compares against.
		downloadReference = downloadManager.enqueue(request);
		Toast.makeText(getApplicationContext(), "downloadreerence" + downloadReference, Toast.LENGTH_LONG).show();
		
	}
	
}
