// Stand-in for the AMap SDK's internal FlatBuffers builder: flatbuffers-java's FlatBufferBuilder.
package com.amap.api.col._3sl;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Adds nothing to FlatBufferBuilder, so all behaviour is the library's own.
 */
public class gd extends FlatBufferBuilder {
}
