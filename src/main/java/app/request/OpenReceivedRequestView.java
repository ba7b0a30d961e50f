/*
 * Shows an open request that the current user received, with two buttons for answering it. bind
 * puts both buttons in the neutral state, writes a prompt that depends on whether the content is a
 * thread or a comment, adds the due date to the counts when one exists, tints the icon and wires
 * the buttons to the listener. Each click sends the delegate an id from currentUserRequest: the
 * request's uuid for nothing to add, and the thread or content id for respond.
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

public final class OpenReceivedRequestView extends OpenRequestView {

    public OpenReceivedRequestView(Context context) {
        this(context, null);
    }

    public OpenReceivedRequestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpenReceivedRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_open_request_received;
    }

    @Override
    public void bind(
            @NotNull RequestItem currentUserRequest,
            @NotNull List<RequestItem> requests,
            boolean isThread,
            @NonNull RequestActionListener delegate
    ) {
        //  Configure the buttons
        ActionButton nothingToAddButton = findViewById(ResourceIds.actionButton);
        if (nothingToAddButton != null) {
            // Setting the state on each bind means the button starts neutral whatever state it
            // held before.
            nothingToAddButton.setState(ActionButton.State.NEUTRAL);
        }

        ActionButton respondButton = findViewById(ResourceIds.respondButton);
        if (respondButton != null) {
            respondButton.setState(ActionButton.State.NEUTRAL);
        }

        RespondentCount respondentCount = countRespondents(requests);

        TextView statusTextView = findViewById(ResourceIds.statusText);
        if (statusTextView != null) {
            // isThread picks only the wording here and the callback the respond button uses below.
            statusTextView.setText(isThread ? R.string.respond_to_thread : R.string.respond_to_comment);
        }

        TextView requestInfoTextView = findViewById(ResourceIds.requestInfoText);
        if (requestInfoTextView != null) {
            // An empty relative due date selects the two-argument format with just the counts;
            // otherwise the three-argument format puts the date first, followed by, for example, 1
            // responded of 4.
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
        if (requestIcon != null) {
            // SRC_IN paints the icon's opaque pixels in the near-black colour while keeping its
            // shape.
            requestIcon.setColorFilter(
                    ContextColorExtensionsKt.getColor(getContext(), R.color.iris_near_black),
                    PorterDuff.Mode.SRC_IN
            );
        }

        if (nothingToAddButton != null) {
            nothingToAddButton.setLabelText("Nothing to add");
        }
        if (respondButton != null) {
            respondButton.setLabelText("Respond");
        }

        nothingToAddButton.setOnClickListener((view) -> {
            delegate.onNothingToAdd(currentUserRequest.getUuid());
        });
        respondButton.setOnClickListener((view) -> {
            // Thread requests report the thread id and return early; otherwise the content id goes
            // to the comment callback.
            if (isThread) {
                delegate.onRespondToThread(currentUserRequest.getThreadId());
                return;
            }

            delegate.onRespondToComment(currentUserRequest.getContentId());
        });
    }
}
