package com.drarenor.athena.atmc.http.restful.aglie.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.domain.task.ActivityDataDTO;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class AglieServiceImpl implements AglieService {

    @Override
    public void clearCache(Integer arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public BaseResultDTO<JSONObject> getData(ActivityDataDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
