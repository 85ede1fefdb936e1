/*
 * Builds the detail screen for one ContextItem, where the user can toggle confirmation, switch
 * music on or off, preview the scene and open pickers for devices, music source, playback devices,
 * name and removal. onCreateView calls init to bind views and fill them from contextItem, then
 * setAction to attach listeners, so the initial setChecked calls in init run with no listener
 * attached. Most clicks do not navigate here but send numeric codes to the shared
 * ApplicationService.contextFragmentHandler, and other code pushes music changes back with
 * RE_LOAD_VIEW on ApplicationService.musicContextHandler. The switches write straight into
 * contextItem, the same object passed to newInstance or setContextItem, and the preview row stays
 * greyed out unless contextItem.isDevice() holds and, with the music switch on, isAddMusic() too.
 */
package com.braverex.context;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContextDetailFragment extends Fragment {

	private ImageView iconContext;
	private TextView nameTitle;
	private RelativeLayout previewLayout;
	private TextView previewTitle;
	private TextView noteAddDevice;
	private RelativeLayout addDeviceLayout;
	private TextView addDeviceTitle;
	private TextView countDeviceTextView;
	private CompoundButton.OnCheckedChangeListener enableselectMusicChangeListener;
	private RelativeLayout selectMusicLayout;
	private RelativeLayout addMusicLayout;
	private TextView addMusicTitle;
	private TextView selectMusicTitle;
	private SwitchButton selectMusicSwitch;
	private TextView selectMusicNote;
	private RelativeLayout removeLayout;
	private TextView removeTitle;
	private ImageView editNameIconImageView;
	private RelativeLayout previewNoteLayout;
	private TextView previewNoteTextView;
	private TextView enableImportantTitle;
	private TextView enableImportantNote;
	private CompoundButton.OnCheckedChangeListener enableImportantChangeListener;
	/**
	 * Debounce flag for icon taps: set on a tap and cleared 200 ms later, so further taps in that
	 * window send no message.
	 */
	private boolean isShowIcon = false;
	private SwitchButton enableImportantSwitch;
	private RelativeLayout textSelectMusicLayout;
	/**
	 * Set to the scene's name just before the removal dialog opens; being static, it is shared by
	 * every instance and outlives this fragment.
	 */
	public static String contextName ="";


	private ContextItem contextItem;
	/**
	 * Message code that musicContextHandler acts on; any other code is ignored there.
	 */
	public final static int RE_LOAD_VIEW = 99;
	private RelativeLayout musicSourceRelativeLayout;
	private TextView nameMusicTextView;
	private RelativeLayout musicDevicePlayRelativeLayout;
	private TextView delectDevicePlayTextView;
	/**
	 * True for a scene being created; init then hides the remove row.
	 */
	private boolean isCreate;

	/**
	 * contextItem and isCreate live in fields. The arguments Bundle keeps the context's room and
	 * id and isCreate, from which onCreate finds the context again when the system re-creates the
	 * fragment.
	 */
	public static ContextDetailFragment newInstance(ContextItem contextItem, boolean isCreate) {
		Bundle args = new Bundle();
		args.putInt("roomID", contextItem.getRoomID());
		args.putLong("id", contextItem.getId());
		args.putBoolean("isCreate", isCreate);
		ContextDetailFragment fragment = new ContextDetailFragment();
		fragment.contextItem = contextItem;
		fragment.isCreate = isCreate;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the system: the context is found again by its room and id
		if (contextItem == null) {
			isCreate = getArguments().getBoolean("isCreate");
			contextItem = ApplicationService.contextService.getContextItem(getArguments().getInt("roomID"),
					getArguments().getLong("id"));
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View rootView = inflater.inflate(R.layout.context_detail_fragment, container, false);
		init(rootView);
		setAction();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The icon is rebuilt from assets on each resume, so changes to contextItem's icon paths
		// show when the screen comes back.
		updateIcon();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates; results are not read here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the shown title changes; contextItem's name is not touched by this method.
	 */
	public void setFunctionName(String functionName) {
		nameTitle.setText(functionName);
	}

	/**
	 * Replaces the scene without refreshing views; they keep what init showed until something
	 * redraws them.
	 */
	public void setContextItem(ContextItem contextItem) {
		this.contextItem = contextItem;
	}

	/**
	 * Reads the live switch state, not contextItem; false before the view is bound.
	 */
	public boolean getIsAddMusic() {
		if (selectMusicSwitch != null) {
			return selectMusicSwitch.isChecked();
		}
		return false;
	}

	private void init(View rootView) {
		nameTitle = rootView.findViewById(R.id.nameTitle);
		previewLayout = rootView.findViewById(R.id.previewLayout);
		previewTitle = rootView.findViewById(R.id.previewTitle);
		editNameIconImageView = rootView.findViewById(R.id.editNameIconImageView);
		noteAddDevice = rootView.findViewById(R.id.noteAddDevice);
		addDeviceLayout = rootView.findViewById(R.id.addDeviceLayout);
		addDeviceTitle = rootView.findViewById(R.id.addDeviceTitle);
		countDeviceTextView = rootView.findViewById(R.id.countDeviceTextView);
		iconContext = rootView.findViewById(R.id.iconContext);
		selectMusicLayout = rootView.findViewById(R.id.selectMusicLayout);
		selectMusicTitle = rootView.findViewById(R.id.selectMusicTitle);
		selectMusicSwitch = rootView.findViewById(R.id.selectMusicSwitch);
		selectMusicNote = rootView.findViewById(R.id.selectMusicNote);
		textSelectMusicLayout = rootView.findViewById(R.id.textSelectMusicLayout);
		addMusicLayout = rootView.findViewById(R.id.addMusicLayout);
		addMusicTitle = rootView.findViewById(R.id.addMusicTitle);
		removeLayout = rootView.findViewById(R.id.removeLayout);
		removeTitle = rootView.findViewById(R.id.removeTitle);
		// A new scene cannot be removed, so its remove row is hidden.
		removeLayout.setVisibility(isCreate ? View.GONE:View.VISIBLE);
		previewNoteTextView = rootView.findViewById(R.id.previewNoteTextView);
		previewNoteLayout = rootView.findViewById(R.id.previewNoteLayout);
		enableImportantTitle = rootView.findViewById(R.id.enableImportantTitle);
		enableImportantSwitch = rootView.findViewById(R.id.enableImportantSwitch);
		enableImportantNote = rootView.findViewById(R.id.enableImportantNote);
		musicSourceRelativeLayout = rootView.findViewById(R.id.musicSourceRelativeLayout);
		nameMusicTextView = rootView.findViewById(R.id.nameMusicTextView);
		musicDevicePlayRelativeLayout =rootView.findViewById(R.id.musicDevicePlayRelativeLayout);
		delectDevicePlayTextView = rootView.findViewById(R.id.delectDevicePlayTextView);
		// A null type leaves the label's layout text; type "Song" shows folder and song, e.g.
		// folder "Rock" and song "a.mp3" give "Rock/a.mp3", any other type shows the folder only.
		if(contextItem.getSongSelected().getType() !=null){
			if(contextItem.getSongSelected().getType().equals("Song")){
				nameMusicTextView.setText(contextItem.getSongSelected().getFodel() + "/" + contextItem.getSongSelected().getSong());
			}else{
				nameMusicTextView.setText(contextItem.getSongSelected().getFodel());
			}
		}

		// With exactly one music server there is nothing to choose, so the playback-device row is
		// hidden; the shared list may only be built further down, and RE_LOAD_VIEW repeats this
		// check.
		if(ApplicationService.serverItems != null && ApplicationService.serverItems.size() == 1){
			musicDevicePlayRelativeLayout.setVisibility(View.GONE);
			Log.e("AAAAAAAA","musicDevicePlayRelativeLayout GONE: ");
		}


		nameTitle.setTypeface(FontManager.textRegularFont);
		addDeviceTitle.setTypeface(FontManager.textRegularFont);
		noteAddDevice.setTypeface(FontManager.textRegularFont);
		previewNoteTextView.setTypeface(FontManager.textRegularFont);
		enableImportantTitle.setTypeface(FontManager.textRegularFont);
		enableImportantNote.setTypeface(FontManager.textRegularFont);


		removeTitle.setText(ApplicationService.languageManager.getValue("remove_context"));
		enableImportantTitle.setText(ApplicationService.languageManager.getValue("require_confirm_title"));
		previewNoteTextView.setText(ApplicationService.languageManager.getValue("preview_note"));
		nameTitle.setText(contextItem.getName());
		addDeviceTitle.setText(ApplicationService.languageManager.getValue("device_list"));
		previewTitle.setText(ApplicationService.languageManager.getValue("active_context_demo_title"));
		noteAddDevice.setText(ApplicationService.languageManager.getValue("no_device_selected_context"));

		// At this point the music switch still has its layout state, because its checked state
		// from contextItem is set further down.
		if (isVisibilitySaveButton()) {
			previewTitle.setAlpha(1);
			previewLayout.setClickable(true);
			previewLayout.setEnabled(true);
			previewNoteTextView.setVisibility(View.VISIBLE);
		} else {
			previewTitle.setAlpha((float) 0.5);
			previewLayout.setClickable(false);
			previewLayout.setEnabled(false);
			previewNoteTextView.setVisibility(View.GONE);
		}

		// Important is stored as an int where 1 means confirmation is required and any other value
		// means it is not.
		enableImportantSwitch.setChecked(contextItem.getImportant() == 1);
		updateNoteConfirmContext(contextItem.getImportant() == 1);

		// Counted once here; the label is not refreshed when devices change while the view is
		// shown.
		int countScheduleDevice = countScheduleDevice();
		if (countScheduleDevice == 0) {
			noteAddDevice.setVisibility(View.VISIBLE);
		} else {
			noteAddDevice.setVisibility(View.GONE);
		}
		// Reads e.g. "3 device" when three home devices match the scene, with the translated word
		// lowercased.
		countDeviceTextView.setText(countScheduleDevice + " "
				+ ApplicationService.languageManager.getValue("device").toLowerCase());

		// Runs before setAction, so this setChecked does not fire the music listener, which would
		// otherwise call deleteMusic on an unchecked switch.
		if (contextItem.isAddMusic()) {
			selectMusicSwitch.setChecked(true);
			addMusicLayout.setVisibility(View.VISIBLE);
		} else {
			selectMusicSwitch.setChecked(false);
			addMusicLayout.setVisibility(View.GONE);
		}

		updateNoteSelectMussic(selectMusicSwitch.isChecked());

		// Stored in a static field so other screens can post RE_LOAD_VIEW here; each new view
		// replaces the previous handler, which still refers to its own old views.
		ApplicationService.musicContextHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == RE_LOAD_VIEW) {
					// Same label rule as in init, rerun because the selected song may have changed
					// elsewhere.
					if(contextItem.getSongSelected().getType() !=null){
						if(contextItem.getSongSelected().getType().equals("Song")){
							nameMusicTextView.setText(contextItem.getSongSelected().getFodel() + "/" + contextItem.getSongSelected().getSong());
						}else{
							nameMusicTextView.setText(contextItem.getSongSelected().getFodel());
						}
					}
					if(contextItem.getServerItems() !=null){
						// Shows the number of playback devices chosen for the scene.
						delectDevicePlayTextView.setText(contextItem.getServerItems().size()+"");
					}
					updateNoteSelectMussic(selectMusicSwitch.isChecked());
					if(ApplicationService.serverItems != null && ApplicationService.serverItems.size() == 1){
						musicDevicePlayRelativeLayout.setVisibility(View.GONE);
						Log.e("AAAAAAAA","musicDevicePlayRelativeLayout GONE: ");
					}
					Log.e("AAAAAAAA","musicDevicePlayRelativeLayout 1223erq3r: ");

				}
			}
		};
		// Build the shared list of music servers once, plus an empty entry, dropping servers of type 2
		if (ApplicationService.serverItems == null && ApplicationService.musicDataService != null) {
			ApplicationService.serverItems = new ArrayList<>();
			ApplicationService.serverItems.addAll(ApplicationService.musicDataService.getServerItems());
			ApplicationService.serverItems.add(new ServerItem(""));
			// Walks backwards so removing an element never shifts the indices still to be visited.
			for (int i = ApplicationService.serverItems.size() - 1; i >= 0; i--) {
				if (ApplicationService.serverItems.get(i).getType() == 2) {
					ApplicationService.serverItems.remove(ApplicationService.serverItems.get(i));
				}
			}
		}

		if(contextItem.getServerItems() !=null){
			delectDevicePlayTextView.setText(contextItem.getServerItems().size()+"");
		}


	}

	/**
	 * With the music switch on, the scene needs both devices and music; with it off, devices alone
	 * are enough.
	 */
	private boolean isVisibilitySaveButton() {
		Log.e("AAAAAAAA1", "isAddMusic: " + contextItem.isAddMusic());
		Log.e("AAAAAAAA1", "isDevice: " + contextItem.isDevice());
		Log.e("AAAAAAAA1", "isVisibilitySaveButton: " + (contextItem.isDevice() && contextItem.isAddMusic()));
		if (getIsAddMusic()) {
			return contextItem.isDevice() && contextItem.isAddMusic();
		}
		return contextItem.isDevice();
	}

	/**
	 * Walks every device of every room on every floor and counts those with a matching
	 * ContextDevice; each home device counts at most once, even if several scene entries match it.
	 */
	private int countScheduleDevice() {
		int count = 0;
		ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();
		for (int i = 0; i < floorItems.size(); i++) {
			for (RoomItem roomItem : floorItems.get(i).getRoomItems()) {
				for (DeviceItem item : roomItem.getDeviceItems()) {
					ContextDevice contextDevice = getContextDevice(item);
					if (contextDevice != null) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Returns the first scene entry whose key and register both match, or null if none does.
	 */
	private ContextDevice getContextDevice(DeviceItem item) {
		for (ContextDevice contextDevice : contextItem.getContextDevices()) {
			// Air devices are matched on their power register, all others on their set register,
			// each compared with the entry's on/off register.
			if (item instanceof DeviceAir) {
				if (item.getKey().equals(contextDevice.getKey())
						&& ((DeviceAir) item).getPowerRegister() == contextDevice.getOnOffRegister()) {
					return contextDevice;
				}
			} else {
				if (item.getKey().equals(contextDevice.getKey())
						&& item.getSetRegister() == contextDevice.getOnOffRegister()) {
					return contextDevice;
				}
			}
		}
		return null;
	}

	private void updateNoteConfirmContext(boolean isImportant) {
		if (isImportant) {
			enableImportantNote.setText(ApplicationService.languageManager.getValue("confirm_context"));
		} else {
			enableImportantNote.setText(ApplicationService.languageManager.getValue("no_confirm_context"));
		}
	}

	/**
	 * Off: gray prompt; on: red when the song or the playback devices are missing, gray summary
	 * when both are set.
	 */
	private void updateNoteSelectMussic(boolean isSelect) {
		if (!isSelect) {
			selectMusicNote.setTextColor(getResources()
					.getColor(R.color.text_gray_color));
			selectMusicNote.setText("Kích hoạt để chọn nhạc cho kịch bản.");
		} else {
			// A null or empty song name counts as no song; the wording then depends on whether any
			// playback device is chosen.
			if (contextItem.getSongSelected().getSong() == null
					|| "".equals(contextItem.getSongSelected().getSong())) {
				selectMusicNote.setTextColor(getResources().getColor(R.color.red));
				if (contextItem.getServerItems().size() == 0) {
					selectMusicNote.setTextColor(getResources().getColor(R.color.red));
					selectMusicNote.setText("Bạn chưa chọn bài hát hoặc danh sách bài hát và thiết bị phát nhạc.");

				} else {
					selectMusicNote.setText("Bạn chưa chọn bài hát hoặc danh sách bài hát.");
				}
			} else {
				if (contextItem.getServerItems().size() == 0) {
					selectMusicNote.setTextColor(getResources().getColor(R.color.red));
					selectMusicNote.setText("Bạn chưa chọn thiết bị phát nhạc.");
				} else {
					String text = "";
					// One device gives the short sentence; two or more also include the device
					// count, e.g. "trên 3 thiết bị".
					if (contextItem.getServerItems().size() == 1) {
						text = "Kịch bản sẽ phát " + contextItem.getSongSelected().getSong() + " khi kích hoạt.";
					} else {
						text = "Kịch bản sẽ phát " + contextItem.getSongSelected().getSong() + " trên "
								+ contextItem.getServerItems().size() + " thiết bị khi kích hoạt.";
					}
					selectMusicNote.setTextColor(getResources().getColor(R.color.text_gray_color));
					selectMusicNote.setText(text);
				}
			}
		}
	}

	private void setAction() {
		enableImportantChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes 1 or 0 into contextItem at once, so the change holds without a save step
				// here.
				if (isChecked) {
					contextItem.setImportant(1);
				} else {
					contextItem.setImportant(0);
				}
				updateNoteConfirmContext(isChecked);
			}
		};

		enableImportantSwitch.setOnCheckedChangeListener(enableImportantChangeListener);

		enableselectMusicChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					addMusicLayout.setVisibility(View.VISIBLE);
					// With a single music server it is added to the scene's playback list
					// automatically and its picker row is hidden.
					if (ApplicationService.serverItems != null && ApplicationService.serverItems.size() == 1) {
						contextItem.getServerItems().add(ApplicationService.serverItems.get(0));
						musicDevicePlayRelativeLayout.setVisibility(View.GONE);
					}
				} else {
					addMusicLayout.setVisibility(View.GONE);
					// Turning music off clears the scene's music and resets both labels to the
					// empty state.
					contextItem.deleteMusic();
					nameMusicTextView.setText("Chưa chọn");
					delectDevicePlayTextView.setText("0");
				}
				// Tells the hosting screen that the music setting changed, only if a handler is
				// registered.
				if (ApplicationService.contextFragmentHandler != null) {
					ApplicationService.contextFragmentHandler.sendEmptyMessage(224);
				}
				// Repeats the preview-row rule from init, now with the new switch state.
				if (isVisibilitySaveButton()) {
					previewTitle.setAlpha(1);
					previewLayout.setClickable(true);
					previewLayout.setEnabled(true);
					previewNoteTextView.setVisibility(View.VISIBLE);
				} else {
					previewTitle.setAlpha((float) 0.5);
					previewLayout.setClickable(false);
					previewLayout.setEnabled(false);
					previewNoteTextView.setVisibility(View.GONE);
				}

				updateNoteSelectMussic(isChecked);
			}
		};

		selectMusicSwitch.setOnCheckedChangeListener(enableselectMusicChangeListener);

		addMusicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationService.contextFragmentHandler.sendEmptyMessage(119);
			}
		});


		previewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the scene at once, then disables the row for six seconds so the command is
				// not resent in quick succession.
				ApplicationService.contextService.sendCommand(contextItem);

				previewTitle.setAlpha((float) 0.5);
				previewLayout.setClickable(false);
				previewLayout.setEnabled(false);

				// 6000 ms in 1000 ms steps; onTick shows the whole seconds left, e.g. 4980 ms left
				// shows 4.
				new CountDownTimer(6000, 1000) {

					public void onTick(long millisUntilFinished) {
						String save = ApplicationService.languageManager.getValue("preview_note");
						String strScheduleTime = "Có thể kích hoạt lại sau " + (millisUntilFinished / 1000) + " giây";
						String newText = save.concat(" (" + strScheduleTime);
						newText += ").";
						Spannable spannable = new SpannableString(newText);
						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
						// Only the appended countdown, from the end of the translated note to the
						// end, is coloured red; e.g. a 10-character note leaves its first 10
						// characters uncoloured.
						spannable.setSpan(foregroundColorSpan, save.length(), newText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						previewNoteTextView.setText(spannable);
					}


					// Re-enables the preview and restores the note without the countdown, ending
					// with a period.
					public void onFinish() {
						previewTitle.setAlpha(1);
						previewLayout.setClickable(true);
						previewLayout.setEnabled(true);
						String newText = ApplicationService.languageManager.getValue("preview_note");
						newText += ".";
						previewNoteTextView.setText(newText);
					}
				}.start();
			}
		});

		iconContext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first tap in each 200 ms window sends code 58, but every tap schedules
				// its own reset.
				if (!isShowIcon) {
					isShowIcon = true;
					ApplicationService.contextFragmentHandler.sendEmptyMessage(58);
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The reset is posted to the main thread's queue, since the Handler is
						// created inside runOnUiThread.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isShowIcon = false;
							}
						}, 200);
					}
				});
			}
		});

		addDeviceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ApplicationService.contextFragmentHandler == null) return;
				ApplicationService.contextFragmentHandler.sendEmptyMessage(112);
			}
		});


		nameTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static isShow flag keeps a second tap from opening another name dialog while
				// one is open; the current title is handed over through a static field.
				if (!FunctionNameDialog.isShow) {
					FunctionNameDialog.isShow = true;
					FunctionNameDialog.functionNameContext = nameTitle.getText().toString();
					startActivity(new Intent(getActivity(), FunctionNameDialog.class));
				}
			}
		});

		editNameIconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FunctionNameDialog.isShow) {
					FunctionNameDialog.isShow = true;
					FunctionNameDialog.functionNameContext = nameTitle.getText().toString();
					startActivity(new Intent(getActivity(), FunctionNameDialog.class));
				}
			}
		});


		removeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is stored before the dialog starts so the confirmation popup can show
				// which scene is removed; 573 is passed as its MESSAGE_POPUP extra.
				contextName = contextItem.getName();
				Intent intent = new Intent(getContext(), ConfirmDialog.class);
				intent.putExtra("MESSAGE_POPUP", 573);
				// The dialog is started as a new task from the fragment's context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		musicSourceRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("AAAAAAAAA","musicSourceRelativeLayout onClick: ");
					Message message = new Message();
					message.what = 120;
					ApplicationService.contextFragmentHandler.sendMessage(message);
			}
		});


		musicDevicePlayRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationService.contextFragmentHandler.sendEmptyMessage(121);
			}
		});
	}

	private void updateIcon() {
		iconContext.setImageDrawable(getDrawableIcon(contextItem));
	}

	/**
	 * Builds a pressed/normal icon from two asset paths in contextItem; a path that cannot be
	 * opened falls back to the bundled default drawable for that state.
	 */
	private StateListDrawable getDrawableIcon(ContextItem contextItem) {
		Drawable normalDrawable;
		try (InputStream normalStream = getActivity().getAssets().open(contextItem.getIconNormal())) {
			normalDrawable = Drawable.createFromStream(normalStream, null);
		} catch (IOException e) {
			normalDrawable = ContextCompat.getDrawable(getActivity(),
					R.drawable.context_default);
			e.printStackTrace();
		}

		Drawable tapDrawable;
		try (InputStream tapStream = getActivity().getAssets().open(contextItem.getIconTap())) {
			tapDrawable = Drawable.createFromStream(tapStream, null);
		} catch (IOException e) {
			tapDrawable = ContextCompat.getDrawable(getActivity(),
					R.drawable.context_default_tap);
			e.printStackTrace();
		}

		StateListDrawable listDrawable = new StateListDrawable();
		// Pressed, focused and selected states all show the tap image.
		listDrawable.addState(new int[]{
				android.R.attr.state_pressed,
				android.R.attr.state_enabled}, tapDrawable);
		listDrawable.addState(new int[]{
				android.R.attr.state_focused,
				android.R.attr.state_enabled}, tapDrawable);
		listDrawable.addState(new int[]{
				android.R.attr.state_selected}, tapDrawable);
		// StateListDrawable uses the first entry that matches, so this catch-all normal entry must
		// stay last or it would hide the tap states.
		listDrawable.addState(new int[]{}, normalDrawable);

		return listDrawable;
	}
}
