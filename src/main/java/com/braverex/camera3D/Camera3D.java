/*
 * Shows the current room's cameras in a centered overlay, toggled by a small button at the top of
 * the screen. The constructor reads the home description into a static map from room id to camera
 * ids. It then builds a shared handler, adds the button and then the overlay to the activity's
 * content, and leaves the overlay hidden. Both views send SHOW_CAMERA_3D to that handler, which
 * switches the overlay between shown-and-playing and hidden. showAndHideCamera is static and works
 * on the static views, so it can be used only after a Camera3D has been constructed.
 */
package com.braverex.camera3D;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;
import com.smarthome.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Camera3D {
    public static final int SHOW_CAMERA_3D = 1;

    private AppCompatActivity appCompatActivity;
    private Handler handler;

    private int mainScreenWidth = 0;
    private int mainScreenHeight = 0;

    private int cameraButtonWidth = 100;
    private int cameraButtonLeft = 0;

    private static CameraButtonView cameraButtonView;

    private LinearLayout.LayoutParams zoomInLayout;
    private static Camera3DView zoomInCamera3DView;

    private static HashMap<String, ArrayList<String>> cameraListHashMap;
    private static ArrayList<String> cameraIDList;

    public Camera3D(AppCompatActivity appCompatActivity){
        loadCameraListInRoomList();

        this.appCompatActivity = appCompatActivity;

        // If the overlay is GONE, the handler shows it and restarts it from the first camera of
        // the current list. Any other visibility hides it, and hiding also stops a playing camera
        // view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SHOW_CAMERA_3D:
                        if(zoomInCamera3DView.getCameraMainLayout().getVisibility()==View.GONE){
                            zoomInCamera3DView.showCamera(View.VISIBLE);
                            zoomInCamera3DView.playCamera(0);
                            Log.e("Camera3D", "Camera3D 111111111");
                        }else {
                            zoomInCamera3DView.showCamera(View.GONE);
                        }
                        break;
                }
            }
        };

        // This call must run before the size math below, because it is what fills mainScreenWidth
        // and mainScreenHeight. It also needs the handler created above.
        addCameraButtonViewTo3DScreen();

        // The overlay is five eighths of the screen width plus one size_30 dimension, with a 16:9
        // height plus 7/16 of that dimension, and it is centered. For a 1920x1080 screen and a 30
        // px dimension: width 1200+30=1230, height 691+13=704, left 960-615=345, top 540-352=188.
        int camera3DWidth = mainScreenWidth*5/8+ApplicationService.getAppContext().getResources().getDimensionPixelSize(R.dimen.size_30);
        int camera3DHeight = camera3DWidth*9/16+(ApplicationService.getAppContext().getResources().getDimensionPixelSize(R.dimen.size_30)*7/16);
        int camera3DLeft = mainScreenWidth/2 - camera3DWidth/2;
        int camera3DTop = mainScreenHeight/2 - camera3DHeight/2;

        zoomInLayout = new LinearLayout.LayoutParams(camera3DWidth, camera3DHeight);
        zoomInLayout.setMargins(camera3DLeft,camera3DTop,0,0);
        zoomInCamera3DView = new Camera3DView(appCompatActivity,cameraListHashMap,handler);
        View zoomInView = zoomInCamera3DView.getView();
        appCompatActivity.addContentView(zoomInView,zoomInLayout);
        zoomInCamera3DView.showCamera(View.GONE);
    }

    /**
     * The map has no list for unknown rooms or for rooms without cameras, because those are never
     * put in it; in that case the button is hidden. Otherwise the view switches to that room's
     * list. The overlay is hidden either way.
     */
    public static void showAndHideCamera(String idRoom){
        cameraIDList = cameraListHashMap.get(idRoom);
        if(cameraIDList==null){
            cameraButtonView.showCameraButton(false);
        }else{
            cameraButtonView.showCameraButton(true);
            zoomInCamera3DView.showNextAndPreviousImageView(idRoom);
        }
        zoomInCamera3DView.showCamera(View.GONE);
    }

    private void addCameraButtonViewTo3DScreen(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        appCompatActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mainScreenWidth = displaymetrics.widthPixels;
        mainScreenHeight = displaymetrics.heightPixels;
        // Centers the 100 px square button horizontally, with no top margin; for example, 1920/2 -
        // 50 = 910.
        cameraButtonLeft = mainScreenWidth/2 - cameraButtonWidth/2;
        cameraButtonView = new CameraButtonView(appCompatActivity,handler);
        View cameraButtonViewView = cameraButtonView.getView();
        LinearLayout.LayoutParams bottomLayoutLayoutParams =  new LinearLayout.LayoutParams(cameraButtonWidth, cameraButtonWidth);
        bottomLayoutLayoutParams.setMargins(cameraButtonLeft,0,0,0);
        appCompatActivity.addContentView(cameraButtonViewView,bottomLayoutLayoutParams);
    }

    /**
     * Keys are room id attributes. Values are the id attributes of items whose type is "camera" in
     * any letter case, kept as strings. If the file cannot be loaded, the map stays empty and no
     * room gets a button.
     */
    private void loadCameraListInRoomList() {
        cameraListHashMap = new HashMap<>();
        String userPath = ApplicationService.homeFolder + "device/home.xml";
        File file = new File(userPath);
        Xml xmlRoot = FileManager.loadXml(userPath);
        if (xmlRoot == null) {
            return;
        }
        Xml rooms = xmlRoot.getChild("room");
        while (rooms != null) {
            Xml item = rooms.getChild("item");
            ArrayList<String> cameraList = new ArrayList<>();
            while (item != null) {
                String type = item.getAttrib("type");
                if(type.equalsIgnoreCase("camera")){
                    cameraList.add(item.getAttrib("id"));
                }
                item = item.getNext("item");
            }
            if(cameraList.size()>0){
                String roomIndex =rooms.getAttrib("id");
                cameraListHashMap.put(roomIndex,cameraList);
            }
            rooms = rooms.getNext("room");
        }
    }
}
