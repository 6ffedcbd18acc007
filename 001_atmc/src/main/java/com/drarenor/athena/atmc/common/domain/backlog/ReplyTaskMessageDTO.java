/*
 * Reply to a task invitation as a numeric code with its message text, built by
 * BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReplyTaskMessageDTO {
    private Integer code;
    private String message;
}
