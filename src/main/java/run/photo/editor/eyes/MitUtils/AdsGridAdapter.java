/*
 * Binds AdsPresenter.AdItem entries to grid cells inflated from the given layout, with the app's
 * name in txt_adname and its icon loaded by Glide into img_adicon.
 */
package run.photo.editor.eyes.MitUtils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import run.photo.editor.eyes.R;

/**
 * Shows each advertised app as its icon over its name.
 */
public class AdsGridAdapter extends ArrayAdapter<AdsPresenter.AdItem> {
    private final Activity activity;
    private final int layout;

    public AdsGridAdapter(Activity activity, int layout, List<AdsPresenter.AdItem> items) {
        super(activity, layout, items);
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when there is one; the name and icon are both set on each bind,
        // so a reused cell shows the new app.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layout, parent, false);
        AdsPresenter.AdItem item = getItem(position);
        ((TextView) view.findViewById(R.id.txt_adname)).setText(item.getName());
        // The placeholder shows until the icon has loaded.
        Glide.with(activity).load(item.getIcon()).placeholder(R.drawable.preview_creation)
                .into((ImageView) view.findViewById(R.id.img_adicon));
        return view;
    }
}
