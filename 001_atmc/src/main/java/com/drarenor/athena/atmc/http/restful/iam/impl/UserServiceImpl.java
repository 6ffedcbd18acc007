package com.drarenor.athena.atmc.http.restful.iam.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.usersetting.PersonalizedDto;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.ReplyInviteResultDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import java.util.List;
import java.util.Map;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

    @Override
    public String getActualPerformId(String arg0, String arg1, AuthoredUser arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Boolean getMessageDoNotDisturbUserId(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String getUserAcceptContacts(String arg0, Long arg1, Object arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String getUserLangMetadataAllTenant(Object arg0, Object arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String getUserLangNameByUserId(Object arg0, String arg1, Object arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public ResponseEntity<Map> invoiceTaxno(String arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public UserDTO query(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public UserDTO query(String arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public UserDTO queryByEmail(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public PersonalizedDto queryPersonalizedInfo(Object arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String queryUserEmail(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public ReplyInviteResultDTO replyInvite(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Integer updatePersonalizedInfo(String arg0, List<Object> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
