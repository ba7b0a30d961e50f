/*
 * Shows a sent request that has been closed, reusing the same layout as the completed view but
 * labelling the status as closed; bind fills the status line and a responded-of-total info line
 * from the counts the base class computes.
 */
package app.request;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentelor.android.R;
import com.zentelor.android.data.models.RequestItem;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import app.resources.ResourceIds;

public final class ClosedSentRequestView extends RequestItemView {

    public ClosedSentRequestView(Context context) {
        this(context, null);
    }

    public ClosedSentRequestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClosedSentRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        // Shares this layout resource with CompletedRequestView; only the status string set in
        // bind tells the two apart.
        return R.layout.view_completed_request_sent;
    }

    @Override
    public void bind(
            @NotNull RequestItem currentUserRequest,
            @NotNull List<RequestItem> requests,
            boolean isThread,
            @NonNull RequestActionListener delegate
    ) {
        RespondentCount respondentCount = countRespondents(requests);

        // A view missing from the inflated layout is skipped rather than set, so each text line is
        // optional in the layout.
        TextView statusTextView = findViewById(ResourceIds.statusText);
        if (statusTextView != null)
            statusTextView.setText(R.string.request_closed);
        TextView requestInfoTextView = findViewById(ResourceIds.requestInfoText);
        if (requestInfoTextView != null) {
            requestInfoTextView.setText(getContext().getString(
                    R.string.responded_status,
                    respondentCount.getResponded(),
                    respondentCount.getTotal()
            ));
        }
    }
}
