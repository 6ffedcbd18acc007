/*
 * Turns a DomainSearchException raised by controllers in this package into an HTTP 200 reply. The
 * body carries an empty domain list plus the exception's error code and message, so clients read
 * the failure from the payload, not the status.
 */
package com.drarenor.athena.atmc.task.controller;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.task.model.DomainSearchException;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchRespDTO;
import com.google.common.collect.Lists;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice(basePackages = "com.drarenor.athena.atmc.task.controller")
public class DomainSearchControllerAdvice {

	@ResponseBody
	@ExceptionHandler
	public ResponseEntity<?> handleDomainSearchException(DomainSearchException ex) {
		BaseResultDTO result = new BaseResultDTO();
		// Both the HTTP status and the body status report OK; only errorCode and errorMessage
		// signal the failure.
		result.setStatus(HttpStatus.OK.value());
		result.setStatusDescription(HttpStatus.OK.getReasonPhrase());
		DomainSearchRespDTO response = new DomainSearchRespDTO();
		// An empty list instead of null gives clients no entries to iterate over.
		response.setDomainList(Lists.newArrayList());
		response.setErrorCode(ex.getErrorCode());
		response.setErrorMessage(ex.getErrorMessage());
		result.setResponse(response);
		return ResponseEntity.ok(result);
	}
}
