package com.drarenor.athena.atmc.common.service.bpm;

import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;

public interface BpmActivityService {

    WorkitemAppendixType getEmailType(String arg0, String arg1, String arg2);
}
