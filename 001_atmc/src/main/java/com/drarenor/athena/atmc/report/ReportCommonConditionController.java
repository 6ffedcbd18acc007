/*
 * Exposes endpoints for saved BI query conditions at page or activity level: save, delete, query
 * by activity code, and a name-repeat check. Each route is also mapped under an /open/ prefix to
 * the same handler. Each handler passes the user from the request attribute
 * "digi-middleware-auth-user-data", together with the input, straight to
 * ReportCommonConditionService.
 */
package com.drarenor.athena.atmc.report;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.report.entity.BiQueryConditionDTO;
import com.drarenor.athena.atmc.report.service.ReportCommonConditionService;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * desc: 通用条件保存
 *
 */
@RestController
@RequestMapping({"/api/atmc/v1/bi/condition"})
public class ReportCommonConditionController {
    // This is the only collaborator, so all condition logic lives in the service.
    @Resource
    private ReportCommonConditionService conditionService;

    /**
     *  保存 页面级 活动级 别 的通用条件的数据
     */
    @PostMapping(value = {"/save", "/open/save"})
    public ResponseEntity<?> saveCondition(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody BiQueryConditionDTO conditionDTO) {
        // The service builds the full ResponseEntity, so the status and body for save, delete and
        // query come from it rather than from this controller.
        return conditionService.saveCondition(authoredUser,conditionDTO);
    }


    /**
     *  删除 页面级 活动级 别 的通用条件的数据
     */
    @PostMapping(value = {"/delete", "/open/delete"})
    public ResponseEntity<?> deleteCondition(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody BiQueryConditionDTO conditionDTO) {
        return conditionService.deleteCondition(authoredUser,conditionDTO);
    }


    /**
     *  查询 页面级 活动级 别 的通用条件的数据
     */
    @GetMapping(value = {"/query/{activityCode}", "/open/query/{activityCode}"})
    public ResponseEntity<?> queryAllConditions(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser,
            @PathVariable("activityCode") String activityCode) {
        // The activity code comes from the URL path, not from a request body.
        return conditionService.queryAllConditions(authoredUser,activityCode);
    }
    /**
     *  查询 页面级 活动级 别 的通用条件的数据 是否重复
     */
    @PostMapping(value = {"/checkConditionNameRepeat", "/open/checkConditionNameRepeat"})
    public ResponseEntity<?> checkConditionNameRepeat(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody BiQueryConditionDTO conditionDTO) {
        Boolean aBoolean = conditionService.checkConditionNameRepeat(authoredUser, conditionDTO);
        // Unlike the other endpoints, the service's Boolean is wrapped in an OK response here, so
        // a repeated name still answers OK, with the flag as the body.
        return ResponseEntityWrapper.wrapperOk(aBoolean);
    }
}
