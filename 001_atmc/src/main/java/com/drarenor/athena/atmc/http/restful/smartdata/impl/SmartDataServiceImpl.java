package com.drarenor.athena.atmc.http.restful.smartdata.impl;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmDataFootPrintDTO;
import com.drarenor.athena.atmc.http.restful.smartdata.SmartDataService;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class SmartDataServiceImpl implements SmartDataService {

    @Override
    public PtmDataFootPrintDTO queryByActTmpId(String arg0, Map<String,Object> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
