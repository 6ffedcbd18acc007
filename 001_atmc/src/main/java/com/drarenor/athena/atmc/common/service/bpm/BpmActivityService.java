/*
 * Decides, as a WorkitemAppendixType, whether a task invitation can be mailed to an address.
 */
package com.drarenor.athena.atmc.common.service.bpm;

import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;

public interface BpmActivityService {

    WorkitemAppendixType getEmailType(String tenantId, String email, String tmProjectCode);
}
