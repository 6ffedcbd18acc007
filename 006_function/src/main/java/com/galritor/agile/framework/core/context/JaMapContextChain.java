package com.galritor.agile.framework.core.context;

import com.galritor.agile.framework.core.context.chain.MapTargetContextChain;

import java.util.Map;

/**
 * The context chain for plain header maps, its links from META-INF/services under JaMapContextLink.
 */
public class JaMapContextChain extends MapTargetContextChain<Map<String, String>, JaMapContextLink> {

    private JaMapContextChain() {
    }

    public static JaMapContextChain getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static final JaMapContextChain instance = new JaMapContextChain();
    }
}
