/*
 * Holds one see-all row whose whole view acts as a button. Each bindClickListener call replaces
 * the row's click listener with one that runs the given callback.
 */
package inbox;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SeeAllViewHolder extends RecyclerView.ViewHolder {
    private final View itemView;

    public SeeAllViewHolder(View view) {
        super(view);
        this.itemView = view;
    }

    public final void bindClickListener(Function0<Unit> function0) {
        this.itemView.setOnClickListener(view -> invokeBlock(function0, view));
    }

    private static final void invokeBlock(Function0 function0, View view) {
        function0.invoke();
    }
}
