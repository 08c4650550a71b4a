// Stand-in for the Facebook SDK (com.facebook): a graph request's method.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
