/*
 * Runs a chat screen with a bot partner. The user types, speaks or picks a suggested reply; the
 * text is shown at once and posted to the chat web service on a background thread, and the reply
 * is handled on the UI thread. Each reply is split into bubbles and queued in pendingMessages
 * together with a speech-audio promise and a typing delay. addPendingMessage then shows the
 * bubbles one at a time, and pendingChainRunning stops a second chain from starting. Reply fields
 * set the progress bar, the cover image, the help/reset button and the help panel, which puts
 * inputMode in HELP_TEXT until it is hidden. The list is laid out reversed, so adapter index 0 is
 * the newest group and sits at the bottom.
 */
package com.application.xeropan.chat.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.chat.adapter.ChatHelpTextAdapter;
import com.application.xeropan.chat.adapter.ChatMessageAdapter;
import com.application.xeropan.chat.model.ChatBotPartner;
import com.application.xeropan.chat.model.ChatEmotion;
import com.application.xeropan.chat.model.ChatHelpTextModel;
import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageForm;
import com.application.xeropan.chat.model.ChatMessageStatus;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.model.PendingMessage;
import com.application.xeropan.chat.model.SpeakRequest;
import com.application.xeropan.chat.model.SpeakResponse;
import com.application.xeropan.chat.net.CereTTSWebServerService;
import com.application.xeropan.chat.net.ChatWebServerService;
import com.application.xeropan.chat.presenter.ChatPresenter;
import com.application.xeropan.chat.presenter.SoftKeyboardStateWatcher;
import com.application.xeropan.chat.view.ChatMessageItemView;
import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.interfaces.FragmentOnBackClickInterface;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.AssetType;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.UiUtils;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_chat)
public class ChatFragment extends Fragment implements ChatPresenter, FragmentOnBackClickInterface {

    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000. Two messages from the same sender that
     * are closer than this are merged into one group.
     */
    private static final long MESSAGE_GROUPING_THRESHOLD = 1000 * 60 * 5;

    /**
     * Request code that onActivityResult matches to pick out results from the recognizer started
     * by promptSpeechInput.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * Milliseconds to wait before each queued bot bubble is added to the list.
     */
    private static final int BOT_RESPONSE_DELAY = 500;

    /**
     * Milliseconds per character that a bot bubble stays pending. A 50-character bubble stays
     * pending for 50 * 20 = 1000 ms.
     */
    private static final int BOT_CHARACTER_WRITE_SPEED = 20;
    /**
     * Duration in ms of the panel, progress bar and cover image animations.
     */
    private static final int ANIM_TIME = 400;

    @ViewById
    RecyclerView recyclerView;
    @ViewById
    EditText messageInput;
    @ViewById
    RelativeLayout docMessage;
    @ViewById
    ChatMessageItemView docChatMessage;
    @ViewById
    LinearLayout sendButton;
    @ViewById
    ImageView chatIcon;
    @ViewById
    ImageView replayIcon;
    @ViewById
    TextView helpText;
    @ViewById
    PercentRelativeLayout helpTextContainer;
    @ViewById
    RecyclerView helpOptions;
    @ViewById
    RelativeLayout contextButton;
    @ViewById
    LinearLayout progressBar;
    @ViewById
    RelativeLayout chatWriteContainer;
    @ViewById
    ImageView coverImage;
    @ViewById
    PercentRelativeLayout root;
    @ViewById
    LinearLayout seperatorLine2;

    /**
     * Supplies the title used for the bot's user name and for drawable names, and is sent with
     * every message form.
     */
    @FragmentArg
    ChatBotPartner chatBotPartner;
    @FragmentArg
    ChatThreadDTO chatThread;

    @App
    CodeYardApplication app;

    /**
     * Chooses whether the help button resets the chat or asks for help. setupHelpMode switches it
     * to RESET when progress reaches 100.
     */
    protected HelpMode helpMode = HelpMode.HELP;
    /**
     * Chooses where sendClicked reads the message from and when the send button looks active.
     */
    protected InputMode inputMode = InputMode.FREE_TEXT;

    ChatMessageAdapter adapter;
    ChatHelpTextAdapter chatHelpAdapter;

    RecyclerItemClickListener helpTextsItemClickListener;

    @Bean
    ChatWebServerService webServerService;

    @Bean
    XAudioManager audioManager;

    @Bean
    CereTTSWebServerService ttsWebServerService;

    private TextToSpeech textToSpeech;
    /**
     * Reply to the last help request. getHelpTexts replays it instead of asking the server again,
     * and any reply that is not flagged HELP clears it.
     */
    private ChatMessageDTO lastHelpMessage;

    /**
     * FIFO of bot bubbles waiting to be shown. sendMessageNotifyUi fills it and addPendingMessage
     * removes entries from index 0.
     */
    List<PendingMessage> pendingMessages = new ArrayList<>();
    /**
     * True while an addPendingMessage chain has a bubble in flight. It is cleared when the queue
     * runs empty or the activity is gone.
     */
    boolean pendingChainRunning;

    @AfterViews
    void init() {
        // Reports when the keyboard opens or closes; the listener added below uses this to keep
        // the newest message in view.
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(root);

        List<ChatMessage> messages = new ArrayList<ChatMessage>();

        // The thread is always rebuilt here with the partner given id 1. Grouping compares sender
        // ids, so user and bot messages stay in separate groups only while their ids differ.
        chatThread = new ChatThreadDTO(app.getUser(), new UserDTO(1, chatBotPartner.getTitle(), null), chatBotPartner, messages);
        coverImage.setImageResource(UiUtils.getDrawableResName(getContext(), chatBotPartner.getTitle() + ChatEmotion.HAPPY.getImageSuffix()));
        adapter = new ChatMessageAdapter(chatThread);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout draws adapter position 0 at the bottom, so scrolling to position 0 shows
        // the newest message.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The bottom edge moves up when the view shrinks, for example when the keyboard
                // opens. Scrolling then keeps the newest message visible.
                if (bottom < oldBottom) {
                    scrollToDown();
                }
            }
        });

        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    sendClicked();
                    // Returning true consumes the Enter press, so the EditText does not handle it
                    // as well.
                    return true;
                }
                return false;
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every edit so the button turns active as soon as the field has text.
                bindSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Sets the button state for the empty field before any typing.
        bindSendButton();

        // The engine uses the application context from FacebookSdk. English is set only when
        // initialisation did not report ERROR. The engine is stopped on each new reply and shut
        // down in onStop.
        textToSpeech = new TextToSpeech(FacebookSdk.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.ENGLISH);
                }
            }
        });

        helpTextsItemClickListener = new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the tapped option as selected. bindSendButton then shows send as active
                // because getSelectedItem is no longer null.
                chatHelpAdapter.selectPosition(position);
                chatHelpAdapter.notifyDataSetChanged();
                bindSendButton();
            }

            @Override
            public void onItemTapped(View view, int position) {

            }

            @Override
            public void onItemReleased(View view, int position) {

            }
        });
        helpOptions.addOnItemTouchListener(helpTextsItemClickListener);

        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                scrollToDown();
            }

            @Override
            public void onSoftKeyboardClosed() {
                messageInput.clearFocus();
                scrollToDown();
            }
        });

        // Clears the list and sends the reset key, so the bot's reply is the first thing shown.
        resetChat();
    }

    /**
     * In FREE_TEXT the button is active when the field is non-empty, and in HELP_TEXT when an
     * option is selected. In SPEECH it stays inactive. This only changes how the button looks;
     * sendClicked makes its own checks on the same inputs.
     */
    void bindSendButton() {
        boolean buttonClickable = false;
        if (inputMode.equals(InputMode.FREE_TEXT))
            buttonClickable = !messageInput.getText().toString().isEmpty();
        else if (inputMode.equals(InputMode.HELP_TEXT))
            buttonClickable = chatHelpAdapter.getSelectedItem() != null;
        if (!buttonClickable) {
            sendButton.setAlpha(0.5f);
            sendButton.setBackgroundResource(R.drawable.chat_send_button);
        } else {
            sendButton.setAlpha(1f);
            sendButton.setBackgroundResource(R.drawable.chat_send_button_active);
        }
    }

    // Showing speech input dialog
    private void promptSpeechInput() {
        // Asks for British English recognition. When the list has messages, the prompt shows the
        // newest group's last message with HTML and emojis removed. If no activity can handle the
        // intent, a toast is shown instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                "en-GB");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-GB");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-GB");
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "en-GB");

        if (adapter.size() > 0)
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, clearText(adapter.getItem(0).findLastTimestamp().getMessage()));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(FacebookSdk.getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Only the first entry in the result list is used. It goes into the input field
                // and the mode becomes SPEECH, so sendClicked reads it from the field and sends it
                // at once.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    messageInput.setText(result.get(0));
                    inputMode = InputMode.SPEECH;
                    sendClicked();
                }
                break;
            }

        }
    }

    @Click(R.id.send_button)
    void sendClicked() {
        // message stays null when the chosen source is empty; then nothing is added and the field
        // is left as it is. In SPEECH and HELP_TEXT, hideHelpTexts still runs and sets inputMode
        // back to FREE_TEXT.
        String message = null;
        if (inputMode.equals(InputMode.FREE_TEXT)) {
            if (!messageInput.getText().toString().isEmpty())
                message = messageInput.getText().toString();
        } else if (inputMode.equals(InputMode.SPEECH)) {
            if (!messageInput.getText().toString().isEmpty())
                message = messageInput.getText().toString();
            hideHelpTexts();
        } else if (inputMode.equals(InputMode.HELP_TEXT)) {
            ChatHelpTextModel selectedItem = chatHelpAdapter.getSelectedItem();
            if (selectedItem != null)
                message = clearText(selectedItem.getText());
            hideHelpTexts();
        }
        if (message != null) {
            // The current time becomes the message timestamp, which the grouping in
            // addMessageToThread compares.
            addNewMessage(new ChatMessageDTO(message, ChatMessageStatus.UNSENT, chatThread.getMe().getId(),
                    chatThread.getPartner().getId(), Calendar.getInstance().getTime()));
            messageInput.setText("");
        }
    }

    /**
     * Special messages go to the server as ordinary text. The enum value that travels with them
     * tells sendMessageNotifyUi how to treat the reply.
     */
    enum SpecialChatMessage {
        SYSTEM_RESET("system reset"),
        HELP("helpuiinput");

        protected String key;

        SpecialChatMessage(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    @Click(R.id.chat_help_button)
    void helpButtonClicked() {
        // Once progress reaches 100 the button shows the replay icon and restarts the chat.
        if (helpMode.equals(HelpMode.RESET))
            resetChat();
        else
            getHelpTexts();
    }

    @Click(R.id.xeropan_help_cancel_icon)
    void closeHelpTexts() {
        hideHelpTexts();
    }

    /**
     * The reset key is sent without being added to the list, so only the bot's answer appears
     * after the list is cleared.
     */
    void resetChat() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        sendMessage(chatThread, new ChatMessageDTO(
                        SpecialChatMessage.SYSTEM_RESET.getKey(), ChatMessageStatus.UNSENT, chatThread.getMe().getId(),
                        chatThread.getPartner().getId(), Calendar.getInstance().getTime()),
                SpecialChatMessage.SYSTEM_RESET);
    }

    void getHelpTexts() {
        // The first help request goes to the server. Later requests replay the cached reply on the
        // UI thread with no network call, until a non-help reply clears the cache.
        if (lastHelpMessage == null) {
            sendMessage(chatThread, new ChatMessageDTO(
                            SpecialChatMessage.HELP.getKey(), ChatMessageStatus.UNSENT, chatThread.getMe().getId(),
                            chatThread.getPartner().getId(), Calendar.getInstance().getTime()),
                    SpecialChatMessage.HELP);
        } else
            sendMessageNotifyUi(lastHelpMessage, SpecialChatMessage.HELP);
    }

    @UiThread
    void notifyUi(List<? extends ChatMessage> messages) {
        // Example: A (me, t = 0), B (me, t = 1 min), C (bot). At i = 0, A gives [A]. At i = 1, B
        // has the same sender and 60000 < 300000, so it joins A. At i = 2, C has another sender,
        // giving [C, A+B]. Each message is compared with the previous input message, not with the
        // start of its group.
        if (messages != null) {
            List<ChatMessage> dtoList = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                // Each message is inserted at index 0, so dtoList comes out in reverse input
                // order. A message joins the group at index 0 only when it has the same sender as
                // the previous message and its own timestamp minus the previous one is under the
                // threshold.
                if (i - 1 >= 0 && messages.get(i).getSenderId() == messages.get(i - 1).getSenderId()) {
                    if (messages.get(i).findLastTimestamp().getTimestamp().getTime() - messages.get(i - 1).findLastTimestamp().getTimestamp().getTime() < MESSAGE_GROUPING_THRESHOLD)
                        dtoList.get(0).addNewMessage(messages.get(i));
                    else
                        dtoList.add(0, messages.get(i));
                } else
                    dtoList.add(0, messages.get(i));
            }

            // The grouped list replaces the thread's messages and is inserted at adapter position
            // 0, ahead of the existing items.
            chatThread.setMessages(new ArrayList<>(dtoList));
            adapter.addAll(0, chatThread.getMessages());
            adapter.notifyDataSetChanged();

            scrollToDown();
        }
    }

    @Click(R.id.chat_mic)
    public void chatIconClicked() {
        promptSpeechInput();
    }

    /**
     * The user's message is shown before the request is made. Its reply reaches
     * sendMessageNotifyUi with no special type.
     */
    @Override
    public void addNewMessage(ChatMessageDTO message) {
        addMessageToThread(message);
        sendMessage(chatThread, message, null);
    }

    /**
     * Adds the message with gradual set to false.
     */
    public void addMessageToThread(ChatMessageDTO message) {
        addMessageToThread(message, false);
    }

    @UiThread
    public void addMessageToThread(ChatMessageDTO message, boolean gradual) {
        // Item 0 is the newest. A message from the same sender goes into that item's group when
        // the new timestamp minus the item's last one is under the threshold. Otherwise it becomes
        // a new item at the bottom.
        if (adapter.size() > 0 && adapter.getItem(0).getSenderId() == message.getSenderId()) {
            // Example: the newest group's last message was sent at 10:00:00. A message at 10:03:00
            // differs by 180000 ms and joins the group; one at 10:06:00 differs by 360000 ms and
            // becomes a new item.
            if (message.findLastTimestamp().getTimestamp().getTime() - adapter.getItem(0).findLastTimestamp().getTimestamp().getTime() < MESSAGE_GROUPING_THRESHOLD)
                adapter.getItem(0).addNewMessage(message);
            else
                adapter.add(0, message);
        } else
            adapter.add(0, message);
        adapter.notifyDataSetChanged();

        scrollToDown();
    }

    /**
     * Runs on a background thread and posts the user name, the text and the partner. Success and
     * failure both go to sendMessageNotifyUi; on failure it receives null and does nothing.
     */
    @Background
    void sendMessage(ChatThreadDTO chatThread, final ChatMessageDTO message, final SpecialChatMessage specialChatMessage) {
        webServerService.sendMessage(new ChatMessageForm(app.getUser().getName(), message.getMessage(), chatBotPartner), new Callback<ChatMessageDTO>() {
            @Override
            public void success(ChatMessageDTO chatMessageDTO, Response response) {
                sendMessageNotifyUi(chatMessageDTO, specialChatMessage);
            }

            @Override
            public void failure(RetrofitError error) {
                sendMessageNotifyUi(null, specialChatMessage);
            }
        });
    }

    @UiThread
    void sendMessageNotifyUi(ChatMessageDTO responseMessage, SpecialChatMessage specialChatMessage) {
        if (responseMessage != null) {
            String originalMessageText = responseMessage.getMessage();
            // Help replies skip the bubble queue because their text is shown in the doc panel by
            // showHelpTexts.
            if (originalMessageText != null && !originalMessageText.isEmpty() && (specialChatMessage == null || !specialChatMessage.equals(SpecialChatMessage.HELP))) {
                // One reply may hold several bubbles separated by "<br />". Iterating backwards
                // and inserting at the same index after any parts already queued keeps the
                // original order. For "A<br />B", B is inserted and then A, which gives [A, B].
                String[] messages = originalMessageText.split("<br />");
                final int insertIndex = pendingMessages.size();
                for (int i = messages.length - 1; i >= 0; i--) {
                    String text = messages[i].trim();
                    // A part that is empty after HTML and emojis are removed, such as whitespace
                    // only, gets no bubble.
                    if (!clearText(text.trim()).isEmpty()) {
                        // Each bubble copies the whole reply and replaces its text with its own
                        // part. Only "< a>" is removed, so other HTML stays for display.
                        ChatMessageDTO message = new ChatMessageDTO(responseMessage);
                        message.setMessageText(clearFromBrokenHtmlTags(text));
                        // Audio is requested now, while the bubble waits in the queue.
                        // addPendingMessage uses the promise when the bubble finishes.
                        Promise speakRequest = speak(clearText(message.getMessageText()).toString());
                        // The pending time is the part's length after "< a>" removal times 20 ms;
                        // "Hello there" has 11 characters, giving 220 ms.
                        pendingMessages.add(insertIndex, new PendingMessage(message, null, speakRequest, message.getMessage().length() * BOT_CHARACTER_WRITE_SPEED));
                    }
                }
                // Progress, help mode and cover image are set once from the whole reply, not once
                // per part.
                setupChatUi(responseMessage);
                scrollToDown();
                textToSpeech.stop();
                // Starts the queue unless it is already running. Each bubble schedules the next
                // one when it finishes.
                if (!pendingChainRunning)
                    addPendingMessage();
            }

            // Help replies are flagged so the help panel opens, and they are cached for
            // getHelpTexts. Every other reply clears the cache.
            if (specialChatMessage != null && specialChatMessage.equals(SpecialChatMessage.HELP)) {
                responseMessage.setHasHelpText(true);
                lastHelpMessage = responseMessage;
            } else
                lastHelpMessage = null;

            // A non-help reply also opens the panel when the server set hasHelpText. Its text is
            // passed along, but the doc message is hidden in that case.
            if (responseMessage.isHasHelpText()) {
                Log.d("HELP_TEXTS", responseMessage.getHelpTexts().toString());
                showHelpTexts(responseMessage.getHelpTexts(), originalMessageText, specialChatMessage);
            }
        }
    }

    /**
     * Sizes the panel by case. For HELP the doc message is shown at 33% height and the write area
     * grows to 40% of the screen, or 63% and 20% when there are no options. Otherwise the doc is
     * hidden at 5% and the area grows to 30%. On a 2000 px screen, HELP with options gives 2000 *
     * 0.4 = 800 px.
     */
    private void showHelpTexts(List<String> options, String docMessage, SpecialChatMessage specialChatMessage) {
        inputMode = InputMode.HELP_TEXT;
        hideKeyboard();
        float newHeightRatio = 0.4f;
        if (specialChatMessage != null && specialChatMessage.equals(SpecialChatMessage.HELP)) {
            docChatMessage.bindForDoc(docMessage != null && !docMessage.isEmpty() ? docMessage : getResources().getString(R.string.ChatFragment_docHelpMessage));
            docChatMessage.setVisibility(View.VISIBLE);
            seperatorLine2.setVisibility(View.VISIBLE);
            if (options.isEmpty()) {
                newHeightRatio = 0.2f;
                ((PercentRelativeLayout.LayoutParams) this.docMessage.getLayoutParams()).getPercentLayoutInfo().heightPercent = .63f;
            } else
                ((PercentRelativeLayout.LayoutParams) this.docMessage.getLayoutParams()).getPercentLayoutInfo().heightPercent = .33f;
        } else {
            docChatMessage.setVisibility(View.GONE);
            ((PercentRelativeLayout.LayoutParams) this.docMessage.getLayoutParams()).getPercentLayoutInfo().heightPercent = .05f;
            seperatorLine2.setVisibility(View.GONE);
            newHeightRatio = 0.3f;
        }
        helpTextContainer.setVisibility(View.VISIBLE);
        messageInput.setVisibility(View.GONE);
        // Animates the container's layout height from its current value to the target and requests
        // a layout on each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(((PercentRelativeLayout.LayoutParams) chatWriteContainer.getLayoutParams()).height, UiUtils.getHeight(getContext()) * newHeightRatio);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator inAnimator) {
                float animatedValue = (float) inAnimator.getAnimatedValue();
                ((PercentRelativeLayout.LayoutParams) chatWriteContainer.getLayoutParams()).height = (int) animatedValue;
                chatWriteContainer.requestLayout();
            }
        });
        animator.setDuration(ANIM_TIME);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // A new adapter is built on each call, so earlier options and any selection are dropped.
        chatHelpAdapter = new ChatHelpTextAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        helpOptions.setLayoutManager(llm);
        helpOptions.setAdapter(chatHelpAdapter);
        List<ChatHelpTextModel> options2 = new ArrayList<>();
        for (String text : options)
            options2.add(new ChatHelpTextModel(text));
        chatHelpAdapter.addAll(options2);
        chatHelpAdapter.notifyDataSetChanged();
    }

    /**
     * Restores free text input, shrinks the write area back to its fixed dimension and clears any
     * selection. The null check covers the case where the panel was never shown. bindSendButton
     * then checks the input field again.
     */
    public void hideHelpTexts() {
        inputMode = InputMode.FREE_TEXT;
        hideKeyboard();
        helpTextContainer.setVisibility(View.GONE);
        messageInput.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(((PercentRelativeLayout.LayoutParams) chatWriteContainer.getLayoutParams()).height, getResources().getDimension(R.dimen._42sdp));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator inAnimator) {
                float animatedValue = (float) inAnimator.getAnimatedValue();
                ((PercentRelativeLayout.LayoutParams) chatWriteContainer.getLayoutParams()).height = (int) animatedValue;
                chatWriteContainer.requestLayout();
            }
        });
        animator.setDuration(ANIM_TIME);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        if (chatHelpAdapter != null)
            chatHelpAdapter.clearSelected();
        bindSendButton();
    }

    /**
     * Takes the head of the queue and waits 500 ms. It then adds the bubble as pending, waits its
     * timeToLoading, clears the pending flags, scrolls, hands the audio to the player and calls
     * itself for the next entry. An empty queue ends the chain. If the activity is gone at either
     * step, the chain stops and the remaining entries stay queued.
     */
    private void addPendingMessage() {
        if (pendingMessages.size() != 0) {
            final PendingMessage pendingMessage = pendingMessages.get(0);
            pendingMessages.remove(0);
            pendingChainRunning = true;
            RunTask.statTask(BOT_RESPONSE_DELAY, new RunTask.TimerCallback() {
                @Override
                public void complete() {
                    // Nothing is added once the fragment has no activity.
                    if (getActivity() == null) {
                        pendingChainRunning = false;
                        return;
                    }
                    pendingMessage.getMessage().setPendingMessage(true);
                    // The timestamp is reset to the time of display, so the bubble groups with the
                    // bubble shown just before it.
                    pendingMessage.getMessage().setTimestamp(Calendar.getInstance().getTime());
                    addMessageToThread(pendingMessage.getMessage(), true);
                    RunTask.statTask(pendingMessage.getTimeToLoading(), new RunTask.TimerCallback() {
                        @Override
                        public void complete() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                pendingChainRunning = false;
                                return;
                            }
                            // The list changes are posted to the activity's UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Pending is cleared on every group and every grouped message,
                                    // not only on this bubble.
                                    for (int i = 0; i < adapter.getItemCount(); i++) {
                                        adapter.getItem(i).setPendingMessage(false);
                                        if (adapter.getItem(i).getGroupedMessages() != null && adapter.getItem(i).getGroupedMessages().size() > 0) {
                                            for (ChatMessage message : adapter.getItem(i).getGroupedMessages()) {
                                                message.setPendingMessage(false);
                                            }
                                        }
                                    }
                                    scrollToDownImmediately();
                                    // The callbacks run when the audio request settles. The next
                                    // bubble is scheduled without waiting for it, so playback
                                    // order comes from audioManager's queue.
                                    pendingMessage.getAudioPromise().done(new DoneCallback() {
                                        @Override
                                        public void onDone(Object result) {
                                            AssetDTO audioPath = (AssetDTO) result;
                                            audioManager.addToPlayQueue(audioPath, null);
                                        }
                                    }).fail(new FailCallback() {
                                        @Override
                                        public void onFail(Object error) {
                                            Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    adapter.notifyDataSetChanged();
                                    // Shows the next bubble, or clears pendingChainRunning when
                                    // the queue is empty.
                                    addPendingMessage();
                                }
                            });
                        }
                    });
                }
            });
        } else
            pendingChainRunning = false;
    }

    /**
     * Every URL is scheduled with the same 1000 ms delay. Each one is loaded and queued as an
     * audio asset with id 1, in list order.
     */
    protected void soundTest() {
        List<String> testUrls = Arrays.asList(
                "https://cerevoice.s3.amazonaws.com/Adam480001e2c35baff739f1b4b6f113bcf3f2f5a3.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam4800012673bdac54e0e6296fa3a02c9b2704ac.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam480001802fde13a874cd0176476c21b0dffdc0.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam480001c7f2b53333c81fc40ac0a8a98996ac43.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam480001f0b5f3a90164df23411bca69bcc2a34c.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam480001903fd817fa0cc6d28c25168b28a31611.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam480001a4099a693b3357b65a28d64298006b61.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam4800016c42011cdf45e94372544ff00bf0f9eb.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam4800016141a4bfff20072953b236321d49822b.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam480001ef36393c20f7804b36a72223008b2851.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam4800011ddb29b4871576f988db75e52edcc2ab.ogg",
                "https://cerevoice.s3.amazonaws.com/Adam4800017ef01f7a6c297e9fbe8160f7020d43b3.ogg"
        );
        for (final String url : testUrls)
            RunTask.statTask(1000, new RunTask.TimerCallback() {
                @Override
                public void complete() {
                    AssetDTO audioDto = new AssetDTO(url, AssetType.AUDIO);
                    audioDto.setId(1);
                    audioManager.loadAudio(audioDto);
                    audioManager.addToPlayQueue(audioDto, null);
                }
            });
    }

    /**
     * Wraps the callback-based TTS call in a jdeferred Deferred. On success it builds an audio
     * asset from the returned URL, starts loading it and resolves with it. On failure it rejects
     * with the RetrofitError, whose text is later shown in a toast.
     */
    protected Promise speak(String text) {
        final org.jdeferred.Deferred promise = new org.jdeferred.impl.DeferredObject();
        // The request carries the app's token, a fixed voice name, the text and a fixed audio
        // format.
        ttsWebServerService.speak(new SpeakRequest(app.getCereProcToken(), "Adam", text, "ogg"), new Callback<SpeakResponse>() {
            @Override
            public void success(SpeakResponse responseFromServer, Response response) {
                Log.d("TTS", responseFromServer.toString());
                AssetDTO audioObject = new AssetDTO(responseFromServer.getUrl(), AssetType.AUDIO);
                audioObject.setId(1);
                audioManager.loadAudio(audioObject);
                promise.resolve(audioObject);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TTS", error.toString());
                promise.reject(error);
            }
        });
        return promise.promise();
    }

    /**
     * A positive progress animates the bar's layout weight from its current value to the new one.
     * Progress 0 leaves the bar as it is, disables the context button and greys the help text. The
     * cover image is the partner title plus the emotion suffix, HAPPY by default.
     */
    private void setupChatUi(ChatMessageDTO message) {
        if (message.getProgress() > 0) {
            ValueAnimator animator = ValueAnimator.ofInt((int) ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight,
                    message.getProgress());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int animatedValue = (int) animator.getAnimatedValue();
                    ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight = (int) animatedValue;
                    progressBar.requestLayout();
                }
            });
            animator.setDuration(ANIM_TIME);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
        if (message.getProgress() == 0) {
            contextButton.setEnabled(false);
            helpText.setTextColor(getResources().getColor(R.color.chatDisabledText));
        } else {
            contextButton.setEnabled(true);
            helpText.setTextColor(getResources().getColor(R.color.chatGreenText));
        }
        setupHelpMode(message);
        int resName = UiUtils.getDrawableResName(getContext(), chatBotPartner.getTitle() + ChatEmotion.HAPPY.getImageSuffix());
        if (message.getEmotion() != null)
            resName = UiUtils.getDrawableResName(getContext(), chatBotPartner.getTitle() + message.getEmotion().getImageSuffix());
        // A lookup result of 0 is treated as not found and replaced with a fixed drawable.
        if (resName == 0)
            resName = R.drawable.chatbot_header_happy;

        AnimationHelper.imageChangeAnimation(coverImage, resName, ANIM_TIME);
    }

    protected void setupHelpMode(ChatMessageDTO message) {
        // Only progress of exactly 100 turns the help button into replay.
        if (message.getProgress() == 100) {
            helpMode = HelpMode.RESET;
            replayIcon.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.GONE);
        } else {
            helpMode = HelpMode.HELP;
            replayIcon.setVisibility(View.GONE);
            helpText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits 300 ms so layout or keyboard changes can settle before scrolling. The null check skips
     * the scroll when recyclerView is null by the time the runnable runs.
     */
    void scrollToDown() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }, 300);
    }

    /**
     * Same as scrollToDown with a 100 ms delay; it is used when a bot bubble finishes.
     */
    void scrollToDownImmediately() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }, 100);
    }

    /**
     * Stops current audio only inside the engine check, so both happen only once init has created
     * the engine.
     */
    @Override
    public void onStop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            audioManager.stopCurrent();
        }
        super.onStop();
    }

    /**
     * Toggles only while the input method is accepting text, because a toggle while the keyboard
     * is hidden would show it.
     */
    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isAcceptingText())
            inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    /**
     * FREE_TEXT reads the field, HELP_TEXT reads the selected option, and SPEECH reads the field
     * filled by recognition and then closes the panel.
     */
    enum InputMode {
        FREE_TEXT,
        HELP_TEXT,
        SPEECH
    }

    /**
     * HELP asks for help texts; RESET restarts the conversation.
     */
    enum HelpMode {
        HELP,
        RESET
    }

    /**
     * Converts HTML to plain text, removes broken "< a>" fragments, and passes the result through
     * EmojiParser.removeAllEmojis.
     */
    protected String clearText(String text) {
        // Used for emptiness checks, the speech prompt, help options and TTS text; displayed
        // bubbles keep their HTML.
        return com.vdurmont.emoji.EmojiParser.removeAllEmojis(clearFromBrokenHtmlTags(Html.fromHtml(text).toString()));
    }

    private String clearFromBrokenHtmlTags(String text) {
        // replaceAll takes a regex, but this pattern has no special characters, so it matches the
        // literal text.
        return text.replaceAll("< a>", "");
    }

    /**
     * Returns true after closing the help panel, which consumes the back press; false leaves the
     * press to the caller.
     */
    @Override
    public boolean onBackClicked() {
        boolean result = false;
        if (inputMode.equals(InputMode.HELP_TEXT)) {
            result = true;
            hideHelpTexts();
        }
        return result;
    }
}
