// Stand-in for AgentWeb: the app's WebChromeClient type.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
