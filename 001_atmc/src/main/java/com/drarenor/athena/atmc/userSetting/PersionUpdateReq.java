package com.drarenor.athena.atmc.userSetting;

import lombok.Data;

/**
 * A personal setting to write: the value of a key in a catalog.
 */
@Data
public class PersionUpdateReq {
    private String catalogId;
    private String key;
    private Object value;
}
