/*
 * Renders mentions of users, user lists, spaces, threads, invitations and other targets as chips
 * with an icon and a name. The background and a strike-through show whether the mention was added,
 * deleted or unchanged. Names come from the in-memory user and user-list caches or from fixed
 * strings, and fall back to the block's own name and then to an ellipsis. measure runs the same
 * name resolution through a shared Paint to get the chip width, so the width is computed from the
 * same inputs bindView uses to set the label.
 */
package app.richtext.blocks;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentelor.android.R;
import com.zentelor.android.data.models.User;
import com.zentelor.android.data.models.UserList;
import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType;
import com.zentelor.android.data.threadformat.MentionType;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.cache.ModelCache;

import kotlin.NoWhenBranchMatchedException;

import app.format.node.BlockItem;
import app.format.node.WidgetNode;

import com.bumptech.glide.request.RequestOptions;

import app.richtext.BlockWidgetRenderer;

import app.spans.SpanViewBinder.SpanSize;

import app.viewutil.DimensionExtensionsKt;
import app.viewutil.ImageViewExtensionsKt;

public final class MentionRenderer implements BlockWidgetRenderer {

    private final Context context;
    private final BlockType blockType = BlockType.MENTION;
    /**
     * Reused across measure calls. Its text size is set once in the constructor from the mention
     * text size dimension.
     */
    private final Paint textPaint = new Paint();

    private final int imageSize;
    /**
     * Sum of the start padding, the name margin and the end padding: the fixed horizontal spacing
     * that measure adds to the image and the text.
     */
    private final int nameOffset;
    private final float textSize;

    public MentionRenderer(@NonNull Context context) {
        this.context = context;
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.mention_image_size);
        nameOffset = context.getResources().getDimensionPixelSize(R.dimen.mention_widget_padding_start) +
                context.getResources().getDimensionPixelSize(R.dimen.mention_name_margin) +
                context.getResources().getDimensionPixelSize(R.dimen.mention_widget_padding_end);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.mention_text_size);
        textPaint.setTextSize(textSize);
    }

    @NonNull
    @Override
    public BlockType getBlockType() {
        return blockType;
    }

    /**
     * Example: a USER whose uid is not in the cache, on a block with no fallback name, yields
     * "...". INVITATION and OTHER never look anything up and go straight to the fallback chain.
     * Any type not listed throws.
     */
    private String resolveName(MentionType mentionType, String uid, String fallbackName) {
        String name;
        switch (mentionType) {
            case INVITATION:
            case OTHER:
                name = null;
                break;
            case USER:
                User user = ModelCache.UserCache.INSTANCE.getById(uid);
                name = user != null ? user.getFirstName() : null;
                break;
            case SPACE:
                name = context.getString(R.string.mention_type_group);
                break;
            case THREAD:
                name = context.getString(R.string.mention_type_thread);
                break;
            case USER_LIST:
                UserList userList = ModelCache.UserListCache.INSTANCE.getById(uid);
                name = userList != null ? userList.getName() : null;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return name != null ? name : (fallbackName != null ? fallbackName : "...");
    }

    private void loadAvatar(@NonNull ImageView imageView, @NonNull MentionType type, @NonNull String uid) {
        switch (type) {
            case USER: {
                User user = ModelCache.UserCache.INSTANCE.getById(uid);
                String url = user != null ? user.avatarUrl() : null;
                // A missing user or avatar URL is passed on as an empty string, together with a
                // circle-crop transform and the person placeholder drawable.
                ImageViewExtensionsKt.loadImage(imageView, url != null ? url : "", new RequestOptions().transform(new CircleCrop()), R.drawable.ic_person_placeholder);
                break;
            }
            case SPACE:
                imageView.setImageResource(R.drawable.ic_mention_spaces);
                break;
            case THREAD:
            case USER_LIST:
                imageView.setImageResource(R.drawable.ic_mention_thread);
                break;
            case INVITATION:
                imageView.setImageResource(R.drawable.ic_mail);
                break;
            case OTHER:
                imageView.setImageResource(R.drawable.ic_person_placeholder);
                break;
        }
    }

    @Override
    public void bindView(@NonNull View view, @NonNull BlockItem widget) {
        BlockItem.MentionBlock mentionBlock = (BlockItem.MentionBlock) widget;
        TextView textName = view.findViewById(R.id.mention_name);
        // Strike-through is added for deletions and cleared otherwise, so a view bound earlier to
        // a deleted mention does not keep it.
        int flags = mentionBlock.getDeltaType() == DiffDocumentDeltaType.DELETE ?
                textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG :
                textName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG;
        textName.setPaintFlags(flags);
        String name = resolveName(
                mentionBlock.getMentionType(),
                mentionBlock.getUid(),
                mentionBlock.getFallbackName());
        textName.setText(name);
        ImageView imageView = view.findViewById(R.id.mention_image);
        loadAvatar(imageView, mentionBlock.getMentionType(), mentionBlock.getUid());
        int drawableResId;
        // Any delta type other than these three throws rather than getting a background.
        switch (mentionBlock.getDeltaType()) {
            case ADD: // insertion background
                drawableResId = R.drawable.recharge_tint_rounded_background;
                break;
            case DELETE: // deletion background
                drawableResId = R.drawable.alchemy_tint_rounded_background;
                break;
            case NONE: // normal mention
                drawableResId = R.drawable.primary_tint_rounded_background;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        view.setBackgroundResource(drawableResId);
    }

    @NonNull
    @Override
    public SpanSize measure(@NonNull WidgetNode widgetSpan) {
        BlockItem.MentionBlock mention = (BlockItem.MentionBlock) widgetSpan.getWidget();
        String name = resolveName(
                mention.getMentionType(),
                mention.getUid(),
                mention.getFallbackName());
        float textWidth = textPaint.measureText(name);
        // Example: a 40 px image, a 24 px offset, 60.5 px of text and 4 dp at density 2 (8 px)
        // give 132.5, which the int cast truncates to 132. The height is left null.
        float width = imageSize + nameOffset + textWidth + DimensionExtensionsKt.dpToPx(context, 4);
        return new SpanSize((int) width, null);
    }

    @NonNull
    @Override
    public View inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull BlockItem widget) {
        View view = inflater.inflate(R.layout.widget_mention, parent, false);
        // Binding right after inflation means every returned view already shows its name, avatar
        // and background.
        bindView(view, widget);
        return view;
    }
}
