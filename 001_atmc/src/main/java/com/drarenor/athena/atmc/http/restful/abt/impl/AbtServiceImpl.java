package com.drarenor.athena.atmc.http.restful.abt.impl;

import com.drarenor.athena.atmc.http.restful.abt.AbtService;
import com.drarenor.athena.atmc.http.restful.abt.model.NoticeAbtRepairDto;
import org.springframework.stereotype.Service;

@Service
public class AbtServiceImpl implements AbtService {

    @Override
    public void noticeRepairApcData(NoticeAbtRepairDto arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
