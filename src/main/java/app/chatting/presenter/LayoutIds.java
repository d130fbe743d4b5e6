/*
 * Re-exports layout resource ids as Java constants so that screens can name layouts through this
 * class. Each constant is either the file name unchanged or its camelCase form.
 */
package app.chatting.presenter;

import kr.pelvara.common.R;

/**
 * Layouts, by the names the screens use (the files are named in lower case).
 */
public final class LayoutIds {
    /**
     * activity_faq and item_faq keep the file names unchanged, as do the other snake_case
     * constants here.
     */
    public static final int activity_faq = R.layout.activity_faq;
    public static final int activity_premium_subscription = R.layout.activity_premium_subscription;
    /**
     * A camelCase name is the file name with each underscore removed and the following letter
     * upper-cased, e.g. activityBlockedUser for activity_blocked_user.
     */
    public static final int activityBlockedUser = R.layout.activity_blocked_user;
    public static final int activityVoiceCall = R.layout.activity_voice_call;
    /**
     * Keeps the file name unchanged, unlike the camelCase names around it.
     */
    public static final int dialog_voicetalk_description = R.layout.dialog_voicetalk_description;
    public static final int dialogAudioPlay = R.layout.dialog_audio_play;
    public static final int dialogAudioRecord = R.layout.dialog_audio_record;
    public static final int dialogFacetalkDescription = R.layout.dialog_facetalk_description;
    public static final int dialogFeedback = R.layout.dialog_feedback;
    public static final int dialogNicknameChange = R.layout.dialog_nickname_change;
    public static final int dialogPhoneVerify = R.layout.dialog_phone_verify;
    public static final int dialogPointTransfer = R.layout.dialog_point_transfer;
    public static final int dialogReport = R.layout.dialog_report;
    public static final int dialogSendMail = R.layout.dialog_send_mail;
    public static final int item_faq = R.layout.item_faq;
    public static final int itemBlockedUser = R.layout.item_blocked_user;
    public static final int itemMessage = R.layout.item_message;
    public static final int itemSku = R.layout.item_sku;
    public static final int layoutAttachView = R.layout.layout_attach_view;
    public static final int layoutDrawer = R.layout.layout_drawer;
    public static final int layoutPayment = R.layout.layout_payment;
    public static final int layoutProfileHeader = R.layout.layout_profile_header;
    /**
     * mailBox stands for mail_box and follows the same camelCase rule.
     */
    public static final int mailBox = R.layout.mail_box;
}
