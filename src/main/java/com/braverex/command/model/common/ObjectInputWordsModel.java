package com.braverex.command.model.common;

import com.braverex.command.SMCManager;
import com.braverex.command.common.CommandTextProcesser;

import java.util.Collection;

/**
 * Looks for the aliases of the given items (e.g. device names); an item whose alias is found is
 * itself added to the result. Null items and null aliases are skipped.
 */
public abstract class ObjectInputWordsModel<T> extends ModelAbstract {
	private final Collection<? extends Object> items;
	private final CommandTextProcesser aliasProcesser;

	public ObjectInputWordsModel(Collection<? extends Object> items) {
		this(items, SMCManager.textProcesser);
	}

	public ObjectInputWordsModel(Collection<? extends Object> items, CommandTextProcesser aliasProcesser) {
		this.items = items;
		this.aliasProcesser = aliasProcesser;
	}

	protected abstract String[] getAlias(T item);

	@SuppressWarnings("unchecked")
	@Override
	protected void initPhrases() {
		if (items == null) return;
		for (Object item : items) {
			if (item == null) continue;
			String[] aliases = getAlias((T) item);
			if (aliases == null) continue;
			for (String alias : aliases) {
				addPhrase(alias, item, aliasProcesser);
			}
		}
	}

	@Override
	protected Object createResult(String[] words, Object data) {
		return data;
	}
}
