package kr.pelvara.common.setting.premium

/**
 * NONE: never subscribed. CANCEL: cancelled but running until expiredAt.
 */
enum class SubscribeState {
    NONE,
    ACTIVE,
    CANCEL,
    EXPIRED
}
