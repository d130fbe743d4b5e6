/*
 * Gathers int identifiers as public static final fields of one class, so code in this package can
 * refer to them by field name. The first block gives int literals to fields named stringIdUpper or
 * stringIdLower plus a letter and an optional 0 or 1. The second block copies values from fields
 * of the imported R.string class under the names the calling code uses. No field is computed or
 * mutable and the class declares no methods, so its only behaviour is field initialisation, or
 * constant inlining in the classes that read it.
 */
package app.chatting.presenter;

import kr.pelvara.common.R;

/**
 * Declared final with no methods and no state. Because it declares no constructor, Java supplies a
 * public no-argument one, so an instance can still be created, though it carries nothing beyond
 * these static fields.
 */
public final class StringIds {
    /**
     * Each field in this block is a constant variable because its initializer is an int literal,
     * so Java copies the value into every class that reads it. After a number here is edited,
     * those classes must be recompiled, or they keep the old value. For letters A through R there
     * are three fields per letter: the bare letter, then 0, then 1. In every such trio the value
     * rises in that order, for example stringIdUpperA 2131951694, stringIdUpperA0 2131951977 and
     * stringIdUpperA1 2131952083.
     */
    public static final int stringIdUpperA = 2131951694;
    public static final int stringIdUpperA0 = 2131951977;
    public static final int stringIdUpperA1 = 2131952083;
    public static final int stringIdUpperB = 2131951699;
    public static final int stringIdUpperB0 = 2131951978;
    public static final int stringIdUpperB1 = 2131952084;
    public static final int stringIdUpperC = 2131951700;
    public static final int stringIdUpperC0 = 2131951979;
    public static final int stringIdUpperC1 = 2131952086;
    public static final int stringIdUpperD = 2131951705;
    public static final int stringIdUpperD0 = 2131951980;
    public static final int stringIdUpperD1 = 2131952090;
    public static final int stringIdUpperE = 2131951725;
    public static final int stringIdUpperE0 = 2131951981;
    public static final int stringIdUpperE1 = 2131952091;
    public static final int stringIdUpperF = 2131951726;
    public static final int stringIdUpperF0 = 2131951991;
    public static final int stringIdUpperF1 = 2131952093;
    public static final int stringIdUpperG = 2131951727;
    public static final int stringIdUpperG0 = 2131951994;
    public static final int stringIdUpperG1 = 2131952094;
    public static final int stringIdUpperH = 2131951728;
    public static final int stringIdUpperH0 = 2131951999;
    public static final int stringIdUpperH1 = 2131952095;
    public static final int stringIdUpperI = 2131951729;
    public static final int stringIdUpperI0 = 2131952000;
    public static final int stringIdUpperI1 = 2131952096;
    public static final int stringIdUpperJ = 2131951730;
    public static final int stringIdUpperJ0 = 2131952001;
    public static final int stringIdUpperJ1 = 2131952097;
    public static final int stringIdUpperK = 2131951732;
    public static final int stringIdUpperK0 = 2131952002;
    public static final int stringIdUpperK1 = 2131952099;
    public static final int stringIdUpperL = 2131951736;
    public static final int stringIdUpperL0 = 2131952003;
    public static final int stringIdUpperL1 = 2131952100;
    public static final int stringIdUpperM = 2131951739;
    public static final int stringIdUpperM0 = 2131952004;
    public static final int stringIdUpperM1 = 2131952102;
    public static final int stringIdUpperN = 2131951740;
    public static final int stringIdUpperN0 = 2131952005;
    public static final int stringIdUpperN1 = 2131952103;
    public static final int stringIdUpperO = 2131951743;
    public static final int stringIdUpperO0 = 2131952006;
    public static final int stringIdUpperO1 = 2131952104;
    public static final int stringIdUpperP = 2131951746;
    public static final int stringIdUpperP0 = 2131952013;
    public static final int stringIdUpperP1 = 2131952105;
    public static final int stringIdUpperQ = 2131951751;
    public static final int stringIdUpperQ0 = 2131952014;
    public static final int stringIdUpperQ1 = 2131952106;
    public static final int stringIdUpperR = 2131951752;
    public static final int stringIdUpperR0 = 2131952017;
    public static final int stringIdUpperR1 = 2131952107;
    public static final int stringIdUpperS = 2131951764;
    public static final int stringIdUpperS0 = 2131952020;
    /**
     * From S through Z each letter has only the bare field and a 0 field, with no stringIdUpperS1
     * to stringIdUpperZ1. That gives the uppercase block 70 fields: 18 letters with three fields
     * and 8 letters with two. The bare values keep rising letter by letter, from 2131951694 for A
     * to 2131951828 for Z.
     */
    public static final int stringIdUpperT = 2131951821;
    public static final int stringIdUpperT0 = 2131952021;
    public static final int stringIdUpperU = 2131951823;
    public static final int stringIdUpperU0 = 2131952023;
    public static final int stringIdUpperV = 2131951824;
    public static final int stringIdUpperV0 = 2131952024;
    public static final int stringIdUpperW = 2131951825;
    public static final int stringIdUpperW0 = 2131952031;
    public static final int stringIdUpperX = 2131951826;
    public static final int stringIdUpperX0 = 2131952034;
    public static final int stringIdUpperY = 2131951827;
    public static final int stringIdUpperY0 = 2131952035;
    public static final int stringIdUpperZ = 2131951828;
    public static final int stringIdUpperZ0 = 2131952037;
    /**
     * In the lowercase block all 26 letters have the bare, 0 and 1 fields, 78 in all. As with the
     * uppercase trios, the value rises from bare to 0 to 1 within each letter, for example
     * stringIdLowerA 2131951643, stringIdLowerA0 2131951831 and stringIdLowerA1 2131952039.
     */
    public static final int stringIdLowerA = 2131951643;
    public static final int stringIdLowerA0 = 2131951831;
    public static final int stringIdLowerA1 = 2131952039;
    public static final int stringIdLowerB = 2131951644;
    public static final int stringIdLowerB0 = 2131951832;
    public static final int stringIdLowerB1 = 2131952040;
    public static final int stringIdLowerC = 2131951645;
    public static final int stringIdLowerC0 = 2131951833;
    public static final int stringIdLowerC1 = 2131952041;
    public static final int stringIdLowerD = 2131951646;
    public static final int stringIdLowerD0 = 2131951837;
    public static final int stringIdLowerD1 = 2131952049;
    public static final int stringIdLowerE = 2131951647;
    public static final int stringIdLowerE0 = 2131951841;
    public static final int stringIdLowerE1 = 2131952051;
    public static final int stringIdLowerF = 2131951648;
    public static final int stringIdLowerF0 = 2131951842;
    public static final int stringIdLowerF1 = 2131952056;
    public static final int stringIdLowerG = 2131951649;
    public static final int stringIdLowerG0 = 2131951843;
    public static final int stringIdLowerG1 = 2131952057;
    public static final int stringIdLowerH = 2131951650;
    public static final int stringIdLowerH0 = 2131951846;
    public static final int stringIdLowerH1 = 2131952059;
    public static final int stringIdLowerI = 2131951651;
    public static final int stringIdLowerI0 = 2131951849;
    public static final int stringIdLowerI1 = 2131952060;
    public static final int stringIdLowerJ = 2131951654;
    public static final int stringIdLowerJ0 = 2131951850;
    public static final int stringIdLowerJ1 = 2131952061;
    public static final int stringIdLowerK = 2131951655;
    public static final int stringIdLowerK0 = 2131951851;
    public static final int stringIdLowerK1 = 2131952062;
    public static final int stringIdLowerL = 2131951657;
    public static final int stringIdLowerL0 = 2131951863;
    public static final int stringIdLowerL1 = 2131952063;
    public static final int stringIdLowerM = 2131951658;
    public static final int stringIdLowerM0 = 2131951864;
    public static final int stringIdLowerM1 = 2131952065;
    public static final int stringIdLowerN = 2131951662;
    public static final int stringIdLowerN0 = 2131951865;
    public static final int stringIdLowerN1 = 2131952066;
    public static final int stringIdLowerO = 2131951666;
    public static final int stringIdLowerO0 = 2131951866;
    public static final int stringIdLowerO1 = 2131952067;
    public static final int stringIdLowerP = 2131951669;
    public static final int stringIdLowerP0 = 2131951870;
    public static final int stringIdLowerP1 = 2131952068;
    public static final int stringIdLowerQ = 2131951670;
    public static final int stringIdLowerQ0 = 2131951885;
    public static final int stringIdLowerQ1 = 2131952072;
    public static final int stringIdLowerR = 2131951672;
    public static final int stringIdLowerR0 = 2131951887;
    public static final int stringIdLowerR1 = 2131952073;
    public static final int stringIdLowerS = 2131951673;
    public static final int stringIdLowerS0 = 2131951888;
    public static final int stringIdLowerS1 = 2131952074;
    public static final int stringIdLowerT = 2131951674;
    public static final int stringIdLowerT0 = 2131951911;
    public static final int stringIdLowerT1 = 2131952075;
    public static final int stringIdLowerU = 2131951677;
    public static final int stringIdLowerU0 = 2131951969;
    public static final int stringIdLowerU1 = 2131952076;
    public static final int stringIdLowerV = 2131951679;
    public static final int stringIdLowerV0 = 2131951970;
    public static final int stringIdLowerV1 = 2131952077;
    public static final int stringIdLowerW = 2131951681;
    public static final int stringIdLowerW0 = 2131951972;
    public static final int stringIdLowerW1 = 2131952078;
    public static final int stringIdLowerX = 2131951689;
    public static final int stringIdLowerX0 = 2131951974;
    public static final int stringIdLowerX1 = 2131952079;
    public static final int stringIdLowerY = 2131951691;
    public static final int stringIdLowerY0 = 2131951975;
    public static final int stringIdLowerY1 = 2131952080;
    public static final int stringIdLowerZ = 2131951692;
    public static final int stringIdLowerZ0 = 2131951976;
    public static final int stringIdLowerZ1 = 2131952082;

    // Resources named by the code
    public static final int bannedUserDescription = R.string.banned_user_description;
    /**
     * Fields from here on are not literals; each takes its value from a field of the imported
     * R.string class. Java inlines such a value into callers only if the R.string field is itself
     * a compile-time constant. Otherwise the value is read when StringIds is initialised, and then
     * it matches R at run time. Snake_case field names such as billing_unavailable repeat the
     * resource name exactly, while camelCase names may differ from it.
     */
    public static final int billing_unavailable = R.string.billing_unavailable;
    public static final int block = R.string.block;
    public static final int blockConfirm = R.string.blockConfirm;
    public static final int blockedUsers = R.string.blockedUsers;
    public static final int blockUserDescription = R.string.blockUserDescription;
    public static final int callWaiting = R.string.callWaiting;
    public static final int cameraDialogMessage = R.string.cameraDialogMessage;
    public static final int cameraDialogTitle = R.string.cameraDialogTitle;
    public static final int cancel = R.string.cancel;
    /**
     * cancel, confirm, delete and deleteConfirm each read the resource of the same name, so the
     * field name is also the key to look up in the string resources.
     */
    public static final int confirm = R.string.confirm;
    public static final int delete = R.string.delete;
    public static final int deleteConfirm = R.string.deleteConfirm;
    /**
     * endCallMessage and endCallTitle are camelCase fields over the snake_case resources
     * end_call_message and end_call_title. When tracing where the text is defined, search for the
     * resource name rather than the field name.
     */
    public static final int endCallMessage = R.string.end_call_message;
    public static final int endCallTitle = R.string.end_call_title;
    public static final int eula = R.string.eula;
    public static final int faceTalk = R.string.faceTalk;
    public static final int facetalkDescription = R.string.facetalkDescription;
    public static final int facetalkFreeDescription = R.string.facetalkFreeDescription;
    public static final int faq = R.string.faq;
    public static final int feedbackSent = R.string.feedbackSent;
    public static final int fileNotFound = R.string.fileNotFound;
    public static final int fileProviderAuthority = R.string.fileProviderAuthority;
    public static final int imageSizeExceeded = R.string.imageSizeExceeded;
    /**
     * interstitialAdUnitFirst, interstitialAdUnitSecond and interstitialAdUnitThird read three
     * separate resources, so they are distinct entries and not aliases of one another.
     */
    public static final int interstitialAdUnitFirst = R.string.interstitialAdUnitFirst;
    public static final int interstitialAdUnitSecond = R.string.interstitialAdUnitSecond;
    public static final int interstitialAdUnitThird = R.string.interstitialAdUnitThird;
    /**
     * invalid_file and network_unavailable repeat their resource names exactly, like
     * billing_unavailable above.
     */
    public static final int invalid_file = R.string.invalid_file;
    public static final int mailBox = R.string.mailBox;
    public static final int mailSent = R.string.mailSent;
    public static final int network_unavailable = R.string.network_unavailable;
    public static final int nicknameHint = R.string.nicknameHint;
    /**
     * not_enough_point reads the resource of the same name. Two more fields below point at this
     * same resource.
     */
    public static final int not_enough_point = R.string.not_enough_point;
    public static final int notConnectedDescription = R.string.notConnectedDescription;
    public static final int notConnectedMessage = R.string.notConnectedMessage;
    public static final int notConnectedTitle = R.string.notConnectedTitle;
    /**
     * notEnoughPoint here and notEnoughPoints on the next line both read
     * R.string.not_enough_point, like not_enough_point above. All three fields therefore hold one
     * value, any of the three names works for callers, and a change to that resource affects all
     * of them.
     */
    public static final int notEnoughPoint = R.string.not_enough_point;
    public static final int notEnoughPoints = R.string.not_enough_point;
    public static final int notificationTitle = R.string.notificationTitle;
    /**
     * participantDisconnected reads R.string.partner_left. The field name and the resource name
     * differ, so a search for one will not find the other.
     */
    public static final int participantDisconnected = R.string.partner_left;
    public static final int paymentActivity = R.string.paymentActivity;
    /**
     * paymentRequired reads R.string.payed_feature, another field whose name differs from its
     * resource name.
     */
    public static final int paymentRequired = R.string.payed_feature;
    public static final int policyNotice = R.string.policyNotice;
    /**
     * premium_subscription and the three subscription_ fields below keep the resource names
     * unchanged.
     */
    public static final int premium_subscription = R.string.premium_subscription;
    public static final int privacyPolicy = R.string.privacyPolicy;
    public static final int reconnecting = R.string.reconnecting;
    public static final int recordFailed = R.string.recordFailed;
    public static final int reportCompleted = R.string.reportCompleted;
    public static final int reportReasonRequired = R.string.reportReasonRequired;
    public static final int send = R.string.send;
    public static final int sendImageDescription = R.string.sendImageDescription;
    public static final int sendImageTitle = R.string.sendImageTitle;
    public static final int sendMail = R.string.sendMail;
    public static final int sendMailConfirm = R.string.sendMailConfirm;
    public static final int sendVideoDescription = R.string.sendVideoDescription;
    public static final int sendVideoTitle = R.string.sendVideoTitle;
    /**
     * serverError is the camelCase form of the resource server_error.
     */
    public static final int serverError = R.string.server_error;
    public static final int subscription_cancelled_expires_at = R.string.subscription_cancelled_expires_at;
    public static final int subscription_expires_at = R.string.subscription_expires_at;
    public static final int subscription_period = R.string.subscription_period;
    public static final int textLengthExceeded = R.string.textLengthExceeded;
    public static final int transferSuccess = R.string.transferSuccess;
    /**
     * updateButton reads R.string.update, while updateMessage and updateTitle on the next lines
     * read resources with their own names.
     */
    public static final int updateButton = R.string.update;
    public static final int updateMessage = R.string.updateMessage;
    public static final int updateTitle = R.string.updateTitle;
    /**
     * userSuffix reads R.string.user_queue_suffix; the field name drops the word queue that the
     * resource name carries.
     */
    public static final int userSuffix = R.string.user_queue_suffix;
    public static final int videoSizeExceeded = R.string.videoSizeExceeded;
    public static final int voiceTalk = R.string.voiceTalk;
    /**
     * voicetalk_description and voicetalk_join_description read two separate resources under
     * unchanged names, while voiceTalk above is camelCase over the resource voiceTalk.
     */
    public static final int voicetalk_description = R.string.voicetalk_description;
    public static final int voicetalk_join_description = R.string.voicetalk_join_description;
}
