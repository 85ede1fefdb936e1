/*
 * Performs the same word-trie insertion and greedy longest-match scan as TrieNode. Here they are
 * stateless methods that take the root node and an already split word array.
 */
package com.braverex.command.util;

import java.util.ArrayList;
import java.util.List;

public class TrieSearch {

    /**
     * Words are used exactly as given, so the caller decides how a phrase is split into words. An
     * empty array adds nothing, and adding a phrase again replaces its id.
     */
    public void addPhrase(TrieNode trie, String[] str, int id) {
        TrieNode current = trie;
        for (int i = 0; i < str.length; i++) {
            if (!current.getChildren().containsKey(str[i])) {
                current.getChildren().put(str[i], new TrieNode());
            }
            current = current.getChildren().get(str[i]);
            if (i == str.length - 1) {
                current.setId(id);
            }
        }
    }

    /**
     * The != check is by identity: a failed word is retried once from the root and skipped only if
     * the root lacks it.
     */
    public List<Integer> findPharases(TrieNode trie, String[] str) {
        // The result lists ids of non-overlapping matches in input order, and an id repeats once
        // per occurrence. Words consumed by a partial match that reached no phrase end are not
        // rescanned; only the word where that match failed is retried.
        List<Integer> ids = new ArrayList<>();
        TrieNode current;
        int i = 0;
        int lastId = -1;
        int lastEnd = 0;
        while (true) {
            current = trie;
            while (i < str.length) {
                if (current.getChildren().containsKey(str[i])) {
                    current = current.getChildren().get(str[i]);
                    i++;
                    if (current.getId() != -1) {
                        lastId = current.getId();
                        lastEnd = i;
                    }
                } else {
                    if (lastId != -1) {
                        ids.add(lastId);
                        i = lastEnd;
                        lastId = -1;
                    }
                    // A partial match failed: restart from the root on the same word
                    if (current != trie) {
                        current = trie;
                    } else {
                        i++;
                    }
                }
            }
            if (current.getId() != -1) {
                ids.add(current.getId());
            } else if (lastId != -1) {
                ids.add(lastId);
                i = lastEnd;
                lastId = -1;
                continue;
            }
            break;
        }
        return ids;
    }
}
