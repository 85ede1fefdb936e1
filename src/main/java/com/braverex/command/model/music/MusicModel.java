/*
 * Top-level music model: a collection model that holds the music control and device sub-models. It
 * plugs a music-specific supplier into the pipeline through createPipeLineModelSupplier.
 */
package com.braverex.command.model.music;

import com.braverex.command.HomeServiceSync;
import com.braverex.command.SMCService;
import com.braverex.command.model.common.CollectionModel;
import com.braverex.command.model.common.ModelSupplierWithResultProcess;
import com.braverex.command.model.common.PipeLineModel;

public class MusicModel extends CollectionModel {

    protected MusicControlModel musicControlModel;
    protected MusicEntityControlModel musicEntityControlModel;
    protected MusicDeviceItemModel musicDeviceItemModel;
    protected HomeServiceSync homeServiceSync;
    protected ModelSupplierWithResultProcess modelSupplierWithResultProcess;
    
    public MusicModel() {
        super(3);
    }

    @Override
    protected void init() {
        super.init();
        modelName = "MUSIC_MODEL";
    }

    @Override
    protected ModelSupplierWithResultProcess createPipeLineModelSupplier(PipeLineModel pipeLineModel) {
        // The supplier is created once and cached, so later calls return the same
        // MusicSupplierWithResultProcess.
        if (modelSupplierWithResultProcess == null) {
            modelSupplierWithResultProcess = new MusicSupplierWithResultProcess(this.pipeLineModel);
        }

        return modelSupplierWithResultProcess;
    }

    @Override
    protected void initModels() {
        super.initModels();

        // The shared SMCService.homeServiceSync is used only when no instance has already been set
        // on this model.
        if(homeServiceSync== null){
            homeServiceSync= SMCService.homeServiceSync;
        }

        // Fresh sub-models are built on every initModels call, replacing any earlier instances.
        musicControlModel= new MusicControlModel();
        musicEntityControlModel= new MusicEntityControlModel();

        // musicDeviceItemModel is passed as it stands in the field at this moment, since
        // initModels does not assign it.
        addModels(
                musicControlModel,
                musicDeviceItemModel
                );
    }
}
