/*
 * Turns three kinds of exception raised by handlers in the calendar controller package into HTTP
 * 200 responses that carry a BaseResultDTO error envelope. Each handler fills the outer result
 * with the business error type, an error code, a message and the OK status. It then nests a second
 * BaseResultDTO holding the same code and message as the response body. For validation failures,
 * the first field error's default message is looked up through MessageUtils, and the raw text is
 * kept when that lookup throws.
 */
package com.drarenor.athena.atmc.calendar.controller;

import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.domain.calendar.model.DuplicateKeyException;
import com.drarenor.athena.atmc.http.domain.calendar.model.PermissionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice(basePackages = "com.drarenor.athena.atmc.calendar.controller")
public class CalendarTeamControllerAdvice {

    @Autowired
    private MessageUtils messageUtils;

    @ResponseBody
    @ExceptionHandler
    public ResponseEntity<?> handleDuplicateKeyException(DuplicateKeyException ex) {
        // The HTTP status stays 200 even though the request failed, so clients must read errorType
        // and errorCode, not the status, to see the error.
        BaseResultDTO result = new BaseResultDTO();
        result.setErrorType(ErrorTypeEnum.BUSINESS.getValue());
        result.setErrorCode(ex.getCode());
        result.setErrorMessage(ex.getMessage());
        //設置200
        result.setStatus(HttpStatus.OK.value());
        result.setStatusDescription(HttpStatus.OK.getReasonPhrase());
        //body內容
        BaseResultDTO responseData = new BaseResultDTO();
        responseData.setCode(ex.getCode());
        responseData.setErrorMessage(ex.getMessage());
        result.setResponse(responseData);

        return ResponseEntity.ok(result);
    }

    @ResponseBody
    @ExceptionHandler
    public ResponseEntity<?> handlePermissionException(PermissionException ex) {
        BaseResultDTO result = new BaseResultDTO();
        result.setErrorType(ErrorTypeEnum.BUSINESS.getValue());
        // The code is turned into text with String.valueOf here, while the duplicate-key handler
        // stores getCode() as it is.
        result.setErrorCode(String.valueOf(ex.getCode()));
        result.setErrorMessage(ex.getMessage());
        //設置200
        result.setStatus(HttpStatus.OK.value());
        result.setStatusDescription(HttpStatus.OK.getReasonPhrase());
        //body內容
        BaseResultDTO responseData = new BaseResultDTO();
        responseData.setCode(String.valueOf(ex.getCode()));
        responseData.setErrorMessage(ex.getMessage());
        result.setResponse(responseData);

        return ResponseEntity.ok(result);
    }

    @ResponseBody
    @ExceptionHandler
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException ex) {
        // getFieldError returns only the first field error, or null when there are only
        // object-level errors; in that case the generic message below is kept.
        FieldError fieldError = ex.getBindingResult().getFieldError();
        String errMsg = "the calendar has a unknown exception";
        if (fieldError != null) {
            // The constraint's default message is used as a message key, not as display text.
            String errCode = fieldError.getDefaultMessage();
            errMsg = this.getIllegalArgErrorMessage(errCode);
        }

        BaseResultDTO result = new BaseResultDTO();
        result.setErrorType(ErrorTypeEnum.BUSINESS.getValue());
        // Every validation failure reports the fixed code 9999, in both the envelope and the body,
        // whichever field failed.
        result.setErrorCode("9999");
        result.setErrorMessage(errMsg);
        result.setStatus(HttpStatus.OK.value());
        result.setStatusDescription(HttpStatus.OK.getReasonPhrase());

        BaseResultDTO responseData = new BaseResultDTO();
        responseData.setCode("9999");
        responseData.setErrorMessage(errMsg);
        result.setResponse(responseData);

        return ResponseEntity.ok(result);
    }

    /**
     * Any exception from the lookup, such as a missing key, falls back to returning the key
     * itself, so the response always carries some text.
     */
    private String getIllegalArgErrorMessage(String errCode) {
        try {
            return messageUtils.getMessage(errCode);
        } catch (Exception ex) {
            return errCode;
        }
    }
}
