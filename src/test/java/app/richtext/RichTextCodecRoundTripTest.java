/*
 * Before each test it builds a small Koin module holding a Moshi with EnumAdapterFactory and a
 * SpanStyler, starts Koin with it, then creates and initializes a RichTextCodec. One test takes
 * DOCUMENT from JSON to a Document, to editor spans, and back to a Document. The other takes it
 * from a Document to JSON and back. tearDown stops Koin so the next setUp can start it again.
 */
package app.richtext;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import app.api.EnumAdapterFactory;
import app.richtext3.SpanStyler;

import com.squareup.moshi.Moshi;
import com.zentelor.android.data.threadformat.Document;

import java.io.IOException;
import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.internal.Reflection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.core.definition.Definitions;
import org.koin.core.module.Module;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A thread document read from JSON, rendered to the editor's spans and converted back must give
 * the same document, through the codec the app registers in Koin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RichTextCodecRoundTripTest {

    private static final String TEXT_BOLD = "{\"object\":\"text\",\"text\":\"bold\",\"marks\":[{\"type\":\"bold\"}]}";

    /**
     * Exercises header, paragraph, marks (bold, italic with underline, strikethrough), link and
     * mention inlines, list items at depths 1 and 0, a blockquote wrapping a paragraph, a
     * horizontal rule and a trailing empty paragraph.
     */
    private static final String DOCUMENT = "{\"object\":\"document\",\"nodes\":["
            + "{\"object\":\"block\",\"type\":\"header-one\",\"nodes\":[{\"object\":\"text\",\"text\":\"Title\",\"marks\":[]}]},"
            + "{\"object\":\"block\",\"type\":\"paragraph\",\"nodes\":["
            + "{\"object\":\"text\",\"text\":\"Hello \",\"marks\":[]},"
            + TEXT_BOLD + ","
            + "{\"object\":\"text\",\"text\":\" and \",\"marks\":[{\"type\":\"italic\"},{\"type\":\"underline\"}]},"
            + "{\"object\":\"inline\",\"type\":\"link\",\"data\":{\"href\":\"https://example.com/a\"},"
            + "\"nodes\":[{\"object\":\"text\",\"text\":\"a link\",\"marks\":[]}]},"
            + "{\"object\":\"inline\",\"type\":\"mention\",\"data\":{\"uid\":\"u1\",\"name\":\"Ada\",\"type\":\"user\"},"
            + "\"nodes\":[{\"object\":\"text\",\"text\":\"\",\"marks\":[]}]}"
            + "]},"
            + "{\"object\":\"block\",\"type\":\"unordered-list-item\",\"data\":{\"depth\":1},"
            + "\"nodes\":[{\"object\":\"text\",\"text\":\"first\",\"marks\":[]}]},"
            + "{\"object\":\"block\",\"type\":\"ordered-list-item\",\"data\":{\"depth\":0},"
            + "\"nodes\":[{\"object\":\"text\",\"text\":\"one\",\"marks\":[]}]},"
            + "{\"object\":\"block\",\"type\":\"ordered-list-item\",\"data\":{\"depth\":0},"
            + "\"nodes\":[{\"object\":\"text\",\"text\":\"two\",\"marks\":[{\"type\":\"strikethrough\"}]}]},"
            + "{\"object\":\"block\",\"type\":\"blockquote\",\"nodes\":["
            + "{\"object\":\"block\",\"type\":\"paragraph\",\"nodes\":[{\"object\":\"text\",\"text\":\"quoted\",\"marks\":[]}]}]},"
            + "{\"object\":\"block\",\"type\":\"horizontal-rule\",\"nodes\":[{\"object\":\"text\",\"text\":\"\",\"marks\":[]}]},"
            + "{\"object\":\"block\",\"type\":\"paragraph\",\"nodes\":[{\"object\":\"text\",\"text\":\"\",\"marks\":[]}]}"
            + "]}";

    private RichTextCodec codec;

    @Before
    public void setUp() {
        final Module module = new Module(false, false);
        final Moshi moshi = new Moshi.Builder().add(new EnumAdapterFactory()).build();
        // Each definition is a singleton keyed by the Kotlin class, with no qualifier, and it
        // returns the instance made here.
        module.getDefinitions().add(Definitions.INSTANCE.createSingle(Reflection.getOrCreateKotlinClass(Moshi.class), null,
                (scope, params) -> moshi, module.makeOptions(false, false), Collections.emptyList(), module.getRootScope()));
        module.getDefinitions().add(Definitions.INSTANCE.createSingle(Reflection.getOrCreateKotlinClass(SpanStyler.class), null,
                (scope, params) -> new SpanStyler(), module.makeOptions(false, false), Collections.emptyList(), module.getRootScope()));
        // Koin refuses a second startKoin while one is running, so any earlier instance is stopped
        // first.
        GlobalContext.INSTANCE.stopKoin();
        GlobalContext.INSTANCE.startKoin(app -> {
            app.modules(module);
            return Unit.INSTANCE;
        });
        // Created only after Koin holds the two definitions above.
        codec = new RichTextCodec();
        codec.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void documentSurvivesSpansAndBack() throws IOException {
        Document document = codec.fromJson(DOCUMENT);
        SpannableStringBuilder text = codec.toSpannable(document);

        // Blocks join with newlines, and list items add no marker text. The mention's empty text
        // leaves one space after "a link", and the horizontal rule and the empty paragraph each
        // show as a single space.
        assertEquals("Title\nHello bold and a link \nfirst\none\ntwo\nquoted\n \n ", text.toString());

        Document back = codec.toDocument(text);
        // toSpannable numbered the ordered items in place, so the numbered document is the reference.
        assertEquals(document, back);
        // Comparing the JSON as well catches differences that the equality check might miss.
        assertEquals(codec.toJson(document), codec.toJson(back));
    }

    @Test
    public void jsonRoundTripKeepsTheDocument() throws IOException {
        Document document = codec.fromJson(DOCUMENT);
        // Checks the JSON codec on its own, with no spans involved.
        assertEquals(document, codec.fromJson(codec.toJson(document)));
    }
}
