/*
 * Hosts the zoomed camera panel: a container that shows one camera view at a time, next and
 * previous arrows, and a cancel button. A room's list of camera ids is taken from the map it
 * shares with its owner. playCamera turns the id at a position into a CameraSource, stops the
 * previous view, and on the UI thread builds a JPEG, MJPEG or RTSP view according to the source
 * type. When a view is not ready to play, a credentials dialog opens instead. The arrows cycle
 * through the list, and cancel leaves showing or hiding to the owner's handler.
 */
package com.braverex.camera3D;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braverex.camera.CameraJPEGView;
import com.braverex.camera.CameraMJPEGView;
import com.braverex.camera.CameraRTSP3DView;
import com.braverex.camera.CameraView;
import com.braverex.camera.VerifyUserDialog;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Camera3DView extends View{
    private ArrayList<String> cameraIDList;
    private ImageView next_ImageView;
    private ImageView previous_ImageView;
    private ImageView cancelButton;
    private RelativeLayout cameraMainLayout;
    private RelativeLayout camera3DLayout;
    /**
     * Index into cameraIDList of the camera last passed to playCamera; it is reset to 0 when the
     * room changes.
     */
    private int currentPosition = 0;
    private CameraView currentCameraView;
    private Handler handler;
    private HashMap<String, ArrayList<String>> cameraListHashMap;
    private Context context;

    public Camera3DView(Context context, HashMap<String, ArrayList<String>> cameraListHashMap,Handler handler){
        super(context);
        this.context = context;
        this.cameraListHashMap = cameraListHashMap;
        this.handler = handler;
    }

    /**
     * Must be called before any other method, because it inflates the layout and assigns every
     * view field the other methods use. Cancel hides nothing itself; it sends SHOW_CAMERA_3D so
     * that the owner's handler decides.
     */
    public View getView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewRoot = layoutInflater.inflate(R.layout.camera_3d_view, null);
        camera3DLayout = viewRoot.findViewById(R.id.camera3DLayout);
        cameraMainLayout = viewRoot.findViewById(R.id.cameraMainLayout);
        next_ImageView = viewRoot.findViewById(R.id.next_ImageView);
        previous_ImageView = viewRoot.findViewById(R.id.previous_ImageView);
        cancelButton = viewRoot.findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (handler != null) {
                    Message message = new Message();
                    message.what = Camera3D.SHOW_CAMERA_3D;
                    handler.sendMessage(message);
                }
            }
        });

        next_ImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                next_Camera();
            }
        });

        previous_ImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                previous_Camera();
            }
        });

        if(cameraIDList!=null && cameraIDList.size()>0){
            playCamera(currentPosition);
            Log.e("Camera3D", "Camera3DView 111111111");
        }
        return viewRoot;
    }

    public RelativeLayout getCameraMainLayout(){
        return cameraMainLayout;
    }

    /**
     * The change is posted so that it runs on the UI thread. Hiding also stops the current view,
     * but only when that view reports isPlay, the condition under which playCamera started it
     * rather than opening the dialog.
     */
    public void showCamera(int visibily) {
        cameraMainLayout.post(new Runnable() {
            public void run() {
                cameraMainLayout.setVisibility(visibily);
                if(visibily == View.GONE && currentCameraView!= null && currentCameraView.isPlay()){
                    currentCameraView.stopCamera();
                    Log.e("Camera3DView", "Stop Camera");
                }
            }
        });
    }

    /**
     * Resets to the first camera and starts it at once. For a room with no list, it returns early,
     * leaving cameraIDList null and the arrows unchanged. The arrows are hidden only when the list
     * holds exactly one camera.
     */
    public void showNextAndPreviousImageView(String idRoom){
        currentPosition = 0;
        cameraIDList = cameraListHashMap.get(idRoom);
        if(cameraIDList==null){
            return;
        }else{
            if(cameraIDList!=null && cameraIDList.size()>0){
                playCamera(currentPosition);
                Log.e("Camera3D", "Camera3DView 5555555555");
            }
        }
        next_ImageView.post(new Runnable() {
            public void run() {
                if(cameraIDList.size()==1){
                    next_ImageView.setVisibility(View.GONE);
                }else{
                    next_ImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        previous_ImageView.post(new Runnable() {
            public void run() {
                if(cameraIDList.size()==1){
                    previous_ImageView.setVisibility(View.GONE);
                }else{
                    previous_ImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * position must be a valid index and its entry a numeric id, otherwise get or parseInt throws.
     * The previous view is stopped first. The new view is built inside a posted runnable, so
     * currentCameraView changes only when that runnable runs.
     */
    public void playCamera(int position) {
        currentPosition = position;
        int cameraSourceID = Integer.parseInt(cameraIDList.get(position));
        final CameraSource cameraSource = ApplicationService.cameraManager.getCameraByID(cameraSourceID);
        if (currentCameraView != null) {
            currentCameraView.stopCamera();
        }
        camera3DLayout.post(new Runnable() {
            public void run() {
                camera3DLayout.removeAllViews();
                // Only the "jpeg", "mjpeg" and "rtsp" source types create a new view.
                switch (cameraSource.getType()) {
                    case "jpeg":
                        currentCameraView = new CameraJPEGView(context , cameraSource);
                        break;
                    case "mjpeg":
                        currentCameraView = new CameraMJPEGView(context, cameraSource);
                        break;
                    case "rtsp":
                        currentCameraView = new CameraRTSP3DView(context , cameraSource);
                        break;
                }
                camera3DLayout.addView(currentCameraView.getView());
                // A view that cannot play yet (for RTSP, an empty user name or password) opens
                // VerifyUserDialog with the source's credentials and id instead of streaming.
                if (currentCameraView.isPlay()) {
                    currentCameraView.playCamera();
                } else {
                    Intent intent2 = new Intent(context  , VerifyUserDialog.class);
                    intent2.putExtra("cameraName", "Name");
                    intent2.putExtra("cameraUser",cameraSource.getUserName());
                    intent2.putExtra("cameraPass",cameraSource.getPassword());
                    intent2.putExtra("cameraId", cameraSource.getId());
                    context.startActivity(intent2);
                }
            }
        });
    }

    /**
     * Wraps around: with three cameras, position 2 moves to 0.
     */
    private void next_Camera(){
        if(currentPosition<cameraIDList.size()-1){
            currentPosition = currentPosition+1;
        }else{
            currentPosition = 0;
        }
        playCamera(currentPosition);
        Log.e("Camera3D", "Camera3DView 333333333333");
    }

    /**
     * Wraps the other way: with three cameras, position 0 moves to 2.
     */
    private void previous_Camera(){
        if(currentPosition==0){
            currentPosition = cameraIDList.size()-1;
        }else{
            currentPosition = currentPosition-1;
        }
        playCamera(currentPosition);
        Log.e("Camera3D", "Camera3DView 444444444444");
    }
}
