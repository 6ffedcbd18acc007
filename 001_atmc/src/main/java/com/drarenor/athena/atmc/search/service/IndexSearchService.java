/*
 * Contract for the unified keyword search: given the authenticated user and the request, it
 * returns the list of matching results.
 */
package com.drarenor.athena.atmc.search.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.search.req.SearchReq;
import com.drarenor.athena.atmc.search.resp.SearchResp;

import java.util.List;

public interface IndexSearchService {

    List<SearchResp>  searchByWord(AuthoredUser user, SearchReq searchReq);

}
