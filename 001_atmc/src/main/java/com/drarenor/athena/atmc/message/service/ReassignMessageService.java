/*
 * Declares the operation that sends a message about a list of reassignment errors for a user.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

/**
 * 处理重新指派消息的接口
 */
public interface ReassignMessageService {

    void sendReassignExceptionMessage(List<Map> errorList, AuthoredUser authoredUser);
}
