package com.drarenor.athena.atmc.common.bk.service;

import com.drarenor.athena.atmc.common.bk.domain.TEProjectBKLackData;
import java.util.List;
import java.util.Map;
import javax.validation.Valid;
import net.sf.json.JSONObject;

public interface BkTaskActivityService {

    void deleteIndexFromCollections(String arg0);

    Object getTmBusinessKeyNew(String arg0, String arg1, JSONObject arg2);

    void insertIndexFromCollections(Map<String,Object> arg0);

    Object insertLackDataByParam(Map<String,Object> arg0);

    Object insertLackDataForTaskEngine(@Valid TEProjectBKLackData arg0);

    void insertOriBk(List<Object> arg0, List<Object> arg1, long arg2, String arg3, String arg4);

    List<Map> selectBusinessKeyByTaskId(String arg0, Long arg1);

    List<Map> selectByParam(String arg0, String arg1, String arg2);

    List<Map> selectByParamWithIndex(String arg0, String arg1, String arg2);

    List<Map> selectTaskIdByBusinessKeyFuzzyV2(String arg0, String arg1, List<Map> arg2);

    List<Map> selectWithMultipleBusinessKeys(String arg0, String arg1, List<Map> arg2);

    void updateBkTaskActivity(String arg0, String arg1, long arg2, Map<String,Object> arg3);
}
