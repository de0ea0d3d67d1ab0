/*
 * Lists the drawable resources per capsule; a capsule's textures are picked by position in its
 * array, so reordering entries swaps images.
 */
package com.lanvavik.livewallpaper.util;

import org.lanvavik.com.preview.R;

/**
 * Each capsule's textures, in the order its constructor indexes them.
 */
public final class ResourceIds {
    /**
     * The four arrays hold 3, 5, 4 and 4 entries, 16 in all, the texture count SceneRendererTest
     * expects to be created and deleted.
     */
    public static final int[] capsuleOneIds = {
            R.drawable.capsule_one_sky, R.drawable.capsule_one_hills, R.drawable.capsule_one_front};
    public static final int[] capsuleTwoIds = {
            R.drawable.capsule_two_sky, R.drawable.capsule_two_flower, R.drawable.capsule_two_tree,
            R.drawable.capsule_two_field, R.drawable.capsule_two_horizon};
    public static final int[] capsuleThreeIds = {
            R.drawable.capsule_three_sky, R.drawable.capsule_three_mist,
            R.drawable.capsule_three_hills, R.drawable.capsule_three_moon};
    public static final int[] capsuleFourIds = {
            R.drawable.capsule_four_sky, R.drawable.capsule_four_sun, R.drawable.capsule_four_front,
            R.drawable.capsule_four_glow};
}
