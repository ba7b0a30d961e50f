package app.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentelor.android.data.models.RequestItem;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

/**
 * Base view for any type of request item.
 */
public abstract class RequestItemView extends ConstraintLayout {

    /**
     * The layout is inflated during this constructor, before any subclass constructor body runs.
     * So getLayoutResId must not depend on fields set by a subclass.
     */
    public RequestItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflate our custom layout and add it to our view.
        inflateLayout();
    }

    /**
     * Layout resource to be used by this view.
     */
    @LayoutRes
    public abstract int getLayoutResId();

    /**
     * Bind request items to the view.
     */
    public abstract void bind(
            @NotNull RequestItem currentUserRequest,
            @NotNull List<RequestItem> requests,
            boolean isThread,
            @NonNull RequestActionListener delegate
    );

    /**
     * Inflate and place layout inside this view
     */
    private final void inflateLayout() {
        // Passing this view as the root attaches the inflated children to it, which is what lets
        // findViewById in bind find them.
        ViewGroup.inflate(getContext(), getLayoutResId(), this);
    }

    /**
     * Summarize current requests.
     */
    public final RespondentCount countRespondents(@NotNull List<RequestItem> requests) {
        // Get number of people that have responded already
        int identifiedResponses = 0;
        for (RequestItem requestItem : requests) {
            // A request counts as answered when it is either completed or declined, and one that
            // is both still counts once. Objects.equals against true treats a null flag as not
            // answered.
            if (Objects.equals(requestItem.isCompleted(), true) || Objects.equals(requestItem.isDeclined(), true)) {
                identifiedResponses++;
            }
        }

        // Locally track total requests
        int requestTotal = requests.size();

        // Locally track responses
        int responded = identifiedResponses;

        // For example, 5 requests with 2 completed and 1 declined give RespondentCount(3, 5). An
        // empty list gives (0, 0).
        return new RespondentCount(responded, requestTotal);
    }

    /**
     * Use this object to convey how many people have responded to a request.
     */
    public static final class RespondentCount {

        /**
         * Immutable pair. equals and hashCode use both fields, so two counts match only when both
         * numbers agree.
         */
        private final int responded;
        private final int total;

        public RespondentCount(int responded, int total) {
            this.responded = responded;
            this.total = total;
        }

        public final int getResponded() {
            return responded;
        }

        public final int getTotal() {
            return total;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof RespondentCount)) return false;

            RespondentCount that = (RespondentCount) other;
            if (responded != that.responded) return false;
            return total == that.total;
        }

        @Override
        public int hashCode() {
            int result = responded;
            result = 31 * result + total;
            return result;
        }

        @NotNull
        @Override
        public String toString() {
            return "Respondents(responded=" + responded + ", total=" + total + ")";
        }
    }

    /**
     * Receives actions that are taken inside the request item views.
     */
    public interface RequestActionListener {

        /**
         * Sender of the request closed it.
         */
        void onCloseRequest(String threadId);

        /**
         * Receiver of the request doesn't have anything to add at this time.
         */
        void onNothingToAdd(String requestId);

        /**
         * Receiver tapped to respond to some comment request.
         */
        void onRespondToComment(String commentId);

        /**
         * Receiver tapped to respond to some thread request.
         */
        void onRespondToThread(String threadId);

        void onDismiss();
    }
}
