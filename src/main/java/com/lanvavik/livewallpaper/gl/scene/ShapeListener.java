/*
 * Implemented by GlScene, which drops the reported shape from its draw list.
 */
package com.lanvavik.livewallpaper.gl.scene;

public interface ShapeListener {

    public void onShapeRemoved(GlShape shape);
}
