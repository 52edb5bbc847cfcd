/*
 * Builds one tab per sticker category and shows the selected category's drawables in a grid. The
 * current category name is held in a field, set by the tabs and read when a sticker is tapped.
 * That name and the tapped grid position are returned as the result. The caller must index the
 * same category array to find the drawable.
 */
package run.photo.editor.eyes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.view.ViewGroup;
import android.widget.ImageView;

import run.photo.editor.eyes.MitUtils.AppConstants;
import run.photo.editor.eyes.R;

/**
 * Sticker picker: eight categories "1".."8"; a tap on a sticker returns its category name
 * (CATAGORY_NAME) and its position in the category (SELECT_SMILEY_POSITION).
 */
public class SmileyActivity extends AppCompatActivity {
    /**
     * The entry at index i is category name i+1, so reordering these arrays changes what each
     * returned name means.
     */
    public static final Integer[][] CATEGORIES = {AppConstants.smileyCategory1, AppConstants.smileyCategory2,
            AppConstants.smileyCategory3, AppConstants.smileyCategory4, AppConstants.smileyCategory5,
            AppConstants.smileyCategory6, AppConstants.smileyCategory7, AppConstants.smileyCategory8};
    public GridView smileyGrid;
    /**
     * Category "1" is shown first; this field always holds the category on screen, which the
     * result reports.
     */
    public String categoryName = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smiley);
        smileyGrid = findViewById(R.id.grid_smiley);
        LinearLayout tabs = findViewById(R.id.layout_smileycategory);
        for (int i = 0; i < CATEGORIES.length; i++) {
            // Final so each tab's listener captures its own name, for example "3" for i = 2.
            final String name = String.valueOf(i + 1);
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.smiley_category_tab, tabs, false);
            tab.setText(name);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(name);
                }
            });
            tabs.addView(tab);
        }
        smileyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("CATAGORY_NAME", categoryName);
                // The grid adapter keeps the array's order, so this position is the sticker's
                // index within CATEGORIES[name - 1].
                result.putExtra("SELECT_SMILEY_POSITION", position);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        showCategory(categoryName);
    }

    public void showCategory(String name) {
        categoryName = name;
        // The name is turned back into an index, for example "3" gives CATEGORIES[2]. The array is
        // copied into an ArrayList so the adapter gets a resizable list instead of the fixed-size
        // Arrays.asList view.
        List<Integer> smileys = new ArrayList<>(Arrays.asList(CATEGORIES[Integer.parseInt(name) - 1]));
        // The resource id is 0 because getView is overridden and inflates its own item layout.
        smileyGrid.setAdapter(new ArrayAdapter<Integer>(this, 0, smileys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one and inflates a new one only
                // otherwise.
                ImageView view = convertView != null ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.smiley_item, parent, false);
                // Each item is a drawable resource id, unboxed here to set the image.
                view.setImageResource(getItem(position));
                return view;
            }
        });
    }
}
