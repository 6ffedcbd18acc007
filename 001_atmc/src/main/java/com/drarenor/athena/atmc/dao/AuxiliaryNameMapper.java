package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.AuxiliaryNameData;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 辅助资料筛选DAO
 */
@Component
public interface AuxiliaryNameMapper extends BaseMapper<AuxiliaryNameData> {

    /**
     * 批量添加辅助资料
     * @param dataList 辅助资料集合
     *
     */
    int batchAdd(@Param("dataList") List<AuxiliaryNameData> dataList);

}
