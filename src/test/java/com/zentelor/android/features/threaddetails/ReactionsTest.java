/*
 * Tests reactions added from the emoji sheet opened by repostButton, found by browsing or by
 * search, then taken back or inspected through a reaction chip. Server state is read as "userId
 * emojiCode" strings, for example "u-ada 1F44D", kept in the order the server lists them.
 */
package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Reaction;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testing.Ui;

/** Reacting to a thread, and seeing who reacted. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReactionsTest extends ThreadTestBase {

    private static List<String> reactions(String threadId) throws Exception {
        return fetch(threadId).getReactions().stream().map(r -> r.getUserId() + " " + r.getEmojiCode()).collect(Collectors.toList());
    }

    /** The reaction chips of the thread's body, after its Comment and add-reaction buttons. */
    private static View chip(MainTabActivity main) {
        ViewGroup buttons = main.findViewById(R.id.reactionButtonsLayout);
        // Exactly three children are expected, so a missing chip or a second one fails here
        // instead of the test tapping the wrong view.
        assertEquals(3, buttons.getChildCount());
        return buttons.getChildAt(2);
    }

    @Test
    public void anEmojiPickedInTheSheetReactsAndTheChipTakesTheReactionBack() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-retro");

        Ui.tap(main.findViewById(R.id.repostButton));
        ViewGroup emojis = dialog().findViewById(R.id.reactions_list);
        // The grid: the category's title, then its emojis in their order (thumbs up first).
        Ui.tap(emojis.getChildAt(1));
        // Checks that the tapped emoji reached the server as Ada's only reaction.
        assertEquals(List.of("u-ada 1F44D"), reactions("t-retro"));
        // Reacting also stores the emoji in the reactionFrecencyStore user preference, checked by
        // searching the body's string form.
        assertTrue(koin(ThreadsAPI.class).getUserPreferences(Collections.singletonList("reactionFrecencyStore")).execute().body().toString().contains("1F44D"));

        // Reopens the thread, because the open screen does not pick up the change from the server.
        main = OpenThreadTest.openThread("t-retro");
        // The chip shows the count of 1.
        assertTrue(Ui.shownTexts(chip(main)).contains("1"));
        Ui.tap(chip(main));
        // Tapping one's own chip removes the reaction, leaving the list empty.
        assertEquals(List.of(), reactions("t-retro"));
    }

    @Test
    public void anEmojiFoundBySearchingTheSheetReacts() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-lab");

        Ui.tap(main.findViewById(R.id.repostButton));
        View sheet = dialog();
        EditText search = sheet.findViewById(R.id.search_input);
        search.requestFocus();
        search.setText("love");
        // Draws frames so the filtered grid is shown before the tap.
        frames(sheet);
        // Searching "love" lists a control reading "heart", which is tapped by its text.
        Ui.tap(sheet, "heart");

        assertEquals(List.of("u-ada 2764-FE0F"), reactions("t-lab"));
    }

    @Test
    public void aLongPressOnAReactionShowsWhoReacted() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        koin(ThreadsAPI.class).addReaction("t-welcome", "1F602").execute();
        signIn("ada@acme.test", "analytical-engine");
        // Ada reacts with the same emoji as Bob, so both share one chip with a count of 2.
        koin(ThreadsAPI.class).addReaction("t-welcome", "1F602").execute();
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");

        assertTrue(Ui.shownTexts(chip(main)).contains("2"));
        // performLongClick returns true only when a long-click listener handled it.
        assertTrue(chip(main).performLongClick());
        List<String> people = Ui.shownTexts(dialog());
        // The dialog lists the total and both names.
        assertTrue(people.toString(), people.containsAll(List.of("2 reactions", "Ada Lovelace", "Bob Babbage")));
    }
}
