package com.drarenor.athena.atmc.common.bk.service;

import com.drarenor.athena.atmc.common.bk.domain.TEProjectBKLackData;
import java.util.List;
import java.util.Map;
import javax.validation.Valid;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class BkTaskActivityServiceImpl implements BkTaskActivityService {

    @Override
    public void deleteIndexFromCollections(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object getTmBusinessKeyNew(String arg0, String arg1, JSONObject arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void insertIndexFromCollections(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object insertLackDataByParam(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object insertLackDataForTaskEngine(TEProjectBKLackData arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void insertOriBk(List<Object> arg0, List<Object> arg1, long arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> selectBusinessKeyByTaskId(String arg0, Long arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> selectByParam(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> selectByParamWithIndex(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> selectTaskIdByBusinessKeyFuzzyV2(String arg0, String arg1, List<Map> arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> selectWithMultipleBusinessKeys(String arg0, String arg1, List<Map> arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void updateBkTaskActivity(String arg0, String arg1, long arg2, Map<String,Object> arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
