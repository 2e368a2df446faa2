/*
 * Holds the body of one reply returned by HttpRequest.post.
 */
package net.milavio.common;

/**
 * A server reply. content is the body, "" when the request failed.
 */
public class HttpData {
	public String content = "";
}
