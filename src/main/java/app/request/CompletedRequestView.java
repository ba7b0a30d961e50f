/*
 * Shows a request whose responses are complete: bind writes the completed label into the status
 * line and a responded-of-total count into the info line, using the layout that the base
 * constructor inflates before bind is called.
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

public final class CompletedRequestView extends RequestItemView {

    public CompletedRequestView(Context context) {
        this(context, null);
    }

    public CompletedRequestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompletedRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The base constructor inflates the layout by calling getLayoutResId, so that method must
        // not rely on any field of this class, since none is set yet at that point.
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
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

        TextView statusTextView = findViewById(ResourceIds.statusText);
        if (statusTextView != null)
            statusTextView.setText(R.string.request_complete);
        TextView requestInfoTextView = findViewById(ResourceIds.requestInfoText);
        if (requestInfoTextView != null) {
            // The two counts fill the responded_status format; an empty list gives 0 responded of
            // 0.
            requestInfoTextView.setText(getContext().getString(
                    R.string.responded_status,
                    respondentCount.getResponded(),
                    respondentCount.getTotal()
            ));
        }
    }
}
