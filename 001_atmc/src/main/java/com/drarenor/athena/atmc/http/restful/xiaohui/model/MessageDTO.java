/*
 * Text message request: the text, carried in context, and the receiving user's id.
 */
package com.drarenor.athena.atmc.http.restful.xiaohui.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MessageDTO {
    private String context;
    private String targetUserId;
}
