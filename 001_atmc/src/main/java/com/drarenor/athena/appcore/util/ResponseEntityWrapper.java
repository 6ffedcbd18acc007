/*
 * Builds each answer as HTTP 200 with a BaseResultDTO body whose status is 200 and whose
 * description is "OK". A failure is told apart only by the errorCode and errorMessage it adds, not
 * by the HTTP status. Callers therefore have to check errorCode in the body.
 */
package com.drarenor.athena.appcore.util;

import com.drarenor.athena.appcore.domain.BaseResultDTO;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Wraps a controller's answer in a {@link BaseResultDTO} body: status 200 with the response, or
 * the error code and message.
 */
public final class ResponseEntityWrapper {

    private ResponseEntityWrapper() {
    }

    public static <T> ResponseEntity<T> wrapperOk() {
        return wrapperOk(null);
    }

    public static <T> ResponseEntity<T> wrapperOk(Object response) {
        BaseResultDTO<Object> result = ok();
        result.setResponse(response);
        return body(result);
    }

    /**
     * The code is stored as text, so 500 becomes "500". Status and statusDescription still say
     * 200/OK.
     */
    public static <T> ResponseEntity<T> wrapperFail(int errorCode, String errorMessage) {
        BaseResultDTO<Object> result = ok();
        result.setErrorCode(String.valueOf(errorCode));
        result.setErrorMessage(errorMessage);
        return body(result);
    }

    private static BaseResultDTO<Object> ok() {
        BaseResultDTO<Object> result = new BaseResultDTO<>();
        result.setStatus(HttpStatus.OK.value());
        result.setStatusDescription(HttpStatus.OK.getReasonPhrase());
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResponseEntity<T> body(BaseResultDTO<Object> result) {
        // The unchecked cast lets callers take the result as any ResponseEntity<T>. The body is a
        // BaseResultDTO whatever T is.
        return (ResponseEntity<T>) ResponseEntity.ok(result);
    }
}
