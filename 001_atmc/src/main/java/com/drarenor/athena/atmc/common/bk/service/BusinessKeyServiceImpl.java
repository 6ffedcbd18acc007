/*
 * Handles the business-key calls in two ways. The two index operations are passed straight to
 * BkTaskActivityService. The different-data query is answered here by reading bk task activity
 * rows through the mapper and copying each matching row into a new DTO.
 */
package com.drarenor.athena.atmc.common.bk.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;
import com.drarenor.athena.atmc.dao.BkTaskActivityMapper;
import com.drarenor.athena.atmc.domain.BkTaskActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessKeyServiceImpl implements BusinessKeyService {

    @Autowired
    private BkTaskActivityService bkTaskActivityService;
    @Autowired
    private BkTaskActivityMapper bkTaskActivityMapper;

    @Override
    public void deleteIndexFromCollections(String indexName) {
        bkTaskActivityService.deleteIndexFromCollections(indexName);
    }

    @Override
    public void insertIndexFromCollections(Map<String, Object> paramMap) {
        bkTaskActivityService.insertIndexFromCollections(paramMap);
    }

    @Override
    public List<DifferentDataDTO> queryDifferentDataByWorkitemId(String tenantId, List<Long> workitemIds) {
        // A null or empty id list returns an empty, modifiable list without touching the database.
        if (CollectionUtils.isEmpty(workitemIds)) {
            return new ArrayList<>();
        }
        // pending records only (type 0); synced ones have type 1
        QueryWrapper<BkTaskActivity> wrapper = new QueryWrapper<>();
        // For tenant "t1" and ids [5, 7], this selects the t1 rows whose card_id is 5 or 7 and
        // whose type is 0.
        wrapper.eq("tenant_id", tenantId).in("card_id", workitemIds).eq("type", 0);
        return bkTaskActivityMapper.selectList(wrapper).stream().map(activity -> {
            DifferentDataDTO dto = new DifferentDataDTO();
            // Spring's copyProperties fills only the DTO properties whose names and types match
            // readable entity properties; the rest keep their defaults.
            BeanUtils.copyProperties(activity, dto);
            return dto;
        }).collect(Collectors.toList());
    }
}
