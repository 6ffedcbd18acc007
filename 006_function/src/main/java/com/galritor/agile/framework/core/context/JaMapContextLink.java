package com.galritor.agile.framework.core.context;

import java.util.Map;

/**
 * A link of JaMapContextChain: from an incoming header map into the context C, from C to outgoing headers.
 */
public interface JaMapContextLink<C> extends JaContextLink<Map<String, String>, Map<String, String>, C> {
}
