/*
 * Carries a source's id, name and IPv4 string, which have getters only, plus a selection flag, the
 * one field with a setter.
 */
package com.braverex.security.aiview.main;

public class AISourceObject {
    private int id;
    private String name;
    private String ipv4;
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIpv4() {
        return ipv4;
    }

    public boolean isSelected(){
        return isSelected;
    }

    public void setSelected(boolean isSelected){
        this.isSelected = isSelected;
    }
}
