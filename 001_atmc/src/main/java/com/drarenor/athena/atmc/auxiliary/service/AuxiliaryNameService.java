package com.drarenor.athena.atmc.auxiliary.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.auxiliary.model.AuxiliaryNameDto;
import com.drarenor.athena.atmc.domain.AuxiliaryNameData;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface AuxiliaryNameService {

    /**
     * 辅助企业名单查询
     * @param auxiliaryNameDto
     * @return
     */
    List<AuxiliaryNameData> queryList(AuxiliaryNameDto auxiliaryNameDto);

    /**
     * 删除辅助名单数据
     * @param id
     * @return
     */
    int delete(Long id);

    /**
     * 新增辅助名单数据
     * @param user
     * @param auxiliaryNameDto
     * @return
     */
    int add(AuthoredUser user, AuxiliaryNameDto auxiliaryNameDto);

    /**
     * 更新辅助名单数据的状态
     * @param user
     * @param id
     * @param status
     * @return
     */
    int changeStatus(AuthoredUser user,Long id,Integer status);

    /**
     * 按租户、企业及状态统计数据数量
     * @param tenantId
     * @param companyId
     * @param status
     * @return
     */
    int countWithCondition(String tenantId,String companyId,Integer status);

    /**
     * 修改辅助名单数据
     * @param user
     * @param auxiliaryNameDto
     * @return
     */
    int update(AuthoredUser user, AuxiliaryNameDto auxiliaryNameDto);

    int batchAdd(AuthoredUser user,List<AuxiliaryNameDto> list);

    /**
     * excel数据导入处理
     * @param user
     * @param is
     * @param fileName
     * @return
     */
    Map<String, Object> dealUpload(AuthoredUser user, InputStream is, String fileName);
}
