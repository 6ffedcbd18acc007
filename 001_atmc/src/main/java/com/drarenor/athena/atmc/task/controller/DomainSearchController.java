/*
 * Serves the domain search POST endpoint: the request body is validated, passed with the caller to
 * DomainSearchService, and the result is wrapped as an ok response. A DomainSearchException thrown
 * here becomes a normal reply through the advice in this package.
 */
package com.drarenor.athena.atmc.task.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchReqDTO;
import com.drarenor.athena.atmc.task.service.domain.search.DomainSearchService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/domain/search")
public class DomainSearchController {

	@Autowired
	private DomainSearchService domainSearchService;

	@PostMapping("")
	public ResponseEntity<?> searchDomain(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user, @Valid @RequestBody DomainSearchReqDTO domainSearchReqDTO) {
		return ResponseEntityWrapper.wrapperOk(domainSearchService.searchDomain(user, domainSearchReqDTO));
	}
}
