package com.drarenor.athena.atmc.bpm.process.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class BpmProcessProjectServiceImpl {

    public List<Map<String,Object>> batchQueryProjectWithSerialNumber(List<String> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void closeProject(Map<String,Object> arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object existsProcessSerialNumber(String arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public String getMergeProjectKey(BpmProcessDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public String getTaskName(JSONObject arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public boolean hasProcess(BpmProcessDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Map<String,Object> queryProjectWithSerialNumber(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
