/*
 * Uploads a single file as an asynchronous multipart POST to the music server's /upload endpoint
 * with OkHttp. The request is built and enqueued inside the constructor, so creating the object
 * starts the upload, and cancelUpload later cancels the stored Call. The result goes to
 * ApplicationService.uploadListHandler as a Message carrying the file name: what 3 on failure,
 * what 4 on a response.
 */
package com.braverex.musicv2.upload;

import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadHttp {
    private String toFolder;
    private String filePath;
    private OkHttpClient client;
    private Call call;
    private File file;
    public UploadHttp(String toFolder, String filePath){
        this.toFolder = toFolder;
        this.filePath = filePath;
        uploadHttp();
    }

    public void cancelUpload(){
        // The isCanceled check keeps the log line from repeating when cancel is requested more
        // than once.
        if(!call.isCanceled()){
            call.cancel();
            Log.e("UploadHttp", "Cancel: " + file.getName());
        }
    }

    private void uploadHttp(){
        file = new File(this.filePath);
        client = new OkHttpClient();
        byte[] songNameBytes = null;
        byte[] folderBytes = null;
        try {
            songNameBytes = file.getName().getBytes("UTF-8");
            folderBytes = toFolder.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // Names are sent as Base64 of their UTF-8 bytes; Base64.DEFAULT ends the text with a
        // newline. The data part reuses the encoded song name as its filename and streams the file
        // as audio/mpeg whatever its extension.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("songName", Base64.encodeToString(songNameBytes, Base64.DEFAULT))
                .addFormDataPart("folderName", Base64.encodeToString(folderBytes, Base64.DEFAULT))
                .addFormDataPart("data", Base64.encodeToString(songNameBytes, Base64.DEFAULT),
                        RequestBody.create(MediaType.parse("audio/mpeg"), file))
                .addFormDataPart("location", "0")

                .build();

        // Plain HTTP on port 9080 of the configured server address.
        Request request = new Request.Builder()
                .url("http://" + Constant.SERVER_MUSIC_IP + ":9080/upload")
                .post(requestBody)
                .build();

        Log.e("UploadHTTP"," DevUser " +file.getName());
        call = client.newCall(request);

        // OkHttp runs these callbacks on its own worker thread, which is why results go through a
        // Handler instead of touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 3;
                message.obj = file.getName();
                ApplicationService.uploadListHandler.sendMessage(message);
                Log.e("UploadHTTP"," DevUser lỗi " +file.getName());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any completed exchange reaches this branch whatever its status code; the body is
                // closed unread so the connection is released.
                response.close();
                Message message = new Message();
                message.what = 4;
                message.obj = file.getName();
                ApplicationService.uploadListHandler.sendMessage(message);
                Log.e("UploadAsyncTask","DevUser Thành công " +file.getName());
            }
        });
    }
}
