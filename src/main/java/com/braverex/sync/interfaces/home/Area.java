/*
 * Describes one area: its id and name, climate readings with their enable flags, calling state, a
 * settings map, a list of modes and a list of functions, all bound to key names through add.
 * loadFromXml lets the base class fill the fields first. Then, only when the data has a functions
 * child and the function list is not empty, it rebuilds activeFunctions from the functions whose
 * available value is nonzero. Loads without functions leave activeFunctions unchanged.
 */
package com.braverex.sync.interfaces.home;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;
import com.braverex.util.Xml;

import java.util.ArrayList;

public class Area extends SyncBase {

    private SyncString id;
    private SyncString name;
    private FunctionArray functions = new FunctionArray();
    private ModeArray modes = new ModeArray();
    private SyncInteger temperature;
    private SyncInteger humidity;
    private SyncInteger enableTemperature;
    private SyncInteger enableHumidity;
    private AreaSetting areaSetting = new AreaSetting();
    private SyncInteger calling;
    private SyncString emeetingFromString;

    /**
     * getActiveFunctions returns this same list, so callers share it, and each qualifying load
     * clears and refills it in place.
     */
    public ArrayList<Function> activeFunctions = new ArrayList<>();

    public Area() {
        // Fields without initializers are created here, before add binds them. functions, modes
        // and areaSetting are already built by their declarations.
        id = new SyncString();
        name = new SyncString();
        temperature = new SyncInteger();
        humidity = new SyncInteger();
        enableTemperature = new SyncInteger();
        enableHumidity = new SyncInteger();
        add(id, "id");
        add(name, "name");
        add(functions, "functions");
        add(modes, "modes");
        add(temperature, "temperature");
        add(humidity, "humidity");
        add(enableTemperature, "enableTemperature");
        add(enableHumidity, "enableHumidity");
        add(areaSetting, "settings");

        calling = new SyncInteger();
        emeetingFromString = new SyncString();

        add(calling, "calling");
        add(emeetingFromString, "eMeetingFromString");
    }

    @Override
    public void loadFromXml(Xml data) {
        super.loadFromXml(data);
        Xml xml = data.getChild("functions");
        // When the function list is empty this block is skipped, so activeFunctions keeps whatever
        // it held before.
        if (xml != null && functions.getArElements().size() != 0) {
            activeFunctions.clear();
            for (int i = 0; i < functions.getArElements().size(); i++) {
                Function f = functions.getArElements().get(i);
                // For functions with available values 1, 0 and 2, activeFunctions becomes the
                // first and third, in array order.
                if (f.getAvailable() != 0) {
                    activeFunctions.add(f);
                }
            }
        }
    }

    public String getId() {
        return id.getValue();
    }

    public String getName() {
        return name.getValue();
    }

    public int getTemperature() {
        return temperature.getValue();
    }

    public int getHumidity() {
        return humidity.getValue();
    }

    public int getEnableTemperature() {
        return enableTemperature.getValue();
    }

    public int getEnableHumidity() {
        return enableHumidity.getValue();
    }

    public int getCalling() {
        return calling.getValue();
    }

    public String getEmeetingFromString() {
        return emeetingFromString.getValue();
    }
    

    public ArrayList<Function> getFunctions() {
        return functions.getArElements();
    }

    public ArrayList<Function> getActiveFunctions() {
        return activeFunctions;
    }

    public AreaSetting getAreaSetting() {
        return areaSetting;
    }
    
    public ModeArray getModes(){
    	return modes;
    }

    public FunctionArray getFunctionArray(){
    	return functions;
    			
    }
}
