package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.AuxiliaryAssistData;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 辅助资料筛选DAO
 */
@Component
public interface AuxiliaryAssistMapper extends BaseMapper<AuxiliaryAssistData> {

    /**
     * 批量添加辅助资料具体值
     * @param dataList 辅助资料具体值集合
     *
     */
    int batchInsert(@Param("dataList") List<AuxiliaryAssistData> dataList);
}
