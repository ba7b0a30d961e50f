/*
 * Bottom sheet that previews one default thread template. createContent fills the layout with the
 * example thread's title, content, author picture and author name, plus the template description,
 * then uses the template title as the sheet message and adds a use-template button. Pressing the
 * button hands the template to the selection listener, hides the sheet and records an analytics
 * event that carries the template uid. onHidden clears the listener, so a selection made after
 * hiding reaches no one.
 */
package app.groups2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.viewutil.ImageViewExtensionsKt;

import bottomsheet.StyledBottomSheet;

import com.zentelor.android.R;
import com.zentelor.android.data.models.DefaultThreadTemplate;
import com.zentelor.android.ui.widget.content.ContentRenderLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import analytics.Analytics2;
import analytics.AnalyticsEvent;
import analytics.AnalyticsEventType;

import kotlin.jvm.internal.Intrinsics;

public final class TemplatePreviewController extends StyledBottomSheet {
    /**
     * Nullable; set in the constructor and cleared in onHidden.
     */
    private TemplateSelectionListener listener;
    private final DefaultThreadTemplate template;

    public interface TemplateSelectionListener {
        void onTemplateSelected(DefaultThreadTemplate defaultThreadTemplate);
    }

    public TemplatePreviewController(Context context, DefaultThreadTemplate threadTemplate, TemplateSelectionListener templateSelectionListener) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(threadTemplate, "threadTemplate");
        // The template must be non-null, and createContent expects its example thread and that
        // thread's author to be present.
        this.template = threadTemplate;
        this.listener = templateSelectionListener;
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onHidden() {
        this.listener = null;
    }

    @Override
    public View createContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        View inflate = layoutInflater.inflate(R.layout.controller_template_preview, viewGroup, false);
        ((TextView) inflate.findViewById(ResourceIds.template_title)).setText(this.template.getExampleThread().getTitle());
        ((TextView) inflate.findViewById(ResourceIds.template_description)).setText(this.template.getDescription());
        ((ContentRenderLayout) inflate.findViewById(ResourceIds.template_content)).setContent(this.template.getExampleThread().contentHolder());
        CircleImageView circleImageView = (CircleImageView) inflate.findViewById(ResourceIds.user_profile_picture);
        Intrinsics.checkNotNullExpressionValue(circleImageView, "contentView.user_profile_picture");
        // Loads the author's image URL into the circular profile view.
        ImageViewExtensionsKt.loadImage$default(circleImageView, this.template.getExampleThread().getAuthor().getImageURL(), null, null, 6, null);
        ((TextView) inflate.findViewById(ResourceIds.user_name)).setText(this.template.getExampleThread().getAuthor().getName());
        setMessage(this.template.getTitle());
        hideIconAndCenterText();
        // The button label is read through the container's context, because this class stores no
        // Context field.
        String string = viewGroup.getContext().getString(R.string.use_template);
        Intrinsics.checkNotNullExpressionValue(string, "container.context.getString(R.string.use_template)");
        setButton(string, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TemplatePreviewController.onUseTemplateClicked(TemplatePreviewController.this, view);
            }
        });
        Intrinsics.checkNotNullExpressionValue(inflate, "contentView");
        return inflate;
    }

    /**
     * Notifies first and tracks last: the listener receives the template before hide(), and the
     * event is recorded even when no listener remains.
     */
    private static final void onUseTemplateClicked(TemplatePreviewController templatePreviewController, View view) {
        Intrinsics.checkNotNullParameter(templatePreviewController, "this$0");
        TemplateSelectionListener templateSelectionListener = templatePreviewController.listener;
        if (templateSelectionListener != null) {
            templateSelectionListener.onTemplateSelected(templatePreviewController.template);
        }
        templatePreviewController.hide();
        // The event carries only the template uid, under the key template_slug.
        Analytics2.instance.track(new AnalyticsEvent.Interaction(AnalyticsEventType.USE_TEMPLATE_BUTTON_CLICK, kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("template_slug", templatePreviewController.template.getUid()))));
    }
}
