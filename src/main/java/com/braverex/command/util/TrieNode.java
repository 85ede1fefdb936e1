/*
 * Stores phrases as paths of space-separated words in a trie and finds them in a sentence. Each
 * node maps a word to a child node and holds the id of the phrase that ends there, or -1. The node
 * that addPhrase and findPharases are called on serves as the root. findPharases scans left to
 * right, keeps the longest phrase matched at each point, and then restarts from the root after it.
 */
package com.braverex.command.util;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrieNode {
    private int phraseID = -1;
    private final Map<String, TrieNode> children;

    public TrieNode() {
        children = new HashMap<>();
    }

    public TrieNode(int id) {
        phraseID = id;
        children = new HashMap<>();
    }

    public Map<String, TrieNode> getChildren() {
        return children;
    }

    public int getId() {
        return phraseID;
    }

    public void setId(int id) {
        phraseID = id;
    }

    /**
     * Doubled spaces give empty-string words. Adding a phrase again overwrites its id, and a
     * phrase that is a prefix of a longer one shares its nodes.
     */
    public void addPhrase(String phrase, int id) {
        String[] str = phrase.split(" ");
        TrieNode current = this;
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
     * lastId and lastEnd keep the deepest phrase end on the current path. With "turn on"=1 and
     * "turn on light"=2, the input "turn on fan" fails at "fan" with lastEnd 2. So 1 is added and
     * i goes back to 2. The root lacks "fan", so i moves past it and the result is [1].
     */
    public List<Integer> findPharases(String phrase) {
        List<Integer> ids = new ArrayList<>();
        TrieNode current;
        String[] str = phrase.split(" ");
        int i = 0;
        int lastId = -1;
        int lastEnd = 0;
        while (true) {
            current = this;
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
                    if (current != this) {
                        current = this;
                    } else {
                        i++;
                    }
                }
            }
            // The input ended partway down a path. Add this node's id, or else add the last phrase
            // end and rescan from just after it.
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

    @Override
    public String toString() {
        // A node prints as ":[id]". If it has children, they follow in HashMap order, as in
        // ":[-1]{{on:[3]};{off:[4]}}".
        if (children.isEmpty()) {
            return ":[" + phraseID + "]";
        }
        StringWriter output = new StringWriter();
        output.append(":[" + phraseID + "]");
        output.append("{");
        Iterator<String> it = children.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            TrieNode val = children.get(key);
            output.append("{");
            output.append(key);
            output.append(val.toString());
            output.append("}");
            if (it.hasNext()) {
                output.append(";");
            } else {
                break;
            }

        }
        output.append("}");
        return output.toString();
    }
}
