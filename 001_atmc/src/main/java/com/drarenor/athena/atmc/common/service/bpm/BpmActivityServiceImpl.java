package com.drarenor.athena.atmc.common.service.bpm;

import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import org.springframework.stereotype.Service;

@Service
public class BpmActivityServiceImpl implements BpmActivityService {

    @Override
    public WorkitemAppendixType getEmailType(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
