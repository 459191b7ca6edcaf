package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the answer of a Graph request, whose data the
 * callback gets as its JSON object.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
