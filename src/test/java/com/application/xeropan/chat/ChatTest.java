/*
 * Drives the bot chat end to end: each test signs in, long-presses the settings' chat row, picks
 * the check-in bot, then checks bubbles, cover image, progress bar and spoken audio. The media
 * info provider set in setUp records every clip URL the player is given, and listen polls the
 * app's audio manager to record which of them is playing. bubbles reads the on-screen bubbles back
 * oldest first, and waitForBubble runs the main looper until a given text is newest with no bubble
 * pending, keeping each distinct state it passed. tearDown lets timers finish and drops the app's
 * singletons through AppRun.stop.
 */
package com.application.xeropan.chat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ChatActivity;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.chat.fragment.ChatFragment;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageStatus;
import com.application.xeropan.chat.view.ChatMessageBubbleView;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.enums.AssetType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.Servers;

/** The chat with a bot (ChatActivity_ from the settings), against the stand-in chat and speech servers. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The bot's script in order; the greeting gets the signed-in user's name in open, and the
     * progress weight reads 25 at the first question, 50 at the second and 100 after the last
     * answer.
     */
    private static final String GREETING = "Hi %s! I'm your check-in buddy.";
    private static final String Q1 = "How are you today?";
    private static final String Q2 = "What did you learn today?";
    private static final String Q3 = "How many minutes will you study tomorrow?";

    private Servers servers;
    /**
     * A list, so a clip given to the player twice counts twice; audioPlayed is a set because
     * listen adds the same playing clip on every poll.
     */
    private final List<String> audioLoaded = new ArrayList<>();
    private final Set<String> audioPlayed = new LinkedHashSet<>();
    private String name;
    private String greeting;
    private ChatActivity activity;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        // Each clip is reported as one second long, so playback can end as the looper clock runs
        // and the audio queue moves on to the next bubble.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            audioLoaded.add(url(source));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void opensFromTheSettingsWithTheBotsGreeting() {
        open();
        // Before any answer the cover shows the very happy header and the list holds only the
        // greeting and the first question.
        assertEquals(R.drawable.checkin_header_very_happy, coverImage());
        assertEquals(asList(greeting, Q1), bubbles());
        // the list is reversed: the newest bubble sits at the bottom
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).getReverseLayout());
        assertEquals(25f, progress(), 0f);
    }

    @Test
    public void aTypedMessageIsAnsweredInSpokenBubblesOneByOne() throws Exception {
        open();
        type("I'm fine but a bit tired today");
        activity.findViewById(R.id.sendButton).performClick();
        // idle runs the work the send click posted, so the user's bubble is listed and the input
        // has been cleared before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(greeting, Q1, "I'm fine but a bit tired today"), bubbles());
        assertEquals("", ((EditText) activity.findViewById(R.id.messageInput)).getText().toString());

        String r1 = "Oh no, I'm sorry to hear that.";
        // The reply shows as a pending bubble that turns into text, then another pending bubble
        // that becomes the next question; these four states are exactly what waitForBubble
        // records.
        List<List<String>> seen = waitForBubble(Q2);
        assertEquals(asList(
                asList(greeting, Q1, "I'm fine but a bit tired today", "…"),
                asList(greeting, Q1, "I'm fine but a bit tired today", r1),
                asList(greeting, Q1, "I'm fine but a bit tired today", r1, "…"),
                asList(greeting, Q1, "I'm fine but a bit tired today", r1, Q2)), seen);
        // The tired answer turns the cover sad, and the second question moves the progress weight
        // to 50.
        assertEquals(R.drawable.checkin_header_sad, coverImage());
        assertEquals(50f, progress(), 0f);
        assertTrue(activity.findViewById(R.id.contextButton).isEnabled());

        // each bubble was spoken by the speech service and played from the queue, one after the other
        AppRun.waitUntil("the reply spoken", () -> listen().size() == 4);
        // The four loaded clips must equal the set heard playing, so no clip was loaded without
        // being played; the fourth is fetched from its URL and must begin with RIFF, the WAV
        // header.
        assertEquals(4, audioLoaded.size());
        assertEquals(new HashSet<>(audioLoaded), audioPlayed);
        try (InputStream wav = new URL(audioLoaded.get(3)).openStream()) {
            assertEquals("RIFF", new String(wav.readNBytes(4), "US-ASCII"));
        }
    }

    @Test
    public void aHelpTextIsChosenAndSentAndAtTheEndHelpBecomesReset() {
        open();
        activity.findViewById(R.id.contextButton).performClick();
        View help = activity.findViewById(R.id.helpTextContainer);
        RecyclerView options = activity.findViewById(R.id.helpOptions);
        // The help panel shows before its list is filled, so both are awaited; half a second more
        // lets the list lay out before its first child is tapped.
        AppRun.waitUntil("the help texts", () -> help.isShown() && !helpTexts().isEmpty());
        AppRun.settle(500);
        // Three suggestions answer the first question, and the text input hides while the help
        // panel is open.
        assertEquals(3, options.getAdapter().getItemCount());
        assertEquals("I'm fine, thanks.", helpTexts().get(0));
        assertTrue(AppRun.texts(help).contains("I asked: " + Q1 + " You can answer like this:"));
        assertFalse(activity.findViewById(R.id.messageInput).isShown());

        // A real tap on the first option picks it; the following send posts that text, closes the
        // panel and gets the bot's positive reply.
        AppRun.tap(options.getChildAt(0));
        activity.findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isShown());
        waitForBubble(Q2);
        assertEquals(asList(greeting, Q1, "I'm fine, thanks.", "That's great!", Q2), bubbles());

        // back closes the help texts, and leaves the chat open
        activity.findViewById(R.id.contextButton).performClick();
        AppRun.waitUntil("the help texts", () -> help.isShown());
        // Back only closes the help panel; the chat and its input stay.
        activity.onBackPressed();
        assertFalse(help.isShown());
        assertTrue(activity.findViewById(R.id.messageInput).isShown());

        say("I learned some new words");
        waitForBubble(Q3);
        say("Ten minutes");
        waitForBubble("Thanks, " + name + "! You answered 3 questions. See you next time!");
        // After the third answer the bot's closing bubble fills the progress bar, the context
        // button shows the replay icon and the help label hides.
        assertEquals(100f, progress(), 0f);
        assertTrue(activity.findViewById(R.id.replayIcon).isShown());
        assertFalse(activity.findViewById(R.id.helpText).isShown());

        // Pressed at the end, the context button restarts the chat from the greeting and the first
        // question, with the help label back.
        activity.findViewById(R.id.contextButton).performClick();
        waitForBubble(Q1);
        assertEquals(asList(greeting, Q1), bubbles());
        assertTrue(activity.findViewById(R.id.helpText).isShown());
    }

    @Test
    public void backWhileABubbleIsPendingLeavesTheChatQuietly() {
        open();
        type("I'm fine but a bit tired today");
        AppRun.tap(activity.findViewById(R.id.sendButton));
        AppRun.waitUntil("a pending bubble", () -> bubbles().contains("…"));

        // back closes the chat while the reply's bubbles are still being paced
        activity.onBackPressed();
        // Three seconds of looper clock run the reply's pending pacing work after back; the bot
        // selector must show and the chat container stay hidden.
        AppRun.settle(3000);
        assertTrue(activity.findViewById(R.id.botSelectorContainer).isShown());
        assertFalse(activity.findViewById(R.id.chatContainer).isShown());
    }

    @Test
    public void speechInputIsSentAsAMessage() {
        open();
        activity.findViewById(R.id.chatIcon).performClick();
        // The microphone icon asks for speech recognition with the current question as prompt.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(Q1, asked.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

        // Two recognition results are given, but only the first becomes the sent message, as the
        // bubbles below show.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(asList("I am good", "I am wood")));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        waitForBubble(Q2);
        assertEquals(asList(greeting, Q1, "I am good", "That's great!", Q2), bubbles());
    }

    /** A message from the same sender joins the newest group only within five minutes of it. */
    @Test
    public void messagesMoreThanFiveMinutesApartStartANewGroup() {
        open();
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chatContainer);
        int me = ((CodeYardApplication) RuntimeEnvironment.getApplication()).getUser().getId();
        long now = System.currentTimeMillis();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Adapter items count groups: after open the bot's two bubbles make one, and "one" with
        // "two" four minutes later make a second, so 2. "three" comes six minutes after "two",
        // past five, and starts a third.
        chat.addMessageToThread(new ChatMessageDTO("one", ChatMessageStatus.UNSENT, me, 1, new Date(now)));
        chat.addMessageToThread(new ChatMessageDTO("two", ChatMessageStatus.UNSENT, me, 1, new Date(now + 4 * 60000)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        chat.addMessageToThread(new ChatMessageDTO("three", ChatMessageStatus.UNSENT, me, 1, new Date(now + 10 * 60000)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** Signs in, long-presses the settings' chat row and chooses the check-in bot; waits for its greeting. */
    private void open() {
        // The user's name is read after sign-in so the expected greeting matches what the bot
        // sends.
        AppRun.signIn(servers);
        CodeYardApplication app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        name = app.getUser().getName();
        greeting = String.format(GREETING, name);
        Activity settings = AppRun.launch(SettingsActivity_.intent(app).get());
        settings.findViewById(R.id.chat).performLongClick();
        // The long press starts ChatActivity, which follow launches; "Check-in" is clicked once
        // the bot list shows it.
        activity = (ChatActivity) AppRun.follow(settings);
        AppRun.click(activity.getWindow().getDecorView(), "Check-in");
        waitForBubble(Q1);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.messageInput)).setText(text);
    }

    private void say(String text) {
        type(text);
        activity.findViewById(R.id.sendButton).performClick();
    }

    /** Runs the chat until the newest bubble shows this text, none pending; returns each change seen on the way. */
    private List<List<String>> waitForBubble(String newest) {
        List<List<String>> seen = new ArrayList<>();
        // The condition also records every change of the bubble list and polls listen, so short
        // clips and brief pending states are not missed between looper steps.
        AppRun.waitUntil("the bubble " + newest, () -> {
            List<String> now = bubbles();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
                seen.add(now);
            }
            listen();
            return !now.isEmpty() && now.get(now.size() - 1).equals(newest) && !now.contains("…");
        });
        // The first entry is the state before any looper step ran, so it is dropped; if the bubble
        // was already newest the result is empty.
        seen.remove(0);
        return seen;
    }

    /** Notes which of the loaded clips plays now; returns all heard so far. */
    private Set<String> listen() {
        for (String url : audioLoaded) {
            if (XAudioManager_.getInstance_(activity).isPlaying(new AssetDTO(url, AssetType.AUDIO))) {
                audioPlayed.add(url);
            }
        }
        return audioPlayed;
    }

    /** The bubbles of the message list, oldest first; "…" for one that shows its dots. */
    private List<String> bubbles() {
        List<String> texts = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Children are read last to first to give oldest first in the reversed list; only laid-out
        // children count, and no list yields an empty result.
        for (int i = list == null ? -1 : list.getChildCount() - 1; i >= 0; i--) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof ChatMessageBubbleView) {
            TextView text = view.findViewById(R.id.messageText);
            // A bubble whose text view is not visible is showing its typing dots, recorded as "…".
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "…");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private List<String> helpTexts() {
        return AppRun.texts(activity.findViewById(R.id.helpOptions));
    }

    private int coverImage() {
        // The shadow gives the resource id the cover drawable was made from, so it compares to
        // R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(R.id.coverImage)).getDrawable()).getCreatedFromResId();
    }

    private float progress() {
        // Progress is the bar's layout weight, so each step reads as a plain number such as 25.
        return ((LinearLayout.LayoutParams) activity.findViewById(R.id.progressBar).getLayoutParams()).weight;
    }

    private static String url(DataSource source) {
        try {
            // DataSource keeps its source in a private field; reading it by reflection yields the
            // clip URL the app handed to the player.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
