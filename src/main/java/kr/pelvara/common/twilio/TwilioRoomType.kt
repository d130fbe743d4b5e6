package kr.pelvara.common.twilio

enum class TwilioRoomType {
    FACETALK,
    VOICETALK
}
