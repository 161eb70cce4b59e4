/*
 * Maps a role string to a user type. Only exactly "manager" gives manager; anything else,
 * including null, gives employee, and none is never assigned.
 */
package com.elvero.eagleridge.base.common.DataObjects;

public class UserType {

    public static enum Type {
        none, manager, employee
    }

    private final Type mType;

    public UserType(String role) {
        Type type = Type.employee;
        if (role != null) {
            if (role.equals("manager")) {
                type = Type.manager;
            }
        }
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
