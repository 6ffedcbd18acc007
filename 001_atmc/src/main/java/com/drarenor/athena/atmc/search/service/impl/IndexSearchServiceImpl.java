/*
 * Runs the unified keyword search through two SearchBaseService pipelines and concatenates their
 * results. Task and project hits go through parameter handling, search and result mapping. Base
 * entry hits also pass through dealAccessSearchResult, so only they are filtered by the user's
 * permissions. The output lists task and project results first, then base entry results, with no
 * merging, dedupe or re-sorting between the two.
 */
package com.drarenor.athena.atmc.search.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.search.req.SearchReq;
import com.drarenor.athena.atmc.search.resp.SearchResp;
import com.drarenor.athena.atmc.search.service.IndexSearchService;
import com.drarenor.athena.atmc.search.service.SearchBaseService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IndexSearchServiceImpl implements IndexSearchService {

    private final SearchBaseService taskAndProjectSearch;
    private final SearchBaseService baseEntrySearch;

    @Autowired
    private IndexSearchServiceImpl(SearchBaseService taskAndProjectSearch, SearchBaseService baseEntrySearch) {
        this.taskAndProjectSearch = taskAndProjectSearch;
        this.baseEntrySearch = baseEntrySearch;
    }

    @Override
    public List<SearchResp> searchByWord(AuthoredUser user, SearchReq searchReq) {
        List<SearchResp> totalResp = new ArrayList<>();
        //task project搜索查询
        List<SearchResp> taskAndProjectResp = searchTaskAndProject(user, searchReq);
        //basedata搜索查询
        List<SearchResp> baseEntryResp = searchBaseEntry(user, searchReq);

        totalResp.addAll(taskAndProjectResp);
        totalResp.addAll(baseEntryResp);

        return totalResp;
    }

    private List<SearchResp> searchTaskAndProject(AuthoredUser user, SearchReq req) {
        SearchDto searchDto = taskAndProjectSearch.dealSearchParam(user, req);
        List<SearchPojo> pojoList = taskAndProjectSearch.dealSearch(user, searchDto);
        return taskAndProjectSearch.dealSearchResult(pojoList);
    }

    private List<SearchResp> searchBaseEntry(AuthoredUser user, SearchReq req) {
        SearchDto searchDto = baseEntrySearch.dealSearchParam(user, req);
        List<SearchPojo> pojoList = baseEntrySearch.dealSearch(user, searchDto);
        List<SearchResp> dealList = baseEntrySearch.dealSearchResult(pojoList);
        // dealAccessSearchResult filters dealList in place and returns that same list.
        return baseEntrySearch.dealAccessSearchResult(user, dealList);
    }
}
