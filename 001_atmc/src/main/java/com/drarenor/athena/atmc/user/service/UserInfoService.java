/*
 * Resolves eligible users in three narrowing steps. EocService returns the users matching the EOC
 * parameters, disabled users are dropped, and when an app code is given only the users CacService
 * reports for that app remain. The survivors are copied into UserInfoDTO. Each step returns a new
 * empty list as soon as nothing is left.
 */
package com.drarenor.athena.atmc.user.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.user.model.dto.UserInfoDTO;
import com.drarenor.athena.atmc.user.model.req.GetEligibleUserReq;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserInfoService {

    private static final Logger log = LoggerFactory.getLogger(UserInfoService.class);

    @Autowired
    private EocService eocService;

    @Autowired
    private CacService cacService;


    /**
     * 根据应用标识和eoc参数，返回有资格的用户信息
     * @param req 应用标识和eoc参数
     * @return 用户信息
     */
    public List<UserInfoDTO> getEligibleUser(GetEligibleUserReq req) {
        // 返回租户下所有eoc参数满足要求的用户列表
        List<EocTenantAllUserDTO.EocUserDTO> userList = eocService.getAllUserByParams(req.getEocParams());
        if (CollectionUtil.isEmpty(userList)) {
            return new ArrayList<>();
        }

        // 筛选用户状态为“启用”的
        userList = userList.stream().filter(EocTenantAllUserDTO.EocUserDTO::getStatus).collect(Collectors.toList());
        if (CollectionUtil.isEmpty(userList)) {
            return new ArrayList<>();
        }

        // 应用标识是否存在
        if (StringUtils.isNotBlank(req.getAppCode())) {
            // 是：查询有该应用权限的用户，与目前结果取交集
            List<String> userIds = cacService.queryUserByAppCode(req.getAppCode());
            // A blank app code skips this filter, so every enabled user is returned. For users A,
            // B and C with app users [B, D], only B remains.
            userList = userList.stream().filter(eocUserDTO -> userIds.contains(eocUserDTO.getUserId())).collect(Collectors.toList());
        }

        if (CollectionUtil.isEmpty(userList)) {
            return new ArrayList<>();
        }

        // 转换为 UserInfoDTO
        List<UserInfoDTO> userInfoDTOList = new ArrayList<>();
        userList.forEach(eocUserDTO -> {
            // BeanUtil.copyProperties creates a new UserInfoDTO and fills its properties from
            // same-named ones; the order of the EOC list is kept.
            userInfoDTOList.add(BeanUtil.copyProperties(eocUserDTO, UserInfoDTO.class));
        });

        return userInfoDTOList;
    }
}
