/*
 * Enum listing the component kinds: none, dashboard, container, learning path, chat.
 */
package com.elvero.eagleridge.base.common.DataObjects;

public class ComponentType {
    public enum Type {
        none, dashboard, container, LearningPath, chat
    }
}
