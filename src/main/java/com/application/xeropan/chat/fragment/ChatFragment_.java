/*
 * Subclass of ChatFragment that wires the fragment up at runtime. onCreate injects the arguments
 * and service singletons, onCreateView supplies the layout, and onViewCreated triggers
 * onViewChanged, which binds every view field, attaches click listeners and finally calls init().
 * The notifyUi, addMessageToThread and sendMessageNotifyUi overrides re-post the superclass work
 * to the UI thread, while sendMessage runs it on a background executor. FragmentBuilder_ packs the
 * chat partner and thread into the arguments bundle that injectFragmentArguments_ reads back
 * during onCreate.
 */
package com.application.xeropan.chat.fragment;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.chat.model.ChatBotPartner;
import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.net.CereTTSWebServerService_;
import com.application.xeropan.chat.net.ChatWebServerService_;
import com.application.xeropan.chat.view.ChatMessageItemView;
import com.application.xeropan.core.XAudioManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatFragment_ extends ChatFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by FragmentBuilder_, which writes it, and injectFragmentArguments_, which
     * reads it. Changing either side breaks the round trip.
     */
    public static final String CHAT_BOT_PARTNER_ARG = "chatBotPartner";

    public static final String CHAT_THREAD_ARG = "chatThread";

    private View contentView_;

    /**
     * Per-instance notifier, so listener registration and view-change dispatch belong to this
     * fragment rather than to whichever notifier is globally current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        // This fragment's notifier is swapped in before init_, so registerOnViewChangedListener
        // attaches to it. The previous notifier is restored after super.onCreate, so other
        // components see no change.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(aSavedInstanceState);
        super.onCreate(aSavedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView. That is why onViewChanged checks
     * each view for null before attaching a listener.
     */
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins. Only when it returns null is fragment_chat
        // inflated, with attachToRoot false because the fragment machinery attaches the view
        // itself.
        contentView_ = (super.onCreateView(inflater, container, savedInstanceState));
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Once the view is torn down, every bound view reference is dropped so the fragment does
        // not keep the old hierarchy alive. onViewChanged rebinds them on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        this.root = null;
        this.recyclerView = null;
        this.messageInput = null;
        this.chatIcon = null;
        this.sendButton = null;
        this.progressBar = null;
        this.coverImage = null;
        this.helpText = null;
        this.replayIcon = null;
        this.helpOptions = null;
        this.chatWriteContainer = null;
        this.helpTextContainer = null;
        this.docChatMessage = null;
        this.docMessage = null;
        this.seperatorLine2 = null;
        this.contextButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while this fragment's notifier is current (see onCreate). Arguments are
        // injected here, so chatBotPartner and chatThread are already set when super.onCreate
        // runs.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = CodeYardApplication_.getInstance();
        webServerService = ChatWebServerService_.getInstance_(getActivity());
        ttsWebServerService = CereTTSWebServerService_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dispatches onViewChanged with this fragment as the view source, after the superclass has
        // handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById. An id missing from the layout yields
        // null, and the cast passes null through.
        root = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.root));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        messageInput = ((EditText) hasViews.internalFindViewById(R.id.messageInput));
        chatIcon = ((ImageView) hasViews.internalFindViewById(R.id.chatIcon));
        sendButton = ((LinearLayout) hasViews.internalFindViewById(R.id.sendButton));
        progressBar = ((LinearLayout) hasViews.internalFindViewById(R.id.progressBar));
        coverImage = ((ImageView) hasViews.internalFindViewById(R.id.coverImage));
        helpText = ((TextView) hasViews.internalFindViewById(R.id.helpText));
        replayIcon = ((ImageView) hasViews.internalFindViewById(R.id.replayIcon));
        helpOptions = ((RecyclerView) hasViews.internalFindViewById(R.id.helpOptions));
        chatWriteContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.chatWriteContainer));
        helpTextContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.helpTextContainer));
        docChatMessage = ((ChatMessageItemView) hasViews.internalFindViewById(R.id.docChatMessage));
        docMessage = ((RelativeLayout) hasViews.internalFindViewById(R.id.docMessage));
        seperatorLine2 = ((LinearLayout) hasViews.internalFindViewById(R.id.seperatorLine2));
        contextButton = ((RelativeLayout) hasViews.internalFindViewById(R.id.contextButton));
        // The close icon only gets a click listener; it is not kept in a field.
        View view_closeButton = hasViews.internalFindViewById(R.id.closeIcon);
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatFragment_.this.sendClicked();
                }
            });
        }
        if (contextButton != null) {
            contextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatFragment_.this.helpButtonClicked();
                }
            });
        }
        if (view_closeButton != null) {
            view_closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatFragment_.this.closeHelpTexts();
                }
            });
        }
        if (chatIcon != null) {
            chatIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatFragment_.this.chatIconClicked();
                }
            });
        }
        // Called last so init() can rely on every view field above being bound and every listener
        // attached.
        init();
    }

    private void injectFragmentArguments_() {
        // A missing bundle or a missing key leaves the field at its current value. The casts
        // assume FragmentBuilder_ stored exactly these types.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(CHAT_BOT_PARTNER_ARG)) {
                chatBotPartner = ((ChatBotPartner) args.getSerializable(CHAT_BOT_PARTNER_ARG));
            }
            if (args.containsKey(CHAT_THREAD_ARG)) {
                chatThread = ((ChatThreadDTO) args.getSerializable(CHAT_THREAD_ARG));
            }
        }
    }

    void notifyUi(final List<? extends ChatMessage> model) {
        // Posts the superclass call to the UI thread with zero delay, so callers on background
        // threads can still update views. ChatFragment_.super reaches the parent method instead of
        // recursing into this override.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.notifyUi(model);
            }
        }, 0L);
    }

    public void addMessageToThread(final ChatMessageDTO chatMessage, final boolean withDelay) {
        // Same UI-thread hand-off as notifyUi, passing both arguments through unchanged.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.addMessageToThread(chatMessage, withDelay);
            }
        }, 0L);
    }

    void sendMessageNotifyUi(final ChatMessageDTO model, final ChatFragment.SpecialChatMessage specialChatMessage) {
        // Same UI-thread hand-off as notifyUi, so the superclass can touch views safely.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.sendMessageNotifyUi(model, specialChatMessage);
            }
        }, 0L);
    }

    void sendMessage(final ChatThreadDTO thread, final ChatMessageDTO message, final ChatFragment.SpecialChatMessage specialChatMessage) {
        // Runs the superclass send off the UI thread, on the background executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.sendMessage(thread, message, specialChatMessage);
                } catch (Throwable e) {
                    // Any failure, including unchecked exceptions and errors, is forwarded to the
                    // default uncaught exception handler rather than being lost inside the
                    // executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder: chain chatBotPartner and chatThread, then call build(). The args bundle
     * comes from the inherited FragmentBuilder.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ChatFragment> {

        @Override
        public ChatFragment build() {
            ChatFragment_ fragment_ = new ChatFragment_();
            // The fragment reads these arguments back in onCreate through
            // injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ chatBotPartner(ChatBotPartner chatBotPartner) {
            args.putSerializable(CHAT_BOT_PARTNER_ARG, chatBotPartner);
            return this;
        }

        public FragmentBuilder_ chatThread(ChatThreadDTO chatThread) {
            args.putSerializable(CHAT_THREAD_ARG, chatThread);
            return this;
        }

    }

}
