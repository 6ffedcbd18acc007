/*
 * Link-card message request: a nested context with a title, text, link uri and its label, sent to
 * one target user id; both levels offer Lombok builders.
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
public class MessageUrlDTO {
    private MessageUrlDTO.MessageContext context;
    private String targetUserId;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MessageContext {
        private String label;
        private String text;
        private String title;
        private String uri;
    }
}
