/*
 * Maps message importance levels to integer codes: 0 for unimportant and 1 for important.
 */
package com.drarenor.athena.atmc.message.constant;

public enum  MsgImportanceEnum {

    UNIMPORTANT(0),

    IMPORTANT(1);

    private int importance;

    MsgImportanceEnum(int importance) {
        this.importance = importance;
    }
    public int getImportance(){
        return importance;
    }

}
