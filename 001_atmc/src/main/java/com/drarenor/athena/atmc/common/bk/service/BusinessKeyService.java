package com.drarenor.athena.atmc.common.bk.service;

import java.util.List;
import java.util.Map;

public interface BusinessKeyService {

    void deleteIndexFromCollections(String arg0);

    void insertIndexFromCollections(Map<String,Object> arg0);

    Object queryDifferentDataByWorkitemId(String arg0, List<Long> arg1);
}
