/*
 * Guides the user through taking the face photos one at a time for AddUserProfileFragment. Each
 * round shows a guide dialog chosen by how many photos the fragment's static list already holds.
 * It then starts the camera app with a FileProvider URI for a temp file, decodes that file and
 * appends the Bitmap to the list. The title shows the running count, the continue button starts
 * the next round and hides at five, and done goes back to the fragment. The temp path survives
 * recreation through the saved state, and the cache is cleared when the activity is finally
 * destroyed.
 */
package com.braverex.security.aiview.profile;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.braverex.security.aiview.file.BitmapUtils;
import com.smarthome.main.R;

import java.io.File;
import java.io.IOException;

public class CaptureCameraActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Must equal the authority of a FileProvider declared in the app manifest, or getUriForFile
     * throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.mydomain.fileprovider";
    private ImageView imageView;
    private TextView title, doneButton, continueButton;
    /**
     * Path of the file the camera app is told to write; processAndSetImage reads it back, and a
     * cancelled capture deletes it.
     */
    private String mTempPhotoPath;
    private Bitmap mResultsBitmap;

    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_camera);
        // Recreated while the camera app is open: the photo it writes is still at this path.
        if (savedInstanceState != null) {
            mTempPhotoPath = savedInstanceState.getString("mTempPhotoPath");
        }

        imageView = findViewById(R.id.imageView);

        if (ContextCompat.checkSelfPermission(CaptureCameraActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    CaptureCameraActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    100
            );
        }

        // onCreate already runs on the main thread, so the block runs at once; the first guide
        // dialog then opens 100 ms later without any tap.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                }, 100);
            }
        });

        title = findViewById(R.id.title);
        doneButton = findViewById(R.id.doneButton);
        continueButton = findViewById(R.id.continueButton);

        // Finishing returns to the fragment, whose onResume redraws the grid from the shared list;
        // onDestroy then clears the cache.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the guide for the next photo; the button is hidden once five photos are held, so
        // no sixth round can start from it.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDialog();
                            }
                        }, 100);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Under request code 100 the photo arrives as a Bitmap in the "data" extra and is appended
        // as it is, with no temp file involved.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                Bitmap resultBitmap = (Bitmap) bundle.get("data");
                if (resultBitmap != null) {
                    imageView.setImageBitmap(resultBitmap);
                    AddUserProfileFragment.captureBitmaps.add(resultBitmap);
                    if (AddUserProfileFragment.captureBitmaps.size() == 5) {
                        continueButton.setVisibility(View.GONE);
                    }
                }
                Log.e("CaptureCameraActivity", "captureBitmaps = " + AddUserProfileFragment.captureBitmaps.size());
                title.setText("Ảnh thứ " + AddUserProfileFragment.captureBitmaps.size());
            } else {
                Log.e("CaptureCameraActivity", "onActivityResult RESULT_CANCEL");
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                processAndSetImage();
                title.setText("Ảnh thứ " + AddUserProfileFragment.captureBitmaps.size());
            } else {
                BitmapUtils.deleteImageFile(this, mTempPhotoPath);
            }

            Log.e("CaptureCameraActivity", "onActivityResult");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTempPhotoPath", mTempPhotoPath);
    }

    /**
     * Runs on every exit except a recreation for a configuration change, which keeps the photo the
     * camera app writes. The shared list holds decoded Bitmap objects, not file paths.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations()) {
            Log.e("AddUserProfileFragment", "deleteCache");
            BitmapUtils.deleteCache(getApplicationContext());
        }
    }

    /**
     * The dialog cannot be cancelled, so its positive button is the only way out, and that button
     * launches the camera. The message depends on how many photos the list already holds.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CaptureCameraActivity.this);
        builder.setTitle("Thông báo");
        builder.setMessage(getGuideTakePhoto());
        builder.setCancelable(false);

        builder.setPositiveButton("Đã hiểu", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchCamera();
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void processAndSetImage() {
        // resamplePic decodes the file at mTempPhotoPath. The Bitmap goes into the fragment's
        // static list, which both the grid and the upload read.
        mResultsBitmap = BitmapUtils.resamplePic(this, mTempPhotoPath);
        AddUserProfileFragment.captureBitmaps.add(mResultsBitmap);
        imageView.setImageBitmap(mResultsBitmap);

        // At five photos only done remains, which leads back to the fragment.
        if (AddUserProfileFragment.captureBitmaps.size() == 5) {
            continueButton.setVisibility(View.GONE);
        }
    }

    private void launchCamera() {
        // If no camera app answers or the temp file cannot be made, nothing is launched and the
        // dialog is already gone; the continue button can start the round again.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = BitmapUtils.createTempImageFile(this);
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Stored before launching so that onActivityResult and onSaveInstanceState can
                // find the file.
                mTempPhotoPath = photoFile.getAbsolutePath();
                Uri photoURI = FileProvider.getUriForFile(this,
                        FILE_PROVIDER_AUTHORITY,
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * The guide for count n describes the photo that will land at index n, which the fragment
     * uploads under its n-th file name. From 5 upward it returns an empty string.
     */
    private String getGuideTakePhoto() {
        String result = "";
        switch (AddUserProfileFragment.captureBitmaps.size()) {
            case 0:
                result = "Chụp khuôn mặt với hướng chính diện khuôn mặt";
                break;
            case 1:
                result = "Tiếp theo, hãy chụp khuôn mặt với hướng từ bên trái khuôn mặt";
                break;
            case 2:
                result = "Tiếp theo, hãy chụp khuôn mặt với hướng từ bên phải khuôn mặt";
                break;
            case 3:
                result = "Tiếp theo, hãy chụp khuôn mặt với hướng từ trên xuống";
                break;
            case 4:
                result = "Cuối cùng, hãy chụp khuôn mặt với hướng từ dưới lên";
                break;
        }
        return result;
    }

    private String getImageFrofileName(int index) {
        switch (index) {
            case 0:
                return "anhchinhdien";
            case 1:
                return "anhtrai";
            case 2:
                return "anhphai";
            case 3:
                return "anhtrenxuong";
            case 4:
                return "anhduoilen";
        }
        return "";
    }
}
