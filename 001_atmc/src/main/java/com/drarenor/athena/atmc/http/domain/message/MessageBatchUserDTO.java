/*
 * One message addressed to a list of user ids in one tenant.
 */
package com.drarenor.athena.atmc.http.domain.message;

import java.util.List;
import lombok.Data;

@Data
public class MessageBatchUserDTO {
    private MessageDO message;
    private String tenantId;
    private List<String> userIdList;
}
