/*
 * Runs the screen for creating or editing one ContextItem in a room, where position -1 means a new
 * item and any other value indexes the room's existing items. onCreateView resolves the item, then
 * init places ContextDetailFragment in addDeviceFrame and installs ClientContextHandler as
 * ApplicationService.contextFragmentHandler. Other screens then drive navigation by sending
 * message codes to that handler, which swaps sub-screens into addDeviceFrame and switches the
 * header buttons. The back button looks at the fragment manager to decide which screen to return
 * to. The save button is enabled or dimmed from isVisibilitySaveButton, and that state is
 * recomputed after each return to the detail screen and on UPDATE_SAVE_BUTTON.
 */
package com.braverex.context;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.context.deviceselected.ContextDeviceSelectedFragment;
import com.braverex.context.icon.ContextIconContext;
import com.braverex.context.musicselcted.ContextMusicSlectedView;
import com.braverex.context.musicselcted.PlayMusicDeviceFragment;
import com.braverex.context.musicselcted.SelectSourceMusicFragment;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.musicv2.streaming.RoomListFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.util.ArrayList;
import java.util.List;

public class ContextFragment extends Fragment {
	private FrameLayout mainFrame;
	private Context context;
	private final int RESULT_TEMPERATURE = 0;
	private ContextDetailFragment detailFragment;
	private TextView clientContextTitle;
	private ContextItem contextItem;
	private int roomID;
	private int position;
	private TextView save, cancel;
	private ImageView addButton, backButton;
	private ContextDeviceFragment deviceFragment;
	private ContextDetailDeviceFragment contextDetailDeviceFragment;
	private ContextMusicSlectedView contextMusicSlectedView;
	private SelectSourceMusicFragment playingZoneView;
	/**
	 * Message codes. SONG and PLAYLIST are sent to the music handler by the tab clicks and are
	 * also handled below to restyle the tabs. UPDATE_SAVE_BUTTON makes ClientContextHandler
	 * recompute the save button state.
	 */
	public static final int SONG = 222;

	public static final int PLAYLIST = 223;
	public static final int UPDATE_SAVE_BUTTON = 224;
	/**
	 * Natural heights of one room_item_schedule row and one schedule_device_item cell, measured in
	 * onCreateView and init. They are static, so each new ContextFragment that builds its view
	 * overwrites the values for every reader.
	 */
	public static int listViewHeight;
	public static int gridViewHeight;
	private TextView song, playlist;
	private LinearLayout tabMusicLayout;
	private ContextDeviceSelectedFragment contextDeviceSelectedFragment;
	public static ServerItem musicSourceSelected;
	private boolean isEditDevice;
	private PlayMusicDeviceFragment roomListFragment;
	public static ArrayList<SongItem> songItemList;
	public static String songName;
	private ImageView loadingIcon;
    private View loadingLayout;
	private ArrayList<ServerItem> serverItems;
	private ArrayList<SongItem> songItems;
	private ArrayList<PlaylistItem> playlistItems;
	private RelativeLayout statusBar;
	private StatusBarView statusBarView;

	/**
	 * The values are stored both on the fields and in the arguments bundle. Fields set here do not
	 * survive the system recreating the fragment, so onCreateView reads roomID and position back
	 * from the bundle and falls back to getActivity() for context.
	 */
	public static ContextFragment newInstance(Context context, int roomID,
			int position) {
		Bundle bundle = new Bundle();
		ContextFragment fragment = new ContextFragment();
		fragment.context = context;
		fragment.position = position;
		fragment.roomID = roomID;
		bundle.putInt("roomID", roomID);
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.context_fragment,
				container, false);
		Bundle args = getArguments();
		// Only "position" is checked because newInstance always puts both keys together.
		if (args != null && args.containsKey("position")) {
			roomID = args.getInt("roomID");
			position = args.getInt("position");
		}
		if (context == null)
			context = getActivity();
		// -1 starts a fresh ContextItem for the room with checkEditContext false. Any other value
		// indexes the room's list from contextService, so position 2 edits the third item, and
		// checkEditContext becomes true.
		if (position == -1) {
			contextItem = new ContextItem(roomID);
			ApplicationService.checkEditContext = false;
		} else {
			contextItem = ApplicationService.contextService.getContextItems(
					roomID).get(position);
			ApplicationService.checkEditContext = true;
		}
		// Measuring a detached, throwaway row with 0 (MeasureSpec UNSPECIFIED) gives its natural
		// height without needing a parent.
		View temp = View.inflate(context, R.layout.room_item_schedule, null);
		temp.measure(0, 0);
		listViewHeight = temp.getMeasuredHeight();
		// init must run before setAction. setAction wires views that init finds, and
		// isVisibilitySaveButton reads detailFragment, which init creates.
		init(view);
		setAction();
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The width is written only while the shared static is still 0. Later
						// layout passes leave it alone, so the first measured width is kept for
						// later ContextDeviceFragment instances.
						if (ContextDeviceFragment.contextDeviceFragmentWidth == 0)
							ContextDeviceFragment.contextDeviceFragmentWidth = view
									.getMeasuredWidth();
					}
				});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init(View v) {
		clientContextTitle = (TextView) v
				.findViewById(R.id.clientContextTitle);
		save = (TextView) v.findViewById(R.id.save);
		cancel = (TextView) v.findViewById(R.id.cancel);
		backButton = (ImageView) v.findViewById(R.id.backButton);
		addButton = (ImageView) v.findViewById(R.id.addButton);
		mainFrame = (FrameLayout) v.findViewById(R.id.mainFrame);
		save.setTypeface(FontManager.textMediumFont);
		cancel.setTypeface(FontManager.textRegularFont);
		tabMusicLayout = (LinearLayout) v.findViewById(R.id.tabMusicLayout);
		song = (TextView) v.findViewById(R.id.song);
		playlist = (TextView) v.findViewById(R.id.playlist);
		song.setText(ApplicationService.languageManager.getValue("all_song"));
		playlist.setText(ApplicationService.languageManager
				.getValue("playlist"));
		loadingLayout = v.findViewById(R.id.loadingLayout);
		loadingIcon = (ImageView) loadingLayout.findViewById(R.id.loadingIcon);
		clientContextTitle.setTypeface(FontManager.textMediumFont);
		// The second argument is true only when creating a new context.
		// contextDeviceSelectedFragment and roomListFragment are built here but are shown only
		// later, by handler messages 112 and 121.
		detailFragment = ContextDetailFragment.newInstance(contextItem,
				position == -1);
		contextDeviceSelectedFragment = ContextDeviceSelectedFragment
				.newInstance(contextItem);
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// The detail screen is the first content of addDeviceFrame. Later sub-screens replace it
		// in the same container, and the back paths put detailFragment back there.
		fragmentTransaction.replace(R.id.addDeviceFrame, detailFragment);
		fragmentTransaction.commit();
		if (position == -1) {
			clientContextTitle.setText(ApplicationService.languageManager
					.getValue("context_create_context"));
		} else {
			clientContextTitle.setText(ApplicationService.languageManager
					.getValue("context_edit_context"));
		}
		View temp1 = View.inflate(context, R.layout.schedule_device_item, null);
		temp1.measure(0, 0);
		gridViewHeight = temp1.getMeasuredHeight();
		save.setText(ApplicationService.languageManager.getValue("save"));
		cancel.setText(ApplicationService.languageManager.getValue("cancel"));
		// Other screens reach this instance through this shared static. A newer ContextFragment
		// replaces it.
		ApplicationService.contextFragmentHandler = new ClientContextHandler();
		songItems = new ArrayList<SongItem>();
		playlistItems = new ArrayList<PlaylistItem>();
		roomListFragment = PlayMusicDeviceFragment
				.newInstance(contextItem);
	}

	public void setAction() {
		// Same styling as the handler's SONG case. The click also tells the music handler, when
		// one is set, to switch its list to songs.
		song.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler can be null after hide(), so the send is skipped then.
				if (ApplicationService.contextMusicHandler != null)
					ApplicationService.contextMusicHandler.sendEmptyMessage(SONG);
				song.setBackgroundResource(R.drawable.border_textview_left_selected);
				song.setTextColor(getActivity().getResources().getColor(
						R.color.white));
				playlist.setBackgroundResource(R.drawable.border_textview_right);
				playlist.setTextColor(getActivity().getResources().getColor(
						R.color.blue_text_button));

			}
		});
		playlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the song tab. A null music handler skips only the message, and the tabs
				// are still restyled.
				if (ApplicationService.contextMusicHandler != null)
					ApplicationService
							.contextMusicHandler.sendEmptyMessage(PLAYLIST);

				playlist.setBackgroundResource(R.drawable.border_textview_right_selected);
				playlist.setTextColor(getActivity().getResources().getColor(
						R.color.white));
				song.setBackgroundResource(R.drawable.border_textview_left);
				song.setTextColor(getActivity().getResources().getColor(
						R.color.blue_text_button));
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loop stops at the first fragment that matches one of the four screen types,
				// so the order returned by getFragments decides the branch if more than one is
				// attached. If none match, nothing happens.
				List<Fragment> fragments = getActivity()
						.getSupportFragmentManager().getFragments();
				FragmentTransaction fragmentTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				for (Fragment fragment : fragments) {
					if (fragment instanceof ContextDetailDeviceFragment) {
						// isEditDevice comes from handler case 67 (true, for an existing device)
						// or case 65 (false, for a device being added). Editing returns to the
						// detail screen. Adding returns to the device picker.
						if (isEditDevice)
							showDetailFragment();
						else {
							// The picker is shown again with setFirst(false). showDetailFragment
							// resets it to true. deviceFragment is assigned by handler case 60.
							deviceFragment.setFirst(false);
							fragmentTransaction.setCustomAnimations(
									R.anim.enter_from_left,
									R.anim.exit_to_right);
							fragmentTransaction.replace(R.id.addDeviceFrame,
									deviceFragment);
							fragmentTransaction.commit();
							clientContextTitle
									.setText(ApplicationService.languageManager
											.getValue("context_add_device"));
						}
						break;
					}
					else if (fragment instanceof ContextDeviceSelectedFragment) {
						showDetailFragment();
						addButton.setVisibility(View.GONE);
						break;
					} else if (fragment instanceof SelectSourceMusicFragment) {
						backSelectMusicSource();
						break;
					}
					else if (fragment instanceof PlayMusicDeviceFragment) {
						backSelectMusicSource();
						break;
					}
				}

			}
		});
		// Routes through handler case 60, so the device picker is built the same way whether the
		// click or another screen starts it.
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationService.contextFragmentHandler
						.sendEmptyMessage(60);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 appends a new item. Any other position replaces the item at that index. After
				// hiding, message 104 goes to the app handler.
				if (position == -1) {

					ApplicationService.contextService
							.addClientContextItem(contextItem);
				} else {
					ApplicationService.contextService.editClientContextItem(
							contextItem, position);
				}
				hide();
				ApplicationService.appHandler.sendEmptyMessage(104);
			}
		});
		// The initial save state. The same dim-and-disable block is repeated in
		// UPDATE_SAVE_BUTTON, showDetailFragment and backSelectMusicSource, so save is refreshed
		// whenever the detail screen comes back.
		if (!isVisibilitySaveButton()) {
			save.setAlpha(0.5f);
			save.setFocusable(false);
			save.setClickable(false);
		} else {
			save.setAlpha(1f);
			save.setFocusable(true);
			save.setClickable(true);
		}
	}

	private void hide() {
		// Cleared first, so tab clicks on the hidden screen no longer send to the music handler.
		ApplicationService.contextMusicHandler = null;

		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.enter_from_top,
				R.anim.exit_to_bottom);
		// hide, not remove: the fragment and its state stay in the manager.
		transaction.hide(this);
		transaction.commit();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Created inside runOnUiThread, so the Handler binds to the main looper. Message
				// 102 reaches the app handler 400 ms after the hide transaction is committed.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						ApplicationService.appHandler.sendEmptyMessage(102);
					}
				}, 400);
			}
		});

	}

	// Receives the messages posted through ApplicationService.contextFragmentHandler
	private class ClientContextHandler extends Handler {

		/**
		 * msg.obj carries a String for 59, 64 and GET_ALL_PLAY_LIST_CONTEXT, and a ContextDevice
		 * for 65 and 67. Other codes ignore it.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 59:
				// Only the model changes here; no view is refreshed.
				contextItem.setIcon((String) msg.obj);
				break;
			case 60:
				// A new ContextDeviceFragment is built on every 60 and placed in
				// showAddDeviceFrame, a different container from addDeviceFrame. The back button
				// depends on deviceFragment having been set here before it reaches the adding
				// branch.
				deviceFragment = ContextDeviceFragment.newInstance(contextItem);
				FragmentTransaction fragmentTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(
						R.anim.enter_from_bottom, R.anim.exit_to_top);
				fragmentTransaction.replace(R.id.showAddDeviceFrame,
						deviceFragment);
				fragmentTransaction.commit();
				break;
			case 58:
				Log.e("ContextActivity", "CHANGE_FUNCTION_NAME");
				startActivity(new Intent(context, ContextIconContext.class));
				break;
			case Constant.GET_ALL_PLAY_LIST_CONTEXT:
				// Empties playlistItems, then asks the PlaylistManager singleton to load the
				// folder named by msg.obj.
				playlistItems.clear();
				String tempPlaylist = (String) msg.obj;
				PlaylistManager.getPlaylistManager().loadFolder(tempPlaylist);
				break;
			case 119:
				// serverItems is passed as the field currently holds it.
				contextMusicSlectedView = ContextMusicSlectedView.newInstance(
						serverItems, contextItem);
				FragmentTransaction fT = getActivity()
						.getSupportFragmentManager().beginTransaction();
				fT.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_to_left);
				fT.replace(R.id.showMusicSelect, contextMusicSlectedView);
				fT.commit();
				break;
			case 120:
				// Cases 120, 121 and 112 replace addDeviceFrame and switch the header into
				// sub-screen mode: back is shown, and cancel and save are hidden. They use
				// commitAllowingStateLoss, so the change still applies after the activity has
				// saved its state. The titles for 120 and 121 are fixed strings rather than
				// languageManager values.
				playingZoneView = SelectSourceMusicFragment
						.newInstance(contextItem);
				FragmentTransaction fT1 = getActivity()
						.getSupportFragmentManager().beginTransaction();
				fT1.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_to_left);
				fT1.replace(R.id.addDeviceFrame, playingZoneView);
				fT1.commitAllowingStateLoss();
				clientContextTitle.setText("Nguồn nhạc");
				backButton.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
				break;
			case 121:
				FragmentTransaction fT2 = getActivity()
						.getSupportFragmentManager().beginTransaction();
				fT2.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_to_left);
				// roomListFragment is the single PlayMusicDeviceFragment built in init, so the
				// same instance is reused on each 121.
				fT2.replace(R.id.addDeviceFrame, roomListFragment);
				fT2.commitAllowingStateLoss();
				clientContextTitle.setText("Thiết bị phát");
				backButton.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
				break;
			case 112:
				FragmentTransaction fT2222 = getActivity()
						.getSupportFragmentManager().beginTransaction();
				fT2222.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_to_left);
				fT2222.replace(R.id.addDeviceFrame, contextDeviceSelectedFragment);
				fT2222.commitAllowingStateLoss();
				clientContextTitle.setText(ApplicationService.languageManager
						.getValue("device_list"));
				backButton.setVisibility(View.VISIBLE);
				// Only this sub-screen shows the add button. The back path from it hides the
				// button again.
				addButton.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
				break;
			case 61:
				backMainFragment();
				break;
			case 62:
				// Removes the current context by its id, then sends 1003 and 104 to the app
				// handler, in that order.
				ApplicationService.contextService
						.removeContext(contextItem.getId());
				ApplicationService.appHandler
						.sendEmptyMessage(1003);
				ApplicationService.appHandler.sendEmptyMessage(104);
				break;
			case 67:
				// true makes back from the device detail return to the detail screen instead of
				// the picker.
				isEditDevice = true;
				ContextDevice contextDevice = (ContextDevice) msg.obj;
				contextDetailDeviceFragment = ContextDetailDeviceFragment
						.newInstance(contextItem, contextDevice);
				FragmentTransaction fT11 = getActivity()
						.getSupportFragmentManager().beginTransaction();
				fT11.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_to_left);
				fT11.replace(R.id.addDeviceFrame, contextDetailDeviceFragment);
				fT11.commit();
				clientContextTitle.setText(contextDevice.getName());
				backButton.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
				break;
			case 64:
				String functionName = (String) msg.obj;
				// Updates the detail screen and the model together, so the name shown and the name
				// saved match.
				detailFragment.setFunctionName(functionName);
				contextItem.setName(functionName);
				break;
			case 65:
				// false makes back return to deviceFragment. Unlike case 67, the header buttons
				// are left as they are.
				isEditDevice = false;
				contextDevice = (ContextDevice) msg.obj;
				clientContextTitle.setText(contextDevice.getName());
				contextDetailDeviceFragment = ContextDetailDeviceFragment
						.newInstance(contextItem, contextDevice);
				FragmentTransaction fT11111 = getActivity()
						.getSupportFragmentManager().beginTransaction();
				fT11111.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_to_left);
				fT11111.replace(R.id.addDeviceFrame, contextDetailDeviceFragment);
				fT11111.commit();
				break;
			case 122:
				// Shows the music tabs in place of the title and starts the loading animation.
				// Both casts here and in 123 require loadingIcon's drawable to be an
				// AnimationDrawable, otherwise a ClassCastException is thrown.
				tabMusicLayout.setVisibility(View.VISIBLE);
				clientContextTitle.setVisibility(View.GONE);
				 ((AnimationDrawable)loadingIcon.getDrawable()).start();
		         loadingLayout.setVisibility(View.VISIBLE);
				break;
			case 123:
				((AnimationDrawable)loadingIcon.getDrawable()).stop();
		        loadingLayout.setVisibility(View.GONE);
				break;
			case SONG:
				song.setBackgroundResource(R.drawable.border_textview_left_selected);
				song.setTextColor(getActivity().getResources().getColor(
						R.color.white));
				playlist.setBackgroundResource(R.drawable.border_textview_right);
				playlist.setTextColor(getActivity().getResources().getColor(
						R.color.blue_text_button));
				break;
			case PLAYLIST:
				song.setBackgroundResource(R.drawable.border_textview_left);
				song.setTextColor(getActivity().getResources().getColor(
						R.color.blue_text_button));
				playlist.setBackgroundResource(R.drawable.border_textview_right_selected);
				playlist.setTextColor(getActivity().getResources().getColor(
						R.color.white));
				break;
			case UPDATE_SAVE_BUTTON:
				// Recomputes save from the current contextItem. Other screens send this after they
				// change the item.
				if (!isVisibilitySaveButton()) {
					save.setAlpha(0.5f);
					save.setFocusable(false);
					save.setClickable(false);
				} else {
					save.setAlpha(1f);
					save.setFocusable(true);
					save.setClickable(true);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns addDeviceFrame to the detail screen. deviceFragment is marked first again when it
	 * exists, and detailFragment is handed the current contextItem so edits made on sub-screens
	 * show. The header and the save state are then restored.
	 */
	private void showDetailFragment() {
		if (deviceFragment != null)
			deviceFragment.setFirst(true);
		detailFragment.setContextItem(contextItem);
		FragmentTransaction fT = getActivity().getSupportFragmentManager()
				.beginTransaction();
		fT.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
		fT.replace(R.id.addDeviceFrame, detailFragment);
		fT.commit();
		backButton.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		if (position == -1) {
			clientContextTitle.setText(ApplicationService.languageManager
					.getValue("context_create_context"));
		} else {
			clientContextTitle.setText(ApplicationService.languageManager
					.getValue("context_edit_context"));
		}
		save.setVisibility(View.VISIBLE);
		if (!isVisibilitySaveButton()) {
			save.setAlpha(0.5f);
			save.setFocusable(false);
			save.setClickable(false);
		} else {
			save.setAlpha(1f);
			save.setFocusable(true);
			save.setClickable(true);
		}
		Log.e("AAAAAAAA", "ContextFragment: " + "124232");
	}

	/**
	 * Differs from showDetailFragment in hiding tabMusicLayout and in not touching deviceFragment
	 * or calling setContextItem on detailFragment.
	 */
	private void backSelectMusicSource() {
		FragmentTransaction fT1111 = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fT1111.setCustomAnimations(R.anim.enter_from_left,
				R.anim.exit_to_right);
		fT1111.replace(R.id.addDeviceFrame, detailFragment);
		fT1111.commit();
		backButton.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		tabMusicLayout.setVisibility(View.GONE);
		if (position == -1) {
			clientContextTitle.setText(ApplicationService.languageManager
					.getValue("context_create_context"));
		} else {
			clientContextTitle.setText(ApplicationService.languageManager
					.getValue("context_edit_context"));
		}
		save.setVisibility(View.VISIBLE);
		if (!isVisibilitySaveButton()) {
			save.setAlpha(0.5f);
			save.setFocusable(false);
			save.setClickable(false);
		} else {
			save.setAlpha(1f);
			save.setFocusable(true);
			save.setClickable(true);
		}
	}

	/**
	 * isDevice() alone decides the result unless the detail screen reports music being added; then
	 * isAddMusic() must also hold. For example, isDevice true, getIsAddMusic true and isAddMusic
	 * false gives false, so save stays dimmed.
	 */
	private boolean isVisibilitySaveButton() {
		Log.e("AAAAAAAA", "getIsAddMusic: " + detailFragment.getIsAddMusic());
		if (detailFragment.getIsAddMusic()) {
			return contextItem.isDevice() && contextItem.isAddMusic();
		} else {
			return contextItem.isDevice();
		}

	}

	private void backMainFragment() {
		List<Fragment> fragments = getActivity().getSupportFragmentManager()
				.getFragments();
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment instanceof RoomListFragment) {
				fragmentTransaction.remove(fragment);
			}
		}
		// Runs for handler message 61 and leaves mainFrame hidden.
		mainFrame.setVisibility(View.GONE);
	}

	/**
	 * Draws a bitmap the size of the window's root view. It is a dark layer with a rounded hole,
	 * corner radius 20, cut where the given view sits. getLocationInWindow gives window
	 * coordinates matching the root view's space: a 200x100 view at (50, 300) clears the area from
	 * x 50 to 250 and y 300 to 400.
	 */
	private Bitmap drawBitmap(View view) {
		View v = getActivity().getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		RectF rect = new RectF(0, 0, v.getWidth(), v.getHeight());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(getResources().getColor(android.R.color.black));

		// 40% black overlay
		paint.setAlpha(255 * 40 / 100);
		canvas.drawRect(rect, paint);

		paint.setColor(Color.TRANSPARENT);
		// CLEAR mode ignores the paint colour and sets every pixel the shape covers to fully
		// transparent, which cuts the hole through the dark layer.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		int[] location = new int[2];
		view.getLocationInWindow(location);
		canvas.drawRoundRect(new RectF(location[0], location[1],
				location[0] + view.getWidth(), location[1] + view.getHeight()),
				20, 20, paint);

		return bitmap;
	}
}
