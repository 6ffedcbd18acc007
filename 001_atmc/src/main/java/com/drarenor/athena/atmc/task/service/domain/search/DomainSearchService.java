/*
 * Declares the single entry point that turns a user's domain search request into a response
 * listing the matched domain objects.
 */
package com.drarenor.athena.atmc.task.service.domain.search;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchReqDTO;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchRespDTO;

public interface DomainSearchService {

    DomainSearchRespDTO searchDomain(AuthoredUser user, DomainSearchReqDTO domainSearchReqDTO);
}
