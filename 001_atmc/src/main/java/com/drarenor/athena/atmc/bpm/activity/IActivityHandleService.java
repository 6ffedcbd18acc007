/*
 * Contract for reacting to changed activity steps and for closing an activity with a String
 * result. One closeActivity overload also takes a list of BpmActivityWorkitem records along with
 * the user; the other takes only the user.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmActivityClosedDTO;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;

import java.util.List;

public interface IActivityHandleService {

    void changed(List<BpmActivityStepDTO> bpmActivityStepDTOList);

    String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser currentUser, List<BpmActivityWorkitem> bpmActivityWorkitemList);

    String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser authoredUser);
}
