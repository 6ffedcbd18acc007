package com.galritor.agile.framework.core.context.chain;

import com.galritor.agile.framework.core.context.JaContextLink;
import com.galritor.agile.framework.core.context.biz.JaCoreContext;
import com.galritor.agile.framework.core.context.biz.JaCoreContextEntity;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * A chain of links of type L, found through META-INF/services under L's name and sorted by
 * order(): inherit fills the thread's core context from a carrier S, transmit writes it to a
 * header map, remove clears it.
 */
public abstract class MapTargetContextChain<S, L extends JaContextLink> {

    private final List<L> links = new ArrayList<>();

    @SuppressWarnings("unchecked")
    protected MapTargetContextChain() {
        Object linkType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
        ServiceLoader.load((Class<L>) linkType).forEach(links::add);
        links.sort(Comparator.comparingInt(JaContextLink::order));
    }

    @SuppressWarnings("unchecked")
    public void inherit(S source) {
        JaCoreContextEntity context = JaCoreContext.getInstance().get();
        links.forEach(link -> link.inherit(source, context));
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> transmit() {
        Map<String, String> target = new LinkedHashMap<>();
        JaCoreContextEntity context = JaCoreContext.getInstance().get();
        links.forEach(link -> link.transmit(context, target));
        return target;
    }

    public void remove() {
        links.forEach(JaContextLink::remove);
        JaCoreContext.getInstance().remove();
    }
}
