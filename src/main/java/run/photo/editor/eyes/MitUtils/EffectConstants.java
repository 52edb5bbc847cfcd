/*
 * Holds the drawable ids of the effect strip's icons; an icon's index is the effect number
 * EffectProcessor reports when that icon is tapped.
 */
package run.photo.editor.eyes.MitUtils;

import run.photo.editor.eyes.R;

/**
 * One icon per effect of the effects library, in effect order.
 */
public class EffectConstants {
    /**
     * 34 icons, so effect numbers run from 0 to 33 and the strip shows 34 items; a new effect
     * needs its icon added at the matching index.
     */
    public static final int[] effects = {
            R.drawable.effect0,
            R.drawable.effect1,
            R.drawable.effect2,
            R.drawable.effect3,
            R.drawable.effect4,
            R.drawable.effect5,
            R.drawable.effect6,
            R.drawable.effect7,
            R.drawable.effect8,
            R.drawable.effect9,
            R.drawable.effect10,
            R.drawable.effect11,
            R.drawable.effect12,
            R.drawable.effect13,
            R.drawable.effect14,
            R.drawable.effect15,
            R.drawable.effect16,
            R.drawable.effect17,
            R.drawable.effect18,
            R.drawable.effect19,
            R.drawable.effect20,
            R.drawable.effect21,
            R.drawable.effect22,
            R.drawable.effect23,
            R.drawable.effect24,
            R.drawable.effect25,
            R.drawable.effect26,
            R.drawable.effect27,
            R.drawable.effect28,
            R.drawable.effect29,
            R.drawable.effect30,
            R.drawable.effect31,
            R.drawable.effect32,
            R.drawable.effect33
    };
}
