/*
 * Shows a request item in its closed state. The base view inflates the closed-request layout
 * during construction, and bind then fills the status line with the closed label and the info line
 * with how many of the given requests have been answered out of all of them.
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

public class ClosedRequestView extends RequestItemView {

    public ClosedRequestView(Context context) {
        // Chains to the two-argument constructor with null attributes, which in turn supplies 0 as
        // the default style attribute.
        this(context, null);
    }

    public ClosedRequestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClosedRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_closed_request;
    }

    @Override
    public void bind(
            @NotNull RequestItem currentUserRequest,
            @NotNull List<RequestItem> requests,
            boolean isThread,
            @NonNull RequestActionListener delegate
    ) {
        // Counts items that are completed or declined against the list size; for example three
        // items, one completed and one declined, give 2 responded of 3.
        RespondentCount respondentCount = countRespondents(requests);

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
