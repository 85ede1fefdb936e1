package com.braverex.voicecommandservice;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AppResCopy {
    static void copyResFromAssetsToSD(Context context) {
        // Overwrites every file already in the work space, so each call restores the packaged "ai"
        // assets over any local edits.
        copyFilesFromAssets(context, Constants.ASSETS_RES_DIR, Constants.DEFAULT_WORK_SPACE + "/", true);
    }


    /**
     * Copy tat ca cac tai nguyen asset sang sdcard
     *
     * @param context       the context
     * @param pathAssetFile duong dan trong folder asset
     * @param desPath       noi dat toan bo cac tep tin thanh cong
     * @param forceCopy     bat neu muon ghi de len tat ca tai nguyen
     */
    public static void copyFilesFromAssets(Context context, String pathAssetFile, String desPath, boolean forceCopy) {

        try {
            //Danh sach tep tin trong thu muc cung con cua list
            String fileAssets[] = context.getAssets().list(pathAssetFile);

            //Neu day la tep tinh, luu lai ban dem
            if (fileAssets.length <= 0) {
                // An empty listing is taken to mean pathAssetFile is a single file; an empty asset
                // folder also comes here.
                File fileCopy = new File(desPath);
                if (fileCopy.exists())
                    if (forceCopy) {
                        // If the old file cannot be deleted this file is skipped; without
                        // forceCopy an existing file is kept unchanged.
                        if (!fileCopy.delete()) return;
                    } else return;
                InputStream is = context.getAssets().open(pathAssetFile);
                try {
                    FileOutputStream fo = new FileOutputStream(fileCopy);
                    try {
                        int read;
                        byte[] bytes = new byte[1024];
                        while ((read = is.read(bytes)) != -1)
                            fo.write(bytes, 0, read);
                        fo.flush();
                    } finally {
                        fo.close();
                    }
                } finally {
                    is.close();
                }
            }//Neu la duong dan tiep tuc kham pha
            else {
                //Mo file tren thu muc sdcard
                File desPathFile = new File(desPath);
                boolean isContinue;
                if (desPathFile.exists()) isContinue = true;
                else isContinue = desPathFile.mkdirs();

                // If the folder cannot be created the whole subtree below it is skipped.
                if (isContinue) {
                    //Copy moi file con
                    for (String fileAsset : fileAssets)
                        copyFilesFromAssets(context, pathAssetFile + "/" + fileAsset, desPath + "/" + fileAsset, forceCopy);
                }
            }

        } catch (Exception e) {
            // Each recursive call has its own catch, so one failed child does not stop its
            // siblings from copying.
            e.printStackTrace();
        }
    }
}
