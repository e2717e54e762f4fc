package com.jaltevio.domain.util

/**
 * What opened the paywall. The order matches the paywall's feature pages.
 */
enum class SubscriptionTrigger(val value: String) {
    NEWS_DIGEST("news_digest"),
    EXCLUSIVE_OFFERS("exclusive_offers"),
    TEXT_2_SPEECH("text_2_speech"),
    AD_FREE("ad_free"),
    MEN_EDIT("men_edit"),
    CROSSWORDS("crosswords"),
}
