/*
 * On a background thread this task creates one UploadHttp per item, each for the item's path and
 * ApplicationService.FOLDER, and collects them in the shared ApplicationService.uploadHttps list.
 * Each UploadHttp enqueues its own request when constructed, so the task finishes once every
 * upload is queued, not when the uploads end. The constructor installs
 * ApplicationService.cancelUploadHandler, and any message sent to it cancels each call in that
 * shared list.
 */
package com.braverex.musicv2.upload;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;

public class UploadAsyncTask extends AsyncTask<Void,Integer,Boolean> {

    private Socket                  socketUpload;
    private ArrayList<UploadItem>   uploadItems;

    private static final int PORT_UPLOAD        = 8988;

    private static final int BUFFER_SIZE        = 524288; // 1024 * 512 // 512 kb

    public UploadAsyncTask(ArrayList<UploadItem> uploadItems){
        this.uploadItems = uploadItems;
        socketUpload     = null;
        // new Handler() with no Looper binds to the Looper of the constructing thread, so the task
        // has to be built on a thread that has one, normally the main thread; cancel messages are
        // handled there.
        ApplicationService.cancelUploadHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The list only exists once doInBackground has run, so a cancel message that
                // arrives earlier finds null and does nothing.
                if(ApplicationService.uploadHttps != null) {
                    for (UploadHttp uploadHttp : ApplicationService.uploadHttps) {
                        uploadHttp.cancelUpload();
                    }
                }
            }
        };
    }

    @Override
    protected Boolean doInBackground(Void... urls) {
        // Each run replaces the shared list, so later cancel messages reach only the uploads
        // created by this run.
        ApplicationService.uploadHttps = new ArrayList<>();
        for(int i = 0;  i < uploadItems.size(); i++){
            // Cancelling the task stops further uploads from being created; uploads already
            // created keep running unless the cancel handler is messaged.
            if(isCancelled()){
                return false;
            }
            // Constructing UploadHttp starts the network request right away; adding it to the list
            // afterwards only makes it reachable for cancellation.
            UploadHttp uploadHttp = new UploadHttp(ApplicationService.FOLDER, uploadItems.get(i).getPath());
            ApplicationService.uploadHttps.add(uploadHttp);
        }


        // True means every item was queued; it says nothing about whether any upload succeeded.
        return true;
    }

    private void uploadMusic(String path, int index){
        File file = new File(path);
        BufferedReader      bufferedReader;
        OutputStream        outputStream ;

        try {
            socketUpload    = new   Socket(Constant.SERVER_MUSIC_IP, PORT_UPLOAD);
            bufferedReader  =   new BufferedReader(new InputStreamReader(socketUpload.getInputStream(),"UTF-8"));
            outputStream    =   socketUpload.getOutputStream();

            String              request ;
            int                 start   = 0;

            request         =   ApplicationService.FOLDER + "/" + file.getName() +"\n";
            outputStream.write(request.getBytes("UTF-8"));

            FileInputStream fileInputStream = new FileInputStream(file);
            int loopTime = (int)Math.ceil(file.length()/(float) BUFFER_SIZE) ;
            int bufferSize = (int)file.length();

            for(int i = 0; i < loopTime; i++){
                if(bufferSize > BUFFER_SIZE){
                    bufferSize = bufferSize - BUFFER_SIZE;
                    start = BUFFER_SIZE;
                } else {
                    start = bufferSize;
                }

                byte[] buffer = new byte[start];
                fileInputStream.read(buffer, 0, start);
                outputStream.write(buffer, 0, start);

                if(isCancelled()){
                    break;
                }

                if(ApplicationService.appHandler != null) {
                    Message message1 = new Message();
                    message1.what = 56;
                    message1.arg1 = ((i+1)*100)/loopTime;
                    message1.obj = String.format(Locale.US, "%d/%d", index, uploadItems.size());
                    ApplicationService.appHandler.removeCallbacksAndMessages(null);
                    ApplicationService.appHandler.sendMessageDelayed(message1, 100);
                }
            }

            bufferedReader.close();
            outputStream.close();
            socketUpload.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
