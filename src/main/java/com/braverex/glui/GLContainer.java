package com.braverex.glui;

import java.util.ArrayList;

/**
 * Presents its visible children in the order they were added, and takes their messages after each
 * one. Messages it does not handle go up to its own parent.
 */
public class GLContainer extends GLObject {
    protected ArrayList<GLObject> objects = new ArrayList<>();

    public GLContainer() {
    }

    /**
     * Appends an object; it may also belong to other containers.
     */
    public void add(GLObject object) {
        objects.add(object);
    }

    public void remove(GLObject object) {
        objects.remove(object);
    }

    /**
     * @return the index of the object, or -1
     */
    public int find(GLObject object) {
        return objects.indexOf(object);
    }

    public GLObject getAt(int index) {
        return objects.get(index);
    }

    public int getCount() {
        return objects.size();
    }

    /**
     * Handles a message of a child. Unhandled messages are passed on to the parent.
     *
     * @return true when the message was handled
     */
    public boolean processMessage(GLMessage message) {
        enqueueMessage(message);
        return false;
    }

    /**
     * Takes the queued messages of the object and processes them here.
     */
    public void collectMessages(GLObject object) {
        while (!object.messages.isEmpty())
            processMessage(object.messages.remove(0));
    }

    @Override
    public void render(GLContext context) {
        // Indexed, so children may be removed while messages are processed.
        for (int i = 0; i < objects.size(); i++) {
            GLObject object = objects.get(i);
            if (object.isVisible()) {
                object.present(context);
                collectMessages(object);
            }
        }
    }
}
