// Stand-in for the platform's legacy Apache HTTP client (org.apache.http.legacy, absent from Android 9+ and from Robolectric's android-all): only the type that Volley.newRequestQueue names for pre-Gingerbread devices, so that Volley links on the JVM; Volley itself uses HurlStack.
package org.apache.http.client;

public interface HttpClient {
}
