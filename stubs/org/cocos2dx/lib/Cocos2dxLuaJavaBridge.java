/*
 * Stand-in for cocos2d-x's Lua bridge: the Lua side of the game. Each string that Lua receives is
 * printed and kept, in order, so a run or test can read what Lua received.
 */
package org.cocos2dx.lib;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class Cocos2dxLuaJavaBridge {
    /**
     * What Lua received: "fn#<handle> <- <string>" or "<global> <- <string>".
     */
    public static final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private static final Set<Integer> released = new HashSet<>();

    /**
     * A released function is gone from Lua: the call reaches nothing.
     */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        if (released.contains(luaFunctionId)) {
            System.out.println("[lua] fn#" + luaFunctionId + " was released, " + value + " not received");
            return -1;
        }
        return receive("fn#" + luaFunctionId, value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        released.add(luaFunctionId);
        return 0;
    }

    /**
     * Only recorded; unlike cocos2d-x, no Lua global is looked up or run.
     */
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return receive(luaFunctionName, value);
    }

    private static int receive(String function, String value) {
        String call = function + " <- " + value;
        System.out.println("[lua] " + call);
        received.add(call);
        return 0;
    }
}
