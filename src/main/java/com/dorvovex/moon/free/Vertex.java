/*
 * Copies a float array into a direct, native-order FloatBuffer at 4 bytes per float, rewound to
 * position 0 so readers start at the first value.
 */
package com.dorvovex.moon.free;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Vertex {
    public float[] vertex;
    public FloatBuffer buffer;
    
    public Vertex(float[] vertex) {
        this.vertex = vertex;
        prepare();
    }
    
    private void prepare() {
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertex.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        buffer = vbb.asFloatBuffer();
        buffer.put(vertex);
        buffer.position(0);
    }
}
