package com.braverex.notify;

import androidx.fragment.app.Fragment;

/**
 * A page of the notification screen showing one notification type (NotifyService.TYPE_*).
 */
public abstract class NotifyContentFragment extends Fragment {
    protected int type;

    public void setData(int type) {
        this.type = type;
    }

    /**
     * Reloads the shown notifications after the service got new ones.
     */
    public abstract void updateUI();
}
