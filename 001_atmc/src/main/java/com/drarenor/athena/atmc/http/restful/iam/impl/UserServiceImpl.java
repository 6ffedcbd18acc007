/*
 * Reads and updates users in IAM over HTTP. Every path goes through uri(), which prefixes iamUri
 * and /api/iam/v2. Methods taking a token or AuthoredUser use callAs, with token() falling back to
 * the current token for a null user, while the rest use call without a token. Several settings
 * reads share /user/metadata and differ only in query and in the field they return. The language
 * read across tenants goes through the self proxy.
 */
package com.drarenor.athena.atmc.http.restful.iam.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.domain.usersetting.PersonalizedDto;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.ReplyInviteResultDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserMetadataDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * The users of IAM, the platform's sign-in host at {@code athena.env.iamUri}: who they are, their
 * settings (language, do-not-disturb, contacts, personal settings) and invitations into tenants.
 */
@Service
public class UserServiceImpl implements UserService {

    /**
     * Reply shapes shared by the user reads and the metadata reads.
     */
    private static final TypeReference<UserDTO> USER = new TypeReference<UserDTO>() {};
    private static final TypeReference<UserMetadataDTO> METADATA = new TypeReference<UserMetadataDTO>() {};

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** This service through its proxy, so that UserMetaCache caches getUserMetadataInAllTenant. */
    @Lazy
    @Autowired
    private UserServiceImpl self;

    @Override
    public String getActualPerformId(String tenantId, String emailAddress, AuthoredUser user) {
        // Finds the IAM user behind an e-mail within a tenant and returns its id, or null when
        // there is none.
        UserDTO performer = client.callAs(token(user), HttpMethod.GET, uri("/user/email?email={email}&tenantId={tenantId}"), null,
                USER, emailAddress, tenantId);
        return performer == null ? null : performer.getId();
    }

    @Override
    public Boolean getMessageDoNotDisturbUserId(String userId, String tenantId, String token) {
        // True only when metadata comes back and doNotDisturb is TRUE; absent metadata or a null
        // flag gives false.
        UserMetadataDTO metadata = client.callAs(token, HttpMethod.GET, uri("/user/metadata?userId={userId}&tenantId={tenantId}"),
                null, METADATA, userId, tenantId);
        return metadata != null && Boolean.TRUE.equals(metadata.getDoNotDisturb());
    }

    @Override
    public String getUserAcceptContacts(String accountId, Long tenantSid, String token) {
        // Keyed by tenantSid instead of tenantId, and the accountId goes in as userId.
        UserMetadataDTO metadata = client.callAs(token, HttpMethod.GET, uri("/user/metadata?userId={userId}&tenantSid={tenantSid}"),
                null, METADATA, accountId, tenantSid);
        return metadata == null ? null : metadata.getAcceptContacts();
    }

    @Override
    public String getUserLangMetadataAllTenant(String userId, String token) {
        // A call on this would skip the Spring proxy, so it goes through self.
        UserMetadataDTO metadata = self.getUserMetadataInAllTenant(userId, token);
        return metadata == null ? null : metadata.getLanguage();
    }

    /** The user's settings whatever the tenant. */
    public UserMetadataDTO getUserMetadataInAllTenant(String userId, String token) {
        // No tenant parameter, so the settings are not tied to one tenant.
        return client.callAs(token, HttpMethod.GET, uri("/user/metadata?userId={userId}"), null, METADATA, userId);
    }

    @Override
    public String getUserLangNameByUserId(String userId, String tenantId, String token) {
        // Same request as getMessageDoNotDisturbUserId; this one reads language.
        UserMetadataDTO metadata = client.callAs(token, HttpMethod.GET, uri("/user/metadata?userId={userId}&tenantId={tenantId}"),
                null, METADATA, userId, tenantId);
        return metadata == null ? null : metadata.getLanguage();
    }

    /** IAM's answer on the tenant of a tax number: data holds exit ("true" when there is one), tenantId, tenantName, tenantSid. */
    @Override
    public ResponseEntity<Map> invoiceTaxno(String taxNo, AuthoredUser user) {
        // Always wraps the reply in 200 OK, so a failed lookup shows up as a null body, not as an
        // error status.
        return ResponseEntity.ok(client.callAs(token(user), HttpMethod.GET, uri("/tenant/invoice/taxno?taxNo={taxNo}"), null,
                new TypeReference<Map>() {}, taxNo));
    }

    @Override
    public UserDTO query(String userId) {
        // Uses the token of the current request.
        return query(userId, RemoteHostClient.currentToken());
    }

    @Override
    public UserDTO query(String userId, String token) {
        return client.callAs(token, HttpMethod.GET, uri("/user?userId={userId}"), null, USER, userId);
    }

    @Override
    public UserDTO queryByEmail(String email) {
        // Searches by e-mail across tenants and sends no token of its own.
        return client.call(HttpMethod.GET, uri("/user/email?email={email}"), null, USER, email);
    }

    @Override
    public PersonalizedDto queryPersonalizedInfo(Long tenantSid, String userId, String key, String catalogId) {
        // Values follow placeholder order userId, tenantSid, catalogId, key, which differs from
        // the method's parameter order.
        return client.call(HttpMethod.GET, uri("/user/personalized?userId={userId}&tenantSid={tenantSid}&catalogId={catalogId}&key={key}"),
                null, new TypeReference<PersonalizedDto>() {}, userId, tenantSid, catalogId, key);
    }

    @Override
    public String queryUserEmail(String userId) {
        // Goes through query(userId), so it uses the current token.
        UserDTO user = query(userId);
        return user == null ? null : user.getEmail();
    }

    @Override
    public ReplyInviteResultDTO replyInvite(String email, String tenantId, String appCode, String locale) {
        Map<String, Object> invitation = new HashMap<>();
        invitation.put("email", email);
        invitation.put("tenantId", tenantId);
        invitation.put("appCode", appCode);
        invitation.put("locale", locale);
        // Posts the invitation reply without a token and returns IAM's code and message.
        return client.call(HttpMethod.POST, uri("/tenant/invite"), invitation, new TypeReference<ReplyInviteResultDTO>() {});
    }

    @Override
    public Integer updatePersonalizedInfo(String userId, List<Object> settings) {
        // The settings list is sent under the key items.
        Map<String, Object> update = new HashMap<>();
        update.put("userId", userId);
        update.put("items", settings);
        return client.call(HttpMethod.POST, uri("/user/personalized/update"), update, new TypeReference<Integer>() {});
    }

    /**
     * A null user falls back to the current request's token.
     */
    private static String token(AuthoredUser user) {
        return user == null ? RemoteHostClient.currentToken() : user.getToken();
    }

    /**
     * Every IAM path goes through here, so each path must start with a slash.
     */
    private String uri(String path) {
        return envProperties.getIamUri() + "/api/iam/v2" + path;
    }
}
