/*
 * Runs wake-word listening as an Android service. On the first start it copies the bundled assets
 * into the workspace, reads configure.xml and builds a MainAction from the stored silence level,
 * domain and model. Bound clients reach the instance through WorkingServiceBinder and change those
 * values; setModel and onUnbind write the config to disk. flagUI decides whether HandlerView
 * forwards messages as broadcasts.
 */
package com.braverex.voicecommandservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.voicecommandservice.model.MainAction;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class WorkingService extends Service {
    public static final String TAG = WorkingService.class.getSimpleName();
    private MainAction mainAction;
    private boolean isVoidCommand = true;
    private ConfigFile configFile;
    private String domain;
    private int levelSilent;
    private String model;
    /**
     * Set to true by onStartCommand and to false by onBind. While it is true, HandlerView drops
     * every message, so log and progress broadcasts go out only after a client binds.
     */
    private boolean flagUI;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: WorkingService");
        if (isVoidCommand) {
            // Assets are copied and the config is loaded only on the first start, or again if a
            // previous load left model null; only then is a previous action released, so a later
            // start leaves the running one listening.
            if (configFile == null || model == null) {
                try { if (mainAction != null) mainAction.release(); } catch (InterruptedException e) { e.printStackTrace(); }
                AppResCopy.copyResFromAssetsToSD(this);
                try { loadConfigure();} catch (IOException | SAXException | InterruptedException | ParserConfigurationException | TransformerException e) { stopSelf();}
            }
            flagUI = true;
        } else stopSelf();
        // The base class ignores the flags argument and returns the sticky mode, so the system
        // recreates the service after killing it.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        flagUI = false;
        return new WorkingServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // setDomain and setLevelSilent change only the in-memory DOM; this save writes them to
        // configure.xml when the client unbinds, and a failed save is only printed.
        try { if (configFile != null) configFile.save();} catch (TransformerException e) { e.printStackTrace();}
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Stops the action before the base teardown, then clears ApplicationService.isVoiceOn. An
        // interrupt while stopping is logged, and teardown continues.
        try { if (mainAction != null) { mainAction.stop(); mainAction = null; }} catch (InterruptedException e) { e.printStackTrace(); Log.e(TAG, "onDestroy: " + e.getMessage());}
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        ApplicationService.isVoiceOn = false;
    }


    public String getDomain() {
        return domain;
    }

    public String getModel() {
        return model;
    }

    public int getLevelSilent() {
        return levelSilent;
    }

    /**
     * Needs mainAction and configFile from loadConfigure. ConfigFile.setValue writes the attribute
     * only when the config element has no child element named like the key, and nothing reaches
     * disk until a save.
     */
    public void setDomain(String domain) {
        this.domain = domain;
        mainAction.updateDomainComman(domain);
        configFile.setValue(Constants.DOMAIN_KEY, this.domain);
    }

    public void setLevelSilent(int levelSilent) {
        this.levelSilent = levelSilent;
        mainAction.setLevelSilent(levelSilent);
        configFile.setValue(Constants.SILENT_LEVEL_KEY, Integer.toString(levelSilent));
    }

    /**
     * Creates a MainAction only if none exists; when called from loadConfigure one does, so only
     * the model is applied. The whole config is then saved, pending domain and level changes
     * included, and MODEL_INTENT carries the name.
     */
    public void setModel(String model) throws InterruptedException, TransformerException {
		this.model = model;
        if (configFile == null) configFile = new ConfigFile(Constants.DEFAULT_WORK_SPACE+"/configure.xml");
        if (mainAction == null) {
            levelSilent = Integer.parseInt(configFile.getValue(Constants.SILENT_LEVEL_KEY, Constants.DEFAULT_SILENT_LEVEL));
            mainAction = new MainAction(this, levelSilent);
        }
        mainAction.setModel(model);

        configFile.setValue(Constants.MODEL_KEY, model);
        configFile.save();

        Intent intent_model = new Intent(Constants.MODEL_INTENT);
        intent_model.putExtra(Constants.MODEL_INTENT, model);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent_model);
    }

    /**
     * load must come before getValue, or element stays null and only defaults return. getValue
     * writes each missing default into the DOM, so with no configure.xml the result is the default
     * domain, -75 and alexa.umdl, and the save in setModel creates the file.
     */
    private void loadConfigure() throws IOException, SAXException, ParserConfigurationException, InterruptedException, TransformerException {
        configFile = new ConfigFile(Constants.DEFAULT_WORK_SPACE+"/configure.xml");
		configFile.load();
		domain = configFile.getValue(Constants.DOMAIN_KEY, Constants.DEFAULT_DOMAIN);
		levelSilent = Integer.parseInt(configFile.getValue(Constants.SILENT_LEVEL_KEY, Constants.DEFAULT_SILENT_LEVEL));
		mainAction = new MainAction(this, levelSilent);
		mainAction.updateDomainComman(domain);

		model = configFile.getValue(Constants.MODEL_KEY, Constants.DEFAULT_MODEL);
        setModel(model);
        Log.e(TAG, "loadConfigure: " + model);
    }

    public class WorkingServiceBinder extends Binder {
        public WorkingService getWorkingService() {
            return WorkingService.this;
        }
    }

    // UI Handel
    @SuppressLint("HandlerLeak")
    private static class HandlerView extends Handler {
        /**
         * Sends LOG_VIEW messages as a LOG_VIEW broadcast carrying msg.obj as text, and PRO_VIEW
         * messages as a PRO_VIEW broadcast carrying arg1; it ignores other codes.
         */
        private WorkingService workingService;

        HandlerView(WorkingService workingService) {
            this.workingService = workingService;
        }

        @Override
        public void handleMessage(Message msg) {
            if (workingService.flagUI) return;
            switch (msg.what) {
                case Constants.LOG_VIEW:
                    Intent out_message = new Intent(Constants.LOG_VIEW_INTENT);
                    out_message.putExtra(Constants.LOG_VIEW_INTENT, msg.obj.toString());
                    LocalBroadcastManager.getInstance(workingService).sendBroadcast(out_message);
                    break;
                case Constants.PRO_VIEW:
                    Intent out_pro = new Intent(Constants.PRO_VIEW_INTENT);
                    out_pro.putExtra(Constants.PRO_VIEW_INTENT, msg.arg1);
                    LocalBroadcastManager.getInstance(workingService).sendBroadcast(out_pro);
                    break;
            }
        }
    }
}
