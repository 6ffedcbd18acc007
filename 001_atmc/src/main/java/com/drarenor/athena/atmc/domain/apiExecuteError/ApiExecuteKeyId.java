/*
 * Base holding the app and key ids for API execution error records; under bean validation only
 * `keyId` must be non-blank.
 */
package com.drarenor.athena.atmc.domain.apiExecuteError;

import javax.validation.constraints.NotBlank;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Both `appId` and `keyId` take part in equality and `toString`.
 */
@EqualsAndHashCode
@ToString
public class ApiExecuteKeyId {
    protected String appId;
    @NotBlank
    protected String keyId;

    public String getAppId() {
        return appId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
