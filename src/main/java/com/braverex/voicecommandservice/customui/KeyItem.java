package com.braverex.voicecommandservice.customui;

/**
 * A hotword the user can pick: its shown name and the model file (e.g. "alexa.umdl") it uses.
 */
public class KeyItem {
    private String keyName;
    private String model;
    private boolean select;

    public KeyItem(String keyName, String model, boolean select) {
        this.keyName = keyName;
        this.model = model;
        this.select = select;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getModel() {
        return model;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
