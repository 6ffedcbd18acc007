/*
 * Maps message states to integer codes, read through getState: 0 unread, 1 read and 2 deleted.
 */
package com.drarenor.athena.atmc.message.constant;

public enum MsgStateEnum {

    /**
     * 未读
     */
    UNREAD(0),
    /**
     * 已读
     */
    READ(1),
    /**
     * 删除
     */
    DELETE(2);

    private int state;

    MsgStateEnum(int state) {
        this.state = state;
    }
    public int getState(){
        return state;
    }

}
