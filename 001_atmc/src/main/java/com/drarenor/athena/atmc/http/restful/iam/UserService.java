package com.drarenor.athena.atmc.http.restful.iam;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.usersetting.PersonalizedDto;
import com.drarenor.athena.atmc.http.restful.iam.model.ReplyInviteResultDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import java.util.List;
import java.util.Map;
import org.springframework.http.ResponseEntity;

public interface UserService {

    String getActualPerformId(String arg0, String arg1, AuthoredUser arg2);

    Boolean getMessageDoNotDisturbUserId(String arg0, String arg1, String arg2);

    String getUserAcceptContacts(String arg0, Long arg1, Object arg2);

    String getUserLangMetadataAllTenant(Object arg0, Object arg1);

    String getUserLangNameByUserId(Object arg0, String arg1, Object arg2);

    ResponseEntity<Map> invoiceTaxno(String arg0, AuthoredUser arg1);

    UserDTO query(String arg0);

    UserDTO query(String arg0, String arg1);

    UserDTO queryByEmail(String arg0);

    PersonalizedDto queryPersonalizedInfo(Object arg0, String arg1, String arg2, String arg3);

    String queryUserEmail(String arg0);

    ReplyInviteResultDTO replyInvite(String arg0, String arg1, String arg2, String arg3);

    Integer updatePersonalizedInfo(String arg0, List<Object> arg1);
}
