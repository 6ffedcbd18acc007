/*
 * An around advice on every method annotated with MockData can substitute mock results for
 * configured users. The annotation's type chooses one of four lookups. Each lookup maps the
 * intercepted method's parameter names to its arguments, reads the user and a key from that map,
 * and asks AthenaMockConfig whether that user and tenant should be mocked. A non-empty mock result
 * is returned in place of the real call. A null or empty result lets the annotated method run
 * through proceed().
 */
package com.drarenor.athena.atmc.aspect;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.mock.MockData;
import com.drarenor.athena.atmc.toolbar.entity.ToolbarDynamicIconInfoDTO;
import com.drarenor.athena.atmc.util.AthenaMockConfig;
import com.google.common.collect.Maps;

import java.lang.reflect.Parameter;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MockUserData {

    @Around("@annotation(com.drarenor.athena.atmc.common.mock.MockData)")
    public Object activityDataBefore(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        String type = signature.getMethod().getAnnotation(MockData.class).type();
        // For example, with type "detail", a mock map that is empty or null means the real method
        // runs and its result is returned.
        switch (type){
            case "card":
                List<TaskCardDTO> taskCardDTOList = mockTaskCard(signature, proceedingJoinPoint.getArgs());
                if (CollectionUtils.isNotEmpty(taskCardDTOList)){
                    return taskCardDTOList;
                }
                return (List<TaskCardDTO>) proceedingJoinPoint.proceed();
            case "detail":
                Map detailMap = mockTaskDetail(signature, proceedingJoinPoint.getArgs());
                if (MapUtils.isNotEmpty(detailMap)){
                    return detailMap;
                }
                return (Map) proceedingJoinPoint.proceed();
            case "backlogDetail":
                Map backLogMap = mockBacklogDetail(signature,proceedingJoinPoint.getArgs());
                if (MapUtils.isNotEmpty(backLogMap)){
                    return backLogMap;
                }
                return (Map) proceedingJoinPoint.proceed();
            case "toolbar":
                ToolbarDynamicIconInfoDTO toolbarDynamicIconInfoDTO = mockToolBar(signature, proceedingJoinPoint.getArgs());
                if (toolbarDynamicIconInfoDTO != null){
                    return toolbarDynamicIconInfoDTO;
                }
                return (ToolbarDynamicIconInfoDTO) proceedingJoinPoint.proceed();
            default:
                return null;
        }
    }

    /**
     * mock 卡片数据
     * @param signature
     * @param args
     * @return
     */
    private List<TaskCardDTO> mockTaskCard(MethodSignature signature,Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        String taskId = MapUtils.getString(paramsMap, "taskId");
        AuthoredUser user = (AuthoredUser)MapUtils.getObject(paramsMap, "user");
        // Mocking applies only when the intercepted method has a non-null argument in a parameter
        // named "user" and the configuration marks that user and tenant for mocking.
        if (user != null && AthenaMockConfig.isNeedMock(user.getUserId(),user.getTenantId())){
            return AthenaMockConfig.getMockTaskCrad();
        }
        return null;
    }

    /**
     * mock 根据id查询详情数据
     * @param signature
     * @param args
     * @return
     */
    private Map mockTaskDetail(MethodSignature signature,Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        // The id is read from a parameter named "workItemId". If it is absent or not numeric, null
        // is passed to getMockDetail.
        Long taskId = MapUtils.getLong(paramsMap, "workItemId",null);
        AuthoredUser user = (AuthoredUser)MapUtils.getObject(paramsMap, "user");
        if (user != null && AthenaMockConfig.isNeedMock(user.getUserId(),user.getTenantId())){
            return AthenaMockConfig.getMockDetail(taskId);
        }
        return null;
    }

    private Map mockBacklogDetail(MethodSignature signature,Object[] args){
        Map<String, Object> paramsMap = getParams(signature, args);
        // This key is spelled "workitemId" with a lowercase i. It must match the annotated
        // method's parameter name exactly for an id to be found.
        Long taskId = MapUtils.getLong(paramsMap, "workitemId",null);
        AuthoredUser user = (AuthoredUser)MapUtils.getObject(paramsMap, "user");
        if (user != null && AthenaMockConfig.isNeedMock(user.getUserId(),user.getTenantId())){
            return AthenaMockConfig.getMockBackLogDetail(taskId);
        }
        return null;
    }

    private ToolbarDynamicIconInfoDTO mockToolBar(MethodSignature signature,Object[] args){
        Map<String, Object> paramsMap = getParams(signature, args);
        String code = MapUtils.getString(paramsMap, "code",null);
        // The toolbar lookup reads the user from a parameter named "authoredUser", not "user".
        AuthoredUser user = (AuthoredUser)MapUtils.getObject(paramsMap, "authoredUser");
        if (user != null && AthenaMockConfig.isNeedMock(user.getUserId(),user.getTenantId())){
            return AthenaMockConfig.getMockToolbar(code);
        }
        return null;
    }

    /**
     * Keys are the parameter names reported by reflection. These are the source names only if the
     * class was compiled with parameter metadata. Otherwise they are arg0, arg1 and so on, every
     * named lookup above returns null, and no mock is used.
     */
    private Map<String, Object> getParams(MethodSignature signature, Object[] args) {
        Map<String, Object> paramsMap = Maps.newHashMap();
        Parameter[] parameters = signature.getMethod().getParameters();
        for (int i = 0; i < parameters.length; i++) {
            paramsMap.put(parameters[i].getName(), args[i]);
        }
        return paramsMap;
    }
}
