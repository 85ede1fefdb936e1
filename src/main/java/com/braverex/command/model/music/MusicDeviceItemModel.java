/*
 * Matches spoken text against a runtime collection of SSDP ServerItem objects, using each item's
 * server name as its only alias. Unlike the static-word models, its entries are supplied at
 * construction time, optionally with a CommandTextProcesser.
 */
package com.braverex.command.model.music;

import com.braverex.command.common.CommandTextProcesser;
import com.braverex.command.model.common.ObjectInputWordsModel;
import com.braverex.musicv2.ssdp.ServerItem;

import java.util.Collection;

public class MusicDeviceItemModel extends ObjectInputWordsModel<ServerItem> {

    public MusicDeviceItemModel(Collection<? extends Object> aliasProcesses) {
        super(aliasProcesses);
        modelName = "MUSIC_DEVICE_ITEM_MODEL";
    }

    public MusicDeviceItemModel(Collection<? extends Object> aliasProcesses,CommandTextProcesser commandTextProcesser) {
        super(aliasProcesses,commandTextProcesser);
        modelName = "MUSIC_DEVICE_ITEM_MODEL";
    }

    @Override
    protected String[] getAlias(ServerItem item) {
        // An item can be matched only by its exact server name, because no other alias is offered.
        return new String[] {item.getServerName()};
    }
}
