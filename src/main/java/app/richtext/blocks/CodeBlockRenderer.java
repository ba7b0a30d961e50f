/*
 * Renders code blocks as web views: the block's text and delta type form a key into a lazily
 * resolved BlockContentCache, and the HTML it returns is loaded into the view. The measured height
 * comes from the line count, not from the rendered page. inflate sets up the web view's scrolling
 * and settings and then binds it, so a fresh view already has content when it is returned.
 */
package app.richtext.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.zentelor.android.R;
import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.ui.widget.ScrollingWebView;

import org.koin.core.component.KoinComponent;

import org.koin.core.Koin;

import kotlin.LazyThreadSafetyMode;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.format.node.BlockItem;
import app.format.node.WidgetNode;

import app.richtext.BlockWidgetRenderer;

import kotlin.jvm.internal.Reflection;

import app.spans.SpanViewBinder.SpanSize;

public final class CodeBlockRenderer implements BlockWidgetRenderer, KoinComponent {

    private final Context context;
    private final BlockType blockType = BlockType.CODE_BLOCK;
    /**
     * Resolved from the Koin root scope on the first getValue call. SYNCHRONIZED means concurrent
     * first calls resolve it only once, and the constructor itself does no lookup.
     */
    private final Lazy<BlockContentCache> htmlRenderer;
    private final int lineHeight;

    public CodeBlockRenderer(@NonNull Context context) {
        this.context = context;
        htmlRenderer = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () ->
                getKoin().getScopeRegistry().getRootScope().get(
                        Reflection.getOrCreateKotlinClass(BlockContentCache.class),
                        null, null)
        );

        // Pixel height per code line, read once. measure multiplies it, so every code block's
        // height is a whole multiple of this value.
        this.lineHeight = context.getResources().getDimensionPixelSize(R.dimen.code_block_line_height);
    }

    private BlockContentCache getHtmlRenderer() {
        return htmlRenderer.getValue();
    }

    @NonNull
    @Override
    public BlockType getBlockType() {
        return blockType;
    }

    @Override
    public void bindView(@NonNull View view, @NonNull BlockItem widget) {
        BlockItem.CodeBlock code = (BlockItem.CodeBlock) widget;
        // The key pairs the text with the delta type, so the same code shown as added, deleted or
        // unchanged gets a separate cache entry.
        BlockContentCache.CacheKey cacheKey = new BlockContentCache.CacheKey(code.getContent().toString(), code.getDeltaType());
        String html = getHtmlRenderer().getContent(cacheKey);
        ScrollingWebView webview = view.findViewById(R.id.code_block);
        // The asset base URL lets relative references in the generated HTML resolve against the
        // app's bundled assets.
        webview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    @NonNull
    @Override
    public SpanSize measure(@NonNull WidgetNode widgetSpan) {
        BlockItem.CodeBlock codeBlock = (BlockItem.CodeBlock) widgetSpan.getWidget();
        // Example: 3 lines at a 20 px line height give (3 + 4) * 20 = 140 px. The width slot is
        // left null.
        int height = (codeBlock.getNumLines() + 4) * lineHeight;
        return new SpanSize(null, height);
    }

    @NonNull
    @Override
    public View inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull BlockItem widget) {
        View view = inflater.inflate(R.layout.widget_code_block, parent, false);
        final ScrollingWebView webview = view.findViewById(R.id.code_block);
        webview.setHorizontalScrollBarEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        // Settings are applied before binding so they are already in place when the HTML is
        // loaded.
        bindView(view, widget);
        return view;
    }

    @NonNull
    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
