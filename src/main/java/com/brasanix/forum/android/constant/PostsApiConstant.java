package com.brasanix.forum.android.constant;

/**
 * Constants of its implementers; none is read by name yet.
 */
public interface PostsApiConstant {
}
