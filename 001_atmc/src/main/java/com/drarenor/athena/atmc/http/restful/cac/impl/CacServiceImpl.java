package com.drarenor.athena.atmc.http.restful.cac.impl;

import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.cac.model.UserAppDTO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class CacServiceImpl implements CacService {

    @Override
    public List<UserAppDTO> qryUserAppByUserId(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<String> queryUserByAppCode(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
