/*
 * Sends each selected MP3 file in order over a fresh socket to the connected host, and reports
 * progress through the shared app handler. doInBackground posts a start message with the file
 * count. It then uploads files one by one until one fails or the task is cancelled, and posts a
 * finish message. Each upload writes a newline-ended path header followed by the file contents in
 * chunks of at most BUFFER_SIZE bytes, posting a percentage and file counter after every chunk.
 */
package com.braverex.music;

import android.os.AsyncTask;
import android.os.Message;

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

public class UploadAsyncTask extends AsyncTask<Void, Long, Boolean> {
    /**
     * 128 KiB: the largest chunk read and written at once, and the unit for counting chunks.
     */
    public static final int BUFFER_SIZE = 128 * 1024;

    private ArrayList<MusicItemUpload> musicItemUploads;
    private Socket socketUpload;

    public UploadAsyncTask(ArrayList<MusicItemUpload> musicItemUploads) {
        this.musicItemUploads = musicItemUploads;
        getTotalSize(musicItemUploads);
        socketUpload = null;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (ApplicationService.appHandler != null) {
            Message message = new Message();
            message.what = 55;
            message.obj = musicItemUploads.size();
            // Clears every pending message and callback on the shared handler, so this start
            // message is not queued behind older ones.
            ApplicationService.appHandler.removeCallbacksAndMessages(null);
            ApplicationService.appHandler.sendMessageDelayed(message, 100);
        }

        boolean uploaded = true;
        // Files go in list order; the first failure sets the result to false and skips the rest.
        for (int i = 0; i < musicItemUploads.size(); i++) {
            // Checked before each file, so cancelling stops the task before the next file starts.
            if (isCancelled()) {
                return false;
            }
            MusicItemUpload item = musicItemUploads.get(i);
            if (!uploadMusic(item.getMusicPath(), i)) {
                uploaded = false;
                break;
            }
        }

        // 57 also hides the progress after a failed file, which would otherwise stay on screen.
        if (ApplicationService.appHandler != null) {
            ApplicationService.appHandler.sendEmptyMessageDelayed(57, 100);
        }
        return uploaded;
    }

    private boolean uploadMusic(String filePath, int curPos) {
        File file = new File(filePath);
        FileInputStream fis = null;
        try {
            String ipConnected = ApplicationService.syncSession.getIpConnected();
            // A new connection to port 8989 on the connected host is opened for each file.
            socketUpload = new Socket(ipConnected, 8989);
            BufferedReader in = new BufferedReader(new InputStreamReader(socketUpload.getInputStream(),
                    "UTF-8"));
            OutputStream out = socketUpload.getOutputStream();

            // The server receives the target path as one UTF-8 line, "/Media/" plus the file name,
            // before any file bytes.
            String pathInfo = "/Media/" + file.getName() + "\n";
            out.write(pathInfo.getBytes("UTF-8"));

            fis = new FileInputStream(file);
            long totalSize = file.length();

            byte[] buffer;
            int bufferSize;
            float a = file.length() / (float) BUFFER_SIZE;
            // The chunk count is the size divided by BUFFER_SIZE, rounded up. A 307200-byte file
            // gives 2.34, so 3 chunks; an empty file gives 0, and only the header is sent.
            int numRead = (int) (Math.ceil(a));
            for (int i = 0; i < numRead; i++) {

                // Chunks stay full until the remainder fits, so for 307200 bytes the sizes are
                // 131072, 131072 and 45056.
                if (totalSize > BUFFER_SIZE) {
                    bufferSize = BUFFER_SIZE;
                } else {
                    bufferSize = (int) (totalSize);
                }
                totalSize = totalSize - BUFFER_SIZE;
                buffer = new byte[bufferSize];
                publishProgress(123L);

                fis.read(buffer, 0, bufferSize);
                out.write(buffer, 0, bufferSize);
                // Checked after each chunk; cancelling ends this file early, and the outer loop
                // stops before any next file.
                if (isCancelled()) {
                    break;
                }

                if (ApplicationService.appHandler != null) {
                    Message message = new Message();
                    message.what = 56;
                    // Progress uses the index of the chunk just sent, so 3 chunks report 0, 33 and
                    // 66. The counter is the zero-based file index over the total, such as "0/3".
                    message.arg1 = (i * 100) / numRead;
                    message.obj = String.format(Locale.US, "%d/%d", curPos, musicItemUploads.size());

                    // As with the start message, older pending messages are dropped so that only
                    // the latest progress is delivered.
                    ApplicationService.appHandler.removeCallbacksAndMessages(null);
                    ApplicationService.appHandler.sendMessageDelayed(message, 100);
                }
            }
            // Runs after the chunk loop for each file, once its bytes have been written.
            ApplicationService.mediaService.resetMediaService(); // reset media storage

            // close streams and socket
            in.close();
            out.close();
            fis.close();
            socketUpload.close();
        } catch (IOException e) {
            // Any I/O failure, including failing to connect, makes this file and so the whole task
            // report failure.
            return false;
        } finally {
            // The finally block closes the stream and socket on every path, so a failure
            // mid-transfer still releases them.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (socketUpload != null) {
                    socketUpload.close();
                }
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    private void getTotalSize(ArrayList<MusicItemUpload> musicItemUploads) {
        for (int i = 0; i < musicItemUploads.size(); i++) {
            String songPath = musicItemUploads.get(i).getMusicPath();
            File song = new File(songPath);
            float a = song.length() / (float) BUFFER_SIZE;
            int numRead = (int) (Math.ceil(a));
        }
    }
}
