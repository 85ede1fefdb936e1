/*
 * Pipeline supplier that lets the music device-item model through only when a MusicControl has
 * already been recognised in the results. Otherwise it asks the parent supplier once more and
 * returns that answer.
 */
package com.braverex.command.model.music;

import com.braverex.command.common.Model;
import com.braverex.command.data.music.MusicControl;
import com.braverex.command.model.common.PipeLineModel;
import com.braverex.command.model.common.PipeLineModelSupplier;
import com.braverex.command.struct.result.ResultsProcess;

public class MusicSupplierWithResultProcess extends PipeLineModelSupplier{

    public MusicSupplierWithResultProcess(PipeLineModel pipeLineModel){
        super(pipeLineModel);
    }

    @Override
    public Model get(ResultsProcess resultsProcess) {
        // The parent supplier chooses the candidate model first; this class only filters that
        // choice.
        Model model= super.get(resultsProcess);
        if (model instanceof MusicDeviceItemModel){
            for (Object object:resultsProcess){
                if (object instanceof MusicControl){// the device model is kept only once a music control command has been recognised
                    return model;
                }
            }
            // No MusicControl was found, so the device model is dropped and the result of a second
            // parent call is returned unchecked.
            return super.get(resultsProcess);
        }else {
            return model;
        }
    }
}
