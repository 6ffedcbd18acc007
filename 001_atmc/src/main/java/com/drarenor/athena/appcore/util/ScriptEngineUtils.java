package com.drarenor.athena.appcore.util;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Runs JavaScript through Nashorn. Each script runs in its own global scope.
 */
public final class ScriptEngineUtils {

    private static final ScriptEngineUtils INSTANCE = new ScriptEngineUtils();

    private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

    private ScriptEngineUtils() {
    }

    public static ScriptEngineUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The value of the script's last statement; a JavaScript object comes back as a ScriptObjectMirror.
     */
    public synchronized Object executeScript(String script) {
        try {
            return engine.eval(script, engine.createBindings());
        } catch (ScriptException e) {
            throw new IllegalArgumentException("script failed: " + e.getMessage(), e);
        }
    }
}
