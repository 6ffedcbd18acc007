package com.drarenor.athena.atmc.common.bk.service;

import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;

import java.util.List;
import java.util.Map;

/**
 * Business-key index upkeep and the different-data records, for the data-uniformity tools.
 */
public interface BusinessKeyService {

    void deleteIndexFromCollections(String indexName);

    void insertIndexFromCollections(Map<String, Object> paramMap);

    /**
     * The cards' pending different-data records.
     */
    List<DifferentDataDTO> queryDifferentDataByWorkitemId(String tenantId, List<Long> workitemIds);
}
