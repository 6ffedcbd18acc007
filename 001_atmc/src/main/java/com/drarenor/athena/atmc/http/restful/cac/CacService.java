package com.drarenor.athena.atmc.http.restful.cac;

import com.drarenor.athena.atmc.http.restful.cac.model.UserAppDTO;
import java.util.List;

public interface CacService {

    List<UserAppDTO> qryUserAppByUserId(String arg0);

    List<String> queryUserByAppCode(String arg0);
}
