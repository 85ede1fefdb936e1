/*
 * Holds the settings for one notification event: its event name and the sms and lock integers.
 * Each field is registered with the SyncBase parent under the lowercase name passed to add.
 */
package com.braverex.sync.interfaces.notify;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;

public class NotifyItem extends SyncBase {
    public SyncString Event;
    public SyncInteger SMS;
    public SyncInteger Lock;

    public NotifyItem() {
        super();

        Event   = new SyncString();
        SMS     = new SyncInteger();
        Lock    = new SyncInteger();

        add(Event, "event");
        add(SMS,   "sms");
        add(Lock, "lock");
    }
}
