/*
 * Assembles the entity matcher for home commands from room, command-type, device, function,
 * device-type, parameter and device-type-from-name models. The data-backed models are rebuilt from
 * a HomeDataManager when it reports changed data or a reload is forced. reload creates the models
 * that need no home data only once, then replaces the whole child list. Its pipeline supplier
 * watches the results for a HomeCommandType. Once it finds one, it pulls the model suited to that
 * type ahead of the others and queues the skipped models to hand out afterwards.
 */
package com.braverex.command.model.home;

import com.braverex.command.SMCService;
import com.braverex.command.common.Model;
import com.braverex.command.data.entity.HomeCommandType;
import com.braverex.command.data.entity.HomeDeviceType;
import com.braverex.command.home.HomeDataManager;
import com.braverex.command.model.common.CollectionModel;
import com.braverex.command.model.common.PipeLineModel;
import com.braverex.command.model.common.PipeLineModelSupplier;
import com.braverex.command.struct.result.ResultsProcess;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class HomeControlEntityModel extends CollectionModel {
    /**
     * The room, device-type, function and device models are rebuilt from homeDataManager on every
     * reload that gets past the change check.
     */
    protected RoomItemModel roomItemModel;
    protected HomeDeviceTypeModel homeDeviceTypeModel;
    protected FunctionHomeModel functionHomeModel;
    protected HomeCommandTypeModel homeCommandTypeModel;
    protected DeviceItemModel deviceItemModel;

    /**
     * homeParamModel, deviceTypeFromNameModel and homeCommandTypeModel are created on the first
     * reload and reused on later ones.
     */
    protected HomeParamModel homeParamModel;
    protected DeviceTypeFromNameModel deviceTypeFromNameModel;

    /**
     * Source of areas, devices and functions. If it is still null in initModels,
     * SMCService.homeServiceSync is used.
     */
    protected HomeDataManager homeDataManager;

    public HomeControlEntityModel(HomeDataManager homeDataManager) {
        super(1);
        this.homeDataManager = homeDataManager;
        // The manager is stored before init() runs, so whatever init() triggers can already read
        // it.
        init();
    }

    public void reload(boolean isForce) {
        // The static models are built before the null-manager check, so they exist even with no
        // data source.
        if (homeCommandTypeModel == null) {
            homeCommandTypeModel = new HomeCommandTypeModel();
        }
        if (homeParamModel == null) {
            homeParamModel = new HomeParamModel();
        }
        if (deviceTypeFromNameModel == null) {
            deviceTypeFromNameModel = new DeviceTypeFromNameModel();
        }
        // Without a manager no data-backed model can be built, and the child list is left
        // untouched.
        if (homeDataManager == null) {
            return;
        }
        // Outside a forced call, unchanged data returns here and keeps the previous models.
        if (isForce || (homeDataManager != null && homeDataManager.isChangedData())) {
            homeDataManager.reload();
        } else {
            return;
        }
        //room item model
        roomItemModel = createRoomItemModel();
        //device item model
        deviceItemModel = createDeviceItemModel();
        //device type model
        homeDeviceTypeModel = createHomeDeviceTypeModel();
        //function home model
        functionHomeModel = createFunctionHomeModel();
        // The old children are dropped first, so the rebuilt models replace the previous set
        // rather than being added beside it.
        cleanAllModel();
        addModels(
                roomItemModel, homeCommandTypeModel, deviceItemModel,
                functionHomeModel, homeDeviceTypeModel, homeParamModel,deviceTypeFromNameModel
        );

    }

    @Override
    protected void init() {
        super.init();
        modelName = "HOME_CONTROL_ENTITY";
    }

    @Override
    protected void initModels() {
        super.initModels();

        if (homeDataManager == null) {
            homeDataManager = SMCService.homeServiceSync;
        }

        // The reload is forced so the first build happens even if the manager reports no change.
        reload(true);
    }

    protected HomeDeviceTypeModel createHomeDeviceTypeModel() {
        // Given a new empty list on each reload rather than data from the manager.
        List<HomeDeviceType> data = new ArrayList<>();
        return new HomeDeviceTypeModel(data);
    }

    protected RoomItemModel createRoomItemModel() {
        return new RoomItemModel(homeDataManager.areas());
    }

    protected DeviceItemModel createDeviceItemModel() {
        return new DeviceItemModel(homeDataManager.devices());
    }

    protected FunctionHomeModel createFunctionHomeModel() {
        return new FunctionHomeModel(homeDataManager.functions());
    }

    @Override
    protected PipeLineModelSupplier createPipeLineModelSupplier(PipeLineModel pipeLineModel) {
        return new HomeEntityPipeLineModelSupplier(pipeLineModel);
    }

    /**
     * Per-pass state: a queue of deferred models, the detected command type, whether reordering
     * has run, and whether the last model handed out was the command-type model.
     */
    protected class HomeEntityPipeLineModelSupplier extends PipeLineModelSupplier {

        /**
         * Models pulled from the underlying supplier but deferred. Later calls hand them out
         * first, in the order they were deferred.
         */
        private Queue<Model> saveModels = new LinkedList<>();
        private HomeCommandType homeCommandType = null;
        private boolean isChecked = false;
        /**
         * Set when the model just handed out is a HomeCommandTypeModel, so the next call knows a
         * command type may now be in the results.
         */
        private boolean isContainAbleCommandType = false;

        public HomeEntityPipeLineModelSupplier(PipeLineModel pipeLineModel) {
            super(pipeLineModel);
        }

        @Override
        public void reset() {
            // Clears all per-pass state, so a reused supplier starts with no deferred models and
            // no detected type.
            super.reset();
            saveModels.clear();
            homeCommandType = null;
            isChecked = false;
            isContainAbleCommandType = false;
        }

        @Override
        public Model get(ResultsProcess process) {
            //pop from saved queue
            if (!saveModels.isEmpty()) {
                // A deferred model is returned before anything new is pulled.
                Model model = saveModels.poll();
                if (model != null) {
                    if (model instanceof HomeCommandTypeModel) {
                        isContainAbleCommandType = true;
                    }
                    return model;
                }
            }

            //pull from original supplier
            Model model = super.get(process);


            // Once reordering has run, or when the underlying supplier is exhausted, models pass
            // straight through.
            if (model == null || isChecked) {
                if (model instanceof HomeCommandTypeModel) {
                    isContainAbleCommandType = true;
                }
                return model;
            }
            // The results are scanned only right after the command-type model was handed out. The
            // flag is cleared even when nothing is found, so the scan is not repeated until that
            // model comes up again.
            if (homeCommandType == null && isContainAbleCommandType) {
                for (Object r : process) {
                    if (r instanceof HomeCommandType) {
                        homeCommandType = (HomeCommandType) r;
                        break;
                    }
                }
                isContainAbleCommandType = false;
            }

            // With no command type detected yet, the model passes through unchanged.
            if (homeCommandType == null) {
                if (model instanceof HomeCommandTypeModel) {
                    isContainAbleCommandType = true;
                }
                return model;
            }

            // Set before reordering so every later call takes the pass-through branch.
            isChecked = true;

            HomeCommandType.CommandType commandType = homeCommandType.getCommandType();

            // defer models until the one matching the detected command type comes up
            if (commandType == HomeCommandType.CommandType.FUNCTION) {
                // Defers models until FunctionHomeModel comes up. For example, if the next two
                // models are DeviceItemModel then FunctionHomeModel, DeviceItemModel is queued,
                // FunctionHomeModel is returned now and DeviceItemModel on the next call.
                while (model != null && !(model instanceof FunctionHomeModel)) {
                    saveModels.add(model);
                    model = super.get(process);
                }
            } else if (commandType == HomeCommandType.CommandType.DEVICE) {
                // Defers models in the same way until DeviceItemModel comes up.
                while (model != null && !(model instanceof DeviceItemModel)) {
                    saveModels.add(model);
                    model = super.get(process);
                }
            } else if (commandType == HomeCommandType.CommandType.SCHEDULE) {
            } else if (commandType == HomeCommandType.CommandType.ANY) {
            } else if (commandType == HomeCommandType.CommandType.NONE) {
            }

            // If the wanted model never came, the underlying supplier is exhausted. The first
            // deferred model is returned instead, so queued models are still handed out.
            if (model == null) {
                if (!saveModels.isEmpty()) {
                    model = saveModels.poll();
                }
            }

            if (model instanceof HomeCommandTypeModel) {
                isContainAbleCommandType = true;
            }
            return model;
        }
    }
}
