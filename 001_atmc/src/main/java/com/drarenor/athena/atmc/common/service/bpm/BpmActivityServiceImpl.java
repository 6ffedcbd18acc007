package com.drarenor.athena.atmc.common.service.bpm;

import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmActivityServiceImpl implements BpmActivityService {

    @Autowired
    private UserService userService;

    /**
     * Whether a task mail can go to the invitee: no address gives NoEmail, an address IAM knows no
     * user of gives NoRegister, else Normal.
     */
    @Override
    public WorkitemAppendixType getEmailType(String tenantId, String email, String tmProjectCode) {
        if (StringUtils.isBlank(email)) {
            return WorkitemAppendixType.NoEmail;
        }
        UserDTO user = userService.queryByEmail(email);
        if (user == null || StringUtils.isBlank(user.getId())) {
            return WorkitemAppendixType.NoRegister;
        }
        return WorkitemAppendixType.Normal;
    }
}
