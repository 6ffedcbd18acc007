/*
 * Serves a user's search history over HTTP: it lists the records of one search type page by page,
 * and deletes either a single record by id or every record of a type. Each handler takes the
 * authenticated user from the same request attribute and hands it, with the relevant request
 * values, to SearchRecordService, whose result is returned through
 * ResponseEntityWrapper.wrapperOk. The user is passed on every call, so scoping records to that
 * user is the service's job, not this controller's.
 */
package com.drarenor.athena.atmc.search.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.search.dto.SearchRecordDTO;
import com.drarenor.athena.atmc.search.service.SearchRecordService;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 首页搜索记录表 前端控制器
 */
@RestController
@RequestMapping("/api/atmc/v1/search/record")
public class SearchRecordController {

    /**
     * Field injection, unlike IndexSearchController's constructor injection. The reference is set
     * only after construction, so it cannot be used from a constructor.
     */
    @Autowired
    private SearchRecordService searchRecordService;

    /**
     * 根据搜索类型获取搜索记录 分页
     * @param user
     * @param type 搜索类型
     * @param pageNum
     * @param pageSize
     * @return
     */
    @GetMapping("")
    public ResponseEntity<?> pagingSelectByType(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user,
                                                @NotBlank @RequestParam("type") String type,
                                                @RequestParam(value = "pageNum", required = false) Integer pageNum,
                                                @RequestParam(value = "pageSize", required = false) Integer pageSize) {
        // pageNum and pageSize are optional and reach the service as null when absent.
        // SearchRecordUtil.regularPageNum and regularPageSize turn null or non-positive values
        // into 1 and 6.
        return ResponseEntityWrapper.wrapperOk(searchRecordService.selectByType(user, type, pageNum, pageSize));
    }

    /**
     * 删除搜索记录
     * @param user
     * @param searchRecord
     * @return
     */
    @PostMapping(value = "/deleteById")
    public ResponseEntity<?> deleteById(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user,
                                        @NotNull @RequestBody SearchRecordDTO searchRecord) {
        // Only the id of the posted DTO is read; every other field in the body is ignored.
        return ResponseEntityWrapper.wrapperOk(searchRecordService.deleteById(user, searchRecord.getId()));
    }

    /**
     * 根据搜索类型删除搜索记录
     * @param user
     * @param searchRecord
     * @return
     */
    @PostMapping(value = "/deleteByType")
    public ResponseEntity<?> deleteByType(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user,
                                          @NotNull @RequestBody SearchRecordDTO searchRecord) {
        // Only the type field of the posted DTO is read, so a body holding just the type is
        // enough.
        return ResponseEntityWrapper.wrapperOk(searchRecordService.deleteByType(user, searchRecord.getType()));
    }

}
