package com.drarenor.athena.atmc.search.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.search.req.SearchReq;
import com.drarenor.athena.atmc.search.resp.SearchResp;

import java.util.List;

/**
 * Search pipeline: build params, fetch, convert, then access filtering. IndexSearchServiceImpl
 * runs the last step for base entries only.
 */
public interface SearchBaseService {

    /**
     * 前端传入参数处理
     * @param user
     * @param req
     * @return
     */
    SearchDto dealSearchParam(AuthoredUser user, SearchReq req);

    /**
     * 数据搜索处理
     * @param user
     * @param dto
     * @return
     */
    List<SearchPojo> dealSearch(AuthoredUser user, SearchDto dto);

    /**
     * 排序及按格式对象规定处理
     * @param dto
     * @return
     */
    List<SearchResp> dealSearchResult(List<SearchPojo> dto);

    /**
     * 基础资料处理密级处理
     * @param dto
     * @return
     */
    List<SearchResp> dealAccessSearchResult(AuthoredUser user, List<SearchResp> dto);
}
