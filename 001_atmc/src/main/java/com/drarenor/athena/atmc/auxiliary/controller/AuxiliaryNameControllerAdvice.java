/*
 * Converts a DuplicateKeyException thrown from handlers in AuxiliaryNameController's package into
 * an HTTP 400 business-error body. The error code and description come from
 * ErrorCodeEnum.AUXILIARY_KEY_DUPLICATE. Handlers that catch their own exceptions, such as add and
 * update, never reach it.
 */
package com.drarenor.athena.atmc.auxiliary.controller;

import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice(basePackageClasses = AuxiliaryNameController.class)
public class AuxiliaryNameControllerAdvice {

    @ResponseBody
    @ExceptionHandler
    public ResponseEntity<?> handleDuplicateKeyException(DuplicateKeyException ex) {
        BaseResultDTO result = new BaseResultDTO();
        result.setErrorType(ErrorTypeEnum.BUSINESS.getValue());
        result.setErrorCode(ErrorCodeEnum.AUXILIARY_KEY_DUPLICATE.getErrCode());
        result.setErrorMessage(ErrorCodeEnum.AUXILIARY_KEY_DUPLICATE.getBusinessException().getDescription());
        // The error code string is parsed as an integer for the status, so it must be numeric or
        // Integer.valueOf throws NumberFormatException.
        result.setStatus(Integer.valueOf(result.getErrorCode()));
        result.setStatusDescription(result.getErrorMessage().toString());
        // A nested DTO repeats the code and message under the response field, so clients reading
        // either level see the same error.
        BaseResultDTO responseData = new BaseResultDTO();
        responseData.setCode(result.getErrorCode());
        responseData.setErrorMessage(result.getErrorMessage());
        result.setResponse(responseData);
        return ResponseEntity.status(HttpStatus.BAD_REQUEST.value()).body(result);
    }
}
