/*
 * Contract for turning a FormatNode span and the text it covers back into a Node, with a factory
 * that chooses the encoder for each span.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import app.format.node.FormatNode;

import com.zentelor.android.data.threadformat.Node;

public interface NodeEncoder {
    interface EncoderProvider {
        NodeEncoder createEncoder(FormatNode span);
    }

    void setEncoderProvider(EncoderProvider encoderProvider);

    Node encodeSpan(FormatNode span, SpannableStringBuilder spannableStringBuilder);
}
