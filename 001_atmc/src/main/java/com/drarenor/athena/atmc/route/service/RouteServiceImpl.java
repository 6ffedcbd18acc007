package com.drarenor.athena.atmc.route.service;

import com.drarenor.athena.atmc.common.domain.route.Route;
import org.springframework.stereotype.Service;

@Service
public class RouteServiceImpl implements RouteService {

    @Override
    public Object changeSelected(Long arg0, Long arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object getRouteByMainTaskId(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Route getRouteByTaskId(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Route getRouteByTaskId(Long arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
