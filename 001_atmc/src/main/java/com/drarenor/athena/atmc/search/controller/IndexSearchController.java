/*
 * Exposes the unified keyword search as a POST endpoint. The request body and the authenticated
 * user, taken from a request attribute, go straight to IndexSearchService.searchByWord, and the
 * combined list comes back wrapped by ResponseEntityWrapper.wrapperOk. The controller adds no
 * filtering or sorting of its own, so any change in result order or content belongs in the service
 * layer. The user attribute is required, so Spring rejects a request that lacks it before the
 * service runs.
 */
package com.drarenor.athena.atmc.search.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.search.req.SearchReq;
import com.drarenor.athena.atmc.search.resp.SearchResp;
import com.drarenor.athena.atmc.search.service.IndexSearchService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 任务项目基础资料统一查询
 *
 */
@RestController
@RequestMapping("/api/atmc/v1/search")
public class IndexSearchController{

    private static final Logger log = LoggerFactory.getLogger(IndexSearchController.class);

    private final IndexSearchService indexSearchService;

    /**
     * Constructor injection keeps the service reference final. Spring supplies the
     * IndexSearchService bean, which in this package is IndexSearchServiceImpl.
     */
    @Autowired
    public IndexSearchController(IndexSearchService indexSearchService) {
        this.indexSearchService = indexSearchService;
    }

    /**
     * 最佳化搜尋
     */
    @PostMapping(value = "/result", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> search(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user,
                                                       @RequestBody SearchReq searchReq) {

        //search总入口
        List<SearchResp> dataList = indexSearchService.searchByWord(user, searchReq);

        //返回
        return ResponseEntityWrapper.wrapperOk(dataList);
    }
}
