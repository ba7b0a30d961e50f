/*
 * Converts text leaf nodes to and from spannable text. Decoding builds the node's text, adds one
 * MarkStyle span per mark type, and tags the whole run with a TextSpan that records whether the
 * text was empty. Encoding reads the mark styles back into Marks and uses that TextSpan flag to
 * undo the placeholder. The SpanStyler is fetched lazily from Koin.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import app.format.node.FormatNode;
import app.richtext.SpanExtractor;
import app.richtext3.MarkStyle;
import app.richtext3.SpanStyler;

import com.zentelor.android.data.threadformat.Mark;
import com.zentelor.android.data.threadformat.Node;
import com.zentelor.android.data.threadformat.NodeType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import java.util.ArrayList;

public final class TextConverter extends SpanNodeConverter implements KoinComponent {
    private final Lazy<Object> renderer;

    public TextConverter() {
        super();

        this.renderer = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<Object>() {
            @Override
            public final Object invoke() {
                return getKoin().getScopeRegistry().getRootScope().get(
                        Reflection.getOrCreateKotlinClass(SpanStyler.class), null, null);
            }
        });
    }

    @Override
    public SpannableStringBuilder decodeNode(Node node) {
        Intrinsics.checkNotNullParameter(node, "node");
        Iterable marksToDecode = node.getMarks();
        if (marksToDecode == null) {
            marksToDecode = SetsKt.emptySet();
        }

        CharSequence nodeText = node.getText();
        boolean isBlankText = nodeText == null || nodeText.length() == 0;

        // Empty text is stored as a single space so that the span has something to cover
        SpannableStringBuilder text = null;
        if (isBlankText) {
            text = new SpannableStringBuilder(" ");
        } else {
            text = new SpannableStringBuilder(node.getText());
        }

        for (Mark.Type type : (Iterable<Mark.Type>) marksToDecode) {
            this.getRenderer().addStyleSpan(
                    text,
                    MarkStyle.Companion.fromMarkType(type),
                    0,
                    text.length(),
                    33
            );
        }

        // The TextSpan marks this run for toNodes and carries the blank-text flag through to
        // encodeSpan.
        return SpanExtractor.withSpan$default(
                text,
                new TextSpan(isBlankText),
                0,
                0,
                6,
                null
        );
    }

    @Override
    public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
        Intrinsics.checkNotNullParameter(span, "span");
        Intrinsics.checkNotNullParameter(contents, "contents");
        TextSpan textSpan = (TextSpan) span;

        Iterable markStyles = this.getRenderer().getMarkStylesInRange(contents, 0, contents.length());
        ArrayList<Mark> marks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(markStyles, 10));

        for (MarkStyle markStyle : (Iterable<MarkStyle>) markStyles) {
            Mark mark = new Mark(markStyle.getMarkType());
            marks.add(mark);
        }

        String text;
        // A placeholder run is trimmed, so the single space written by decodeNode becomes an empty
        // string again; any other leading or trailing whitespace in that run is dropped too, so "
        // hi " becomes "hi".
        if (textSpan.getHasZeroLengthContent()) {
            text = StringsKt.trim(contents).toString();
        } else {
            text = contents.toString();
            Intrinsics.checkNotNullExpressionValue(text, "{\n            contents.toString()\n        }");
        }

        return new Node(NodeType.TEXT, null, new Node.Data(), null, text, marks);
    }

    private SpanStyler getRenderer() {
        return (SpanStyler) this.renderer.getValue();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
