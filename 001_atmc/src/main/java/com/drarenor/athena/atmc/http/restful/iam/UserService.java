/*
 * User lookups and settings in IAM: the performer behind an e-mail, do-not-disturb, accepted
 * contacts, language, personal settings, tax-number tenant checks and replies to tenant
 * invitations. Methods that take a token or an AuthoredUser let the caller choose whose identity
 * the remote call carries.
 */
package com.drarenor.athena.atmc.http.restful.iam;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.usersetting.PersonalizedDto;
import com.drarenor.athena.atmc.http.restful.iam.model.ReplyInviteResultDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import java.util.List;
import java.util.Map;
import org.springframework.http.ResponseEntity;

public interface UserService {

    String getActualPerformId(String tenantId, String emailAddress, AuthoredUser user);

    Boolean getMessageDoNotDisturbUserId(String userId, String tenantId, String token);

    String getUserAcceptContacts(String accountId, Long tenantSid, String token);

    String getUserLangMetadataAllTenant(String userId, String token);

    String getUserLangNameByUserId(String userId, String tenantId, String token);

    ResponseEntity<Map> invoiceTaxno(String taxNo, AuthoredUser user);

    /**
     * The overload without a token; the implementation uses the current token, and queryUserEmail
     * goes through it.
     */
    UserDTO query(String userId);

    UserDTO query(String userId, String token);

    UserDTO queryByEmail(String email);

    PersonalizedDto queryPersonalizedInfo(Long tenantSid, String userId, String key, String catalogId);

    String queryUserEmail(String userId);

    ReplyInviteResultDTO replyInvite(String email, String tenantId, String appCode, String locale);

    Integer updatePersonalizedInfo(String userId, List<Object> settings);
}
