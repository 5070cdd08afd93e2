// Stand-in for the uni-app runtime (not rebuilt here): the page's callback for a module method.
package io.dcloud.feature.uniapp.bridge;

/**
 * The runtime's callback also offers invokeAndKeepAlive; this stub has only invoke.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
