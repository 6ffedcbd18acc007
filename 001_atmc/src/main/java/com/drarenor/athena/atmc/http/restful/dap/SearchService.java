/*
 * Searches DAP; SearchServiceImpl posts the request and returns DAP's rows as maps.
 */
package com.drarenor.athena.atmc.http.restful.dap;

import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;
import java.util.List;
import java.util.Map;

public interface SearchService {

    List<Map<String, Object>> doSearch(SearchReqDTO search);
}
