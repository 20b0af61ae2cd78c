/*
 * Plain view holder; FollowClickListener finds the follow CheckBox inside its item view.
 */
package app.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class UserHolder extends RecyclerView.ViewHolder {
    public UserHolder(View itemView) {
        super(itemView);
    }
}
