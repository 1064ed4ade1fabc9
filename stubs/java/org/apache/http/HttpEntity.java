// Stand-in for the platform's legacy Apache HTTP library (org.apache.http.legacy, absent from Android 9+ and from Robolectric's android-all): only the type that Volley's BaseHttpStack names in its adapter for old stacks, so that Volley links on the JVM; Volley itself uses HurlStack.
package org.apache.http;

public interface HttpEntity {
}
