package com.drarenor.athena.atmc.http.restful.dap.impl;

import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;
import com.drarenor.athena.atmc.http.restful.dap.SearchService;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class SearchServiceImpl implements SearchService {

    @Override
    public List<Map<String, Object>> doSearch(SearchReqDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
