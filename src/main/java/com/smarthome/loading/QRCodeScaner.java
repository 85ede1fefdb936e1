/*
 * Gets server descriptions from a QR code, either live from the camera through ZXingScannerView
 * (handleResult) or from a picked image decoded with ZXing's MultiFormatReader (onActivityResult).
 * Both paths Base64-decode the text and AES/CBC-decrypt it with the key and IV fields. They then
 * cut the first bracketed JSON array out of the plaintext and turn each object into a
 * ServerInformation. checkServerInformation filters out non-"smh" devices and duplicates, and the
 * rest are appended to the shared ApplicationService.serverInformations list. On success the
 * activity tells the data search screen to hide and the loading handler that a server was found,
 * then finishes. On M and later, onCreate asks for camera permission, and onResume starts the
 * camera only once it is granted.
 */
package com.smarthome.loading;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braverex.findserver.ServerInformation;
import com.braverex.setting.ServerUDPItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.smarthome.main.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScaner extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    private RelativeLayout QRCodeSreen;
    private TextView tittleQR, backQR, selectImage;
    private ZXingScannerView scannerView;
    private static int cam;
    /**
     * Request code that onRequestPermissionResult matches for the camera permission.
     */
    private static final int REQUEST_CAMERA=1;
    private String decryptedText;
    /**
     * Set in onCreate to the same list object as ApplicationService.serverInformations, so every
     * add here is seen through the global field too.
     */
    private ArrayList<ServerInformation> serverInformations;

    /**
     * Key and IV are each used as their UTF-8 bytes and must come to 16 bytes: the IV for the AES
     * block size, and the key for AES-128.
     */
    private String key = "ztf6ZM5nqYTcJZ57";
    private String initVector = "ALDW2ry8UxLDngcm";
    /**
     * Scratch fields, overwritten by each JSON object parsed; serverSummary is built only on the
     * image path.
     */
    private String domain = "";
    private String ip = "";
    private int port = 0;
    private String folder = "";
    private String device = "";
    private String protocol = "";
    private String serverSummary = "";
    private ServerInformation serverInformation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This view is replaced in init by the layout's R.id.ZXing view; only if that lookup gives
        // null does onResume build a new one and make it the whole content view.
        scannerView = new ZXingScannerView(this);
        setContentView(R.layout.qr_screen);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top);

        init();
        setAction();

        serverInformations = ApplicationService.serverInformations;

        // Below M the camera permission is granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                Log.e("QRCodeScaner", "Permission Granted");
            } else {
                requestPermission();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                final Uri imageUri = data.getData();
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                final Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                try {
                    imageStream.close();
                } catch (Exception ignored) {
                }
                try {
                    // getPixels fills one ARGB int per pixel, row by row with a stride of the
                    // width, which is the layout RGBLuminanceSource expects.
                    int[] intArray = new int[bitmap.getWidth()*bitmap.getHeight()];
                    bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    MultiFormatReader multiFormatReader = new MultiFormatReader();
                    Result result = multiFormatReader.decode(binaryBitmap);
                    String strResultData=result.getText().toString();

                    byte[] encrypted = null;
                    try {
                        IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
                        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
                        // With NoPadding the ciphertext must be a multiple of 16 bytes and any
                        // fill bytes stay in the plaintext; the bracket cut below skips whatever
                        // follows the array.
                        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                        encrypted = cipher.doFinal(Base64.decode(strResultData, Base64.DEFAULT));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    decryptedText = new String(encrypted);
                    // Takes the text between the first '[' and the next ']' and wraps it in
                    // brackets again. Example: x[{"ip":"h"}]y splits into x and {"ip":"h"}]y,
                    // giving [{"ip":"h"}]. A ']' inside a value would cut the array short.
                    String[] serverInformationsString = decryptedText.split("\\[");
                    String serverInform = serverInformationsString[1].split("]")[0];
                    serverInform = "[" + serverInform + "]";
                    try {
                        JSONArray myArray = new JSONArray(serverInform);

                        for (int i = 0; i < myArray.length(); i++) {

                            JSONObject oneObject = myArray.getJSONObject(i);
                            // getString and getInt throw JSONException on a missing key, which
                            // stops the loop; on this path the catch then goes on to the success
                            // messages with whatever entries were already added.
                            domain = oneObject.getString("domain");
                            ip = oneObject.getString("ip");
                            port = oneObject.getInt("port");
                            folder = oneObject.getString("folder");
                            device = oneObject.getString("device");
                            protocol = oneObject.getString("protocol");
                            serverInformation = new ServerInformation(ip, port, folder, device, protocol);
                            serverSummary = domain + "\n" + ip + "\n" + port + "\n" + folder + "\n" + device + "\n" + protocol;

                            // On the image path the first rejected entry returns without
                            // finishing; entries added before it stay in the shared list.
                            if (checkServerInformation(serverInformation)) {
                                if (ApplicationService.serverUDPItems != null) {
                                    for (ServerUDPItem item : ApplicationService.serverUDPItems) {
                                        // An entry whose folder matches a local data folder name
                                        // gets download state 2.
                                        if (item.getFolderNam().equals(serverInformation.getFolder())) {
                                            serverInformation.setIsDownload(2);
                                        }
                                    }
                                }
                                serverInformations.add(serverInformation);
                            } else {
                                return;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ApplicationService.dataSearch.sendEmptyMessage(DataSearchActivity.HIDE_ACTIVITY);
                    ApplicationService.loadingHandler.sendEmptyMessage(LoadingActivity.FIND_SUCCESS_SERVER);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("QRCodeScaner", "Something went wrong");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("QRCodeScaner", "Something went wrong");
            }

        } else {
            Log.e("QRCodeScaner", "You haven't picked Image");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.exit_to_bottom);
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) == (PackageManager.PERMISSION_GRANTED );
    }

    private void requestPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Only logs the outcome; if the camera was granted, the next onResume starts it.
     */
    public void onRequestPermissionResult(int requestCode, String[] permission, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length > 0) {

                    boolean cameraAccept = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccept) {
                        Log.e("QRCodeScaner", "Permission Granted BY User (if)" );
                    } else {
                        Log.e("QRCodeScaner", "Permission Granted BY User (else)" );
                        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkPermission()) {
                if (scannerView == null) {
                    scannerView = new ZXingScannerView(this);
                    setContentView(scannerView);
                }

                scannerView.setResultHandler(this);
                scannerView.startCamera();

            }

        }
    }

    @Override
    protected void onPause() {
        // Stops the camera so it is released while the activity is in the background.
        super.onPause();
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        tittleQR = (TextView) findViewById(R.id.titleQR);
        backQR = (TextView) findViewById(R.id.cancelQR);
        selectImage = (TextView) findViewById(R.id.selectImage);

        scannerView = (ZXingScannerView) findViewById(R.id.ZXing);
    }

    private void setAction() {
        backQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Forces sensor landscape before opening the gallery picker; the result comes back through
        // onActivityResult with request code 111.
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                startActivityForResult(photoPickerIntent, 111);
            }
        });
    }

    @Override
    public void handleResult(Result rawResult) {
        final String rawResult2 = rawResult.getText();

        byte[] encrypted = null;
        Log.e("QRC", "handleResult: " + rawResult2);
        try {
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // Any failure in Base64 decoding or decryption sets the result to null, and the null
            // check below restarts the camera through onResume.
            encrypted = Base64.decode(rawResult2, Base64.DEFAULT);
            encrypted = cipher.doFinal(encrypted);
            Log.e("rawResult", "handleResult: " + new String(encrypted));
        } catch (Exception e) {
            e.printStackTrace();
            encrypted = null;
            Log.e("rawResult", "handleResult: ex");
        }
        if (encrypted == null) {
            Log.e("rawResult", "handleResult: onResume" );
            onResume();
            return;
        } else {
            Log.e("rawResult", "handleResult: a" );
        }

        decryptedText = new String(encrypted);
        String[] serverInformationsString = decryptedText.split("\\[");
        // Plaintext with no '[' has no array to parse, so the preview resumes to wait for another
        // code.
        if (serverInformationsString.length < 2) {
            scannerView.resumeCameraPreview(this);
            return;
        }
        String serverInform = serverInformationsString[1].split("]")[0];
        serverInform = "[" + serverInform + "]";
        try {
            JSONArray myArray = new JSONArray(serverInform);

            for (int i = 0; i < myArray.length(); i++) {

                JSONObject oneObject = myArray.getJSONObject(i);
                domain = oneObject.getString("domain");
                ip = oneObject.getString("ip");
                port = oneObject.getInt("port");
                folder = oneObject.getString("folder");
                device = oneObject.getString("device");
                protocol = oneObject.getString("protocol");
                serverInformation = new ServerInformation(ip, port, folder, device, protocol);

                if (checkServerInformation(serverInformation)) {
                    if (ApplicationService.serverUDPItems != null) {
                        for (ServerUDPItem item : ApplicationService.serverUDPItems) {
                            if (item.getFolderNam().equals(serverInformation.getFolder())) {
                                serverInformation.setIsDownload(2);
                            }
                        }
                    }
                    serverInformations.add(serverInformation);
                } else {
                    continue;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            scannerView.resumeCameraPreview(this);
            return;
        }
        // This checks the whole shared list, so servers added earlier also count, not only those
        // from this scan.
        if (serverInformations.isEmpty()) {
            scannerView.resumeCameraPreview(this);
            return;
        }
        ApplicationService.dataSearch.sendEmptyMessage(DataSearchActivity.HIDE_ACTIVITY);
        ApplicationService.loadingHandler.sendEmptyMessage(LoadingActivity.FIND_SUCCESS_SERVER);
        finish();
    }

    /**
     * Rejects a device other than "smh" (case-insensitive) and any entry already in the list with
     * the same folder (case-insensitive), IP and port. Example: with (h, 80, "A") listed, (h, 80,
     * "a") is rejected but (h, 81, "a") is accepted.
     */
    private boolean checkServerInformation(ServerInformation serverInformation) {
        if (!"smh".equalsIgnoreCase(serverInformation.getDevice())) {
            return false;
        }
        for (ServerInformation information : serverInformations) {
            if (!serverInformation.getFolder().equalsIgnoreCase(information.getFolder())) {
                continue;
            }
            if (!serverInformation.getServerIP().equals(information.getServerIP())) {
                continue;
            }
            if (serverInformation.getPort() != information.getPort()) {
                continue;
            }
            return false;
        }
        return true;
    }
}
