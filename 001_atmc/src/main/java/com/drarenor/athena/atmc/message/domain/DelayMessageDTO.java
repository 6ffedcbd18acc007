/*
 * A delayed message: id, type, untyped payload, the user it acts for, creation time, time-to-live
 * and a retry count that the sign-notice handler reads as zero when null.
 */
package com.drarenor.athena.atmc.message.domain;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class DelayMessageDTO {
    private AuthoredUser authoredUser;
    private long createDate;
    private Object data;
    private String id;
    private Integer retryCount;
    private long ttl;
    private String type;
}
