/*
 * Stand-in for the Facebook SDK's graph response (see GraphRequest): the callers read the parsed
 * object or array handed with it, not the response itself.
 */
package com.facebook;

public class GraphResponse {
}
