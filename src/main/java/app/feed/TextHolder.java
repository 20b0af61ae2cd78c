/*
 * Plain RecyclerView view holder with no fields or behavior of its own.
 */
package app.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TextHolder extends RecyclerView.ViewHolder {
    public TextHolder(View itemView) {
        super(itemView);
    }
}
