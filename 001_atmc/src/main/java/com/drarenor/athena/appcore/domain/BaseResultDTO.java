package com.drarenor.athena.appcore.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

/**
 * The body of the platform's HTTP answers: status, and the response or the error.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseResultDTO<T> {
    private int status;
    private String statusDescription;
    private T response;
    private String code;
    private String errorCode;
    private String errorMessage;
    private String errorType;
}
