// Stand-in for AgentWeb: the app's WebViewClient type.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
