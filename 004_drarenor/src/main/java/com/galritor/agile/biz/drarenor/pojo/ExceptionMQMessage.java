/*
 * Exception report payload for the MQ. Lombok generates accessors and both constructors, and the
 * no-argument constructor stamps createdTime with the current time.
 */
package com.galritor.agile.biz.drarenor.pojo;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExceptionMQMessage {
  private String appId;
  private LocalDateTime createdTime = LocalDateTime.now();
  private Object custom;
  private Object eocId;
  private String errorCode;
  private String exception;
  private String pinpointId;
  private String tenantId;
}
