package run.photo.editor.eyes.MitUtils;

import run.photo.editor.eyes.R;

/**
 * Names and art tables shared by the screens. FOLDER_NAME is the folder on external storage that
 * Final saves into and My Creations lists.
 */
public class AppConstants {
    public static final String FOLDER_NAME = "Eyes Photo Editor";
    public static final String SHARE_TEXT = "Made with Eyes Photo Editor";

    public static final Integer[] frames = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3};
    public static final Integer[] frameThumbnails = frames;

    // A mask and its thumbnail share an index, so both arrays have the same length.
    public static final Integer[] shapeMasks = {R.drawable.mask_circle, R.drawable.mask_diamond,
            R.drawable.mask_triangle, R.drawable.mask_square};
    public static final Integer[] shapeThumbnails = shapeMasks;

    public static final Integer[] smileyCategory1 = {R.drawable.smiley1_1, R.drawable.smiley1_2, R.drawable.smiley1_3};
    public static final Integer[] smileyCategory2 = {R.drawable.smiley2_1, R.drawable.smiley2_2, R.drawable.smiley2_3};
    public static final Integer[] smileyCategory3 = {R.drawable.smiley3_1, R.drawable.smiley3_2, R.drawable.smiley3_3};
    public static final Integer[] smileyCategory4 = {R.drawable.smiley4_1, R.drawable.smiley4_2, R.drawable.smiley4_3};
    public static final Integer[] smileyCategory5 = {R.drawable.smiley5_1, R.drawable.smiley5_2, R.drawable.smiley5_3};
    public static final Integer[] smileyCategory6 = {R.drawable.smiley6_1, R.drawable.smiley6_2, R.drawable.smiley6_3};
    public static final Integer[] smileyCategory7 = {R.drawable.smiley7_1, R.drawable.smiley7_2, R.drawable.smiley7_3};
    public static final Integer[] smileyCategory8 = {R.drawable.smiley8_1, R.drawable.smiley8_2, R.drawable.smiley8_3};
}
