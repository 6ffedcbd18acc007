/*
 * Error summary: a description with untyped detail and an error count.
 */
package com.drarenor.athena.atmc.notice.model;

import lombok.Data;

@Data
public class NoticeEocDetailDTO {
    private String description;
    private Object detail;
    private Object errorNum;
}
