package com.smarthome.main;

import androidx.fragment.app.Fragment;

/**
 * A page of SmartHomeActivity. The activity forwards the updates it receives on appHandler to
 * every page through these methods.
 */
public abstract class ContentFragment extends Fragment {
    public abstract void updateActiveRoom();

    public abstract void updateContext();

    public abstract void updateFunction();

    public abstract void updateIndoorEnvironment();

    public abstract void updateNotification();

    public abstract void updateOutdoorEnvironment();

    public abstract void updateTime();
}
