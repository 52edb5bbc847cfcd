/*
 * Adapts an array of drawable ids to square ImageView cells in a RecyclerView. onBindViewHolder
 * sets each icon and its background and attaches a click listener. That listener moves
 * selectedPosition, asks for the old and new cells to be rebound so their backgrounds swap, then
 * calls the listeners.
 */
package run.photo.editor.eyes.MitUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The strip of effect icons. A tap on item N calls onEffectSelected(N) and reports N to the
 * progress listener. Items use the background colour, the selected one the selected colour when
 * highlightSelected is set.
 */
public class EffectProcessor extends RecyclerView.Adapter<EffectProcessor.EffectHolder> {
    private final int[] effects;
    private final EffectApplyListener listener;
    /**
     * Both colours are resource ids, since onBindViewHolder passes them to setBackgroundResource.
     */
    private final int backgroundColor;
    private final int selectedColor;
    /**
     * Width and height of each cell in pixels; the cells are square.
     */
    private final int itemSize;
    private final boolean highlightSelected;
    private ProgressListener progressListener;
    /**
     * Stays -1 until the first tap, so no cell is drawn as selected at first.
     */
    private int selectedPosition = -1;

    public interface EffectApplyListener {
        void onEffectSelected(int position);
    }

    public interface ProgressListener {
        void onProgressChanged(int position);
    }

    public EffectProcessor(int[] effects, EffectApplyListener listener, int backgroundColor,
                           int selectedColor, int itemSize, boolean highlightSelected) {
        this.effects = effects;
        this.listener = listener;
        this.backgroundColor = backgroundColor;
        this.selectedColor = selectedColor;
        this.itemSize = itemSize;
        this.highlightSelected = highlightSelected;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 4 pixel padding leaves a border of the background visible around the icon, which is
        // how the selected colour shows.
        view.setPadding(4, 4, 4, 4);
        return new EffectHolder(view);
    }

    @Override
    public void onBindViewHolder(final EffectHolder holder, int position) {
        holder.icon.setImageResource(effects[position]);
        boolean selected = highlightSelected && position == selectedPosition;
        holder.icon.setBackgroundResource(selected ? selectedColor : backgroundColor);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time, because the position passed
                // to this bind can be stale once items move.
                int tapped = holder.getAdapterPosition();
                int previous = selectedPosition;
                selectedPosition = tapped;
                // selectedPosition is tracked either way, but cells are rebound only when
                // highlighting is on, as only then does their background depend on it.
                if (highlightSelected) {
                    notifyItemChanged(previous);
                    notifyItemChanged(tapped);
                }
                // The apply listener runs before the progress listener, which is optional and may
                // be null.
                listener.onEffectSelected(tapped);
                if (progressListener != null) {
                    progressListener.onProgressChanged(tapped);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return effects.length;
    }

    public static class EffectHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        EffectHolder(ImageView icon) {
            super(icon);
            this.icon = icon;
        }
    }
}
