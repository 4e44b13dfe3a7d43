// Stand-in for AgentWeb: UI controller handed to the builder (no behaviour of its own here).
package com.just.agentweb;

public class AgentWebUIControllerImplBase {
}
