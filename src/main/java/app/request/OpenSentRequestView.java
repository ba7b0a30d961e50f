/*
 * Shows an open request that the current user sent, with a single button to close it. bind sets
 * the button to neutral, writes the requested-a-response status, builds the info line from the
 * counts plus the due date when present, tints the icon and labels the button from a string
 * resource. A click passes the request's thread id to the delegate's close callback.
 */
package app.request;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentelor.android.R;
import com.zentelor.android.data.models.RequestItem;
import com.zentelor.android.data.models.RequestItemsResponseKt;
import com.zentelor.android.ui.widget.actionbutton.ActionButton;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import app.resources.ResourceIds;
import app.viewutil.ContextColorExtensionsKt;

public final class OpenSentRequestView extends OpenRequestView {

    public OpenSentRequestView(Context context) {
        this(context, null);
    }

    public OpenSentRequestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpenSentRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_open_request_sent;
    }

    @Override
    public void bind(
            @NotNull RequestItem currentUserRequest,
            @NotNull List<RequestItem> requests,
            boolean view,
            @NonNull RequestActionListener delegate
    ) {
        //  Configure the button
        ActionButton closeButton = findViewById(ResourceIds.actionButton);
        if (closeButton != null) {
            closeButton.setState(ActionButton.State.NEUTRAL);
        }

        // Completed and declined items both count as responded; items whose flags are false or
        // null do not.
        RespondentCount respondentCount = countRespondents(requests);

        TextView statusTextView = findViewById(ResourceIds.statusText);
        if (statusTextView != null) {
            statusTextView.setText(R.string.you_requested_a_response);
        }

        TextView requestInfoTextView = findViewById(ResourceIds.requestInfoText);
        if (requestInfoTextView != null) {
            // relativeDueDate is evaluated again in the else branch; an empty result means the
            // info line shows only responded and total.
            if (RequestItemsResponseKt.relativeDueDate(currentUserRequest).isEmpty()) {
                requestInfoTextView.setText(
                        getContext().getString(
                                R.string.responded_status,
                                respondentCount.getResponded(),
                                respondentCount.getTotal()
                        )
                );
            } else {
                requestInfoTextView.setText(
                        getContext().getString(
                                R.string.request_date_and_status,
                                RequestItemsResponseKt.relativeDueDate(currentUserRequest),
                                respondentCount.getResponded(),
                                respondentCount.getTotal()
                        )
                );
            }
        }

        ImageView requestIcon = findViewById(ResourceIds.requestIcon);
        // The tint uses the same near-black colour and SRC_IN mode as the received view, so both
        // open views draw the icon alike.
        requestIcon.setColorFilter(
                ContextColorExtensionsKt.getColor(getContext(), R.color.iris_near_black),
                PorterDuff.Mode.SRC_IN
        );
        if (closeButton != null) {
            closeButton.setLabelText(getContext().getString(R.string.close_request));
        }
        closeButton.setOnClickListener((v) -> {
            // Closing is keyed by the thread id rather than by the request's uuid.
            delegate.onCloseRequest(currentUserRequest.getThreadId());
        });
    }
}
