/*
 * Stand-in for AndEngine's org.andengine.opengl.vbo.VertexBufferObjectManager (AndEngine is not
 * served). Nothing is drawn, so it holds no buffers; shapes are still created with it.
 */
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
