/*
 * IAM's answer to replyInvite, with a code and message under data.
 */
package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

@Data
public class ReplyInviteResultDTO {
    private Result data;

    @Data
    public static class Result {
        private String code;
        private String message;
    }
}
