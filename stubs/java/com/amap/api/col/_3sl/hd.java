// Stand-in for the AMap SDK's internal FlatBuffers table: flatbuffers-java's Table.
package com.amap.api.col._3sl;

import com.google.flatbuffers.Table;

/**
 * Adds nothing to flatbuffers Table, so all behaviour is the library's own.
 */
public class hd extends Table {
}
