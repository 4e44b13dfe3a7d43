// Stand-in for AgentWeb: may refuse a page's permission request (return true to refuse).
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
