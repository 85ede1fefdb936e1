/*
 * Builds a tree of control-word matchers. The top collection holds a simple group (minimum,
 * maximum) and an advanced group (lower, upper, value). Each leaf reads a static word table from
 * HomeModelData and turns a matched row into a Control tagged with the TypeControl that the leaf
 * fixes. The leaves differ only in the table, the name and the type they pass on. Every leaf
 * passes 0 as the last argument to Control.createFromStringArray.
 */
package com.braverex.command.model.control;

import com.braverex.command.data.HomeModelData;
import com.braverex.command.data.control.Control;
import com.braverex.command.model.common.CollectionModel;
import com.braverex.command.model.common.StaticInputWordsModel;

public class ControlModel extends CollectionModel {
    @Override
    protected void init() {
        super.init();
        modelName = "CONTROL";
    }

    @Override
    protected void initModels() {
        super.initModels();
        addModels(
                new SimpleControlModel(),
                new AdvanceControlModel()
        );
    }

    /**
     * Leaf of the advanced group that maps rows of HomeModelData.VALUE_CONTROL to VALUE controls.
     * Its name carries the ADVANCE marker, as the lower and upper leaves do.
     */
    class ValueControlModel extends StaticInputWordsModel<Control> {
        public ValueControlModel() {
            super(HomeModelData.VALUE_CONTROL);
            modelName = "VALUE_ADVANCE_CONTROL";
        }

        @Override
        protected Control getDataFromStringArray(String[] data) {
            return Control.createFromStringArray(data, Control.TypeControl.VALUE, 0);
        }
    }

    /**
     * Maps rows of HomeModelData.ON_CONTROL to ON controls.
     */
    class OnControlModel extends StaticInputWordsModel<Control> {
        public OnControlModel() {
            super(HomeModelData.ON_CONTROL);
            modelName = "ON_CONTROL";
        }

        @Override
        protected Control getDataFromStringArray(String[] data) {
            return Control.createFromStringArray(data, Control.TypeControl.ON, 0);
        }
    }

    /**
     * Maps rows of HomeModelData.OFF_CONTROL to OFF controls.
     */
    class OffControlModel extends StaticInputWordsModel<Control> {
        public OffControlModel() {
            super(HomeModelData.OFF_CONTROL);
            modelName = "OFF_CONTROL";
        }

        @Override
        protected Control getDataFromStringArray(String[] data) {
            return Control.createFromStringArray(data, Control.TypeControl.OFF, 0);
        }
    }

    /**
     * Leaf of the simple group that maps rows of HomeModelData.MIN_CONTROL to MIN controls.
     */
    class MinControlModel extends StaticInputWordsModel<Control> {
        public MinControlModel() {
            super(HomeModelData.MIN_CONTROL);
            modelName = "MIN_SIMPLE_CONTROL";
        }

        @Override
        protected Control getDataFromStringArray(String[] data) {
            return Control.createFromStringArray(data, Control.TypeControl.MIN, 0);
        }
    }

    /**
     * Leaf of the simple group that maps rows of HomeModelData.MAX_CONTROL to MAX controls.
     */
    class MaxControlModel extends StaticInputWordsModel<Control> {
        public MaxControlModel() {
            super(HomeModelData.MAX_CONTROL);
            modelName = "MAX_SIMPLE_CONTROL";
        }

        @Override
        protected Control getDataFromStringArray(String[] data) {
            return Control.createFromStringArray(data, Control.TypeControl.MAX, 0);
        }
    }

    /**
     * Leaf of the advanced group that maps rows of HomeModelData.UPPER_CONTROL to UPPER controls.
     */
    class UpperControlModel extends StaticInputWordsModel<Control> {
        public UpperControlModel() {
            super(HomeModelData.UPPER_CONTROL);
            modelName = "UPPER_ADVANCE_CONTROL";
        }

        @Override
        protected Control getDataFromStringArray(String[] data) {
            return Control.createFromStringArray(data, Control.TypeControl.UPPER, 0);
        }
    }

    /**
     * Leaf of the advanced group that maps rows of HomeModelData.LOWER_CONTROL to LOWER controls.
     */
    class LowerControlModel extends StaticInputWordsModel<Control> {
        public LowerControlModel() {
            super(HomeModelData.LOWER_CONTROL);
            modelName = "LOWER_ADVANCE_CONTROL";
        }

        @Override
        protected Control getDataFromStringArray(String[] data) {
            return Control.createFromStringArray(data, Control.TypeControl.LOWER, 0);
        }
    }

    /**
     * Groups the lower, upper and value leaves, registered in that order.
     */
    class AdvanceControlModel extends CollectionModel {
        @Override
        protected void init() {
            super.init();
            modelName = "ADVANCE_CONTROL";
        }

        @Override
        protected void initModels() {
            super.initModels();
            addModels(
                    new LowerControlModel(),
                    new UpperControlModel(),
                    new ValueControlModel()
            );
        }
    }

    /**
     * Groups the minimum and maximum leaves, registered in that order.
     */
    class SimpleControlModel extends CollectionModel {
        @Override
        protected void init() {
            super.init();
            modelName = "SIMPLE_CONTROL";
        }

        @Override
        protected void initModels() {
            super.initModels();
            addModels(
                    new MinControlModel(),
                    new MaxControlModel()
            );
        }
    }
}
