/*
 * Stand-in for KSY streamer SDK's GLRender: the streamer's GL context that filters are made for.
 * No GL work is done by the stand-in, so it only ties a filter to its streamer.
 */
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
